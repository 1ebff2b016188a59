import javax.microedition.lcdui.Image;

public final class Game {
    private static boolean firstRun = true;
    private static boolean confirmPending = false;
    private static boolean cancelPending = false;
    private static boolean exitPending = false;
    public static boolean active = false;
    private static boolean inTransition = false;
    public static boolean busy2 = false;
    public static int selectedIndex = -1;
    public static int pendingLevel = -1;
    private static Image backgroundImage = null;
    public static boolean hasNewRecord;
    private static boolean aborted = false;
    private static byte menuState = 1;
    private static int awardIndex;
    public static byte currentSound = -1;
    private static int scrollOffset = 0;
    private static boolean loaded = false;
    private static boolean a501Mode = false;
    public static boolean debugMode = false;
    private static byte difficulty = 0;
    private static byte lastAction = 0;
    private static int[] itemIds;
    private static boolean exitRequested = false;
    private static boolean finalStage = false;
    private static String playerTag = "";
    private static int restoreIndex = -1;
    private static boolean finished = false;
    private static boolean dirty = false;
    private static String[] aboutLines = null;
    private static byte labelPadWidth = 5;
    static int pendingKey;
    private static TextFont smallFont;
    static TextFont boldFont;
    static int frameCounter = 0;
    static int currentMenu;
    private static int cursorRow = 3;
    static int progressValue;
    private static int lastEventTick = -1000;
    static int screenId = 0;
    private static int currentLevel;
    private static int killCount = 0;
    private static int killMarker = 0;
    private static int nextScreen = 0;
    private static int bossPhase = 0;
    private static int bossTimer = 0;
    private static int bossHealth = 0;
    private static int bossLastTick = Integer.MIN_VALUE;
    private static int dragOriginY = Integer.MIN_VALUE;
    static boolean dragging;
    private static int extraScore = 0;
    private static int leftSlotTick;
    private static int leftSlotWidth;
    private static int centerSlotId = 0;
    private static int centerSlotTick;
    private static int centerSlotWidth;
    private static int combo = 0;
    private static int hitCount;
    private static int missCount;
    private static int comboCount;
    private static byte[] itemStates = new byte[9];
    private static String currentText = null;
    private static int dragLimit;
    private static int dragMin;
    private static int dragOffset;
    private static int dragStartY2;
    private static boolean boldText = true;
    private static boolean altColor = false;
    private static int lastBlinkTick = Integer.MIN_VALUE;
    private static String awardName = null;
    private static int awardX;
    private static int awardY;
    private static byte[] awardTypes = new byte[6];
    private static String[] awardLabels = new String[6];
    private static boolean[] awardFlags = new boolean[6];
    private static byte[] awardLevels = new byte[6];
    private static int[] awardValues = new int[6];
    private static int comboState = 0;
    private static int comboStart = Integer.MIN_VALUE;
    private static String bannerText = null;
    private static int bannerKind;
    private static int bannerHandle;
    private static int bannerSlot = Integer.MIN_VALUE;
    private static boolean bannerShown;
    static CanvasHelper canvasHelper;

    private static void handleRemoveProfile(int event, int arg, int extra) {
        switch (event) {
            case 0:
                {
                    showBanner(Localization.get("remove_profile_query"), 1);
                    int noSlot = 2;
                    int yesSlot = 1;
                    setSlots(1, 0, noSlot);
                    return;
                }
            case 2:
                {
                    logEvent("track Profiledelete, udalili profil");
                    Profiles.removeCurrent();
                    if (Profiles.getCurrentIndex() == -1) {
                        Profiles.selectFirst();
                    }
                    switch (Profiles.getCount()) {
                        case 0:
                            ProfileData.current = null;
                            nextScreen = 21;
                            setScreen(22);
                            return;
                        case 1:
                            setScreen(21);
                            return;
                        default:
                            bossPhase = 21;
                            setScreen(23);
                            return;
                    }
                }
            case 3:
                setScreen(21);
                return;
            default:
                handleDefaultEvent(event, arg);
                return;
        }
    }

    static void setScreen(int screen) {
        if (screen == 9) {
            exitRequested = true;
        }
        if (canvasHelper != null) {
            if (screen != 3 && screen != 6) {
                if (screen != 9 && screen != 10) {
                    if (screen == 8) {
                        if (screenId == 3) {
                            difficulty = 0;
                        } else {
                            difficulty = 1;
                        }
                    } else if (screen == 13 || screen == 27) {
                        difficulty = -1;
                        lastAction = -1;
                    }
                } else {
                    difficulty = 1;
                }
            } else {
                difficulty = 0;
            }
            int track = 0;
            if (difficulty == 0) {
                track = 0;
            } else if (difficulty == 1) {
                if (currentLevel != 0 && currentLevel != 2 && currentLevel != 4 && currentLevel != 7 && currentLevel != 11 && currentLevel != 12 && currentLevel != 14) {
                    if (currentLevel != 1 && currentLevel != 3 && currentLevel != 5 && currentLevel != 8 && currentLevel != 10 && currentLevel != 13 && currentLevel != 16) {
                        if (currentLevel == 6 || currentLevel == 9 || currentLevel == 15 || currentLevel == 17) {
                            track = 5;
                        }
                    } else {
                        track = 4;
                    }
                } else {
                    track = 3;
                }
            } else if (difficulty == -1) {
                if (screen == 13) {
                    track = 2;
                } else if (screen == 27) {
                    track = 1;
                }
            }
            if (lastAction != difficulty || difficulty == -1 && difficulty == -1) {
                if (currentSound >= 0 && (difficulty != -1 || lastAction != -1)) {
                    setScreen(currentSound);
                }
                if (difficulty == -1 && lastAction == -1) {
                    if (screenId == 9) {
                        if (a501Mode) {
                            setScreen(currentSound);
                            Platform.sleep(100L);
                        }
                        playSound((byte) track, 0);
                    }
                } else if (difficulty == 0 || difficulty == 1) {
                    playSound((byte) track, -1);
                }
            }
        }
        bossTimer = 1;
        bossHealth = screen;
        for (int i = 0; i < 9; i++) {
            if (itemStates[i] != 0) {
                clearItemState(i);
            }
        }
        refreshLayout();
    }

    static void handleKeyPress(int key) {
        if (bossTimer == 1) {
            return;
        }
        int bannerKey = key;
        if (handleBannerTouch(key)) {
            return;
        }
        int slotKey = key;
        int slotHandled;
        if (!Main.lockedMode || screenId != 13 || !firstRun) {
            if (extraScore != 0 && slotKey == 1) {
                leftSlotTick = frameCounter;
                runSlotAction(extraScore);
                slotHandled = 1;
            } else if (centerSlotId != 0 && slotKey == 3) {
                centerSlotTick = frameCounter;
                runSlotAction(centerSlotId);
                slotHandled = 1;
            } else if (combo != 0 && slotKey == 2) {
                hitCount = frameCounter;
                runSlotAction(combo);
                slotHandled = 1;
            } else {
                slotHandled = 0;
            }
        } else {
            slotHandled = 0;
        }
        if (slotHandled != 0) {
            return;
        }
        int listKey = key;
        int listHandled;
        if (comboState == 0) {
            listHandled = 0;
        } else {
            switch (listKey) {
                case 3:
                    if (!inTransition) {
                        selectItem();
                    }
                    listHandled = 1;
                    break;
                case 6:
                    if (!inTransition) {
                        if (comboStart != comboState - 1) {
                            comboStart++;
                        }
                    } else {
                        handleScrollKey(listKey);
                    }
                    listHandled = 1;
                    break;
                case 7:
                    if (!inTransition) {
                        if (comboStart != 0) {
                            comboStart--;
                        }
                    } else {
                        handleScrollKey(listKey);
                    }
                    listHandled = 1;
                    break;
                default:
                    listHandled = 0;
                    break;
            }
        }
        if (listHandled != 0) {
            return;
        }
        if (handleScrollKey(key)) {
            return;
        }
        dispatchScreen(9, key, 0);
    }

    static void pointerPressed() {
        if (bossTimer == 1) {
            return;
        }
        bossLastTick = Pointer.x;
        dragOriginY = Pointer.y;
        dragging = true;
        if (handleBannerTouch(-1)) {
            return;
        }
        int slotHandled;
        slots: {
            if (!Main.lockedMode || screenId != 13 || !firstRun) {
                if (extraScore != 0 && 10 <= Pointer.y && Pointer.y < 52) {
                    int leftSlotRight = 10 + leftSlotWidth;
                    if (10 <= Pointer.x && Pointer.x < leftSlotRight) {
                        leftSlotTick = frameCounter;
                        runSlotAction(extraScore);
                        slotHandled = 1;
                        break slots;
                    }
                }
                if (centerSlotId != 0 && 10 <= Pointer.y && Pointer.y < 52) {
                    int centerLeft;
                    int centerRight = (centerLeft = (Screen.width >> 1) - (centerSlotWidth >> 1)) + centerSlotWidth;
                    if (centerLeft <= Pointer.x && Pointer.x < centerRight) {
                        centerSlotTick = frameCounter;
                        runSlotAction(centerSlotId);
                        slotHandled = 1;
                        break slots;
                    }
                }
                int rightSlotRight;
                int rightSlotLeft;
                if (combo != 0 && 10 <= Pointer.y && Pointer.y < 52 && (rightSlotLeft = (rightSlotRight = 468 + (Screen.width - 480)) - missCount) <= Pointer.x && Pointer.x < rightSlotRight) {
                    hitCount = frameCounter;
                    runSlotAction(combo);
                    slotHandled = 1;
                } else {
                    slotHandled = 0;
                }
            } else {
                slotHandled = 0;
            }
        }
        if (slotHandled != 0) {
            return;
        }
        int listHandled;
        list: {
            if (comboState == 0) {
                listHandled = 0;
            } else {
                int offsetX = Screen.width - 480 >> 1;
                if (offsetX + 62 <= Pointer.x && Pointer.x < offsetX + 422) {
                    if (!inTransition) {
                        int offsetY = Screen.height - 640 >> 1;
                        int rowTop = offsetY + 378;
                        int rowBottom = offsetY + 420;
                        // rows are laid out from the bottom upwards
                        for (int row = 0; row < comboState; row++) {
                            if (rowTop <= Pointer.y && Pointer.y < rowBottom) {
                                comboStart = row;
                                selectItem();
                                listHandled = 1;
                                break list;
                            }
                            rowTop -= 54;
                            rowBottom -= 54;
                        }
                    } else {
                        handleScrollPointer();
                    }
                    listHandled = 0;
                } else {
                    listHandled = 0;
                }
            }
        }
        if (listHandled != 0) {
            return;
        }
        if (handleScrollPointer()) {
            return;
        }
        dispatchScreen(15, 0, 0);
    }

    static void pointerDragged() {
        if (bossLastTick == Integer.MIN_VALUE) {
            return;
        }
        if (dragging) {
            // a move beyond 10 pixels from the press point is a drag, not a tap
            int left;
            int right = (left = bossLastTick - 10) + 20;
            int top;
            int bottom = (top = dragOriginY - 10) + 20;
            if (left > Pointer.x || Pointer.x >= right || top > Pointer.y || Pointer.y >= bottom) {
                dragging = false;
            }
        }
        if (bossTimer == 1) {
            return;
        }
        int handled;
        if (currentText == null) {
            handled = 0;
        } else if (dragStartY2 == Integer.MIN_VALUE) {
            handled = 0;
        } else {
            if (!dragging) {
                dragOffset = Screen.clamp(dragStartY2 + (Pointer.y - dragOriginY), 0, dragLimit - dragMin);
            }
            handled = 1;
        }
        if (handled != 0) {
            return;
        }
        dispatchScreen(16, 0, 0);
    }

    static void pointerReleased() {
        if (bossLastTick == Integer.MIN_VALUE) {
            return;
        }
        try {
            if (bossTimer == 1) {
                return;
            }
            int handled;
            if (currentText == null) {
                handled = 0;
            } else if (dragStartY2 == Integer.MIN_VALUE) {
                handled = 0;
            } else {
                dragStartY2 = Integer.MIN_VALUE;
                handled = 1;
            }
            if (handled != 0) {
                return;
            }
            dispatchScreen(17, 0, 0);
        } finally {
            bossLastTick = Integer.MIN_VALUE;
            dragOriginY = Integer.MIN_VALUE;
        }
    }

    private static void handleDefaultEvent(int event, int arg) {
        switch (event) {
            case 9:
                if (arg == 1 && (confirmPending || cancelPending || exitPending) && ErrorMessages.isAvailable()) {
                    if (cancelPending) {
                        cancelPending = false;
                        if (ErrorMessages.request(3)) {
                            killCount = 5;
                            killMarker = 2;
                            setScreen(26);
                            return;
                        }
                        break;
                    }
                    if (confirmPending) {
                        confirmPending = false;
                        if (ErrorMessages.request(2)) {
                            killCount = 4;
                            killMarker = 2;
                            setScreen(26);
                            return;
                        }
                        break;
                    }
                    if (exitPending) {
                        exitPending = false;
                        if (ErrorMessages.request(1)) {
                            killCount = 2;
                            killMarker = 1;
                            setScreen(26);
                            return;
                        }
                    }
                }
                break;
            case 11:
                NodeTree.setOrigin(Screen.width - 480 >> 1, Screen.height - 640);
                NodeTree.prepare(17061, true);
                NodeTree.draw(17060, 0);
                NodeTree.finish();
                return;
            case 15:
                {
                    int leftSlotRight = 10 + leftSlotWidth;
                    if (Pointer.x >= 10 && Pointer.x <= leftSlotRight && Pointer.y >= 10 && Pointer.y <= 52 && (confirmPending || cancelPending || exitPending) && ErrorMessages.isAvailable()) {
                        if (cancelPending) {
                            cancelPending = false;
                            if (ErrorMessages.request(3)) {
                                killCount = 5;
                                killMarker = 2;
                                setScreen(26);
                                return;
                            }
                            break;
                        }
                        if (confirmPending) {
                            confirmPending = false;
                            if (ErrorMessages.request(2)) {
                                killCount = 4;
                                killMarker = 2;
                                setScreen(26);
                                return;
                            }
                            break;
                        }
                        if (exitPending) {
                            exitPending = false;
                            if (ErrorMessages.request(1)) {
                                killCount = 2;
                                killMarker = 1;
                                setScreen(26);
                            }
                        }
                    }
                    break;
                }
            case 23:
                clearItemState(bannerSlot);
                if (!confirmPending && !cancelPending && !exitPending) {
                    break;
                }
                if (hasNewRecord) {
                    dispatchScreen(15, arg, 0);
                    return;
                }
                dispatchScreen(9, arg, 0);
                return;
            default:
                break;
        }
    }

    private static void drawProgressBar() {
        int percent;
        switch (cursorRow) {
            case 0:
                percent = 0;
                break;
            case 1:
            case 2:
                percent = 0 + 100 * progressValue / currentMenu;
                break;
            case 3:
                if (frameCounter - lastEventTick < 4) {
                    percent = 100 + (frameCounter - lastEventTick);
                    break;
                }
                return;
            default:
                percent = 0;
                break;
        }
        int x = Screen.width - 480 >> 1;
        int barTop = 68;
        int barBottom = 30;
        int right = x + 364;
        int left = x + 116;
        Screen.graphics.setColor(0);
        Screen.graphics.fillRect(left, Screen.height - 68, right - left, 38);
        NodeTree.setOrigin(x, 0);
        NodeTree.draw(16988, percent);
    }

    private static void setLabel(String label) {
        awardName = label;
        if (GameCanvas.screenWidth == 360 && Localization.getLanguageNames()[Localization.getLanguageIndex()].equals("de")
                && (awardName.equals(Localization.get("finish")) || awardName.equals(Localization.get("enter_name")))) {
            awardX = boldFont.stringWidth(label) + (boldFont.stringWidth("X") << 1);
        } else {
            awardX = smallFont.stringWidth(label) + (smallFont.stringWidth("X") << 1);
        }
        awardY = allocateSlot();
    }

    private static void drawLabel() {
        if (awardName == null)
            return;

        int slotHeight;
        if ((slotHeight = slotPosition(awardY, 42)) == 0)
            return;

        int centerX = (Screen.width - 480 >> 1) + 242;
        int labelX = centerX - (awardX >> 1);
        int labelRight = labelX + awardX;
        int baseY = (Screen.height - 640 + 450 >> 2 << 2) - 450;
        int slotY = baseY + 471;
        int top = slotY - (slotHeight >> 1);
        int bottom = top + slotHeight;

        Screen.graphics.setClip(0, Screen.height - bottom, Screen.width, slotHeight);

        NodeTree.setOrigin(labelX, baseY + 450);
        NodeTree.prepare(17433, true);
        NodeTree.draw(17432, 0);
        NodeTree.finish();
        Screen.graphics.setColor(995664);
        Screen.graphics.fillRect(labelX, Screen.height - (baseY + 450 + 2), awardX, 2);
        Screen.graphics.fillRect(labelX, Screen.height - (baseY + 492), awardX, 2);
        drawClippedTiles(labelX, baseY + 450 + 2, awardX, 38, 17445);

        NodeTree.setOrigin(labelRight, baseY + 450);
        NodeTree.prepare(17439, true);
        NodeTree.draw(17432, 0);
        NodeTree.finish();

        Screen.graphics.setClip(0, 0, Screen.width, Screen.height);

        if (slotHeight == 42) {
            if (GameCanvas.screenWidth == 360 && Localization.getLanguageNames()[Localization.getLanguageIndex()].equals("de")
                    && (awardName.equals(Localization.get("finish")) || awardName.equals(Localization.get("enter_name")))) {
                drawText(awardName, boldFont, 'C', centerX, 'C', slotY);
                return;
            }
            drawText(awardName, smallFont, 'C', centerX, 'C', slotY);
        }
    }

    private static void setLeftSlot(int id, int arg) {
        setSlots(id, 0, arg);
    }

    private static void setSlots(int leftId, int centerId, int rightId) {
        if (leftId != 0) {
            extraScore = leftId;
            leftSlotTick = frameCounter - 1000;
            leftSlotWidth = slotWidth(leftId);
        }
        if (centerId != 0) {
            centerSlotId = centerId;
            centerSlotTick = frameCounter - 1000;
            centerSlotWidth = slotWidth(centerId);
        }
        if (rightId != 0) {
            combo = rightId;
            hitCount = frameCounter - 1000;
            missCount = slotWidth(rightId);
        }
        comboCount = allocateSlot();
    }

    private static void runSlotAction(int action) {
        switch (action) {
            case 1:
                dispatchScreen(2, 0, 0);
                break;
            case 2:
                dispatchScreen(3, 0, 0);
                break;
            case 3:
                dispatchScreen(4, 0, 0);
                break;
            case 4:
                selectItem();
                return;
            case 5:
                dispatchScreen(5, 0, 0);
                break;
            case 6:
                dispatchScreen(6, 0, 0);
                break;
            case 8:
                if (finished && dirty) {
                    try {
                        Platform.execute(aboutLines[1], aboutLines[2]);
                    } catch (Exception e) {
                        System.out.println("Error!!! Defence!!!");
                    }
                    if (aboutLines[3] != null) {
                        Platform.request(aboutLines[3]);
                    }
                    Main.instance.destroyApp(true);
                    return;
                }
                dispatchScreen(14, 0, 0);
                break;
            case 9:
                while (Screen.inputText.length() < labelPadWidth)
                    Screen.inputText = new StringBuffer().append(Screen.inputText).append(" ").toString();
                applyEntryChar();
                return;
            case 10:
                dispatchScreen(21, 0, 0);
                break;
            case 11:
                if (Main.sprtFlag) {
                    if (ErrorMessages.hasPending()) {
                        ErrorMessages.clearPending();
                        Main.instance.destroyApp(true);
                        Main.running = false;
                        return;
                    }
                    Main.sprtFlag = false;
                }
                break;
            case 12:
                dispatchScreen(24, 0, 0);
                break;
            case 13:
                dispatchScreen(27, 0, 0);
                break;
            default:
                break;
        }
        CanvasHelper.update(awardIndex);
    }

    private static void drawSlots() {

        leftSlot: {
            if (extraScore != 0) {
                resetTouch();
                int slotH;
                if (frameCounter - leftSlotTick < 10) {
                    slotH = 42;
                    lastBlinkTick = leftSlotTick;
                } else if ((slotH = slotPosition(comboCount, 42)) == 0) {
                    break leftSlot;
                }
                int right = 10 + leftSlotWidth;
                int y2 = 31 - (slotH >> 1);
                int y1 = y2 + slotH;

                if (!inTransition) {
                    drawFrame(10, right, y2, y1);
                }

                if (slotH == 42) {
                    drawSlot(extraScore, right + 10 >> 1, 31);
                }
            }
        }

        centerSlot: {
            if (centerSlotId != 0) {
                resetTouch();
                int slotH;
                if (frameCounter - centerSlotTick < 10) {
                    slotH = 42;
                    lastBlinkTick = centerSlotTick;
                } else if ((slotH = slotPosition(comboCount, 42)) == 0) {
                    break centerSlot;
                }
                int left = (Screen.width >> 1) - (centerSlotWidth >> 1);
                int right = left + centerSlotWidth;
                int y2 = 31 - (slotH >> 1);
                int y1 = y2 + slotH;

                drawFrame(left, right, y2, y1);

                if (slotH == 42) {
                    drawSlot(centerSlotId, Screen.width >> 1, 31);
                }
            }
        }

        if (combo != 0) {
            resetTouch();
            int slotH;
            if (frameCounter - hitCount < 10) {
                slotH = 42;
                lastBlinkTick = hitCount;
            } else if ((slotH = slotPosition(comboCount, 42)) == 0) {
                return;
            }
            int right = 468 + (Screen.width - 480);
            int left = right - missCount;
            int y2 = 31 - (slotH >> 1);
            int y1 = y2 + slotH;

            drawFrame(left, right, y2, y1);

            if (slotH == 42) {
                drawSlot(combo, left + right >> 1, 31);
            }
        }

    }

    private static int slotWidth(int id) {
        String s;
        if ((s = slotLabelKey(id)) != null) {
            if (GameCanvas.screenWidth == 360 && (Localization.getLanguageNames()[Localization.getLanguageIndex()].equals("de") || Localization.getLanguageNames()[Localization.getLanguageIndex()].equals("fr")) && id == 3) {
                return boldFont.stringWidth(s) + boldFont.stringWidth("X");
            }
            return smallFont.stringWidth(s) + smallFont.stringWidth("X");
        }
        switch (id) {
            case 4:
            case 8:
                return 80;
            case 5:
                return 80;
            case 9:
                return 80;
            case 11:
            case 12:
            case 13:
                return 80;
            default:
                return 0;
        }
    }

    private static void drawSlot(int id, int x, int y) {
        String s;
        if ((s = slotLabelKey(id)) != null) {
            if (GameCanvas.screenWidth == 360 && (Localization.getLanguageNames()[Localization.getLanguageIndex()].equals("de") || Localization.getLanguageNames()[Localization.getLanguageIndex()].equals("fr")) && id == 3) {
                drawText(s, boldFont, 'C', x, 'C', 31);
                return;
            }
            drawText(s, smallFont, 'C', x, 'C', 31);
            return;
        }

        NodeTree.setOrigin(x, 31);
        switch (id) {
            case 4:
            case 8:
                if (!inTransition) {
                    NodeTree.draw(17972, 0);
                    return;
                }
                break;
            case 5:
                NodeTree.draw(17979, 0);
                return;
            case 9:
                NodeTree.draw(17993, 0);
                break;
            case 11:
            case 12:
            case 13:
                NodeTree.draw(17986, 0);
                return;
            default:
                break;
        }
    }

    private static String slotLabelKey(int id) {
        switch (id) {
            case 1:
                return Localization.get("yes");
            case 2:
                return Localization.get("no");
            case 3:
                return Localization.get("more_games");
            case 6:
                return Localization.get("info");
            case 10:
                return Localization.get("exit");
            default:
                return null;
        }
    }

    private static void addItem(int id, String label) {
        addItemEnabled(id, label, true);
    }

    private static void addItemEnabled(int id, String label, boolean enabled) {
        int idx = comboState;
        awardTypes[idx] = (byte) id;
        awardLabels[idx] = label;
        awardFlags[idx] = enabled;
        awardLevels[idx] = (byte) allocateSlot();
        awardValues[idx] = frameCounter - 1000;
        comboState = idx + 1;
        if (idx == 0) {
            comboStart = 0;
        }
    }

    private static void setItemEnabled(int id, boolean enabled) {
        int index;
        for (index = 0; awardTypes[index] != id; index++) {
        }
        awardFlags[index] = enabled;
    }

    private static void selectItem() {
        awardValues[comboStart] = frameCounter;
        dispatchScreen(7, awardTypes[comboStart], 0);
        CanvasHelper.update(awardIndex);
    }

    private static void drawItems() {
        if (comboState == 0) return;

        int left = 62 + (Screen.width - 480 >> 1);
        int right = 422 + (Screen.width - 480 >> 1);
        int x = left + right >> 1;
        int y = 399 + (Screen.height - 640 >> 1);

        int value;
        for (int i = 0; i < comboState; i++, y -= 54) {
            value = awardValues[i];
            resetTouch();
            int h;
            if (frameCounter - value < 10) {
                h = 42;
                lastBlinkTick = value;
            } else {
                h = slotPosition(awardLevels[i], 42);
            }

            if (h != 0) {
                int top = y - (h >> 1);
                int bottom = top + h;

                boolean bgCol;

                bgCol = awardFlags[i];

                if (!bgCol && h == 42)
                    drawText(awardLabels[i], smallFont, 'C', x, 'C', y);

                boldText = bgCol;
                altColor = i == comboStart;
                drawFrame(left, right, top, bottom);

                if (bgCol && h == 42)
                    drawText(awardLabels[i], smallFont, 'C', x, 'C', y);
            }
        }
    }

    private static void showBanner(String text, int kind) {
        bannerText = text;
        bannerKind = kind;
        switch (kind) {
            case 0:
                bannerHandle = boldFont.getHeight();
                break;
            case 1:
                {
                    String resolved = resolveText();
                    int width = Screen.posX;
                    bannerHandle = boldFont.measureLines(null, resolved, 0, width, 0, 0, 0, 336, 0, 3);
                    break;
                }
            default:
                break;
        }
        bannerSlot = allocateSlot();
        bannerShown = false;
    }

    private static void replaceBanner(String text2, int kind) {
        clearBanner();
        showBanner(text2, kind);
        bannerShown = true;
    }

    private static void clearBanner() {
        bannerText = null;
        if (bannerSlot != Integer.MIN_VALUE) {
            int slot = bannerSlot;
            itemStates[slot] = 0;
            bannerSlot = Integer.MIN_VALUE;
        }
    }

    private static boolean handleBannerTouch(int key) {
        if (bannerText != null && bannerShown) {
            int slot = bannerSlot;
            byte state = itemStates[slot];
            if (state == 2 || state == 3) {
                dispatchScreen(23, key, 0);
                return true;
            }
        }

        return false;
    }
}
