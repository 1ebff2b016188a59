final class GameController {
    static int pendingCount;
    static int extraLives;
    static int animIndex;

    static int seedX;
    static int phase;
    private static int phaseStart;
    static int energy;
    static int bonusEnergy;
    static int combo;
    static boolean autoCharge;
    static int tickCount;
    static int targetX;
    static int targetY;
    private static int selectedOption;
    static int screenX;
    static int screenY;
    private static int blinkStart;
    private static int blinkEnd;
    static int nextSpawnTime;
    static int timeMarker;
    static int hitAMinX;
    static int hitAMinY;
    static int hitAMaxX;
    static int hitAMaxY;
    static int hitBMinX;
    static int hitBMinY;
    static int hitBMaxX;
    static int hitBMaxY;
    private static int slotAX;
    private static int slotAY;
    private static int slotBX;
    private static int slotBY;
    private static int slotCX;
    private static int slotCY;
    static int specialX;
    static int specialY;
    static int specialW;
    static int specialH;
    static int lastStrikeTime;
    static int altX;
    static int altY;
    static int altW;
    static int altH;
    static int lastHitTime;
    static boolean dirty;
    static int restartCount;
    static int dragStartX;
    static int dragStartY;
    static int lastFlashTime;
    static int lastPulseTime;
    private static int cursorId;
    private static int iconX;
    private static int iconY;
    private static int bannerX;
    private static int bannerY;

    static void reset() {
        if (AnimationScript.mode != 0) {
            return;
        }
        GameController.seedX = GameController.animIndex = Screen.clamp(
                GameController.animIndex,
                AnimationScript.viewScale,
                AnimationScript.clipRight);
        GameController.phase = 0;
        GameController.phaseStart = AnimationScript.frameTime;
        GameController.energy = 100;
        GameController.bonusEnergy = 0;
        GameController.combo = 0;
        GameController.autoCharge = true;
        GameController.tickCount = 0;
        GameController.targetX = 0;
        GameController.targetY = Integer.MIN_VALUE;
        GameController.selectedOption = 0;
        GameController.blinkStart = GameController.blinkEnd =
                AnimationScript.frameTime;
        GameController.nextSpawnTime = AnimationScript.frameTime;
        GameController.timeMarker = AnimationScript.frameTime;
        GameController.lastStrikeTime =
                AnimationScript.frameTime - 1000;
        GameController.lastHitTime = AnimationScript.frameTime - 1000;
        GameController.cursorId = -1;
        GameController.dirty = false;
        GameController.restartCount = 0;
        GameController.dragStartX = Integer.MIN_VALUE;
        GameController.dragStartY = Integer.MIN_VALUE;
        clearPositions();
        GameController.lastFlashTime = AnimationScript.frameTime - 1000;
        GameController.lastPulseTime = AnimationScript.frameTime - 1000;
    }

    private static void clearPositions() {
        GameController.screenX = GameController.screenY = Integer.MIN_VALUE;
        GameController.hitAMinY = GameController.hitAMinX =
                GameController.hitAMaxY = GameController.hitAMaxX = Integer.MIN_VALUE;
        GameController.hitBMinY = GameController.hitBMinX =
                GameController.hitBMaxY = GameController.hitBMaxX = Integer.MIN_VALUE;
        GameController.slotAX = GameController.slotAY = GameController.slotBX =
                GameController.slotBY = GameController.slotCX =
                GameController.slotCY = Integer.MIN_VALUE;
        GameController.specialY = GameController.specialX =
                GameController.specialH = GameController.specialW = Integer.MIN_VALUE;
        GameController.altY = GameController.altX = GameController.altH =
                GameController.altW = Integer.MIN_VALUE;
        GameController.iconX = GameController.iconY = Integer.MIN_VALUE;
        GameController.bannerX = GameController.bannerY = Integer.MIN_VALUE;
    }

    static void enterHold() {
        if (phase != 2) {
            phase = 2;
            phaseStart = AnimationScript.frameTime;
        }
    }

    static void update() {
        for (;;) {
            if (AnimationScript.mode != 0) {
                return;
            }
            switch (phase) {
                case 0:
                    int elapsed = AnimationScript.frameTime - phaseStart;
                    if (elapsed == 21) {
                        phase = 1;
                        phaseStart = AnimationScript.frameTime;
                        continue;
                    } else {
                        drawIntro();
                    }
                    break;
                case 1:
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
                    newY = Math.max(
                            newY,
                            Screen.toFixed(AnimationScript.boxTop - -30));
                    newY = Math.min(
                            newY,
                            Screen.toFixed(AnimationScript.baseOffset - 66));
                    targetY = newY;
                    break;
                case 2:
                    targetY += 0x10000;
                    break;
            }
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
                if (AnimationScript.cameraShakeX != 0) {
                    newX = AnimationScript.cameraShakeY;
                }
                newX = Math.max(
                        newX,
                        Screen.toFixed(AnimationScript.baseX));
                newX = Math.min(
                        newX,
                        Screen.toFixed(AnimationScript.baseY - 2));
                if (newX != targetX || dragStartX == Integer.MIN_VALUE) {
                    selectedOption = AnimationScript.stepTowardZero(
                            selectedOption,
                            newX - targetX,
                            3);
                }
                targetX = newX;
                drawOverlay();
                if (Game.menuValue != 1 && GameController.autoCharge) {
                    if (AnimationScript.frameTime < timeMarker) {
                        stepAnimation();
                    }
                    stepAnimation();
                }
                if (phase == 2
                        && AnimationScript.clipBottom <= screenY - 30) {
                    AnimationScript.setDirty();
                }
            }
            cursorId = AnimationScript.removeExpired(cursorId);
            if (GameController.dirty) {
                GameController.dirty = false;
                if (GameController.combo > 0
                        && !AnimationScript.isWithinStartWindow()) {
                    AnimationScript.hitIndex =
                            AnimationScript.frameTime;
                    GameController.combo--;
                }
            }
            break;
        }
    }

    private static void drawIntro() {
        int animTime = AnimationScript.frameTime - phaseStart;
        NodeTree.setOrigin(0, AnimationScript.boxTop);
        NodeTree.drawAt(1692, 1693, animTime);
        targetY = Screen.toFixed(Screen.posY);
    }

    static void drawOverlay() {
        screenX = AnimationScript.originX + Screen.toPixels(targetX);
        screenY = AnimationScript.originY + Screen.toPixels(targetY);
        NodeTree.setOrigin(screenX, screenY);
        drawStatus(false);
        NodeTree.drawNodeRotated(297, 1020, 0);
        hitAMinX = Screen.posX;
        hitAMinY = Screen.posY;
        hitAMaxX = Screen.boundsTop;
        hitAMaxY = Screen.boundsBottom;
        NodeTree.drawNodeRotated(297, 1027, 0);
        hitBMinX = Screen.posX;
        hitBMinY = Screen.posY;
        hitBMaxX = Screen.boundsTop;
        hitBMaxY = Screen.boundsBottom;
        NodeTree.drawAt(297, 1015, 0);
        slotAX = Screen.posX;
        slotAY = Screen.posY;
        NodeTree.drawAt(297, 303, 0);
        slotBX = Screen.posX;
        slotBY = Screen.posY;
        NodeTree.drawAt(297, 486, 0);
        slotCX = Screen.posX;
        slotCY = Screen.posY;
        if (Game.menuValue == 1) {
            NodeTree.drawNodeRotated(297, 479, 0);
            specialX = Screen.posX;
            specialY = Screen.posY;
            specialW = Screen.boundsTop;
            specialH = Screen.boundsBottom;
            NodeTree.drawNodeRotated(297, 662, 0);
            altX = Screen.posX;
            altY = Screen.posY;
            altW = Screen.boundsTop;
            altH = Screen.boundsBottom;
        }
        NodeTree.drawAt(297, 1034, 0);
        iconX = Screen.posX;
        iconY = Screen.posY;
        NodeTree.drawAt(297, 1039, 0);
        bannerX = Screen.posX;
        bannerY = Screen.posY;
        NodeTree.resetCommands();
    }

    static void disableCharge() {
        autoCharge = false;
    }

    static void enableCharge() {
        autoCharge = true;
        tickCount = 0;
    }

    static boolean isRunning() {
        if (phase != 3) {
            return true;
        }
        return false;
    }

    static void enterDeath() {
        phase = 3;
        phaseStart = AnimationScript.frameTime;
        targetX = Integer.MIN_VALUE;
        targetY = Integer.MIN_VALUE;
        clearPositions();
    }

    static void beginDrag(int x, int y) {
        phase = 1;
        phaseStart = AnimationScript.frameTime;
        targetX = Screen.toFixed(x - AnimationScript.originX);
        targetY = Screen.toFixed(y - AnimationScript.originY);
        drawOverlay();
    }

    static boolean canInteract() {
        if (Game.menuValue == 1
                && (phase == 1 || phase == 2)
                && autoCharge) {
            return true;
        }
        return false;
    }

    private static void stepAnimation() {
        int tableIndex = LookupTables.shortData[(animIndex << 2) + 2];
        int layers = LookupTables.shortData[(animIndex << 2) + 3];
        for (int l = 0; l < layers; l++) {
            int cycleLength = LookupTables.shortData[tableIndex + 1];
            int phase = tickCount % cycleLength;
            int entryCount = LookupTables.shortData[tableIndex + 4];
            int ptr = tableIndex + 5;
            for (int e = 0; e < entryCount; e++) {
                boolean longVel =
                        (LookupTables.shortData[ptr] & 0x01) != 0;
                int entryPhase =
                        LookupTables.shortData[ptr] >> 1;
                if (entryPhase == phase) {
                    short flags = LookupTables.shortData[tableIndex];
                    int spriteId = LookupTables.shortData[ptr + 1];
                    int param = LookupTables.shortData[ptr + 2];
                    int vx, vy;
                    if (!longVel) {
                        int packed = Screen.readInt(
                                LookupTables.shortData, tableIndex + 2);
                        vx = 0;
                        vy = packed;
                    } else {
                        vx = Screen.readInt(
                                LookupTables.shortData, ptr + 3);
                        vy = Screen.readInt(
                                LookupTables.shortData, ptr + 5);
                    }
                    if ((flags & 1) != 0) {
                        AnimationScript.addSlot();
                        AnimationScript.setSlotFrame(spriteId);
                        AnimationScript.clearSlotFlag(0);
                        AnimationScript.setSlotParam(param);
                        AnimationScript.setSlotPos(slotAX, slotAY);
                        AnimationScript.setSlotVelocity(vx, vy);
                        AnimationScript.endSlot();
                    }
                    if ((flags & 2) != 0) {
                        AnimationScript.addSlot();
                        AnimationScript.setSlotFrame(spriteId);
                        AnimationScript.clearSlotFlag(0);
                        AnimationScript.setSlotParam(param);
                        AnimationScript.setSlotPos(slotBX, slotBY);
                        AnimationScript.setSlotVelocity(-vx, vy);
                        AnimationScript.endSlot();
                    }
                    if ((flags & 4) != 0) {
                        AnimationScript.addSlot();
                        AnimationScript.setSlotFrame(spriteId);
                        AnimationScript.clearSlotFlag(0);
                        AnimationScript.setSlotParam(param);
                        AnimationScript.setSlotPos(slotCX, slotCY);
                        AnimationScript.setSlotVelocity(vx, vy);
                        AnimationScript.endSlot();
                    }
                }
                // entries take 3 shorts, or 7 when they carry their own velocity
                if ((LookupTables.shortData[ptr] & 1) == 0) {
                    ptr += 3;
                } else {
                    ptr += 7;
                }
            }
            tableIndex = ptr;
        }
        tickCount++;
    }

    static void handleTouch() {
        if (!isRunning()) {
            return;
        }
        if (AnimationScript.hitTestRect(
                hitAMinX, hitAMinY, hitAMaxX, hitAMaxY)
                || AnimationScript.hitTestRect(
                        hitBMinX, hitBMinY, hitBMaxX, hitBMaxY)) {
            applyDamage(AnimationScript.chunk);
            AnimationScript.clearHit();
        }
    }

    static void applyDamage(int amount) {
        if (AnimationScript.frameTime >= nextSpawnTime) {
            if (amount == Integer.MAX_VALUE) {
                bonusEnergy = 0;
                if (!Game.active
                        || !CanvasHelper.canvasReady
                        || !CanvasHelper.canvasReady) {
                    energy = 0;
                }
            } else {
                int absorbed = Math.min(bonusEnergy, amount);
                bonusEnergy -= absorbed;
                int overflow = amount - absorbed;
                if (!Game.active
                        || !CanvasHelper.canvasReady
                        || !CanvasHelper.canvasReady) {
                    energy -= overflow;
                }
            }
            if (AnimationScript.frameTime >= blinkEnd) {
                blinkStart = AnimationScript.frameTime;
            }
            blinkEnd = Math.max(blinkEnd, AnimationScript.frameTime + 10);
        }
        if (energy > 0) {
            if (AnimationScript.focusX != Integer.MIN_VALUE) {
                cursorId = AnimationScript.insertSimple(
                        cursorId,
                        AnimationScript.focusX - screenX,
                        AnimationScript.focusY - screenY);
            }
        } else {
            respawn();
        }
    }

    static void respawn() {
        cursorId = AnimationScript.insertRandom(cursorId, 0, 0);
        AnimationScript.shiftNodes(
                cursorId,
                screenX - AnimationScript.originX,
                screenY - AnimationScript.originY);
        AnimationScript.cachedIndex = AnimationScript.linkNode(
                AnimationScript.cachedIndex, cursorId);
        cursorId = -1;
        phase = 0;
        phaseStart = AnimationScript.frameTime;
        energy = 100;
        bonusEnergy = 0;
        pendingCount--;
        if (extraLives > 0) {
            extraLives--;
        }
        tickCount = 0;
        targetX = 0;
        targetY = Integer.MIN_VALUE;
        blinkStart = blinkEnd = AnimationScript.frameTime;
        nextSpawnTime = AnimationScript.frameTime + 50;
        drawIntro();
        drawOverlay();
        dragStartX = Integer.MIN_VALUE;
        dragStartY = Integer.MIN_VALUE;
        AnimationScript.markChanged();
        restartCount++;
    }

    static boolean hitsArea(int x, int y, int w, int h) {
        if (isRunning()
                && (Screen.rectsOverlap(
                        hitAMinX, hitAMinY, hitAMaxX, hitAMaxY,
                        x, y, w, h)
                        || Screen.rectsOverlap(
                                hitBMinX, hitBMinY, hitBMaxX, hitBMaxY,
                                x, y, w, h))) {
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
        if (AnimationScript.frameTime >= nextSpawnTime
                || (AnimationScript.frameTime & 0x1) == 0) {
            NodeTree.pushTransform();
            NodeTree.translate(screenX, screenY);
            drawStatus(true);
            NodeTree.drawChildren(297, 0);
            NodeTree.resetCommands();
            NodeTree.popTransform();
        }
        AnimationScript.drawNodes(cursorId, screenX, screenY);
        boolean flash = true;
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
                return;
            }
            streak += 100;
        }
        NodeTree.pushTransform();
        NodeTree.translate(bannerX, bannerY);
        NodeTree.drawChildren(1714, streak);
        NodeTree.popTransform();
    }

    static void drawFrame(int x, int y, int flag) {
        NodeTree.pushTransform();
        NodeTree.translate(x, y);
        drawPanel(true, flag);
        NodeTree.drawChildren(297, 0);
        NodeTree.resetCommands();
        NodeTree.popTransform();
    }

    private static void drawStatus(boolean live) {
        int blink;
        drawPanel(live, selectedOption);
        if (live && AnimationScript.frameTime < blinkEnd) {
            blink = 300
                    + (AnimationScript.frameTime - blinkStart) % 2;
            switch (selectedOption) {
                case -3:
                    NodeTree.addOffsetCommand(674, blink);
                    break;
                case -2:
                    NodeTree.addOffsetCommand(696, blink);
                    break;
                case -1:
                    NodeTree.addOffsetCommand(718, blink);
                    break;
                case 0:
                    NodeTree.addOffsetCommand(740, blink);
                    break;
                case 1:
                    NodeTree.addOffsetCommand(762, blink);
                    break;
                case 2:
                    NodeTree.addOffsetCommand(784, blink);
                    break;
                case 3:
                    NodeTree.addOffsetCommand(806, blink);
                    break;
            }
        }
        if (canInteract()) {
            blink = AnimationScript.frameTime - lastStrikeTime;
            if (blink < 10) {
                NodeTree.addOffsetCommand(308, blink + 501);
            } else {
                NodeTree.addOffsetCommand(308, 500);
            }
            blink = AnimationScript.frameTime - lastHitTime;
            if (blink < 10) {
                NodeTree.addOffsetCommand(491, blink + 501);
                return;
            }
            NodeTree.addOffsetCommand(491, 500);
        }
    }

    private static void drawPanel(boolean live, int index) {
        int blink;
        NodeTree.addOffsetCommand(
                298,
                100 + AnimationScript.centeredIndex(index, 3));
        if (live) {
            blink = 200 + AnimationScript.frameTime % 12;
            NodeTree.addOffsetCommand(828, blink);
            NodeTree.addOffsetCommand(862, blink);
            if (AnimationScript.offsetX >= 0x20000) {
                blink = 400 + AnimationScript.frameTime % 10;
                NodeTree.addOffsetCommand(940, blink);
                NodeTree.addOffsetCommand(980, blink);
                NodeTree.addOffsetCommand(896, blink);
                NodeTree.addOffsetCommand(918, blink);
            }
        }
    }

    static void setupRendering() {
        NodeTree.preloadNode(297, 1);
        NodeTree.preloadNode(1679, 1);
    }

}
