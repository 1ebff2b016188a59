/*
 * Plays whole levels of one booted game to reach the screens that follow a win or a loss, and
 * checks the saved profile, records, awards and purchases they change. Three drivers do the
 * playing: play sweeps keys on a fixed 40-frame rhythm; fly steers with pointer drags after
 * scoring candidate spots against predicted shots and aircraft; and lose just waits for the level
 * to end. Levels are unlocked by setting bit 0x20 in GameHolder.current.itemBits, and purchases go
 * through PaymentMethod.setPaid and AdManager.processQueue.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Levels won and lost through Game's screens as a player reaches them: the rescue and replay questions, the results
 * with the awards panel and the next level, the nightmare run, the tunnel and aiming stages, a boss, the mini-games
 * and the last campaign level. The tests run in order on one booted game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameResultTest {
    private static final int FIRE = '5', UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', SOFT_LEFT = -6, SOFT_RIGHT = -7;

    @BeforeClass
    public static void boot() {
        Emulator.startGameAtMenu("ACE");
    }

    /** Marks the normal levels before it done, then starts the level from the main menu's map list. */
    private static void startNormalLevel(int level) {
        // Bit 0x20 marks a level done, which lets the level-th DOWN in the map list reach this
        // level.
        for (int i = 0; i < level; i++) {
            GameHolder.current.itemBits[i] |= 0x20;
        }
        Emulator.tap(240, Emulator.row(1));
        Emulator.frameUntil(4, 100);
        Emulator.key(FIRE);
        Emulator.frameUntil(6, 100);
        for (int i = 0; i < level; i++) {
            Emulator.key(DOWN);
        }
        Emulator.key(FIRE);
        Emulator.frameUntil(9, 600);
    }

    /**
     * Plays until the level leaves screen 9: sweeps the plane or the crosshair (raised first) with LEFT/RIGHT, the
     * turrets with UP/DOWN, and fires; a pilot that is not hit stands for a skilled player.
     */
    private static void play(boolean hit) {
        int key = 0;
        // The guard fails the test after 100000 frames instead of letting it hang.
        for (int t = 0; Game.screenId == 9; t++) {
            assertTrue(t < 100000);
            if (!hit) {
                // Pushed to the largest int on every frame, so that no hit lands.
                GameController.invulnerableUntil = Integer.MAX_VALUE;
            }
            if (t % 40 == 0) {
                if (key != 0) {
                    Main.gameCanvas.keyReleased(key);
                }
                // Every 40 frames the key changes and FIRE is tapped. In mode 1, UP and DOWN
                // alternate. In mode 2, UP is pressed at t = 0 and t = 40 to raise the crosshair,
                // and LEFT and RIGHT alternate from t = 80. Otherwise LEFT and RIGHT alternate.
                key = AnimationScript.mode == 1 ? (key == UP ? DOWN : UP)
                        : AnimationScript.mode == 2 && t < 80 ? UP : (key == LEFT ? RIGHT : LEFT);
                Main.gameCanvas.keyPressed(key);
                Main.gameCanvas.keyPressed(FIRE);
                Main.gameCanvas.keyReleased(FIRE);
            }
            Emulator.frame();
        }
        Main.gameCanvas.keyReleased(key);
        Emulator.frameUntil(Game.screenId, 0);
    }

    /**
     * Plays a level as a player does, dragging the plane: each tick it steers for the spot, among those it can reach,
     * whose path stays clear of the hostile shots and aircraft on their way, the nearest under the lowest enemy so
     * that the guns hit it, until the level is won and the plane flies off. Only pointer events reach the game; it reads
     * the play field as the player sees it.
     */
    private static void fly() throws Exception {
        // The arrays are fetched once and read every tick, while the counts are fetched again on
        // each tick. Positions are 16.16 fixed point, so >> 16 gives pixels.
        int[] shotX = (int[]) Emulator.field(AnimationScript.class, "shotX");
        int[] shotY = (int[]) Emulator.field(AnimationScript.class, "shotY");
        int[] shotVX = (int[]) Emulator.field(AnimationScript.class, "shotVX");
        int[] shotVY = (int[]) Emulator.field(AnimationScript.class, "shotVY");
        byte[] shotFlags = (byte[]) Emulator.field(AnimationScript.class, "shotFlags");
        byte[] objType = (byte[]) Emulator.field(AnimationScript.class, "objType");
        int[] objX = (int[]) Emulator.field(AnimationScript.class, "objX");
        int[] objY = (int[]) Emulator.field(AnimationScript.class, "objY");
        int[] speed = (int[]) Emulator.field(AnimationScript.class, "SPEED");
        boolean pressed = false;
        int bestX = 0, bestY = 0;
        while (Game.screenId == 9 && GameController.phase != 2) {
            int x = GameController.screenX, y = GameController.screenY;
            // Steering starts after 30 frames of play, and only while the plane has a screen
            // position (x is Integer.MIN_VALUE when it has none).
            if (AnimationScript.frameTime > 30 && x != Integer.MIN_VALUE) {
                int shots = (Integer) Emulator.field(AnimationScript.class, "shotCount");
                int objects = (Integer) Emulator.field(AnimationScript.class, "objCount");
                int goal = x, goalY = 640;
                // goal becomes the x of the lowest enemy of type 0 to 7 more than 30 px above the
                // plane; with no such enemy, it stays the plane's own x.
                for (int i = 0; i < objects; i++) {
                    if (objType[i] >= 0 && objType[i] < 8 && y + 30 < objY[i] >> 16 && objY[i] >> 16 < goalY) {
                        goal = objX[i] >> 16;
                        goalY = objY[i] >> 16;
                    }
                }
                double least = Double.MAX_VALUE;
                // The candidates are 4 rows (y 40, 100, 160, 220) by 54 columns (x 28 to 452 in 8
                // px steps), 216 spots in all. The base cost grows with distance from the goal and
                // from y 100: a spot 40 px off the goal on row 160 costs 0.04 + 0.03 = 0.07.
                for (int ty = 40; ty <= 220; ty += 60) {
                    for (int tx = 28; tx <= 452; tx += 8) {
                        double risk = Math.abs(tx - goal) * 0.001 + Math.abs(ty - 100) * 0.0005;
                        // The path is simulated for 25 frames, moving at most 7 px a frame on each
                        // axis toward the spot. Each predicted contact adds 1/k, so a threat one
                        // frame away costs 1.0 and one 25 frames away costs 0.04, more than
                        // doubling even the largest base cost when near.
                        for (int k = 1; k <= 25; k++) {
                            int px = x + Math.max(-7 * k, Math.min(7 * k, tx - x));
                            int py = y + Math.max(-7 * k, Math.min(7 * k, ty - y));
                            for (int i = 0; i < shots; i++) {
                                int dx = Math.abs((shotX[i] + shotVX[i] * k >> 16) - px);
                                int dy = (shotY[i] + shotVY[i] * k >> 16) - py;
                                // Only live shots count. The hit area is either a tall box, 14 px
                                // to each side and 30 px up and down, or a wide one, 32 px to each
                                // side and from 12 px below to 14 px above.
                                if (shotFlags[i] != 0 && (dx < 14 && Math.abs(dy) < 30 || dx < 32 && -12 < dy && dy < 14)) {
                                    risk += 1.0 / k;
                                }
                            }
                            for (int i = 0; i < objects; i++) {
                                // Aircraft of types 0 to 2 are advanced by their type's SPEED each
                                // frame and count as a threat within 44 px on both axes.
                                if (0 <= objType[i] && objType[i] <= 2 && Math.abs((objX[i] >> 16) - px) < 44
                                        && Math.abs((objY[i] + speed[objType[i]] * k >> 16) - py) < 44) {
                                    risk += 1.0 / k;
                                }
                            }
                        }
                        // The strict < keeps the first spot scanned when two costs tie.
                        if (risk < least) {
                            least = risk;
                            bestX = tx;
                            bestY = ty;
                        }
                    }
                }
                // The first press lands on the plane itself so the drag grabs it. The canvas y is
                // 639 minus the play-field y, because the play field's y grows upward.
                if (!pressed) {
                    Main.gameCanvas.pointerPressed(x, 639 - y);
                    pressed = true;
                } else {
                    Main.gameCanvas.pointerDragged(bestX, 639 - bestY);
                }
            }
            Emulator.frame();
        }
        // Releases at the last chosen spot and waits up to 600 frames for the results.
        Main.gameCanvas.pointerReleased(bestX, 639 - bestY);
        Emulator.frameUntil(13, 600);
    }

    /**
     * Does nothing until the level ends, then waits for the expected screen.
     */
    private static void lose(int screen) {
        while (Game.screenId == 9) {
            Emulator.frame();
        }
        Emulator.frameUntil(screen, 0);
    }

    @Test
    public void t1_lostLevelOffersALifeThenTheReplay() {
        Emulator.tap(240, Emulator.row(0));
        Emulator.frameUntil(4, 100);
        Emulator.key(FIRE);
        Emulator.frameUntil(6, 100);
        Emulator.key(FIRE);
        Emulator.frameUntil(9, 600);
        // A lost campaign level asks about a rescue (27); with nothing paid, the left soft key is
        // refused there.
        lose(27);
        Emulator.key(SOFT_LEFT);
        Emulator.refused(28, false);
        // The tap at (25, 609) restarts the level from its start with full energy.
        Emulator.tap(25, 609);
        Emulator.frameUntil(9, 100);
        assertTrue(AnimationScript.frameTime < 40);
        assertEquals(100, GameController.energy);
        lose(27);
        // The tap at (455, 609) leads to the replay question (28), where SOFT_RIGHT leaves for the
        // map list with the level still not done.
        Emulator.tap(455, 609);
        Emulator.frameUntil(28, 100);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(6, 100);
        assertEquals(0, GameHolder.current.itemBits[0]);
    }

    @Test
    public void t2_wonLevelIsSavedAndLeadsToTheNextLevel() throws Exception {
        Emulator.key(FIRE);
        Emulator.frameUntil(9, 600);
        fly();
        assertEquals(13, Game.screenId);
        // A fresh GameHolder loaded from storage shows the win was saved: bits 0x01 and 0x20 of
        // level 0, and the score.
        GameHolder stored = new GameHolder("ACE", GameHolder.current.getId());
        stored.load();
        assertEquals(0x21, stored.itemBits[0] & 0x21);
        assertEquals(AnimationScript.animStep, stored.scores[0].get());
        // The flight must beat level 0's gold score.
        assertTrue(AnimationScript.animStep > AwardTable.goldScores[0]);
        Emulator.tap(455, 609);
        Emulator.frameUntil(9, 600);
        assertEquals(3, AnimationScript.clipRight);
        Emulator.exitLevelToMenu();
    }

    @Test
    public void t3_nightmareLossEndsTheRunUnlessTheReplayIsBought() {
        // Bit 0 of flagBits, nightmareLevel 1 and a single life set up the nightmare run, which
        // row 2 of the mode menu starts.
        GameHolder.current.flagBits |= 1;
        GameHolder.current.nightmareLevel = 1;
        GameHolder.current.lives = 1;
        Emulator.tap(240, Emulator.row(1));
        Emulator.frameUntil(4, 100);
        Emulator.tap(240, Emulator.row(2));
        Emulator.frameUntil(9, 600);
        assertEquals(2, Game.gameMode);
        lose(27);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(28, 100);
        // Paying for item 4 buys the replay; after the payment is processed, play starts again
        // from the beginning.
        PaymentMethod.setPaid(4, true);
        Emulator.key(SOFT_LEFT);
        Emulator.frameUntil(26, 100);
        AdManager.processQueue();
        Emulator.frameUntil(9, 100);
        Emulator.key(SOFT_LEFT);
        PaymentMethod.setPaid(4, false);
        assertTrue(AnimationScript.frameTime < 40);
        lose(27);
        // The second loss is not bought: SOFT_LEFT is refused, the run ends in the menu, and
        // nightmareLevel and lives both drop to 0.
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(28, 100);
        Emulator.key(SOFT_LEFT);
        Emulator.refused(3, false);
        assertEquals(0, GameHolder.current.nightmareLevel);
        assertEquals(0, GameHolder.current.lives);
    }

    /** Behind the full version: the tunnel stage won, the spider beaten (its award shown), the aiming stage lost. */
    @Test
    public void t4_tunnelStageBossAndAimingStage() {
        // With item 9999 marked paid, buyFullVersion succeeds; the item is not marked unpaid again
        // afterwards.
        PaymentMethod.setPaid(9999, true);
        assertTrue(ErrorMessages.buyFullVersion());
        startNormalLevel(5);
        assertEquals(1, AnimationScript.mode);
        play(true);
        assertEquals(13, Game.screenId);
        // Level 5 is saved as done (0x20) and also carries bit 0x10.
        assertEquals(0x30, GameHolder.current.itemBits[5] & 0x30);

        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(9, 600);
        // The next level is played with the plane invulnerable. Its win leaves the animation
        // paused, sets achievement bit 17 and raises the award notice.
        play(false);
        assertTrue(AnimationScript.paused);
        assertEquals(1L << 17, GameHolder.current.achievementBits & 1L << 17);
        assertTrue(Game.achievementUnlocked);
        // Tapping the notice at (240, 535) opens the awards (16). SOFT_RIGHT returns to the
        // results, FIRE opens the awards again, and the tap at (455, 609) returns once more.
        Emulator.tap(240, 535);
        Emulator.frameUntil(16, 100);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(13, 100);
        Emulator.key(FIRE);
        Emulator.frameUntil(16, 100);
        Emulator.tap(455, 609);
        Emulator.frameUntil(13, 100);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(9, 600);
        play(false);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(9, 600);
        // One more level on, the aiming stage (mode 2) starts, and a tap at the centre fires,
        // using up one shot.
        assertEquals(2, AnimationScript.mode);
        Emulator.frames(10);
        int shots = StageController.shotsLeft;
        Emulator.tap(240, 320);
        assertEquals(shots - 1, StageController.shotsLeft);
        // Losing the aiming stage goes straight to the replay question (28), with no rescue offer.
        lose(28);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(6, 100);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(4, 100);
    }

    @Test
    public void t5_miniGamesOpenByGoalOrPurchaseAndKeepTheirRecords() {
        // The mini-games list (5): the second mini-game is refused while unpaid, and the first is
        // played, with its time kept as the record.
        Emulator.tap(240, Emulator.row(3));
        Emulator.frameUntil(5, 100);
        Emulator.tap(240, Emulator.row(1));
        Emulator.frames(20);
        Emulator.key(SOFT_LEFT);
        Emulator.refused(5, false);
        Emulator.tap(240, Emulator.row(0));
        Emulator.frameUntil(9, 600);
        play(true);
        assertEquals(13, Game.screenId);
        assertEquals(AnimationScript.frameTime, GameHolder.current.timeRecord.get());
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(3, 100);

        // With item 3 paid, SOFT_LEFT on the second mini-game goes through the payment (26) and
        // back to 5, after which the game starts.
        PaymentMethod.setPaid(3, true);
        Emulator.tap(240, Emulator.row(1));
        Emulator.frameUntil(4, 100);
        Emulator.tap(240, Emulator.row(3));
        Emulator.frameUntil(5, 100);
        Emulator.tap(240, Emulator.row(1));
        Emulator.frames(20);
        Emulator.key(SOFT_LEFT);
        Emulator.frameUntil(26, 100);
        AdManager.processQueue();
        Emulator.frameUntil(5, 100);
        Emulator.key(SOFT_LEFT);
        PaymentMethod.setPaid(3, false);
        Emulator.tap(240, Emulator.row(1));
        Emulator.frameUntil(9, 600);
        play(true);
        assertEquals(13, Game.screenId);
        assertTrue(AnimationScript.animStep > 0);
        // The second mini-game keeps its score as the record.
        assertEquals(AnimationScript.animStep, GameHolder.current.scoreRecord.get());
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(3, 100);
    }

    /** The last level (bomber and cyclop) won: their awards, then OK returns to the main menu. */
    @Test
    public void t6_lastLevelEndsTheCampaignInTheMenu() {
        // With levels 0 to 16 marked done, level 17 is played; its win sets award bits 18 and 19.
        startNormalLevel(17);
        play(false);
        assertEquals(13, Game.screenId);
        assertEquals(3L << 18, GameHolder.current.achievementBits & 3L << 18);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(3, 100);
    }
}
