/**
 * Keeps the player craft's state in static fields and advances it once per frame through update.
 * update runs a phase machine and, outside phase 3, applies horizontal input, recomputes every
 * located part through locateParts and fires the current weapon pattern. The rectangles and points
 * that locateParts stores are read by handleTouch, hitsArea, fireWeapons and drawHudFrames, so
 * they describe the position from the last locate. Damage is routed through applyDamage, which
 * drains armor before energy and calls loseLife when energy runs out, restarting the entry phase.
 * Drawing is separate: drawCursor and drawHudFrames queue NodeTree frame commands and draw nodes
 * at the stored screen position.
 */
final class GameController {
    static int lives;
    static int extraLives;
    static int weaponLevel;

    /**
     * Set to the clamped weaponLevel in reset.
     */
    static int savedWeaponLevel;
    /**
     * 0 plays the entry animation, 1 follows input, 2 moves targetY by a fixed step each frame,
     * and 3 is out of play. isRunning is false only for 3, and canInteract accepts only 1 and 2.
     */
    static int phase;
    /**
     * Frame time at which the current phase began; update and drawIntro measure elapsed frames
     * from it.
     */
    private static int phaseStart;
    static int energy;
    static int armor;
    static int ultimateBombs;
    static boolean firing;
    /**
     * Counts fireWeapons calls; its remainder by a layer's cycle length selects which entries fire
     * on a call.
     */
    static int fireTick;
    /**
     * Position relative to AnimationScript.originX/originY in the units of Screen.toFixed,
     * converted back by Screen.toPixels in locateParts.
     */
    static int targetX;
    /**
     * Integer.MIN_VALUE after reset or loseLife until drawIntro sets it from the entry animation.
     */
    static int targetY;
    /**
     * Stepped by AnimationScript.stepTowardZero from the horizontal movement with 3 as limit
     * argument; drawStatus has blink frames only for -3 through 3.
     */
    private static int roll;
    /**
     * Pixel position equal to origin plus toPixels(target); Integer.MIN_VALUE when cleared.
     */
    static int screenX;
    static int screenY;
    /**
     * Damage blink window: drawStatus shows the blink frame while frameTime is below blinkEnd,
     * alternating by parity from blinkStart.
     */
    private static int blinkStart;
    private static int blinkEnd;
    /**
     * applyDamage ignores damage before this frame time, and drawHudFrames then draws the craft
     * only on even frames.
     */
    static int invulnerableUntil;
    /**
     * While frameTime is below this, update calls fireWeapons twice per frame.
     */
    static int rapidFireUntil;
    /**
     * Filled by locateParts with Screen.posX, posY, boundsTop and boundsBottom after locating node
     * 1020, and passed to hitTestRect and rectsOverlap in that same order.
     */
    static int hitALeft;
    static int hitARight;
    static int hitABottom;
    static int hitATop;
    /**
     * Same layout as the first hit rectangle, taken from node 1027.
     */
    static int hitBLeft;
    static int hitBRight;
    static int hitBBottom;
    static int hitBTop;
    /**
     * Launch points for weapon pattern flag bits 1, 2 and 4, located from nodes 1015, 303 and 486.
     */
    private static int gunAX;
    private static int gunAY;
    private static int gunBX;
    private static int gunBY;
    private static int gunCX;
    private static int gunCY;
    /**
     * Updated only when Game.gameMode is 1; otherwise it keeps the Integer.MIN_VALUE from
     * clearPositions.
     */
    static int specialLeft;
    static int specialRight;
    static int specialBottom;
    static int specialTop;
    /**
     * drawStatus shows frames 501 to 510 on node 308 during the 10 frames after this time.
     */
    static int lastStrikeTime;
    static int altLeft;
    static int altRight;
    static int altBottom;
    static int altTop;
    static int lastHitTime;
    /**
     * Consumed by the next update whether or not a bomb is available.
     */
    static boolean bombRequested;
    static int livesLost;
    /**
     * While Integer.MIN_VALUE, update also steps roll on frames without horizontal movement.
     */
    static int dragStartX;
    static int dragStartY;
    /**
     * drawHudFrames draws node 1714 at the icon point for a short sequence starting at this time;
     * lastPulseTime does the same at the banner point.
     */
    static int lastFlashTime;
    static int lastPulseTime;
    /**
     * Handle of a node list managed by AnimationScript; reset uses -1, and loseLife returns to -1
     * after handing the list to cachedIndex.
     */
    private static int sparks;
    private static int iconX;
    private static int iconY;
    private static int bannerX;
    private static int bannerY;

    /**
     * Does nothing unless AnimationScript.mode is 0. Restarts the craft in phase 0 with 100 energy
     * and no armor or bombs. Every timed effect is set so that it is already over.
     */
    static void reset() {
        if (AnimationScript.mode != 0) {
            return;
        }
        // weaponLevel is passed through Screen.clamp with viewScale and clipRight, and the result
        // is stored in both level fields.
        GameController.savedWeaponLevel = GameController.weaponLevel = Screen.clamp(
                GameController.weaponLevel,
                AnimationScript.viewScale,
                AnimationScript.clipRight);
        GameController.phase = 0;
        GameController.phaseStart = AnimationScript.frameTime;
        GameController.energy = 100;
        GameController.armor = 0;
        GameController.ultimateBombs = 0;
        GameController.firing = true;
        GameController.fireTick = 0;
        GameController.targetX = 0;
        GameController.targetY = Integer.MIN_VALUE;
        GameController.roll = 0;
        GameController.blinkStart = GameController.blinkEnd =
                AnimationScript.frameTime;
        GameController.invulnerableUntil = AnimationScript.frameTime;
        GameController.rapidFireUntil = AnimationScript.frameTime;
        // 1000 frames back makes frameTime - lastStrikeTime at least 10, so the strike frame
        // starts at its resting value 500. The same offset ends the 6-frame flash and pulse
        // sequences in drawHudFrames.
        GameController.lastStrikeTime =
                AnimationScript.frameTime - 1000;
        GameController.lastHitTime = AnimationScript.frameTime - 1000;
        GameController.sparks = -1;
        GameController.bombRequested = false;
        GameController.livesLost = 0;
        GameController.dragStartX = Integer.MIN_VALUE;
        GameController.dragStartY = Integer.MIN_VALUE;
        clearPositions();
        GameController.lastFlashTime = AnimationScript.frameTime - 1000;
        GameController.lastPulseTime = AnimationScript.frameTime - 1000;
    }

    /**
     * Sets every located position to Integer.MIN_VALUE, the value this class and
     * AnimationScript.focusX use for no position.
     */
    private static void clearPositions() {
        GameController.screenX = GameController.screenY = Integer.MIN_VALUE;
        GameController.hitARight = GameController.hitALeft =
                GameController.hitATop = GameController.hitABottom = Integer.MIN_VALUE;
        GameController.hitBRight = GameController.hitBLeft =
                GameController.hitBTop = GameController.hitBBottom = Integer.MIN_VALUE;
        GameController.gunAX = GameController.gunAY = GameController.gunBX =
                GameController.gunBY = GameController.gunCX =
                GameController.gunCY = Integer.MIN_VALUE;
        GameController.specialRight = GameController.specialLeft =
                GameController.specialTop = GameController.specialBottom = Integer.MIN_VALUE;
        GameController.altRight = GameController.altLeft = GameController.altTop =
                GameController.altBottom = Integer.MIN_VALUE;
        GameController.iconX = GameController.iconY = Integer.MIN_VALUE;
        GameController.bannerX = GameController.bannerY = Integer.MIN_VALUE;
    }

    /**
     * Changes phaseStart only when switching into phase 2, so repeated calls do not restart the
     * phase timer.
     */
    static void enterHold() {
        if (phase != 2) {
            phase = 2;
            phaseStart = AnimationScript.frameTime;
        }
    }

    /**
     * The loop body normally runs once. Its only repeat is the frame on which phase 0 ends: the
     * switch moves to phase 1 and continues, so that same frame is then handled as phase 1.
     */
    static void update() {
        for (;;) {
            if (AnimationScript.mode != 0) {
                return;
            }
            switch (phase) {
                case 0:
                    int elapsed = AnimationScript.frameTime - phaseStart;
                    // Only on the update where exactly 21 frames have passed does the phase
                    // change. Before that, drawIntro places the craft along the entry animation.
                    if (elapsed == 21) {
                        phase = 1;
                        phaseStart = AnimationScript.frameTime;
                        continue;
                    } else {
                        drawIntro();
                    }
                    break;
                case 1:
                    // Down subtracts and up adds the same step, so both keys together cancel out.
                    // A nonzero cameraShakeX replaces the result with cursorY.
                    int newY = targetY;
                    if (InputHandler.isDown()) {
                        newY -= 0x38CCD;
                        AnimationScript.markChanged();
                    }
                    if (InputHandler.isUp()) {
                        newY += 0x38CCD;
                        AnimationScript.markChanged();
                    }
                    if (AnimationScript.cameraShakeX != 0) {
                        newY = AnimationScript.cursorY;
                    }
                    // The lower bound is toFixed(boxTop + 30) and the upper is toFixed(baseOffset
                    // - 66). Because min is applied last, the upper bound wins if the two cross.
                    newY = Math.max(
                            newY,
                            Screen.toFixed(AnimationScript.boxTop - -30));
                    newY = Math.min(
                            newY,
                            Screen.toFixed(AnimationScript.baseOffset - 66));
                    targetY = newY;
                    break;
                case 2:
                    // Moves by 0x10000 each update with no input or clamping, until the clipBottom
                    // check below fires.
                    targetY += 0x10000;
                    break;
            }
            // Runs in phases 0, 1 and 2, so horizontal steering and firing already work during the
            // entry animation.
            if (phase != 3) {
                int newX = targetX;
                if (InputHandler.isLeft()) {
                    newX -= 0x38CCD;
                    AnimationScript.markChanged();
                }
                if (InputHandler.isRight()) {
                    newX += 0x38CCD;
                    AnimationScript.markChanged();
                }
                // A nonzero cameraShakeX sets newX from cameraShakeY, after the key steps and
                // before clamping.
                if (AnimationScript.cameraShakeX != 0) {
                    newX = AnimationScript.cameraShakeY;
                }
                // Kept between toFixed(baseX) and toFixed(baseY - 2), with the upper bound applied
                // last.
                newX = Math.max(
                        newX,
                        Screen.toFixed(AnimationScript.baseX));
                newX = Math.min(
                        newX,
                        Screen.toFixed(AnimationScript.baseY - 2));
                // roll follows the change newX - targetX, which is why it is computed before
                // targetX is overwritten.
                if (newX != targetX || dragStartX == Integer.MIN_VALUE) {
                    roll = AnimationScript.stepTowardZero(
                            roll,
                            newX - targetX,
                            3);
                }
                targetX = newX;
                // Positions are relocated before firing so the shots start from the current gun
                // points.
                locateParts();
                // Skipped in gameMode 1. During rapid fire the extra call also advances fireTick,
                // so patterns run at double speed.
                if (Game.gameMode != 1 && GameController.firing) {
                    if (AnimationScript.frameTime < rapidFireUntil) {
                        fireWeapons();
                    }
                    fireWeapons();
                }
                // Once screenY is at least clipBottom + 30 in phase 2, setDirty is called on every
                // such update.
                if (phase == 2
                        && AnimationScript.clipBottom <= screenY - 30) {
                    AnimationScript.setDirty();
                }
            }
            // Expired sparks are pruned in every phase, including 3.
            sparks = AnimationScript.removeExpired(sparks);
            // The request is cleared before checking, so a request made with no bombs, or inside
            // the start window, is dropped rather than kept for later.
            if (GameController.bombRequested) {
                GameController.bombRequested = false;
                if (GameController.ultimateBombs > 0
                        && !AnimationScript.isWithinStartWindow()) {
                    AnimationScript.hitIndex =
                            AnimationScript.frameTime;
                    GameController.ultimateBombs--;
                }
            }
            break;
        }
    }

    /**
     * Origin is (0, boxTop); node 1693 of 1692 is located at the elapsed phase time, and its posY
     * becomes targetY. targetX is left as is.
     */
    private static void drawIntro() {
        int animTime = AnimationScript.frameTime - phaseStart;
        NodeTree.setOrigin(0, AnimationScript.boxTop);
        NodeTree.locateNode(1692, 1693, animTime);
        targetY = Screen.toFixed(Screen.posY);
    }

    /**
     * Derives screenX/screenY from the targets and makes them the NodeTree origin. It then queues
     * the non-live status commands and locates each part, copying Screen's results immediately
     * because each locate overwrites them. Finally it clears the queued commands with
     * resetCommands.
     */
    static void locateParts() {
        screenX = AnimationScript.originX + Screen.toPixels(targetX);
        screenY = AnimationScript.originY + Screen.toPixels(targetY);
        NodeTree.setOrigin(screenX, screenY);
        drawStatus(false);
        NodeTree.locateNodeRect(297, 1020, 0);
        hitALeft = Screen.posX;
        hitARight = Screen.posY;
        hitABottom = Screen.boundsTop;
        hitATop = Screen.boundsBottom;
        NodeTree.locateNodeRect(297, 1027, 0);
        hitBLeft = Screen.posX;
        hitBRight = Screen.posY;
        hitBBottom = Screen.boundsTop;
        hitBTop = Screen.boundsBottom;
        NodeTree.locateNode(297, 1015, 0);
        gunAX = Screen.posX;
        gunAY = Screen.posY;
        NodeTree.locateNode(297, 303, 0);
        gunBX = Screen.posX;
        gunBY = Screen.posY;
        NodeTree.locateNode(297, 486, 0);
        gunCX = Screen.posX;
        gunCY = Screen.posY;
        if (Game.gameMode == 1) {
            NodeTree.locateNodeRect(297, 479, 0);
            specialLeft = Screen.posX;
            specialRight = Screen.posY;
            specialBottom = Screen.boundsTop;
            specialTop = Screen.boundsBottom;
            NodeTree.locateNodeRect(297, 662, 0);
            altLeft = Screen.posX;
            altRight = Screen.posY;
            altBottom = Screen.boundsTop;
            altTop = Screen.boundsBottom;
        }
        NodeTree.locateNode(297, 1034, 0);
        iconX = Screen.posX;
        iconY = Screen.posY;
        NodeTree.locateNode(297, 1039, 0);
        bannerX = Screen.posX;
        bannerY = Screen.posY;
        NodeTree.resetCommands();
    }

    /**
     * Leaves fireTick as it is, unlike startFiring, which restarts patterns from their first step.
     */
    static void stopFiring() {
        firing = false;
    }

    static void startFiring() {
        firing = true;
        fireTick = 0;
    }

    static boolean isRunning() {
        if (phase != 3) {
            return true;
        }
        return false;
    }

    /**
     * Targets and all located positions become Integer.MIN_VALUE. update then skips steering and
     * firing, and both draw methods return early.
     */
    static void enterDeath() {
        phase = 3;
        phaseStart = AnimationScript.frameTime;
        targetX = Integer.MIN_VALUE;
        targetY = Integer.MIN_VALUE;
        clearPositions();
    }

    /**
     * x and y are pixel coordinates; they are turned into targets relative to the origin and
     * located at once, forcing phase 1.
     */
    static void beginDrag(int x, int y) {
        phase = 1;
        phaseStart = AnimationScript.frameTime;
        targetX = Screen.toFixed(x - AnimationScript.originX);
        targetY = Screen.toFixed(y - AnimationScript.originY);
        locateParts();
    }

    static boolean canInteract() {
        if (Game.gameMode == 1
                && (phase == 1 || phase == 2)
                && firing) {
            return true;
        }
        return false;
    }

    /**
     * weaponPatterns holds 4 slots per weapon level; slot 2 is the first layer's index and slot 3
     * the layer count. A layer holds flags, cycle length, a default vertical velocity read by
     * readInt at +2, the entry count, then entries from +5. An entry holds (step << 1) |
     * ownVelocity, sprite, parameter and, if bit 0 is set, vx and vy at +3 and +5. For example,
     * header 9 fires on step 4 with its own velocities, while header 6 fires on step 3 with
     * velocity (0, default).
     */
    private static void fireWeapons() {
        int tableIndex = LookupTables.weaponPatterns[(weaponLevel << 2) + 2];
        int layers = LookupTables.weaponPatterns[(weaponLevel << 2) + 3];
        for (int l = 0; l < layers; l++) {
            int cycleLength = LookupTables.weaponPatterns[tableIndex + 1];
            // The cycle length must be nonzero for this remainder. This local shadows the phase
            // field.
            int phase = fireTick % cycleLength;
            int entryCount = LookupTables.weaponPatterns[tableIndex + 4];
            int ptr = tableIndex + 5;
            for (int e = 0; e < entryCount; e++) {
                boolean longVel =
                        (LookupTables.weaponPatterns[ptr] & 0x01) != 0;
                int entryPhase =
                        LookupTables.weaponPatterns[ptr] >> 1;
                if (entryPhase == phase) {
                    short flags = LookupTables.weaponPatterns[tableIndex];
                    int spriteId = LookupTables.weaponPatterns[ptr + 1];
                    int param = LookupTables.weaponPatterns[ptr + 2];
                    int vx, vy;
                    if (!longVel) {
                        int packed = Screen.readInt(
                                LookupTables.weaponPatterns, tableIndex + 2);
                        vx = 0;
                        vy = packed;
                    } else {
                        vx = Screen.readInt(
                                LookupTables.weaponPatterns, ptr + 3);
                        vy = Screen.readInt(
                                LookupTables.weaponPatterns, ptr + 5);
                    }
                    // Bit 1 fires from gun A, bit 2 from gun B with vx mirrored, and bit 4 from
                    // gun C. Each shot is a complete addSlot…endSlot sequence.
                    if ((flags & 1) != 0) {
                        AnimationScript.addSlot();
                        AnimationScript.setSlotFrame(spriteId);
                        AnimationScript.clearSlotFlag(0);
                        AnimationScript.setSlotParam(param);
                        AnimationScript.setSlotPos(gunAX, gunAY);
                        AnimationScript.setSlotVelocity(vx, vy);
                        AnimationScript.endSlot();
                    }
                    if ((flags & 2) != 0) {
                        AnimationScript.addSlot();
                        AnimationScript.setSlotFrame(spriteId);
                        AnimationScript.clearSlotFlag(0);
                        AnimationScript.setSlotParam(param);
                        AnimationScript.setSlotPos(gunBX, gunBY);
                        AnimationScript.setSlotVelocity(-vx, vy);
                        AnimationScript.endSlot();
                    }
                    if ((flags & 4) != 0) {
                        AnimationScript.addSlot();
                        AnimationScript.setSlotFrame(spriteId);
                        AnimationScript.clearSlotFlag(0);
                        AnimationScript.setSlotParam(param);
                        AnimationScript.setSlotPos(gunCX, gunCY);
                        AnimationScript.setSlotVelocity(vx, vy);
                        AnimationScript.endSlot();
                    }
                }
                // entries take 3 shorts, or 7 when they carry their own velocity
                if ((LookupTables.weaponPatterns[ptr] & 1) == 0) {
                    ptr += 3;
                } else {
                    ptr += 7;
                }
            }
            // The next layer's header starts right after this layer's last entry.
            tableIndex = ptr;
        }
        // Advances once per call, whether or not an entry matched.
        fireTick++;
    }

    /**
     * Ignored in phase 3. A hit on either rectangle applies AnimationScript.chunk as damage, then
     * clears the hit.
     */
    static void handleTouch() {
        if (!isRunning()) {
            return;
        }
        if (AnimationScript.hitTestRect(
                hitALeft, hitARight, hitABottom, hitATop)
                || AnimationScript.hitTestRect(
                        hitBLeft, hitBRight, hitBBottom, hitBTop)) {
            applyDamage(AnimationScript.chunk);
            AnimationScript.clearHit();
        }
    }

    /**
     * Integer.MAX_VALUE empties armor and energy outright. Any other amount is absorbed by armor
     * first, so armor 30 and amount 50 leave armor 0 and subtract 20 from energy. Energy is kept
     * only when cheatMode and canvasReady are both true. Nothing changes before invulnerableUntil,
     * but the energy check below still runs.
     */
    static void applyDamage(int amount) {
        if (AnimationScript.frameTime >= invulnerableUntil) {
            if (amount == Integer.MAX_VALUE) {
                armor = 0;
                if (!Game.cheatMode
                        || !CanvasHelper.canvasReady
                        || !CanvasHelper.canvasReady) {
                    energy = 0;
                }
            } else {
                int absorbed = Math.min(armor, amount);
                armor -= absorbed;
                int overflow = amount - absorbed;
                if (!Game.cheatMode
                        || !CanvasHelper.canvasReady
                        || !CanvasHelper.canvasReady) {
                    energy -= overflow;
                }
            }
            // A new blink starts only when the previous one has ended, so quick repeated hits
            // extend one blink instead of restarting its parity. blinkEnd is kept at least 10
            // frames ahead.
            if (AnimationScript.frameTime >= blinkEnd) {
                blinkStart = AnimationScript.frameTime;
            }
            blinkEnd = Math.max(blinkEnd, AnimationScript.frameTime + 10);
        }
        if (energy > 0) {
            // A spark is added at the focus point relative to the craft only when a focus point
            // exists.
            if (AnimationScript.focusX != Integer.MIN_VALUE) {
                sparks = AnimationScript.insertSimple(
                        sparks,
                        AnimationScript.focusX - screenX,
                        AnimationScript.focusY - screenY);
            }
        } else {
            loseLife();
        }
    }

    /**
     * The current spark list, plus a random burst, is shifted to the craft's position relative to
     * the origin. It is then linked into cachedIndex so it outlives the craft, and a fresh list is
     * started. lives is always decremented, while extraLives never goes below 0. drawIntro and
     * locateParts run at once so positions are valid on this frame. The craft cannot be damaged
     * for 50 frames.
     */
    static void loseLife() {
        sparks = AnimationScript.insertRandom(sparks, 0, 0);
        AnimationScript.shiftNodes(
                sparks,
                screenX - AnimationScript.originX,
                screenY - AnimationScript.originY);
        AnimationScript.cachedIndex = AnimationScript.linkNode(
                AnimationScript.cachedIndex, sparks);
        sparks = -1;
        phase = 0;
        phaseStart = AnimationScript.frameTime;
        energy = 100;
        armor = 0;
        lives--;
        if (extraLives > 0) {
            extraLives--;
        }
        fireTick = 0;
        targetX = 0;
        targetY = Integer.MIN_VALUE;
        blinkStart = blinkEnd = AnimationScript.frameTime;
        invulnerableUntil = AnimationScript.frameTime + 50;
        drawIntro();
        locateParts();
        dragStartX = Integer.MIN_VALUE;
        dragStartY = Integer.MIN_VALUE;
        AnimationScript.markChanged();
        livesLost++;
    }

    /**
     * Arguments use the same order as the stored hit rectangles; the result is always false in
     * phase 3.
     */
    static boolean hitsArea(int left, int right, int bottom, int top) {
        if (isRunning()
                && (Screen.rectsOverlap(
                        hitALeft, hitARight, hitABottom, hitATop,
                        left, right, bottom, top)
                        || Screen.rectsOverlap(
                                hitBLeft, hitBRight, hitBBottom, hitBTop,
                                left, right, bottom, top))) {
            return true;
        }
        return false;
    }

    static void drawCursor() {
        if (AnimationScript.mode != 0) {
            return;
        }
        if (phase == 3) {
            return;
        }
        drawSprite(screenX, screenY);
    }

    /**
     * Draws node 1679 at the position from computeScreenPos; push and pop keep the translation
     * from leaking to later drawing.
     */
    static void drawSprite(int x, int y) {
        NodeTree.pushTransform();
        AnimationScript.computeScreenPos(x, y);
        NodeTree.translate(Screen.posX, Screen.posY);
        NodeTree.drawChildren(1679, AnimationScript.frameTime);
        NodeTree.popTransform();
    }

    static void drawHudFrames() {
        int streak;
        if (AnimationScript.mode != 0) {
            return;
        }
        if (phase == 3) {
            return;
        }
        // Before invulnerableUntil, the craft is drawn only on even frames, so it flickers.
        if (AnimationScript.frameTime >= invulnerableUntil
                || (AnimationScript.frameTime & 0x1) == 0) {
            NodeTree.pushTransform();
            NodeTree.translate(screenX, screenY);
            drawStatus(true);
            NodeTree.drawChildren(297, 0);
            NodeTree.resetCommands();
            NodeTree.popTransform();
        }
        // Sparks are drawn even when the craft is hidden by the flicker.
        AnimationScript.drawNodes(sparks, screenX, screenY);
        boolean flash = true;
        // On the flash frame itself, streak is frameTime % 4. Afterwards it counts from 100, for
        // example lastFlashTime 40 and frameTime 43 give 102, and the sequence stops when frames
        // since lastFlashTime + 1 reach 6.
        if (lastFlashTime == AnimationScript.frameTime) {
            streak = 0 + AnimationScript.frameTime % 4;
        } else {
            streak = AnimationScript.frameTime - (lastFlashTime + 1);
            if (streak >= 6) {
                flash = false;
            } else {
                streak += 100;
            }
        }
        if (flash) {
            NodeTree.pushTransform();
            NodeTree.translate(iconX, iconY);
            NodeTree.resetTransform();
            NodeTree.drawChildren(1714, streak);
            NodeTree.popTransform();
        }
        if (lastPulseTime == AnimationScript.frameTime) {
            streak = 0 + AnimationScript.frameTime % 4;
        } else {
            streak = AnimationScript.frameTime - (lastPulseTime + 1);
            if (streak >= 6) {
                // The banner is the last step, so returning here skips only it.
                return;
            }
            streak += 100;
        }
        NodeTree.pushTransform();
        NodeTree.translate(bannerX, bannerY);
        NodeTree.drawChildren(1714, streak);
        NodeTree.popTransform();
    }

    /**
     * Draws node 297 at (x, y) with live panel frames, using flag as the roll index, then clears
     * the queued commands.
     */
    static void drawFrame(int x, int y, int flag) {
        NodeTree.pushTransform();
        NodeTree.translate(x, y);
        drawPanel(true, flag);
        NodeTree.drawChildren(297, 0);
        NodeTree.resetCommands();
        NodeTree.popTransform();
    }

    /**
     * The blink frame goes to one node per roll value from -3 to 3, 674 through 806 in steps of
     * 22, with value 300 or 301 by parity from blinkStart. For example, blinkStart 100 and
     * frameTime 103 give 301. Other roll values queue no blink.
     */
    private static void drawStatus(boolean live) {
        int blink;
        drawPanel(live, roll);
        if (live && AnimationScript.frameTime < blinkEnd) {
            blink = 300
                    + (AnimationScript.frameTime - blinkStart) % 2;
            switch (roll) {
                case -3:
                    NodeTree.addFrameCommand(674, blink);
                    break;
                case -2:
                    NodeTree.addFrameCommand(696, blink);
                    break;
                case -1:
                    NodeTree.addFrameCommand(718, blink);
                    break;
                case 0:
                    NodeTree.addFrameCommand(740, blink);
                    break;
                case 1:
                    NodeTree.addFrameCommand(762, blink);
                    break;
                case 2:
                    NodeTree.addFrameCommand(784, blink);
                    break;
                case 3:
                    NodeTree.addFrameCommand(806, blink);
                    break;
            }
        }
        // In interactive phases, nodes 308 and 491 show 501 to 510 during the 10 frames after the
        // last strike or hit, otherwise 500.
        if (canInteract()) {
            blink = AnimationScript.frameTime - lastStrikeTime;
            if (blink < 10) {
                NodeTree.addFrameCommand(308, blink + 501);
            } else {
                NodeTree.addFrameCommand(308, 500);
            }
            blink = AnimationScript.frameTime - lastHitTime;
            if (blink < 10) {
                NodeTree.addFrameCommand(491, blink + 501);
                return;
            }
            NodeTree.addFrameCommand(491, 500);
        }
    }

    /**
     * Node 298 gets 100 plus centeredIndex(index, 3). Live drawing also cycles 200 to 211 every 12
     * frames on two nodes, and, once offsetX reaches 0x20000, 400 to 409 on four more.
     */
    private static void drawPanel(boolean live, int index) {
        int blink;
        NodeTree.addFrameCommand(
                298,
                100 + AnimationScript.centeredIndex(index, 3));
        if (live) {
            blink = 200 + AnimationScript.frameTime % 12;
            NodeTree.addFrameCommand(828, blink);
            NodeTree.addFrameCommand(862, blink);
            if (AnimationScript.offsetX >= 0x20000) {
                blink = 400 + AnimationScript.frameTime % 10;
                NodeTree.addFrameCommand(940, blink);
                NodeTree.addFrameCommand(980, blink);
                NodeTree.addFrameCommand(896, blink);
                NodeTree.addFrameCommand(918, blink);
            }
        }
    }

    /**
     * Preloads nodes 297 and 1679, which locateParts and the draw methods use.
     */
    static void setupRendering() {
        NodeTree.preloadNode(297, 1);
        NodeTree.preloadNode(1679, 1);
    }

}
