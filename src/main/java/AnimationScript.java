/*
 * Runs one level of a vertical scroller. loadScene parses a text map into settings and a table of
 * events, each with a time, a type and an x offset. buildScene preloads the art that table needs,
 * and drawCommands resets every counter. Those three must run in that order before the first tick.
 * After that, advance runs once per tick: it scrolls the terrain, fires the map events that are
 * due, moves objects and shots, and resolves hits. paint draws the result. Hit resolution works
 * through shared static state: a probe shape (focus point, rectangle or circle), a damage amount
 * in chunk, and flagO. hitTestRect reads that state, and any caller marks a hit with clearHit. Hit
 * and kill effects live in a pooled singly linked list whose head indices are kept by callers.
 */
import java.io.IOException;

/**
 * Level runtime: loads /maps/N.map, runs a level one tick (1/25 s) at a time, keeps its objects,
 * projectiles, effect lists, scores and tallies, drives GameController, LevelController,
 * StageController and Entity, and draws the world through NodeTree. Coordinates are y-up screen
 * pixels (16.16 where noted); the play field is laid out for 480x640 around (originX, originY).
 */
final class AnimationScript {
    /**
     * Tick counter. drawCommands sets it to 0 and advance increments it first. It is the timestamp
     * for objects, effects, combos, the hint and the end delays.
     */
    static int frameTime;
    /**
     * Set from the map's "mode" line. Mode 0 drives GameController and takes contact damage. Modes
     * 1 and 2 use StageController's mini game.
     */
    static int mode;
    /**
     * In modes other than 0 it holds 29 during the start window, then 0, then 43 once checkEnd
     * begins the end delay.
     */
    static int state;
    /**
     * Tick at which state last changed. checkEnd measures its 50-tick delay from it.
     */
    static int phase;

    /**
     * Recomputed from the screen size on every tick and paint. On a 480x800 screen originX is 240
     * and originY is 800 - 640 = 160, so a 640-tall layout sits at the bottom of the screen.
     */
    static int originX;
    static int originY;
    static int baseX;
    static int baseY;
    static int boxTop;
    static int baseOffset;
    static int clipBottom;
    static int altClipTop;
    static int altClipBottom;
    static int altClipLeft;
    static int drawTop;
    static int boundsLeft;
    static int offsetX;

    /**
     * Nonzero while drag easing is active. cameraShakeY and cursorY are the eased x and y that
     * advance moves toward dragTargetX/Y.
     */
    static int cameraShakeX;
    static int cameraShakeY;
    static int cursorY;
    /**
     * Current pointer in Screen.toFixed units. hitCount and hudY keep the press position from
     * saveOrigin, so the pointer delta is dragX - hitCount.
     */
    static int dragX;
    static int dragY;
    static int hitCount;
    static int hudY;

    /**
     * Shared hit probe. anchorCount picks the shape in hitTestRect: 2 tests the point
     * focusX/focusY, 3 tests a circle at anchorX2/anchorY2 with radius clipWidth, and any other
     * value tests the rectangle bombCount (left), lastTouchX (right), lastTouchRight (bottom),
     * lastTouchY (top). chunk is the damage the probe deals.
     */
    static int focusX;
    static int focusY;
    static int chunk;
    static int anchorCount;
    static int bombCount;
    static int lastTouchX;
    static int lastTouchRight;
    static int lastTouchY;
    static int anchorX2;
    static int anchorY2;
    static int clipWidth;
    /**
     * Set by clearHit when a probe is used up. While it is true, hitTestRect returns false, so one
     * probe hits at most one thing unless a caller clears it again.
     */
    static boolean flagO;

    static int anchorX;
    static int anchorY;
    static int anchor;
    static boolean initialized;
    /**
     * cachedIndex and cursorY2 are heads of effect lists, and -1 means empty. advance ages both
     * each tick, but only cachedIndex is shifted by the scroll.
     */
    static int cachedIndex;
    static int cursorY2;
    /**
     * clipRight comes from the second number on the map's "weapons" line and caps
     * GameController.weaponLevel in collect.
     */
    static int viewScale;
    static int clipRight;
    /**
     * advance calls fireUltimate on the tick equal to this value. Integer.MIN_VALUE keeps it from
     * ever matching.
     */
    static int hitIndex;

    /**
     * Running score. addScore adds to it.
     */
    static int animStep;
    /**
     * Kills that each came within 100 ticks of the one before. comboStartTime records the tick the
     * tenth such kill happened.
     */
    static int comboCount;
    static int comboStartTime;
    static int lastHitTime;
    /**
     * Nonzero only in mode 0 when Game.gameMode is 1. animLength then counts up one per tick to
     * animIndex, and chargeReady turns true when it gets there. reset() spends that charge.
     */
    static int animActive;
    static int animIndex;
    static int animLength;
    static boolean chargeReady;
    /**
     * Set by the rapid fire bonus. advance clears it once blinkTimer ticks have passed since
     * cursorX.
     */
    static boolean slowMode;
    static int blinkTimer;
    static int cursorX;

    /**
     * End-of-level tallies. brickBreaks counts type 6 kills and hitCount3 counts type 6 spawns.
     * actionCount, in mode 1, is how many of turrets 4 and 5 are destroyed. firstTally,
     * secondTally and thirdTally count kills of types 0, 2 and 3. fourthTally counts kills made by
     * the ultimate, and fifthTally keeps the best combo.
     */
    static int enemyKilled;
    static int enemyTotal;
    static int brickBreaks;
    static int hitCount3;
    static int actionCount;
    static int lastSlot;
    static int firstTally;
    static int secondTally;
    static int thirdTally;
    static int fourthTally;
    static int fifthTally;
    /**
     * Set by setDirty or setRedrawFlag once the end delay has passed. After that, checkEnd does
     * nothing.
     */
    static boolean endReached;
    static boolean finished;
    static boolean paused;
    static boolean extraGoalMet;

    /**
     * Counted separately from the ENEMY tallies, because type 5 lacks the ENEMY flag. pendingCount
     * and countIdleObjects expose them.
     */
    private static int vipKilled;
    private static int vipTotal;

    // level data of the map
    private static int theme;
    /**
     * Scroll speed in quarter pixels per tick. drawCommands turns it into 16.16 as speed << 14, so
     * a speed of 4 gives 65536, which is one pixel per tick.
     */
    private static int speed;
    /**
     * Localization key for the hint text. It is shown at tick 30 and hidden 100 ticks later.
     */
    private static String hint;
    /**
     * When set, runMap restarts the event table once it runs out. It also increments loops, which
     * speeds up objects and their fire.
     */
    private static boolean loop;
    private static final int EVENT_MAX = 256;
    /**
     * Parallel event table in file order. runMap stops at the first event that is not yet due, so
     * the times in the map must not decrease.
     */
    private static final short[] evTime = new short[EVENT_MAX];
    private static final byte[] evType = new byte[EVENT_MAX];
    private static final short[] evX = new short[EVENT_MAX];
    private static int evCount;
    private static int evIndex;
    /**
     * Map clock. It advances only when runMap gets past the events that are due, so it stands
     * still while a boss is active, while a type 24 wait holds, and after the map is done.
     */
    private static int mapTime;
    private static int loops;
    /**
     * bossActive pauses the map until setScene clears it. mapDone is set when a non-looping table
     * runs out.
     */
    private static boolean mapDone;
    private static boolean bossActive;
    private static int exitTime;

    /**
     * Accumulated scroll in 16.16. advance turns changes in its integer part into the whole-pixel
     * terrain step dy.
     */
    private static int scrollFix;
    /**
     * Linear ramp of offsetX set up by setScale. A scaleTicks of 0 means no ramp is running.
     */
    private static int scaleFrom;
    private static int scaleTo;
    private static int scaleStart;
    private static int scaleTicks;
    private static int dragTargetX;
    private static int dragTargetY;
    private static int dragStep;
    private static int hintStart;
    private static boolean hintShown;

    // world objects: 0 biplane, 1 fighter, 2 mine, 3 parked aircraft, 4 tank, 5 VIP, 6 mech,
    // 7 paratrooper, 8 weapon bonus, 9 ultimate bonus, 10 rapid fire bonus, 11 armour bonus
    static final int OBJECT_NODE = 2400;
    /**
     * GROUND objects scroll with the terrain and are drawn in the first pass. CONTACT objects
     * damage the player when they touch. BONUS objects are collected instead of hit. ENEMY objects
     * count toward enemyTotal and enemyKilled.
     */
    private static final int GROUND = 1;
    private static final int CONTACT = 2;
    private static final int BONUS = 4;
    private static final int ENEMY = 8;
    /**
     * Indexed by object type, like the tables that follow.
     */
    private static final byte[] FLAGS = { CONTACT | ENEMY, CONTACT | ENEMY, GROUND | CONTACT | ENEMY,
            GROUND | ENEMY, GROUND | ENEMY, GROUND, GROUND, ENEMY,
            GROUND | BONUS, GROUND | BONUS, GROUND | BONUS, GROUND | BONUS };
    private static final short[] HP = { 10, 20, 10, 30, 40, 60, 150, 1, 1, 1, 1, 1 };
    private static final short[] SCORE = { 100, 200, 150, 300, 250, 1000, 1500, 500, 0, 0, 0, 0 };
    private static final byte[] HALF_W = { 16, 14, 10, 20, 14, 12, 20, 8, 12, 12, 12, 12 };
    private static final byte[] HALF_H = { 12, 14, 10, 16, 14, 16, 24, 14, 12, 12, 12, 12 };
    /**
     * Vertical 16.16 speed per tick for airborne types. The sign points down in y-up space. Type 0
     * falls 98304/65536 = 1.5 px per tick before the loop scaling in updateObjects.
     */
    private static final int[] SPEED = { -98304, -163840, 0, 0, 0, 0, 0, -39322, 0, 0, 0, 0 };
    /**
     * Ticks between shots for each type, where 0 means the type never fires. updateObjects
     * shortens the interval as loops grows.
     */
    private static final byte[] FIRE = { 0, 75, 0, 0, 90, 0, 90, 0, 0, 0, 0, 0 };
    /**
     * Has only three entries, indexed by type. Types 0, 1 and 2 are the only ones with the CONTACT
     * flag.
     */
    private static final byte[] CONTACT_DAMAGE = { 20, 20, 35 };
    /**
     * Parallel object arrays. A type of -1 marks a dead slot, which stays in place until
     * beginTransition compacts the arrays.
     */
    private static final int OBJECT_MAX = 48;
    private static final byte[] objType = new byte[OBJECT_MAX];
    private static final int[] objX = new int[OBJECT_MAX];
    private static final int[] objY = new int[OBJECT_MAX];
    private static final int[] objVX = new int[OBJECT_MAX];
    private static final short[] objHp = new short[OBJECT_MAX];
    private static final int[] objTime = new int[OBJECT_MAX];
    private static final int[] objFire = new int[OBJECT_MAX];
    private static int objCount;

    // projectiles; flags 0 = the player's, otherwise hostile
    static final int SHOT_NODE = 2100;
    /**
     * The arrays have one extra slot at index SHOT_MAX. When the list is full, addSlot writes into
     * it and endSlot does not count it, so the extra shot is dropped.
     */
    private static final int SHOT_MAX = 96;
    private static final int[] shotX = new int[SHOT_MAX + 1];
    private static final int[] shotY = new int[SHOT_MAX + 1];
    private static final int[] shotVX = new int[SHOT_MAX + 1];
    private static final int[] shotVY = new int[SHOT_MAX + 1];
    private static final byte[] shotFrame = new byte[SHOT_MAX + 1];
    private static final byte[] shotFlags = new byte[SHOT_MAX + 1];
    private static final short[] shotParam = new short[SHOT_MAX + 1];
    private static int shotCount;
    /**
     * Index that the setSlot* calls write to between addSlot and endSlot.
     */
    private static int slot;

    // effect lists: 0 spark, 1 explosion, 2 big explosion
    static final int EFFECT_NODE = 2000;
    /**
     * Lifetime in ticks for each effect kind. removeExpired frees a node once its age reaches this
     * value.
     */
    private static final byte[] EFFECT_LIFE = { 8, 18, 24 };
    private static final int EFFECT_MAX = 128;
    /**
     * Pool of effect nodes linked through fxNext, with -1 as the terminator. fxFree heads the free
     * list. fxX and fxY are offsets that drawNodes adds to the origin it is given.
     */
    private static final short[] fxNext = new short[EFFECT_MAX];
    private static final byte[] fxKind = new byte[EFFECT_MAX];
    private static final int[] fxX = new int[EFFECT_MAX];
    private static final int[] fxY = new int[EFFECT_MAX];
    private static final int[] fxTime = new int[EFFECT_MAX];
    private static int fxFree = -1;

    static final int BACKGROUND_NODE = 2600;
    static final int TURRET_NODE = 2700;
    /**
     * 25 ticks, which is one second at 1/25 s per tick. Map events start only after this window.
     */
    private static final int START_TICKS = 25;
    /**
     * Sine for one quarter turn in 16 steps, in 16.16. The last entry is 1.0. setRotatedVector
     * reads SIN[16 - k] as the cosine.
     */
    private static final int[] SIN = { 0, 6424, 12785, 19024, 25080, 30893, 36410, 41576, 46341,
            50660, 54491, 57798, 60547, 62714, 64277, 65220, 65536 };

    static void setupViewport() {
        NodeTree.loadingImages = 1;
        updateView();
    }

    static void startLoading() {
    }

    static int loadStep() {
        return 1;
    }

    /**
     * Resets the defaults first, so settings the map leaves out keep those values. The whole
     * resource is read before parsing, an IOException is rethrown unchecked, and the stream is
     * closed in every case.
     */
    static void loadScene(String path) {
        NodeTree.loadingImages = 1;
        mode = 0;
        theme = 0;
        speed = 4;
        viewScale = 0;
        clipRight = 14;
        hint = null;
        loop = false;
        evCount = 0;
        ExtendedDataInputStream in = new ExtendedDataInputStream(Browser.openResource(path));
        byte[] data;
        try {
            data = in.readAllBytes();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        } finally {
            Browser.closeQuietly(in);
        }
        // Only the first three words of a line are kept and the rest are ignored. The array is
        // reused from line to line.
        String[] words = new String[3];
        // Each pass of the outer loop handles one line. The inner while stops at '\n', and the
        // for's i++ steps past it. Any byte at or below a space, other than a newline, separates
        // words, so tabs and CR do too. For example, "120 4 -100" yields three words.
        for (int i = 0; i < data.length; i++) {
            int count = 0;
            while (i < data.length && data[i] != '\n') {
                while (i < data.length && data[i] <= ' ' && data[i] != '\n') {
                    i++;
                }
                int start = i;
                while (i < data.length && data[i] > ' ') {
                    i++;
                }
                if (i > start && count < 3) {
                    words[count++] = new String(data, start, i - start);
                }
            }
            // Lines with no words are skipped.
            if (count != 0) {
                readLine(words, count);
            }
        }
    }

    /**
     * Known keywords set the level settings. Any other line with exactly three words that does not
     * start with '#' becomes an event, and numbers are cast down to short or byte. Events past the
     * 256th are dropped, and a non-numeric event field makes Integer.parseInt throw.
     */
    private static void readLine(String[] words, int count) {
        String key = words[0];
        if (key.equals("mode")) {
            mode = Integer.parseInt(words[1]);
        } else if (key.equals("theme")) {
            theme = Integer.parseInt(words[1]);
        } else if (key.equals("speed")) {
            speed = Integer.parseInt(words[1]);
        } else if (key.equals("weapons")) {
            viewScale = Integer.parseInt(words[1]);
            clipRight = Integer.parseInt(words[2]);
        } else if (key.equals("hint")) {
            hint = words[1];
        } else if (key.equals("loop")) {
            loop = true;
        } else if (key.charAt(0) != '#' && count == 3 && evCount < EVENT_MAX) {
            evTime[evCount] = (short) Integer.parseInt(key);
            evType[evCount] = (byte) Integer.parseInt(words[1]);
            evX[evCount] = (short) Integer.parseInt(words[2]);
            evCount++;
        }
    }

    /**
     * Scans the event types for the boss kinds 20 to 23, so it preloads only the controllers that
     * the map will launch. Object, shot and effect nodes are preloaded at a stride of 12, the same
     * stride that drawObjects, paint and drawNodes use to pick art by type, frame or kind.
     */
    static void buildScene() {
        int lc = 0;
        int sc = 0;
        int entity = 0;
        for (int i = 0; i < evCount; i++) {
            switch (evType[i]) {
                case 20:
                    lc = 1;
                    break;
                case 21:
                case 22:
                    sc = 1;
                    break;
                case 23:
                    entity = 1;
                    break;
            }
        }
        for (int i = 0; i < 12; i++) {
            NodeTree.preloadNode(OBJECT_NODE + 12 * i, 1);
        }
        for (int i = 0; i < 16; i++) {
            NodeTree.preloadNode(SHOT_NODE + 12 * i, 1);
        }
        for (int i = 0; i < 3; i++) {
            NodeTree.preloadNode(EFFECT_NODE + 12 * i, 1);
        }
        NodeTree.preloadNode(BACKGROUND_NODE + 24 * theme, 1);
        switch (mode) {
            case 0:
                GameController.setupRendering();
                NodeTree.preloadNode(1714, 1);
                if (sc != 0) {
                    StageController.preloadBomber();
                    StageController.preloadFlightPaths();
                    NodeTree.preloadNode(TURRET_NODE, 1);
                    NodeTree.preloadNode(TURRET_NODE + 100, 1);
                }
                break;
            case 1:
                StageController.preloadMiniGame();
                NodeTree.preloadNode(297, 4); // the bomber drawn by StageController.beginView
                NodeTree.preloadNode(TURRET_NODE, 1);
                NodeTree.preloadNode(TURRET_NODE + 100, 1);
                break;
            case 2:
                StageController.preloadMiniGame();
                NodeTree.preloadNode(7882, 1);
                break;
        }
        if (lc != 0) {
            LevelController.reset(true);
            LevelController.preload();
            LevelController.reset(false);
        }
        if (entity != 0) {
            Entity.preload();
        }
    }

    /**
     * Ignores scene and preloads only the node for effect kind 2.
     */
    static void preloadScene(int scene) {
        NodeTree.preloadNode(EFFECT_NODE + 24, 1);
    }

    /**
     * Empties the object and shot lists and rebuilds the effect pool. Any list heads held
     * elsewhere then point into the new free list.
     */
    static void loadImages() {
        objCount = 0;
        shotCount = 0;
        clearEffects();
    }

    /**
     * Full level reset, run after loadScene and buildScene because it reads mode and speed.
     * lastHitTime starts at -1000, so the first kill is more than 100 ticks after it and starts a
     * combo of 1. Modes other than 0 begin in state 29 until the start window ends.
     */
    static void drawCommands() {
        updateView();
        frameTime = 0;
        phase = 0;
        state = mode != 0 ? 29 : 0;
        scrollFix = 0;
        offsetX = speed << 14;
        scaleTicks = 0;
        cameraShakeX = 0;
        anchor = 0;
        anchorX = anchorY = Integer.MIN_VALUE;
        initialized = false;
        hitIndex = Integer.MIN_VALUE;
        objCount = 0;
        shotCount = 0;
        // clearEffects rebuilds the free list from every node, so the two list heads must go back
        // to -1 before any effect is added.
        clearEffects();
        cachedIndex = -1;
        cursorY2 = -1;
        evIndex = 0;
        mapTime = 0;
        loops = 0;
        mapDone = false;
        bossActive = false;
        exitTime = Integer.MIN_VALUE;
        hintShown = false;
        hintStart = Integer.MIN_VALUE;
        animStep = 0;
        comboCount = 0;
        comboStartTime = lastHitTime = -1000;
        animActive = mode == 0 && Game.gameMode == 1 ? 1 : 0;
        animIndex = 50;
        animLength = 0;
        chargeReady = false;
        slowMode = false;
        blinkTimer = 0;
        enemyKilled = enemyTotal = brickBreaks = hitCount3 = vipKilled = vipTotal = 0;
        actionCount = 0;
        lastSlot = mode == 1 ? 1 : 0;
        firstTally = secondTally = thirdTally = fourthTally = fifthTally = 0;
        endReached = finished = paused = extraGoalMet = false;
        if (mode != 0) {
            GameController.livesLost = 0;
        }
        GameController.reset();
        StageController.reset();
        LevelController.reset(false);
        Entity.reset();
        Game.showFirstBanner();
    }

    /**
     * Recomputes the layout from Screen.width and Screen.height each time it is called, so a
     * resize takes effect on the next tick or paint. In this y-up space clipBottom holds the
     * screen height and works as the upper y bound, and altClipLeft holds the width and works as
     * the right bound.
     */
    private static void updateView() {
        int w = Screen.width;
        int h = Screen.height;
        originX = w >> 1;
        originY = h - 640;
        baseX = 24 - (w >> 1);
        baseY = (w >> 1) - 22;
        boxTop = 640 - h;
        baseOffset = 640;
        clipBottom = drawTop = h;
        altClipTop = altClipBottom = boundsLeft = 0;
        altClipLeft = w;
    }

    /**
     * The order of steps matters. Hostile shots are handled before the player's shots.
     * beginTransition compacts the objects only after every kill of the tick, so indices stay
     * valid inside the loops. checkEnd runs last and sees the final object count.
     */
    static void advance() {
        frameTime++;
        updateView();
        if (state == 29 && frameTime >= START_TICKS) {
            state = 0;
            phase = frameTime;
        }
        // Elapsed ticks are clamped to scaleTicks, so the last call uses the full span, and then
        // the ramp switches itself off.
        if (scaleTicks != 0) {
            offsetX = Screen.lerp(scaleFrom, scaleTo, Math.min(frameTime - scaleStart, scaleTicks), scaleTicks);
            if (frameTime - scaleStart >= scaleTicks) {
                scaleTicks = 0;
            }
        }
        // dy is the number of whole pixels the scroll crossed, which is 0 or negative for a
        // positive offsetX. At 0x8000 per tick, scrollFix goes from 0 to 0x8000 (dy 0) and then to
        // 0x10000 (dy -1), so the terrain moves down one pixel every other tick.
        int before = scrollFix >> 16;
        scrollFix += offsetX;
        int dy = before - (scrollFix >> 16);
        if (frameTime >= START_TICKS) {
            runMap();
        }
        if (hint != null && frameTime == 30) {
            requestRepaint();
        }
        if (hintShown && frameTime - hintStart == 100) {
            advanceAlertText();
        }
        // Moves the eased position toward the drag target by at most dragStep on each axis. A gap
        // of 5 with a step of 2 closes as 2, 2, 1 over three ticks.
        if (cameraShakeX != 0) {
            int stepX = Screen.clamp(dragTargetX - cameraShakeY, -dragStep, dragStep);
            int stepY = Screen.clamp(dragTargetY - cursorY, -dragStep, dragStep);
            cameraShakeY += stepX;
            cursorY += stepY;
        }
        if (animActive != 0 && animLength < animIndex) {
            chargeReady = ++animLength >= animIndex;
        }
        if (slowMode && frameTime - cursorX >= blinkTimer) {
            slowMode = false;
        }
        GameController.update();
        if (hitIndex == frameTime) {
            fireUltimate();
        }
        StageController.update();
        // Moves the controllers' world and shots by the same terrain step as ground objects and
        // the hit effects.
        LevelController.moveBy(0, dy);
        LevelController.update();
        Entity.update();
        StageController.scrollShots(0, dy);
        updateObjects(dy);
        moveShots();
        // With anchorCount at 0, every shot probe below uses the rectangle test. Hostile shots are
        // resolved only in mode 0 here.
        anchorCount = 0;
        if (mode == 0) {
            runEvents(false);
        }
        runEvents(true);
        beginTransition();
        // Only the hit and kill effects scroll with the terrain. The cursorY2 list stays fixed on
        // screen.
        shiftNodes(cachedIndex, 0, dy);
        cachedIndex = removeExpired(cachedIndex);
        cursorY2 = removeExpired(cursorY2);
        if (mode == 1) {
            actionCount = (StageController.turretLife[4] <= 0 ? 1 : 0) + (StageController.turretLife[5] <= 0 ? 1 : 0);
        }
        checkEnd();
    }

    /**
     * Fires every event whose time is at or before mapTime, in one tick. A boss event stops the
     * loop, and so does a wrap when looping is off. On a wrap, mapTime is set to -1 so the
     * increment below makes it 0 again. A returning path skips that increment.
     */
    private static void runMap() {
        if (bossActive || mapDone) {
            return;
        }
        while (!bossActive) {
            if (evIndex == evCount) {
                if (!loop) {
                    mapDone = true;
                    return;
                }
                evIndex = 0;
                mapTime = -1;
                loops++;
            }
            if (evTime[evIndex] > mapTime) {
                break;
            }
            int type = evType[evIndex];
            // evX is an offset from the screen centre in a 480-wide layout. With evX 240 on a
            // 720-wide screen, x = 360 + 240 * 720 / 480 = 720, the right edge.
            int x = originX + evX[evIndex] * Screen.width / 480;
            // Type 24 is a wait. It is not consumed, and the clock does not advance, until no
            // non-bonus object is left.
            if (type == 24 && countEnemies() != 0) {
                return;
            }
            evIndex++;
            switch (type) {
                case 20:
                    NodeTree.setOrigin(x, originY + 470);
                    LevelController.reset(true);
                    LevelController.launch();
                    startBoss();
                    break;
                case 21:
                case 22:
                    StageController.phase = type == 21 ? 2 : 3;
                    StageController.phaseStartTime = frameTime;
                    startBoss();
                    break;
                case 23:
                    Entity.start(x, originY + 760);
                    startBoss();
                    break;
                case 24:
                    break;
                default:
                    // Any other type is an object type spawned 40 px above the top edge. It
                    // indexes the per-type tables.
                    spawn(type, x, clipBottom + 40);
                    break;
            }
        }
        mapTime++;
    }

    /**
     * Sets the lock that stops runMap until setScene clears it.
     */
    private static void startBoss() {
        bossActive = true;
        Game.showSecondBanner();
    }

    /**
     * Starts only when the map is done, no boss is active and only bonuses are left. Mode 0 first
     * holds the player and shows the banner, then ends after 150 ticks. Other modes switch to
     * state 43 and end after 50 ticks.
     */
    private static void checkEnd() {
        if (endReached || !mapDone || bossActive || countEnemies() != 0) {
            return;
        }
        if (mode == 0) {
            if (exitTime == Integer.MIN_VALUE) {
                exitTime = frameTime;
                GameController.enterHold();
                GameController.stopFiring();
                Game.showThirdBanner();
            } else if (frameTime - exitTime >= 150) {
                setDirty();
            }
        } else if (state != 43) {
            state = 43;
            phase = frameTime;
            StageController.inputStartTime = Integer.MIN_VALUE;
            initialized = true;
            Game.showThirdBanner();
        } else if (frameTime - phase >= 50) {
            setDirty();
        }
    }

    /**
     * Counts live objects without the BONUS flag. That includes types 5 and 6 even though they
     * lack ENEMY.
     */
    private static int countEnemies() {
        int n = 0;
        for (int i = 0; i < objCount; i++) {
            if (objType[i] >= 0 && (FLAGS[objType[i]] & BONUS) == 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * When all 48 slots are in use the spawn is dropped. objVX points toward the centre, but only
     * type 5 uses it. The first shot comes 20 ticks plus Screen.randomRange(0, 20) after the
     * spawn.
     */
    private static void spawn(int type, int x, int y) {
        if (objCount == OBJECT_MAX) {
            return;
        }
        int i = objCount++;
        objType[i] = (byte) type;
        objX[i] = x << 16;
        objY[i] = y << 16;
        objVX[i] = x < originX ? 0x10000 : -0x10000;
        objHp[i] = HP[type];
        objTime[i] = frameTime;
        objFire[i] = frameTime + 20 + Screen.randomRange(0, 20);
        if ((FLAGS[type] & ENEMY) != 0) {
            enemyTotal++;
        } else if (type == 5) {
            vipTotal++;
        } else if (type == 6) {
            hitCount3++;
        }
    }

    static void addEnemyObject(int type, int x, int y) {
        spawn(type, x, y);
    }

    /**
     * Ground types move by the terrain step dy. Air types move by SPEED * (4 + loops) / 4. For a
     * fighter at loops 2 that is -163840 * 6 / 4 = -245760, or 3.75 px down per tick.
     */
    private static void updateObjects(int dy) {
        for (int i = 0; i < objCount; i++) {
            int type = objType[i];
            if (type < 0) {
                continue;
            }
            if ((FLAGS[type] & GROUND) != 0) {
                objY[i] += dy << 16;
            } else {
                objY[i] += SPEED[type] * (4 + loops) / 4;
            }
            if (type == 5) {
                objX[i] += objVX[i];
            }
            int x = objX[i] >> 16;
            int y = objY[i] >> 16;
            // Objects fire only once they are below the top edge. The interval FIRE * 3 / (3 +
            // loops) drops from 90 to 45 ticks for a tank after three loops. Type 6 fires a spread
            // of three shots.
            if (FIRE[type] != 0 && frameTime >= objFire[i] && y < clipBottom) {
                objFire[i] = frameTime + FIRE[type] * 3 / (3 + loops);
                fireAt(x, y, type == 6 ? 1 : 0);
            }
            int l = x - HALF_W[type];
            int r = x + HALF_W[type];
            int b = y - HALF_H[type];
            int t = y + HALF_H[type];
            // A paratrooper reaching y 60 drains 30 energy and is removed without a score.
            if (type == 7 && y <= 60) {
                StageController.consumeEnergy(30);
                objType[i] = -1;
            } else if (mode == 0 && (FLAGS[type] & (CONTACT | BONUS)) != 0 && GameController.hitsArea(l, r, b, t)) {
                if ((FLAGS[type] & BONUS) != 0) {
                    collect(type);
                    objType[i] = -1;
                } else {
                    GameController.applyDamage(CONTACT_DAMAGE[type]);
                    kill(i, false);
                }
            } else if (t < -40 || b > clipBottom + 300 || r < -100 || l > altClipLeft + 100) {
                objType[i] = -1;
            }
        }
    }

    /**
     * Aims at the nearest turret in mode 1, or at the player in mode 0 when GameController is
     * running and has a position. Otherwise nothing is fired. The direction is one of 16, and
     * spread adds that many neighbouring directions on each side, so spread 1 gives three shots.
     * The 16.16 unit vector times 3 makes shots travel 3 px per tick.
     */
    static void fireAt(int x, int y, int spread) {
        int tx;
        int ty;
        if (mode == 1) {
            StageController.findNearestTurret(x, y);
            tx = Screen.posX;
            ty = Screen.posY;
        } else if (mode == 0 && GameController.isRunning() && GameController.screenX != Integer.MIN_VALUE) {
            tx = GameController.screenX;
            ty = GameController.screenY;
        } else {
            return;
        }
        int dir = nearestCoarseIndex(tx - x, ty - y);
        for (int k = -spread; k <= spread; k++) {
            setRotatedVector((dir + k) << 2);
            int vx = Screen.posX * 3;
            int vy = Screen.posY * 3;
            addSlot();
            setSlotFrame(8);
            // The hostile flag value 1 from addSlot is kept. The parameter becomes the shot's
            // damage when runEvents uses it as chunk.
            setSlotParam(mode == 1 ? 4 : 10);
            setSlotPos(x, y);
            setSlotVelocity(vx, vy);
            endSlot();
        }
    }

    /**
     * Applies the bonus: the weapon level rises up to the map's cap, an ultimate bomb is added,
     * rapid fire runs for 250 ticks, or armour is set to 100. Every bonus also scores 100.
     */
    private static void collect(int type) {
        switch (type) {
            case 8:
                GameController.weaponLevel = Math.min(GameController.weaponLevel + 1, clipRight);
                break;
            case 9:
                GameController.ultimateBombs++;
                break;
            case 10:
                slowMode = true;
                blinkTimer = 250;
                cursorX = frameTime;
                GameController.rapidFireUntil = frameTime + 250;
                break;
            case 11:
                GameController.armor = 100;
                break;
        }
        addScore(100);
    }

    /**
     * Frees the slot before anything else, so a bonus spawned at the mech's position can reuse the
     * count. That bonus is appended, so loops bounded by objCount still reach it this tick. For
     * kills at ticks 100, 150 and 300 the combo goes 1, 2, 1, because 300 - 150 is more than 100.
     */
    private static void kill(int i, boolean ultimate) {
        int type = objType[i];
        int x = objX[i] >> 16;
        int y = objY[i] >> 16;
        objType[i] = -1;
        addScore(SCORE[type]);
        if (frameTime - lastHitTime <= 100) {
            if (++comboCount == 10) {
                comboStartTime = frameTime;
            }
        } else {
            comboCount = 1;
        }
        lastHitTime = frameTime;
        fifthTally = Math.max(fifthTally, comboCount);
        if (ultimate) {
            fourthTally++;
        }
        if ((FLAGS[type] & ENEMY) != 0) {
            enemyKilled++;
        }
        switch (type) {
            case 0:
                firstTally++;
                break;
            case 2:
                secondTally++;
                break;
            case 3:
                thirdTally++;
                break;
            case 5:
                vipKilled++;
                break;
            case 6:
                brickBreaks++;
                if (mode == 0) {
                    spawn(8, x, y);
                }
                break;
        }
        // Explosion effect at an offset from the origin, with random jitter.
        cachedIndex = insertRandom(cachedIndex, x - originX, y - originY);
    }

    /**
     * Dead and bonus slots are never hit. If the probe overlaps the object's box, chunk is
     * subtracted and the result clamped at 0, while Integer.MAX_VALUE kills outright. A tank with
     * 40 hp hit for 10 drops to 30 and shows a spark. The probe is used up either way.
     */
    private static void hitObject(int i, boolean ultimate) {
        int type = objType[i];
        if (type < 0 || (FLAGS[type] & BONUS) != 0) {
            return;
        }
        int x = objX[i] >> 16;
        int y = objY[i] >> 16;
        if (hitTestRect(x - HALF_W[type], x + HALF_W[type], y - HALF_H[type], y + HALF_H[type])) {
            objHp[i] = (short) (chunk == Integer.MAX_VALUE ? 0 : Math.max(objHp[i] - chunk, 0));
            if (objHp[i] == 0) {
                kill(i, ultimate);
            } else {
                cachedIndex = insertSimple(cachedIndex, focusX - originX, focusY - originY);
            }
            clearHit();
        }
    }

    /**
     * Removes every hostile shot. It then probes the whole screen rectangle, from 0 to the width
     * and 0 to the height, for 500 damage, which is more than any HP in the table, so each object
     * the rectangle overlaps dies.
     */
    private static void fireUltimate() {
        anchorCount = 0;
        bombCount = 0;
        lastTouchX = altClipLeft;
        lastTouchRight = 0;
        lastTouchY = clipBottom;
        focusX = altClipLeft >> 1;
        focusY = clipBottom >> 1;
        chunk = 500;
        for (int i = 0; i < shotCount;) {
            if (shotFlags[i] != 0) {
                removeShot(i);
            } else {
                i++;
            }
        }
        hitAll(true);
    }

    /**
     * Clears flagO before each object and each controller, so one area probe can hit everything it
     * overlaps instead of stopping at the first hit.
     */
    private static void hitAll(boolean ultimate) {
        for (int i = 0; i < objCount; i++) {
            flagO = false;
            hitObject(i, ultimate);
        }
        flagO = false;
        LevelController.checkCollisions();
        flagO = false;
        if (mode == 0) {
            StageController.processHits();
        }
        flagO = false;
        Entity.checkHits();
    }

    /**
     * For a circle probe, the focus point is moved to the circle's centre before the area hit.
     */
    static void updateAll() {
        if (anchorCount == 3) {
            focusX = anchorX2;
            focusY = anchorY2;
        }
        hitAll(false);
    }

    /**
     * Compaction keeps the original order, so the draw order and the fire timers of live objects
     * do not change.
     */
    static void beginTransition() {
        int kept = 0;
        for (int i = 0; i < objCount; i++) {
            if (objType[i] >= 0) {
                if (kept != i) {
                    objType[kept] = objType[i];
                    objX[kept] = objX[i];
                    objY[kept] = objY[i];
                    objVX[kept] = objVX[i];
                    objHp[kept] = objHp[i];
                    objTime[kept] = objTime[i];
                    objFire[kept] = objFire[i];
                }
                kept++;
            }
        }
        objCount = kept;
    }

    /**
     * Removes shots more than 32 px outside the screen. Removal swaps the last shot into place i,
     * so i is not advanced and the moved shot is checked next.
     */
    private static void moveShots() {
        for (int i = 0; i < shotCount;) {
            shotX[i] += shotVX[i];
            shotY[i] += shotVY[i];
            int x = shotX[i] >> 16;
            int y = shotY[i] >> 16;
            if (x < -32 || x > altClipLeft + 32 || y < -32 || y > clipBottom + 32) {
                removeShot(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Order is not kept. The last shot overwrites slot i and the count shrinks.
     */
    private static void removeShot(int i) {
        int last = --shotCount;
        shotX[i] = shotX[last];
        shotY[i] = shotY[last];
        shotVX[i] = shotVX[last];
        shotVY[i] = shotVY[last];
        shotFrame[i] = shotFrame[last];
        shotFlags[i] = shotFlags[last];
        shotParam[i] = shotParam[last];
    }

    /**
     * Each shot whose side matches player becomes an 8x8 probe around its centre, dealing
     * shotParam as damage. A player shot stops at the first object it hits, and flagO then makes
     * the controllers' tests fail too. Hostile shots test only the player or the stage. A shot
     * that hit anything is removed.
     */
    static void runEvents(boolean player) {
        for (int i = 0; i < shotCount;) {
            if ((shotFlags[i] == 0) != player) {
                i++;
                continue;
            }
            focusX = shotX[i] >> 16;
            focusY = shotY[i] >> 16;
            bombCount = focusX - 4;
            lastTouchX = focusX + 4;
            lastTouchRight = focusY - 4;
            lastTouchY = focusY + 4;
            chunk = shotParam[i];
            flagO = false;
            if (player) {
                for (int k = 0; k < objCount && !flagO; k++) {
                    hitObject(k, false);
                }
                LevelController.checkCollisions();
                if (mode == 0) {
                    StageController.processHits();
                }
                Entity.checkHits();
            } else if (mode == 0) {
                GameController.handleTouch();
            } else {
                StageController.processHits();
            }
            if (flagO) {
                removeShot(i);
            } else {
                i++;
            }
        }
        focusX = focusY = Integer.MIN_VALUE;
    }

    /**
     * The point test is half-open. The circle test clamps the centre into the rectangle and
     * compares squared distances: a centre at (100, 100) with radius 20 against x 110..130, y
     * 90..110 gives dx 10, dy 0, and 100 <= 400 is a hit.
     */
    static boolean hitTestRect(int left, int right, int bottom, int top) {
        if (flagO) {
            return false;
        }
        switch (anchorCount) {
            case 2:
                return left <= focusX && focusX < right && bottom <= focusY && focusY < top;
            case 3:
                int dx = Screen.clamp(anchorX2, left, right) - anchorX2;
                int dy = Screen.clamp(anchorY2, bottom, top) - anchorY2;
                return dx * dx + dy * dy <= clipWidth * clipWidth;
            default:
                return Screen.rectsOverlap(bombCount, lastTouchX, lastTouchRight, lastTouchY, left, right, bottom, top);
        }
    }

    static void clearHit() {
        flagO = true;
    }

    static boolean isHitFound() {
        return flagO;
    }

    /**
     * Starts a shot as hostile (flags 1) with damage 1, at rest. Callers then use the setters and
     * finish with endSlot. When the list is full, everything goes into the scratch slot and is
     * lost.
     */
    static void addSlot() {
        slot = Math.min(shotCount, SHOT_MAX);
        shotFrame[slot] = 0;
        shotFlags[slot] = 1;
        shotParam[slot] = 1;
        shotX[slot] = shotY[slot] = shotVX[slot] = shotVY[slot] = 0;
    }

    /**
     * Masked to 0..15 to match the 16 shot nodes that buildScene preloads.
     */
    static void setSlotFrame(int frame) {
        shotFrame[slot] = (byte) (frame & 15);
    }

    /**
     * Clearing bit 0 of the default flags gives 0, which makes the shot the player's.
     */
    static void clearSlotFlag(int bit) {
        shotFlags[slot] &= ~(1 << bit);
    }

    static void setSlotParam(int param) {
        shotParam[slot] = (short) param;
    }

    static void setSlotPos(int x, int y) {
        shotX[slot] = x << 16;
        shotY[slot] = y << 16;
    }

    static void setSlotVelocity(int vx, int vy) {
        shotVX[slot] = vx;
        shotVY[slot] = vy;
    }

    static void setSlotFlagValue(int flags) {
        shotFlags[slot] = (byte) flags;
    }

    static void setCoarseVector(int dir) {
        setSlotFrame(dir);
    }

    static void drawTile(int x, int y, int dir) {
        setMuzzle(x, y, dir, 5);
    }

    static void drawTileAlt(int x, int y, int dir) {
        setMuzzle(x, y, dir, -5);
    }

    /**
     * Places the slot 16 px along the direction and side px to its left. For direction 0 the
     * vector is (65536, 0), so the shot starts 16 px right of x and side px above y. It overwrites
     * Screen.posX and Screen.posY.
     */
    private static void setMuzzle(int x, int y, int dir, int side) {
        setRotatedVector(dir << 2);
        shotX[slot] = (x << 16) + 16 * Screen.posX - side * Screen.posY;
        shotY[slot] = (y << 16) + 16 * Screen.posY + side * Screen.posX;
    }

    /**
     * A shot that went into the scratch slot is never counted.
     */
    static void endSlot() {
        if (slot < SHOT_MAX) {
            shotCount++;
        }
    }

    static void clearSlots() {
        shotCount = 0;
    }

    /**
     * A full turn is 64 steps. The low four bits pick the angle within a quarter and bits 4 and 5
     * pick the quarter. The 16.16 result goes to Screen.posX and Screen.posY. Step 16 gives (0,
     * 65536), straight up, and step 48 gives straight down.
     */
    static void setRotatedVector(int step) {
        int k = step & 15;
        int s = SIN[k];
        int c = SIN[16 - k];
        switch (step >> 4 & 3) {
            case 0:
                Screen.posX = c;
                Screen.posY = s;
                break;
            case 1:
                Screen.posX = -s;
                Screen.posY = c;
                break;
            case 2:
                Screen.posX = -c;
                Screen.posY = -s;
                break;
            default:
                Screen.posX = s;
                Screen.posY = -c;
                break;
        }
    }

    /**
     * Returns the one of 16 directions whose unit vector has the largest dot product with (dx,
     * dy). Ties keep the lower index, and a zero vector returns 0. A target straight below, (0,
     * -10), picks direction 12.
     */
    static int nearestCoarseIndex(int dx, int dy) {
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int dir = 0; dir < 16; dir++) {
            setRotatedVector(dir << 2);
            long dot = (long) dx * Screen.posX + (long) dy * Screen.posY;
            if (dot > bestDot) {
                bestDot = dot;
                best = dir;
            }
        }
        return best;
    }

    /**
     * Draws the first TURRET_NODE child in the given frame, and overlays effect kind 0 for the
     * first six ticks of age.
     */
    static void drawIcon(int frame, int age) {
        NodeTree.drawChildren(TURRET_NODE, frame);
        if (age < 6) {
            NodeTree.drawChildren(EFFECT_NODE, age);
        }
    }

    static void drawScore() {
        NodeTree.drawChildren(TURRET_NODE + 100, 0);
    }

    static int readFlags(int value) {
        return originX + value;
    }

    /**
     * Links all 128 nodes into one free list. Any list head held before the call is invalid
     * afterwards.
     */
    private static void clearEffects() {
        for (int i = 0; i < EFFECT_MAX; i++) {
            fxNext[i] = (short) (i + 1 < EFFECT_MAX ? i + 1 : -1);
        }
        fxFree = 0;
    }

    /**
     * Takes a node from the free list and pushes it onto the front of the given list. Callers must
     * store the returned head. When the pool is empty, the effect is dropped and the list comes
     * back unchanged.
     */
    private static int insertEffect(int list, int kind, int dx, int dy) {
        int n = fxFree;
        if (n == -1) {
            return list;
        }
        fxFree = fxNext[n];
        fxNext[n] = (short) list;
        fxKind[n] = (byte) kind;
        fxX[n] = dx;
        fxY[n] = dy;
        fxTime[n] = frameTime;
        return n;
    }

    static int insertSimple(int list, int dx, int dy) {
        return insertEffect(list, 0, dx, dy);
    }

    /**
     * Jitters the explosion position by Screen.randomRange(-6, 6) on each axis.
     */
    static int insertRandom(int list, int dx, int dy) {
        return insertEffect(list, 1, dx + Screen.randomRange(-6, 6), dy + Screen.randomRange(-6, 6));
    }

    /**
     * Picks kind 1 or 2 at random through Screen.randomRange.
     */
    static int insertTyped(int list, int dx, int dy) {
        return insertEffect(list, Screen.randomRange(1, 2), dx, dy);
    }

    /**
     * Unlinks each node whose age has reached its kind's lifetime and returns it to the pool.
     * Callers must store the returned head, because the first node may go. A spark added at tick
     * 100 is freed at tick 108.
     */
    static int removeExpired(int list) {
        int head = list;
        int prev = -1;
        for (int n = list; n != -1;) {
            int next = fxNext[n];
            if (frameTime - fxTime[n] >= EFFECT_LIFE[fxKind[n]]) {
                if (prev == -1) {
                    head = next;
                } else {
                    fxNext[prev] = (short) next;
                }
                fxNext[n] = (short) fxFree;
                fxFree = n;
            } else {
                prev = n;
            }
            n = next;
        }
        return head;
    }

    /**
     * Uses each node's age as the frame of its kind's art.
     */
    static void drawNodes(int list, int x, int y) {
        for (int n = list; n != -1; n = fxNext[n]) {
            NodeTree.setOrigin(x + fxX[n], y + fxY[n]);
            NodeTree.drawChildren(EFFECT_NODE + 12 * fxKind[n], frameTime - fxTime[n]);
        }
    }

    /**
     * Returns every node of the list to the pool. The caller must stop using the old head.
     */
    static void freeNode(int list) {
        while (list != -1) {
            int next = fxNext[list];
            fxNext[list] = (short) fxFree;
            fxFree = list;
            list = next;
        }
    }

    /**
     * Walks to the tail of list and attaches other there, then returns the combined head. other is
     * returned as is when list is empty.
     */
    static int linkNode(int list, int other) {
        if (list == -1) {
            return other;
        }
        int n = list;
        while (fxNext[n] != -1) {
            n = fxNext[n];
        }
        fxNext[n] = (short) other;
        return list;
    }

    static void shiftNodes(int list, int dx, int dy) {
        for (int n = list; n != -1; n = fxNext[n]) {
            fxX[n] += dx;
            fxY[n] += dy;
        }
    }

    /**
     * Background tiles are 128 px tall and shifted by the scroll modulo 128, so the tiling looks
     * continuous. At 300 px of scroll they start at y = -44 and repeat every 128 px up to the top.
     * Later calls draw over earlier ones: ground objects sit under the level controller, and air
     * objects under the stage, shots and effects.
     */
    static void paint() {
        updateView();
        int tile = BACKGROUND_NODE + 24 * theme;
        for (int y = -((scrollFix >> 16) & 127); y < clipBottom; y += 128) {
            NodeTree.setOrigin(originX, y);
            NodeTree.drawChildren(tile, 0);
        }
        NodeTree.setOrigin(0, 0);
        GameController.drawCursor();
        drawObjects(GROUND);
        NodeTree.setOrigin(0, 0);
        LevelController.render();
        drawObjects(0);
        NodeTree.setOrigin(0, 0);
        StageController.draw();
        Entity.draw();
        NodeTree.setOrigin(0, 0);
        GameController.drawHudFrames();
        for (int i = 0; i < shotCount; i++) {
            NodeTree.setOrigin(shotX[i] >> 16, shotY[i] >> 16);
            NodeTree.drawChildren(SHOT_NODE + 12 * shotFrame[i], frameTime);
        }
        drawNodes(cachedIndex, originX, originY);
        drawNodes(cursorY2, originX, originY);
        NodeTree.setOrigin(0, 0);
        StageController.drawShotTrails();
        StageController.drawShotArcs();
    }

    /**
     * ground is either GROUND or 0 and selects which of the two passes an object belongs to. An
     * object's age is its animation frame.
     */
    private static void drawObjects(int ground) {
        for (int i = 0; i < objCount; i++) {
            int type = objType[i];
            if (type >= 0 && (FLAGS[type] & GROUND) == ground) {
                NodeTree.setOrigin(objX[i] >> 16, objY[i] >> 16);
                NodeTree.drawChildren(OBJECT_NODE + 12 * type, frameTime - objTime[i]);
            }
        }
    }

    static void renderEncounter() {
        NodeTree.setOrigin(0, 0);
        StageController.drawCrosshair();
    }

    static void drawHazards() {
        NodeTree.setOrigin(0, 0);
        StageController.drawFx();
    }

    static boolean isWithinStartWindow() {
        return frameTime < START_TICKS;
    }

    /**
     * Returns 2 while the hint is up, 3 for the rest of the 250 ticks after it appeared, then 1 if
     * any of offers 5, 6 or 7 is available in mode 0, and otherwise 0.
     */
    static int getInputMode() {
        if (hintShown) {
            return 2;
        }
        if (hintStart != Integer.MIN_VALUE && frameTime - hintStart < 250) {
            return 3;
        }
        return hasInput() ? 1 : 0;
    }

    static int getScreenMode() {
        if (mode != 0) {
            return 0;
        }
        return animActive != 0 ? 5 : 4;
    }

    static boolean hasInput() {
        return mode == 0 && (ErrorMessages.isOffered(5) || ErrorMessages.isOffered(6) || ErrorMessages.isOffered(7));
    }

    static void dispatchEvent(int key) {
        StageController.onFirePressed(key);
    }

    /**
     * Records the press point and the drag start: the player target in mode 0, or
     * StageController's own origin in other modes.
     */
    static void saveOrigin() {
        dragX = hitCount = Screen.toFixed(InputHandler.pointerX);
        dragY = hudY = Screen.toFixed(InputHandler.pointerY);
        if (mode == 0) {
            GameController.dragStartX = GameController.targetX;
            GameController.dragStartY = GameController.targetY;
        } else {
            StageController.saveDragOrigin();
        }
    }

    /**
     * In mode 0 the new target is the drag start plus the pointer delta. A press at 100 with the
     * target at 200 and the pointer now at 130 moves the target toward 230. A drag is applied only
     * after saveOrigin and only while GameController is running.
     */
    static void applyDrag() {
        dragX = Screen.toFixed(InputHandler.pointerX);
        dragY = Screen.toFixed(InputHandler.pointerY);
        if (mode == 0) {
            if (GameController.dragStartX != Integer.MIN_VALUE && GameController.isRunning()) {
                moveDrag(GameController.targetX, GameController.targetY, GameController.dragStartX + dragX - hitCount,
                        GameController.dragStartY + dragY - hudY, 0x71999);
            }
        } else {
            StageController.updateDrag();
        }
    }

    /**
     * Clearing the drag start to Integer.MIN_VALUE makes applyDrag ignore moves until the next
     * press.
     */
    static void releaseDrag() {
        if (mode == 0) {
            GameController.dragStartX = GameController.dragStartY = Integer.MIN_VALUE;
        } else {
            StageController.endDrag();
        }
    }

    /**
     * The first call seeds the eased position from the current one. Later calls only change the
     * target and step, so easing carries on smoothly until markChanged stops it.
     */
    static void moveDrag(int curX, int curY, int targetX, int targetY, int maxStep) {
        if (cameraShakeX == 0) {
            cameraShakeY = curX;
            cursorY = curY;
            cameraShakeX = 1;
        }
        dragTargetX = targetX;
        dragTargetY = targetY;
        dragStep = maxStep;
    }

    static void markChanged() {
        cameraShakeX = 0;
    }

    static void advanceState() {
        if (mode == 0) {
            GameController.bombRequested = true;
        }
    }

    /**
     * Spends a full charge: two area probes, each dealing 200 damage, over GameController's
     * special and alt rectangles. The focus point 80 px below the ship is where spark effects
     * appear. Both GameController timers and the charge restart from this tick.
     */
    static void reset() {
        if (!chargeReady || !GameController.canInteract()) {
            return;
        }
        anchorCount = 0;
        chunk = 200;
        focusX = GameController.screenX;
        focusY = GameController.screenY - 80;
        bombCount = GameController.specialLeft;
        lastTouchX = GameController.specialRight;
        lastTouchRight = GameController.specialBottom;
        lastTouchY = GameController.specialTop;
        hitAll(false);
        bombCount = GameController.altLeft;
        lastTouchX = GameController.altRight;
        lastTouchRight = GameController.altBottom;
        lastTouchY = GameController.altTop;
        hitAll(false);
        GameController.lastStrikeTime = GameController.lastHitTime = frameTime;
        GameController.lastFlashTime = GameController.lastPulseTime = frameTime;
        animLength = 0;
        chargeReady = false;
    }

    /**
     * Hides the hint and ends the loading overlay that requestRepaint began. It does nothing if
     * the hint is not showing.
     */
    static void advanceAlertText() {
        if (hintShown) {
            hintShown = false;
            Game.endLoading();
        }
    }

    static void requestRepaint() {
        if (!hintShown) {
            hintShown = true;
            hintStart = frameTime;
            Game.beginLoading();
        }
    }

    static void buildLoadingText() {
        if (hint != null) {
            Screen.drawText(Localization.get(hint));
        }
    }

    static void setRedrawFlag() {
        endReached = true;
    }

    static void setDirty() {
        endReached = true;
    }

    /**
     * Releases the boss lock so runMap continues. Scene 10 also resets StageController's phase,
     * and scene 16 lets the player fire again.
     */
    static void setScene(int scene) {
        bossActive = false;
        if (scene == 10) {
            StageController.phase = 0;
        } else if (scene == 16) {
            GameController.startFiring();
        }
    }

    /**
     * Ramps the scroll speed from its current value to target over ticks ticks. From 65536,
     * setScale(0, 50) brings the scroll to a stop over two seconds.
     */
    static void setScale(int target, int ticks) {
        scaleFrom = offsetX;
        scaleTo = target;
        scaleStart = frameTime;
        scaleTicks = ticks;
    }

    static void addScore(int points) {
        animStep += points;
    }

    /**
     * Moves value one step toward the sign of delta, limited to plus or minus limit. When delta is
     * 0 it decays one step toward zero. For example, 3 with delta 1 and limit 3 stays at 3, and -2
     * with delta 0 becomes -1.
     */
    static int stepTowardZero(int value, int delta, int limit) {
        if (delta < 0) {
            return Math.max(value - 1, -limit);
        }
        if (delta > 0) {
            return Math.min(value + 1, limit);
        }
        return value - (value > 0 ? 1 : value < 0 ? -1 : 0);
    }

    static int centeredIndex(int value, int limit) {
        return value + limit;
    }

    static void computeScreenPos(int x, int y) {
        Screen.posX = x + 40;
        Screen.posY = y - 40;
    }

    /**
     * Overlap test against the screen in y-up space, from x 0 to the width and y 0 to the height.
     */
    static boolean isVisible(int left, int right, int bottom, int top) {
        return left < altClipLeft && right > 0 && bottom < clipBottom && top > 0;
    }

    /**
     * Number of type 5 objects spawned this level. countIdleObjects returns how many of them were
     * killed.
     */
    static int pendingCount() {
        return vipTotal;
    }

    static int countIdleObjects() {
        return vipKilled;
    }
}
