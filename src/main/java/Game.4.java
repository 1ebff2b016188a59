import javax.microedition.lcdui.Image;

public final class Game {
    private static long startTime;
    private static boolean firstRun = true;
    private static boolean exitPending = false;
    public static boolean active = false;
    private static boolean inTransition = false;
    public static int orientation = 0;
    public static boolean busy2 = false;
    public static int selectedIndex = -1;
    public static int pendingLevel = -1;
    private static Image backgroundImage = null;
    public static boolean hasNewRecord;
    private static byte menuState = 1;
    private static int awardIndex;
    public static byte currentSound = -1;
    private static boolean awardsOpen = false;
    public static boolean debugMode = false;
    public static boolean cheatsEnabled = false;
    private static byte subState = 0;
    private static boolean finalStage = false;
    private static String[] scoreKeys = {"scores1", "scores2", "scores3", "scores4", "scores5"};
    private static String playerName = "";
    private static int targetScreen = -1;
    public static boolean awardsEnabled = false;
    static int campaignPhase;
    private static TextFont smallFont;
    static TextFont boldFont;
    private static TextFont bigFont;
    static int frameCounter = 0;
    static int currentScore;
    static int screenId = 0;
    private static int currentLevel;
    private static int killCount;
    private static int buttonCount = 0;
    private static int killMarker = 0;
    private static int lastAction = 0;
    private static int cachedTimeA = Integer.MIN_VALUE;
    private static int cachedTimeB = Integer.MIN_VALUE;
    private static byte[] keyBuffer = new byte[7];
    private static int keyStateA;
    private static int keyStateB;
    private static int awardSlot;
    private static int bossHealth = 0;
    static boolean dragging;
    private static int[] awardThresholds = new int[9];
    private static int awardPage = 0;
    static boolean achievementUnlocked = false;
    static CanvasHelper canvasHelper;

    private static void purchaseScreen(int id, int param, int action) {
        switch (id) {
            case 0:
                switch (buttonCount) {
                    case 1:
                        setLabel(Localization.get("buy_demolition"));
                        break;
                    case 6:
                        setLabel(Localization.get("replay"));
                        break;
                    case 7:
                        setLabel(Localization.get("buy_life_"));
                        break;
                    case 8:
                        setLabel(Localization.get("buy_ultimate_"));
                        break;
                    case 9:
                        setLabel(Localization.get("buy_max_armor_"));
                        break;
                }
                int itemId = -1;
                if (buttonCount == 1) {
                    itemId = 0;
                } else if (buttonCount == 2) {
                    itemId = 1;
                } else if (buttonCount == 6) {
                    itemId = 4;
                } else if (buttonCount == 4) {
                    itemId = 2;
                } else if (buttonCount == 5) {
                    itemId = 3;
                } else if (buttonCount == 7) {
                    itemId = 5;
                } else if (buttonCount == 8) {
                    itemId = 6;
                } else if (buttonCount == 9) {
                    itemId = 7;
                }
                if (!GameHolder.store.canBuy(itemId)) {
                    replaceBanner(Localization.get("error"), 0);
                    return;
                }
                return;
            case 1:
                buttonCount = 0;
                killMarker = 0;
                return;
            case 2:
                completePurchase(true);
                return;
            case 3:
                completePurchase(false);
                return;
            case 22:
                switch (action) {
                    case 0:
                        completePurchase(true);
                        return;
                    case 1:
                        completePurchase(false);
                        return;
                    case 2:
                        completePurchase(false);
                        return;
                    case 3:
                        replaceBanner(Localization.get("error"), 0);
                        return;
                    default:
                        return;
                }
            case 23:
                completePurchase(false);
                return;
            default:
                handleCommandEvent(id, param);
                return;
        }
    }

    private static void rescueLifeScreen(int id, int param, int action) {
        switch (id) {
            case 0:
                setLabel(Localization.get("buy_life_"));
                showBanner(Localization.get("buy_rescue_life"), 1);
                setSlots(1, 0, 2);
                return;
            case 2:
                buttonCount = 7;
                killMarker = 4;
                setScreen(26);
                return;
            case 3:
                advanceLevel(false);
                return;
            default:
                handleCommandEvent(id, param);
                return;
        }
    }

    private static void advanceLevel(boolean free) {
        if (free) {
            GameController.pendingCount++;
            GameController.extraLives++;
            setScreen(10);
            return;
        }
        switch (campaignPhase) {
            case 0:
            case 1:
                setScreen(28);
                return;
            case 2:
                if (ErrorMessages.isAvailable() && ErrorMessages.hasOption(4)) {
                    setScreen(28);
                    return;
                } else {
                    handleLevelLost(false);
                    return;
                }
            default:
                return;
        }
    }

    private static void replayScreen(int id, int param, int action) {
        switch (id) {
            case 0:
                setLabel(Localization.get("replay"));
                showBanner(Localization.get("replay_query"), 0);
                setSlots(1, 0, 2);
                return;
            case 2:
                if (campaignPhase == 2) {
                    buttonCount = 6;
                    killMarker = 5;
                    setScreen(26);
                    return;
                }
                handleLevelLost(true);
                return;
            case 3:
                handleLevelLost(false);
                return;
            default:
                handleCommandEvent(id, param);
                return;
        }
    }

    private static void handleLevelLost(boolean guid) {
        if (guid) {
            setScreen(9);
        } else {
            switch (campaignPhase) {
                case 0:
                case 1:
                    if (AnimationScript.mode == 0) {
                        GameHolder.store.playMode = 0;
                        GameHolder.store.save();
                    }
                    new StringBuffer().append("/loselevel").append(levelTag(currentLevel)).toString();
                    logDebug(new StringBuffer().append("track loselevel").append(levelTag(currentLevel)).append(", proigrali uroven").toString());
                    setScreen(6);
                    break;
                case 2:
                    new StringBuffer().append("/loselevel").append(levelTag(currentLevel)).toString();
                    logDebug(new StringBuffer().append("track loselevel").append(levelTag(currentLevel)).append(", proigrali uroven").toString());
                    GameHolder.store.playMode = 0;
                    GameHolder.store.save();
                    GameHolder.store.progress = 0;
                    setScreen(3);
                    break;
            }
        }
        lastAction = 2;
    }

    private static void completePurchase(boolean success) {
        switch (killMarker) {
            case 1:
                if (success) {
                    switch (buttonCount) {
                        case 1:
                            unlockMode(4);
                            break;
                        case 2:
                            unlockMode(0);
                            break;
                    }
                }
                setScreen(4);
                return;
            case 2:
                if (success) {
                    switch (buttonCount) {
                        case 4:
                            unlockMode(2);
                            break;
                        case 5:
                            unlockMode(3);
                            break;
                    }
                }
                setScreen(5);
                return;
            case 3:
                if (success) {
                    switch (buttonCount) {
                        case 7:
                            GameController.pendingCount++;
                            GameController.extraLives++;
                            break;
                        case 8:
                            GameController.ultimateCount++;
                            break;
                        case 9:
                            GameController.armor = 100;
                            break;
                    }
                }
                setScreen(12);
                return;
            case 4:
                advanceLevel(success);
                return;
            case 5:
                handleLevelLost(success);
                break;
        }
    }

    private static void drawProgress(int value, int total, int frame) {
        NodeTree.addSwitchCommand(18278, true);
        NodeTree.addOffsetCommand(18295, 1200 + value * 100 / total);
        NodeTree.addOffsetCommand(18357, frame);
        NodeTree.setOrigin(Screen.screenWidth - 480, Screen.screenHeight - 640);
        NodeTree.drawChildren(18000, 0);
        NodeTree.resetCommands();
    }

    // Width of the "skip" button including its padding, computed once.
    private static int skipButtonWidth() {
        if (cachedTimeA == Integer.MIN_VALUE) {
            cachedTimeA = 8 + boldFont.stringWidth(Localization.get("skip")) + 8;
        }
        return cachedTimeA;
    }

    // Width of the "repeat" button including its padding, computed once.
    private static int repeatButtonWidth() {
        if (cachedTimeB == Integer.MIN_VALUE) {
            cachedTimeB = 8 + boldFont.stringWidth(Localization.get("repeat")) + 8;
        }
        return cachedTimeB;
    }

    // Draws a bar from left to right: left cap, tiled middle clipped between the caps, right cap.
    private static void drawButtonBar(int left, int right, int top, boolean selected) {
        int innerLeft = left + 6;
        int innerRight = right - 6;
        int frame = selected ? 0 : 1;
        NodeTree.setOrigin(left, 2);
        NodeTree.addSwitchCommand(19338, true);
        NodeTree.drawChildren(19337, frame);
        NodeTree.resetCommands();
        int tiles = (innerRight - innerLeft + 31) / 32;
        int clipX = Screen.graphics.getClipX();
        int clipY = Screen.graphics.getClipY();
        int clipWidth = Screen.graphics.getClipWidth();
        int clipHeight = Screen.graphics.getClipHeight();
        Screen.graphics.clipRect(innerLeft, 0, innerRight - innerLeft, Screen.screenHeight);
        NodeTree.addSwitchCommand(19355, true);
        for (int tile = 0; tile < tiles; tile++) {
            NodeTree.setOrigin(left + (tile << 5), 2);
            NodeTree.drawChildren(19337, frame);
        }
        NodeTree.resetCommands();
        Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        NodeTree.setOrigin(right - 108, 2);
        NodeTree.addSwitchCommand(19372, true);
        NodeTree.drawChildren(19337, frame);
        NodeTree.resetCommands();
    }

    private static void levelCompleteScreen(int id, int param, int action) {
        switch (id) {
            case 0:
                setLabel(Localization.get("finish"));
                keyStateA = 0;
                press(0);
                if (AnimationScript.mode == 0 && currentLevel != 18) {
                    press(1);
                }
                if (AnimationScript.enemyTotal != 0) {
                    press(2);
                }
                if (AnimationScript.pendingCount() != 0) {
                    press(3);
                }
                if (AnimationScript.hitCount3 != 0) {
                    press(4);
                }
                if (currentLevel != 18) {
                    press(5);
                }
                if (currentLevel < 18) {
                    press(6);
                }
                keyStateB = calcRewardSlot();
                if (achievementUnlocked) {
                    awardSlot = calcRewardSlot();
                }
                if (ErrorMessages.hasOptions()) {
                    param = 13;
                } else {
                    param = 0;
                }
                setSlots(param, 0, 8);
                return;
            case 1:
                if (bossHealth != 16) {
                    resetLevelView();
                }
                if (bossHealth == 8) {
                    currentLevel++;
                    return;
                }
                return;
            case 9:
                if (Main.adIdValid && firstRun) {
                    if (param == 1 && InterstitialAd.banner != null) {
                        firstRun = false;
                        InterstitialAd.requestOpen();
                        return;
                    } else if (param == 2 && startTime - System.currentTimeMillis() < 0) {
                        firstRun = false;
                        InterstitialAd.requestExit();
                        return;
                    } else {
                        return;
                    }
                } else if (achievementUnlocked && param == 3) {
                    awardPage = 13;
                    targetScreen = 13;
                    setScreen(16);
                    CanvasHelper.updateAwardView(awardIndex);
                    return;
                } else {
                    return;
                }
            case 10:
                int originX = (Screen.screenWidth - 480) >> 1;
                int originY = (Screen.screenHeight - 640) >> 1;
                int scoreBottom = originY + 430;
                int scoreTop = 170 - (keyStateA - 7) * 36 + originY;
                int maxHeight = Math.max(scoreBottom - scoreTop, 0);
                int panelHeight = slotPosition(keyStateB, maxHeight);
                if (panelHeight != 0) {
                    int panelTop = ((scoreTop + scoreBottom) >> 1) - (panelHeight >> 1);
                    int panelBottom = panelTop + panelHeight;
                    drawPanel(originX + 22, originX + 458, panelTop, panelBottom);
                    if (panelHeight == maxHeight) {
                        int scoreLeft = originX + 36;
                        int labelAnchorY = originY + 390;
                        int iconX = originX + 80;
                        int valueAnchorX = originX + 440;
                        int valueAnchorY = originY + 408;
                        if (originX < 0) {
                            scoreLeft = 8;
                            iconX += 26;
                            valueAnchorX = Screen.screenWidth - 10;
                        }
                        for (int row = 0; row < keyStateA; row++) {
                            NodeTree.setOrigin(scoreLeft, labelAnchorY);
                            switch (keyBuffer[row]) {
                                case 0:
                                    NodeTree.drawChildren(17349, 0);
                                    drawLabel(Localization.get("time"), boldFont, 'L', iconX, 'C', valueAnchorY);
                                    Screen.resetCursor();
                                    Screen.drawTime(AnimationScript.frameTime);
                                    drawValue(bigFont, 'R', valueAnchorX, 'C', valueAnchorY);
                                    break;
                                case 1:
                                    NodeTree.drawChildren(17356, 0);
                                    drawLabel(Localization.get("deaths"), boldFont, 'L', iconX, 'C', valueAnchorY);
                                    Screen.resetCursor();
                                    Screen.drawInt(GameController.restartCount);
                                    drawValue(bigFont, 'R', valueAnchorX, 'C', valueAnchorY);
                                    break;
                                case 2:
                                    NodeTree.drawChildren(17363, 0);
                                    drawLabel(Localization.get("enemies"), boldFont, 'L', iconX, 'C', valueAnchorY);
                                    Screen.resetCursor();
                                    Screen.drawInt(AnimationScript.enemyKilled);
                                    Screen.drawText("/");
                                    Screen.drawInt(AnimationScript.enemyTotal);
                                    drawValue(bigFont, 'R', valueAnchorX, 'C', valueAnchorY);
                                    break;
                                case 3:
                                    NodeTree.drawChildren(17370, 0);
                                    drawLabel(Localization.get("vips"), boldFont, 'L', iconX, 'C', valueAnchorY);
                                    Screen.resetCursor();
                                    Screen.drawInt(AnimationScript.countIdleObjects());
                                    Screen.drawText("/");
                                    Screen.drawInt(AnimationScript.pendingCount());
                                    drawValue(bigFont, 'R', valueAnchorX, 'C', valueAnchorY);
                                    break;
                                case 4:
                                    NodeTree.drawChildren(17377, 0);
                                    drawLabel(Localization.get("mechs"), boldFont, 'L', iconX, 'C', valueAnchorY);
                                    Screen.resetCursor();
                                    Screen.drawInt(AnimationScript.brickBreaks);
                                    Screen.drawText("/");
                                    Screen.drawInt(AnimationScript.hitCount3);
                                    drawValue(bigFont, 'R', valueAnchorX, 'C', valueAnchorY);
                                    break;
                                case 5:
                                    int lives = 0;
                                    if (currentLevel < 18 && AnimationScript.animStep < AwardTable.thresholdLow[currentLevel]) {
                                        if (AnimationScript.animStep >= AwardTable.thresholdHigh[currentLevel]) {
                                            lives = 1;
                                        } else {
                                            lives = 2;
                                        }
                                    }
                                    NodeTree.drawChildren(17384, lives);
                                    drawLabel(Localization.get("score"), boldFont, 'L', iconX, 'C', valueAnchorY);
                                    Screen.resetCursor();
                                    Screen.drawInt(AnimationScript.animStep);
                                    drawValue(bigFont, 'R', valueAnchorX, 'C', valueAnchorY);
                                    break;
                                case 6:
                                    NodeTree.drawChildren(17425, 0);
                                    drawLabel(Localization.get("total_score"), boldFont, 'L', iconX, 'C', valueAnchorY);
                                    Screen.resetCursor();
                                    Screen.drawLong((long) sumStat(adjustLevel(campaignPhase, currentLevel)));
                                    drawValue(bigFont, 'R', valueAnchorX, 'C', valueAnchorY);
                                    break;
                                default:
                                    break;
                            }
                            labelAnchorY -= 36;
                            valueAnchorY -= 36;
                        }
                    }
                }
                if (achievementUnlocked) {
                    panelHeight = slotPosition(awardSlot, 48);
                    if (panelHeight != 0) {
                        int awardCenterY = originY + 104;
                        int awardTop = awardCenterY - (panelHeight >> 1);
                        int awardBottom = awardTop + panelHeight;
                        drawPanel(originX + 22, originX + 458, awardTop, awardBottom);
                        if (panelHeight == 48) {
                            NodeTree.setOrigin(originX, originY);
                            NodeTree.addSwitchCommand(17296, true);
                            NodeTree.addOffsetCommand(17301, 100 + (frameCounter - awardThresholds[awardSlot]) % 50);
                            if (!hasNewRecord) {
                                NodeTree.drawChildren(17290, 0);
                            }
                            NodeTree.resetCommands();
                            drawLabel(Localization.get("new_awards"), boldFont, 'C', originX + 197, 'C', awardCenterY);
                        }
                    }
                }
                if (Main.adIdValid && firstRun) {
                    int lastLineY = GameCanvas.screenHeight - 62;
                    int lineY = 0;
                    while (lineY < lastLineY) {
                        Screen.graphics.drawLine(0, lineY, GameCanvas.screenWidth, lineY);
                        lineY += 2;
                    }
                    Screen.graphics.fillRect(0, lastLineY, Screen.viewWidth, Screen.viewHeight);
                    if (InterstitialAd.banner != null) {
                        Screen.graphics.drawImage(InterstitialAd.banner, InterstitialAd.bannerX, InterstitialAd.bannerY, 20);
                        Screen.resetCursor();
                        Screen.drawText("GO");
                        drawValue(smallFont, 'L', 0, 'B', 0);
                    }
                    if (startTime - System.currentTimeMillis() > 0) {
                        long timerS = (startTime - System.currentTimeMillis()) / 1000;
                        Screen.resetCursor();
                        Screen.drawInt((int) timerS);
                        drawValue(smallFont, 'C', Screen.screenWidth >> 1, 'B', 0);
                    } else {
                        Screen.resetCursor();
                        Screen.drawText("SKIP");
                        drawValue(smallFont, 'R', Screen.viewWidth, 'B', 0);
                    }
                }
                return;
            case 14:
                if (currentLevel + 1 < 18) {
                    startLevel(currentLevel + 1, 0);
                    setScreen(8);
                    return;
                }
                setScreen(3);
                return;
            case 15:
                if (Main.adIdValid && hasNewRecord && firstRun) {
                    boolean isAd;
                    boolean adClick;
                    int boxY = GameCanvas.screenHeight - 62;
                    int adY = (GameCanvas.screenHeight - TouchState.lastY) - 1;
                    action = 0;
                    if (TouchState.lastX >= InterstitialAd.bannerX && TouchState.lastX <= InterstitialAd.bannerX + InterstitialAd.bannerWidth && adY >= InterstitialAd.bannerY && adY <= InterstitialAd.bannerY + InterstitialAd.bannerHeight) {
                        action = 1;
                    }
                    if (TouchState.lastX < 0 || TouchState.lastX > (GameCanvas.screenWidth >> 1) || adY < boxY || adY > GameCanvas.screenHeight) {
                        adClick = false;
                    } else {
                        adClick = true;
                    }
                    if (TouchState.lastX < (GameCanvas.screenWidth >> 1) || TouchState.lastX > GameCanvas.screenWidth || adY < boxY || adY > GameCanvas.screenHeight) {
                        isAd = false;
                    } else {
                        isAd = true;
                    }
                    if (isAd && startTime - System.currentTimeMillis() < 0) {
                        firstRun = false;
                        InterstitialAd.requestExit();
                        return;
                    } else if ((action != 0 || adClick) && InterstitialAd.banner != null) {
                        firstRun = false;
                        InterstitialAd.requestOpen();
                        return;
                    } else {
                        return;
                    }
                }
                if (achievementUnlocked) {
                    originX = (Screen.screenWidth - 480) >> 1;
                    originY = (Screen.screenHeight - 640) >> 1;
                    int left = originX + 372;
                    int right = originX + 406;
                    int top = originY + 86;
                    int bottom = originY + 120;
                    boolean hit;
                    if (hasNewRecord) {
                        hit = TouchState.lastX >= 0 && TouchState.lastX < Screen.screenWidth && top <= TouchState.lastY && TouchState.lastY < bottom;
                    } else {
                        hit = left <= TouchState.lastX && TouchState.lastX < right && top <= TouchState.lastY && TouchState.lastY < bottom;
                    }
                    if (hit) {
                        awardPage = 13;
                        targetScreen = 13;
                        setScreen(16);
                        CanvasHelper.updateAwardView(awardIndex);
                        return;
                    }
                    return;
                }
                return;
            case 27:
                finalStage = true;
                targetScreen = 13;
                setScreen(30);
                return;
            default:
                handleCommandEvent(id, param);
                return;
        }
    }

    private static void press(int button) {
        int index = keyStateA;
        keyStateA = index + 1;
        keyBuffer[index] = (byte) button;
    }

    private static void initAwardsScreen(int id, int param, int dir) {
        switch (id) {
            case 0:
                setLabel(Localization.get("achievements"));
                addItemEnabled(0, Localization.get("records"), true);
                addItemEnabled(1, Localization.get("awards"), true);
                setSlots(4, 0, 5);
                return;
            case 5:
                setScreen(3);
                return;
            case 7:
                switch (param) {
                    case 0:
                        logDebug("track Lookrecords, kliknuli Recordi");
                        setScreen(15);
                        return;
                    case 1:
                        logDebug("track Lookachievements, kliknuli Nagradi");
                        awardPage = 14;
                        targetScreen = 14;
                        setScreen(16);
                        return;
                    default:
                        return;
                }
            default:
                handleCommandEvent(id, param);
                return;
        }
    }

    private static void recordsScreen(int id, int param, int dir) {
        switch (id) {
            case 0:
                setLabel(Localization.get("records"));
                addItemEnabled(0, Localization.get("campaign"), true);
                addItemEnabled(1, Localization.get("demolition"), true);
                addItemEnabled(2, Localization.get("nightmare"), true);
                addItemEnabled(3, Localization.get("tunnel"), true);
                addItemEnabled(4, Localization.get("paratrooper"), true);
                setSlots(4, 0, 5);
                return;
            case 5:
                if (inTransition) {
                    inTransition = false;
                    setScreen(15);
                    return;
                }
                setScreen(14);
                return;
            case 7:
                if (!inTransition) {
                    int menuId = 0;
                    switch (param) {
                        case 0:
                            menuId = 0;
                            Localization.get("normal");
                            break;
                        case 1:
                            menuId = 1;
                            Localization.get("demolition");
                            break;
                        case 2:
                            menuId = 2;
                            Localization.get("nightmare");
                            break;
                        case 3:
                            menuId = 3;
                            Localization.get("tunnel");
                            break;
                        case 4:
                            menuId = 4;
                            Localization.get("paratrooper");
                            break;
                        default:
                            return;
                    }
                    if (ErrorMessages.getMode() == 0) {
                        GameHolder.store.writeTable(scoreKeys[menuId], 0, 3, 3, 3);
                        return;
                    } else if (ErrorMessages.getMode() == 1) {
                        GameHolder.store.setInt(scoreKeys[menuId], sumStat(menuId));
                        if (sumStat(menuId) > 0 && !GameHolder.store.keysWithPrefix(scoreKeys[menuId])) {
                            try {
                                GameHolder.store.clearKey(scoreKeys[menuId]);
                            } catch (ErrorCodeException localErrorcodeException) {
                            }
                        }
                        try {
                            String[][] str = GameHolder.store.getPrefixes(scoreKeys[menuId], 0, 3, 3, 3);
                            float widthStat = (Screen.screenWidth << 3) / 10;
                            String returnedStr = "";
                            int countOfScores = 0;
                            for (int u = 0; u < str.length; u++) {
                                if (!"empty".equalsIgnoreCase(str[u][1])) {
                                    String strUnit = str[u][0] + ". " + str[u][1] + str[u][2];
                                    int lenghtNumbers = boldFont.getWidth(strUnit, 0, strUnit.length());
                                    int countOfDotsLength = boldFont.getWidth(".", 0, 1);
                                    int countOfStarsLength = boldFont.getWidth("*", 0, 1);
                                    int countOfDotsTry = (int) (widthStat - lenghtNumbers) / countOfDotsLength;
                                    int countOfStars = (int) (widthStat / countOfStarsLength);
                                    String countOfDots = "";
                                    String istar = "p{";
                                    int t = 0;
                                    while (t < countOfDotsTry - 1) {
                                        countOfDots = new StringBuffer().append(countOfDots).append(".").toString();
                                        t++;
                                    }
                                    if (!str[u][3].equals("*")) {
                                        returnedStr = new StringBuffer().append(returnedStr).append("p{").append(str[u][0]).append(". ").append(str[u][1]).append(countOfDots).append(str[u][2]).append("}").toString();
                                    } else {
                                        t = 0;
                                        while (t < countOfStars - 1) {
                                            istar = new StringBuffer().append(istar).append("*").toString();
                                            t++;
                                        }
                                        istar = new StringBuffer().append(istar).append("^").toString();
                                        returnedStr = new StringBuffer().append(returnedStr).append(istar).append(str[u][0]).append(". ").append(str[u][1]).append(countOfDots).append(str[u][2]).append("}").append(istar).append("}").toString();
                                    }
                                    if (++countOfScores > 8) {
                                        break;
                                    }
                                }
                            }
                            playerName = returnedStr;
                            initLayout();
                            String localString = new StringBuffer().append("t{").append(Localization.get("SCORES_GLOBAL")).append("}").append(playerName).toString();
                            playerName = localString;
                            layoutText(localString, false, false);
                            inTransition = true;
                            return;
                        } catch (ErrorCodeException localErrorcodeException) {
                        }
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default:
                handleCommandEvent(id, param);
                return;
        }
    }

}
