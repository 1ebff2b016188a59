import javax.microedition.lcdui.Image;

public final class Game {
    private static boolean initialized = false;
    public static boolean paused = false;
    public static boolean interrupted = false;
    public static int pendingCommand = -1;
    private static Image backgroundImage = null;
    private static boolean backgroundLoaded = false;
    public static byte languageIndex = -1;
    private static boolean started = false;
    public static boolean exitRequested = false;
    public static boolean focusLost = false;
    private static int[] globalScores;
    private static boolean onlineReady = false;
    private static boolean exitPending = false;
    private static boolean scoreSubmitPending = false;
    private static String[] scoreTables = {"scores1", "scores2", "scores3", "scores4", "scores5"};
    private static String onlineMessage = "";
    private static String onlineTitle = "";
    private static int onlineAction = -1;
    private static boolean dialogShown = false;
    private static boolean loadingDone = false;
    private static String[] menuItems = null;
    private static boolean imagesReady = false;
    private static Image splashImage = null;
    private static boolean splashShown = false;
    private static byte counterLimit = 5;
    static int gameMode;
    private static TextFont smallFont;
    static TextFont boldFont;
    private static TextFont bigFont;
    static int tick = 0;
    private static int resumeState = 0;
    static int screenState;
    static int currentScreen = 0;
    private static int subMode;
    private static int pendingAction = 0;
    private static int nextScreenParam = 0;
    private static int nextScreen = 0;
    private static int dialogOption = 0;
    private static int dialogCursor = 0;
    private static int dialogCounter = 0;
    private static byte[] panelStates = new byte[9];
    private static int[] panelStartTimes = new int[9];
    private static int[] panelEndTimes = new int[9];
    private static int panelStagger = Integer.MIN_VALUE;
    private static int infoPanel;
    private static String infoText = null;
    private static int titleStart;
    private static int titleLength;
    private static short[] infoLayout = new short[117];
    private static int infoLayoutSize;
    private static int infoContentHeight;
    private static int infoViewHeight;
    private static int infoScroll;
    private static int infoDragScroll;
    private static boolean infoHasLeftButton;
    private static boolean infoHasRightButton;
    private static int loadingState = 0;
    private static int loadingStartTime = 0;
    private static int loadingEndTime = Integer.MIN_VALUE;
    private static int loadingDepth;
    private static int bannerType = 0;
    private static int bannerStartTime = 0;
    private static boolean touchReady = true;
    private static boolean touchActive = false;
    private static int touchStartTime = Integer.MIN_VALUE;
    private static boolean touchMoved = false;
    private static int rewardIndex = 0;
    private static String promptText = null;
    private static String[] promptLines = new String[6];
    private static int promptLineCount = 0;
    private static int promptTime = Integer.MIN_VALUE;
    private static String messageText = null;
    private static int messageStyle;
    private static int messageHeight;
    private static int messagePanel = Integer.MIN_VALUE;
    private static int curtainState = 0;
    private static int curtainStartTime = 0;
    private static int curtainEndTime = Integer.MIN_VALUE;
    static Session session;

    private static void drawMessage() {
        if (messageText == null) {
            return;
        }
        int fullHeight = 12 + messageHeight + 12;
        int height;
        if ((height = panelSize(messagePanel, fullHeight)) == 0) {
            return;
        }
        int left = Engine.width - 480 >> 1;
        int frameLeft = left + 60;
        int frameRight = left + 420;
        int top;
        int bottom = (top = (Engine.height >> 1) - (height >> 1)) + height;
        drawPanelFrame(frameLeft, frameRight, top, bottom);
        if (height != fullHeight) {
            return;
        }
        String text = getMessageText();
        int length = Engine.tempFirst;
        int textBottom = bottom - 12;
        switch (messageStyle) {
            case 0:
                drawAlignedText(text, 0, length, boldFont, 'C', left + 240, 'T', textBottom);
                return;
            case 1:
                {
                    boldFont.drawWrapped(Engine.graphics, text, 0, length, 0, left + 72, Engine.height - textBottom, 336, messageHeight, 20);
                    break;
                }
            default:
                break;
        }
    }

    // Returns the message text and leaves its length in Engine.tempFirst; "0" means the text is built by screen event 18.
    private static String getMessageText() {
        String text;
        if ((text = messageText).equals("0")) {
            Engine.clearTextBuffer();
            dispatchScreen(18, 0, 0);
            Engine.tempFirst = Engine.textLength;
            return Engine.textBuffer.toString();
        }
        Engine.tempFirst = text.length();
        return text;
    }

    private static void openInfoPanel() {
        infoPanel = allocatePanel();
        int viewBottom;
        infoViewHeight = Math.max((viewBottom = Engine.height - 640 + 362) - 86, 0);
    }

    // Parses tokens a{icon}, h{line}, p{paragraph} and t{title} into the info layout.
    private static void setInfoText(String text, boolean hasLeftButton, boolean hasRightButton) {
        Game.infoText = text;
        int length = text.length();
        int index = 0;
        infoLayoutSize = 0;
        infoContentHeight = 0;
        int lineHeight = boldFont.getLineHeight();
        while (true) {
            if (index < length && text.charAt(index) == ' ') {
                index++;
                continue;
            }
            if (index == length) {
                break;
            }
            switch (text.charAt(index)) {
                case 'a':
                    {
                        index++;
                        index = readBracedToken(index);
                        int start = Engine.tempFirst;
                        int tokenLength = Engine.tempSecond;
                        int end = start + tokenLength;
                        int hash = 0;
                        for (int k = start; k < end; k++) {
                            int sum;
                            hash = (sum = hash + text.charAt(k)) - (sum << 13 | sum >> 19);
                        }
                        int icon;
                        switch (hash) {
                            case -974188:
                                icon = 3;
                                break;
                            case -957581:
                                icon = 13;
                                break;
                            case -941384:
                                icon = 0;
                                break;
                            case -941383:
                                icon = 1;
                                break;
                            case -941382:
                                icon = 2;
                                break;
                            case -884314:
                                icon = 9;
                                break;
                            case -851180:
                                icon = 10;
                                break;
                            case -851179:
                                icon = 11;
                                break;
                            case -851178:
                                icon = 12;
                                break;
                            case -842932:
                                icon = 4;
                                break;
                            case -834484:
                                icon = 5;
                                break;
                            case -793923:
                                icon = 6;
                                break;
                            case -793922:
                                icon = 7;
                                break;
                            case -793921:
                                icon = 8;
                                break;
                            default:
                                icon = 0;
                                break;
                        }
                        if (infoLayoutSize != 0) {
                            infoContentHeight += lineHeight;
                        }
                        int pos;
                        infoLayoutSize = (pos = infoLayoutSize) + 2;
                        infoLayout[pos] = 2;
                        infoLayout[pos + 1] = (short) icon;
                        infoContentHeight += iconHeight(icon);
                        continue;
                    }
                case 'h':
                    {
                        index++;
                        index = readBracedToken(index);
                        int start = Engine.tempFirst;
                        int tokenLength = Engine.tempSecond;
                        if (infoLayoutSize != 0) {
                            infoContentHeight += lineHeight;
                        }
                        int pos;
                        infoLayoutSize = (pos = infoLayoutSize) + 3;
                        infoLayout[pos] = 0;
                        infoLayout[pos + 1] = (short) start;
                        infoLayout[pos + 2] = (short) tokenLength;
                        infoContentHeight += lineHeight;
                        continue;
                    }
                case 'p':
                    {
                        index++;
                        index = readBracedToken(index);
                        int start = Engine.tempFirst;
                        int tokenLength = Engine.tempSecond;
                        if (infoLayoutSize != 0) {
                            infoContentHeight += lineHeight;
                        }
                        int pos;
                        infoLayoutSize = (pos = infoLayoutSize) + 4;
                        infoLayout[pos] = 1;
                        infoLayout[pos + 1] = (short) start;
                        infoLayout[pos + 2] = (short) tokenLength;
                        int textWidth = 390;
                        if (390 > Engine.width) {
                            textWidth = Engine.width - 16 - 20;
                        }
                        int paragraphHeight = boldFont.drawWrapped(null, text, start, tokenLength, 0, 0, 0, textWidth, 0, 20);
                        infoLayout[pos + 3] = (short) paragraphHeight;
                        infoContentHeight += paragraphHeight;
                        continue;
                    }
                case 't':
                    index++;
                    index = readBracedToken(index);
                    titleStart = Engine.tempFirst;
                    titleLength = Engine.tempSecond;
                    continue;
                default:
                    continue;
            }
        }
        infoScroll = 0;
        infoDragScroll = Integer.MIN_VALUE;
        Game.infoHasLeftButton = hasLeftButton;
        Game.infoHasRightButton = hasRightButton;
    }

    // Skips the opening brace at the given index and reads up to the closing one; leaves start and length in Engine.tempFirst and Engine.tempSecond.
    private static int readBracedToken(int index) {
        String text = infoText;
        index++;
        int start = index;
        for (; text.charAt(index) != '}'; index++) {}
        int end = index;
        index++;
        Engine.tempFirst = start;
        Engine.tempSecond = end - start;
        return index;
    }

    private static void drawInfo() {
        if (infoText == null) {
            return;
        }
        int offsetY = Engine.height - 640;
        int panelBottom = offsetY + 422;
        if (76 >= panelBottom) {
            return;
        }
        int fullHeight = panelBottom - 76;
        int height;
        if ((height = panelSize(infoPanel, fullHeight)) == 0) {
            return;
        }
        int top = (panelBottom + 76 >> 1) - (height >> 1);
        int bottom = top + height;
        int left = Engine.width - 480 >> 1;
        int frameLeft = left + 24;
        int frameRight = left + 456;
        if (left < 0) {
            frameLeft = 4;
            frameRight = Engine.width - 4;
        }
        drawPanelFrame(frameLeft, frameRight, top, bottom);
        if (height != fullHeight) {
            return;
        }
        if (infoHasLeftButton) {
            if (DisplayConfig.baseWidth == 240) {
                Sprites.setOrigin(left, offsetY);
            } else {
                Sprites.setOrigin(-20, offsetY);
            }
            Sprites.pushEffect(17609, true);
            Sprites.drawFrame(17608, 0);
            Sprites.popEffect();
        }
        if (infoHasRightButton) {
            if (DisplayConfig.baseWidth == 240) {
                Sprites.setOrigin(left, offsetY);
            } else {
                Sprites.setOrigin(-100, offsetY);
            }
            Sprites.pushEffect(17620, true);
            Sprites.drawFrame(17608, 0);
            Sprites.popEffect();
        }
        drawAlignedText(infoText, titleStart, titleLength, boldFont, 'C', left + 240, 'C', offsetY + 392);
        int viewBottom = offsetY + 362;
        if (86 < viewBottom) {
            int lineHeight;
            int lineGap = lineHeight = boldFont.getLineHeight();
            int index = 0;
            int y = viewBottom + infoScroll;
            // skip the entries scrolled out below the visible area
            while (true) {
                int entryHeight;
                int next;
                switch (infoLayout[index]) {
                    case 0:
                        entryHeight = lineHeight;
                        next = index + 3;
                        break;
                    case 1:
                        entryHeight = infoLayout[index + 3];
                        next = index + 4;
                        break;
                    case 2:
                        entryHeight = iconHeight(infoLayout[index + 1]);
                        next = index + 2;
                        break;
                    default:
                        entryHeight = 0;
                        next = 0;
                        break;
                }
                int below;
                if ((below = y - entryHeight) < viewBottom) {
                    break;
                }
                index = next;
                y = below - lineGap;
            }
            int centerX = left + 229;
            if (left < 0) {
                centerX = Engine.width - 16 >> 1;
            }
            Engine.graphics.setClip(0, Engine.height - viewBottom, Engine.width, viewBottom - 86);
            while (86 < y) {
                int entryHeight;
                int next;
                switch (infoLayout[index]) {
                    case 0:
                        boldFont.drawSubstring(Engine.graphics, infoText, infoLayout[index + 1], infoLayout[index + 2], centerX, Engine.height - y, 17);
                        entryHeight = lineHeight;
                        next = index + 3;
                        break;
                    case 1:
                        {
                            entryHeight = infoLayout[index + 3];
                            int textX = left + 34;
                            int textWidth = 390;
                            if (left < 0) {
                                textX = 8;
                                textWidth = Engine.width - 16 - 20;
                            }
                            boldFont.drawWrapped(Engine.graphics, infoText, infoLayout[index + 1], infoLayout[index + 2], 0, textX, Engine.height - y, textWidth, entryHeight, 20);
                            next = index + 4;
                            break;
                        }
                    case 2:
                        {
                            short icon;
                            switch (icon = infoLayout[index + 1]) {
                                case 0:
                                    Sprites.setOrigin(centerX, y - 38);
                                    Sprites.drawFrame(6319, tick % 25);
                                    break;
                                case 1:
                                    Sprites.setOrigin(centerX, y - 38);
                                    Sprites.drawFrame(6374, tick % 25);
                                    break;
                                case 2:
                                    Sprites.setOrigin(centerX, y - 38);
                                    Sprites.drawFrame(6429, tick % 25);
                                    break;
                                case 3:
                                    Sprites.setOrigin(centerX, y - 35);
                                    Sprites.drawFrame(6497, tick);
                                    break;
                                case 4:
                                    Sprites.setOrigin(centerX, y - 25);
                                    Sprites.drawFrame(6511, tick % 25);
                                    break;
                                case 5:
                                    Sprites.setOrigin(centerX, y - 34);
                                    Sprites.drawFrame(6599, tick);
                                    break;
                                case 6:
                                    Sprites.setOrigin(centerX, y - 31);
                                    Sprites.drawFrame(6613, tick % 25);
                                    break;
                                case 7:
                                    Sprites.setOrigin(centerX, y - 33);
                                    Sprites.drawFrame(6670, tick % 25);
                                    break;
                                case 8:
                                    Sprites.setOrigin(centerX, y - 34);
                                    Sprites.drawFrame(6727, tick % 25);
                                    break;
                                case 9:
                                    Sprites.setOrigin(centerX, y - 48);
                                    Sprites.drawFrame(6784, tick);
                                    break;
                                case 10:
                                    Sprites.setOrigin(centerX, y - 25);
                                    Sprites.drawFrame(6836, tick);
                                    break;
                                case 11:
                                    Sprites.setOrigin(centerX, y - 26);
                                    Sprites.drawFrame(6850, tick);
                                    break;
                                case 12:
                                    Sprites.setOrigin(centerX, y - 29);
                                    Sprites.drawFrame(6864, tick);
                                    break;
                                case 13:
                                    Sprites.setOrigin(centerX, y - 62);
                                    Sprites.drawFrame(6878, tick);
                                    break;
                                default:
                                    break;
                            }
                            entryHeight = iconHeight(icon);
                            next = index + 2;
                            break;
                        }
                    default:
                        entryHeight = 0;
                        next = 0;
                        break;
                }
                if (next >= infoLayoutSize) {
                    break;
                }
                y = y - entryHeight - lineGap;
                index = next;
            }
            Engine.graphics.setClip(0, 0, Engine.width, Engine.height);
        }
        if (infoViewHeight < infoContentHeight && 86 < viewBottom) {
            int barLeft = left + 434;
            int barRight = left + 446;
            if (left < 0) {
                barLeft = (barRight = Engine.width - 10) - 12;
            }
            drawScrollBar(barLeft, barRight, 86, viewBottom, infoContentHeight, infoViewHeight, infoScroll);
        }
    }

    private static int iconHeight(int icon) {
        switch (icon) {
            case 0:
                return 76;
            case 1:
                return 76;
            case 2:
                return 76;
            case 3:
                return 70;
            case 4:
                return 54;
            case 5:
                return 65;
            case 6:
                return 63;
            case 7:
                return 66;
            case 8:
                return 68;
            case 9:
                return 81;
            case 10:
                return 50;
            case 11:
                return 52;
            case 12:
                return 58;
            case 13:
                return 97;
            default:
                return 0;
        }
    }

    private static boolean handleInfoKey(int key) {
        if (infoText == null) {
            return false;
        }
        switch (key) {
            case 4:
                if (infoHasLeftButton) {
                    dispatchScreen(19, 0, 0);
                    return true;
                }
                return false;
            case 5:
                if (infoHasRightButton) {
                    dispatchScreen(20, 0, 0);
                    return true;
                }
                return false;
            case 6:
                if (infoViewHeight < infoContentHeight) {
                    infoScroll = Math.min(infoScroll + 3 * boldFont.getLineHeight(), infoContentHeight - infoViewHeight);
                }
                return true;
            case 7:
                if (infoViewHeight < infoContentHeight) {
                    infoScroll = Math.max(infoScroll - 3 * boldFont.getLineHeight(), 0);
                }
                return true;
            default:
                return false;
        }
    }

    private static boolean handleInfoPointer() {
        if (infoText == null) {
            return false;
        }
        int left = Engine.width - 480 >> 1;
        int offsetY = Engine.height - 640;
        if (infoHasLeftButton && (left + 24 <= Pointer.x && Pointer.x < left + 100 && offsetY + 362 <= Pointer.y && Pointer.y < offsetY + 422)) {
            dispatchScreen(19, 0, 0);
            return true;
        }
        if (infoHasRightButton && (left + 380 <= Pointer.x && Pointer.x < left + 456 && offsetY + 362 <= Pointer.y && Pointer.y < offsetY + 422)) {
            dispatchScreen(20, 0, 0);
            return true;
        }
        int viewBottom = offsetY + 362;
        if (86 < viewBottom && (left + 34 <= Pointer.x && Pointer.x < left + 424 && 86 <= Pointer.y && Pointer.y < viewBottom)) {
            if (infoViewHeight < infoContentHeight) {
                infoDragScroll = infoScroll;
            }
            return true;
        }
        return false;
    }

    private static int allocatePanel() {
        int index;
        for (index = 0; panelStates[index] != 0; index++) {}
        panelStates[index] = 1;
        panelStartTimes[index] = tick;
        if (panelStagger != Integer.MIN_VALUE) {
            panelEndTimes[index] = panelStagger;
            panelStagger += 2;
        } else {
            panelEndTimes[index] = tick;
        }
        return index;
    }

    private static void closePanel(int index) {
        switch (panelStates[index]) {
            case 1:
                panelEndTimes[index] = Integer.MIN_VALUE;
                return;
            case 2:
                {
                    int elapsed;
                    int remapped = remapTime(elapsed = tick - panelStartTimes[index], 7, 5);
                    panelStates[index] = 4;
                    panelStartTimes[index] = tick - remapped;
                    panelEndTimes[index] = tick - remapped + 5;
                    break;
                }
            case 3:
                panelStates[index] = 4;
                panelStartTimes[index] = tick;
                panelEndTimes[index] = tick + 5;
                return;
            default:
                break;
        }
    }

    // Runs once every panel is closed: leaves the current screen and enters the next one.
    private static void completeTransition() {
        for (int i = 0; i < 9; i++) {
            byte state;
            if ((state = panelStates[i]) != 0 && state != 1) {
                return;
            }
        }
        if (currentScreen != 0) {
            dispatchScreen(1, 0, 0);
            if (pendingAction != 0) {
                switch (pendingAction) {
                    case 1:
                        startGame();
                        resumeState = 0;
                        break;
                    case 2:
                        switch (nextScreen) {
                            case 3:
                            case 6:
                                startGame();
                                resumeState = 0;
                                break;
                            case 9:
                                if (World.state == 0) {
                                    resetLevelProgress();
                                }
                                log("track Restartafterdeath, soglasilis Pereigrat posle proigrisha");
                                restartLevel();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                pendingAction = 0;
            }
            promptText = null;
            dialogCounter = 0;
            dialogCursor = 0;
            dialogOption = 0;
            for (int i = 0; i < promptLineCount; i++) {
                promptLines[i] = null;
            }
            promptLineCount = 0;
            promptTime = Integer.MIN_VALUE;
            clearDialog();
            infoText = null;
            for (int i = 0; i < 9; i++) {
                panelStates[i] = 0;
            }
        }
        if (nextScreen == 31) {
            if (exitPending) {
                try {
                    onlineTitle = Strings.get("exit_full");
                    Online.instance.quit();
                } catch (OnlineException e) {
                    onlineMessage = Strings.get("YC_ERR");
                }
                exitPending = false;
            }
            if (scoreSubmitPending && onlineAction == 13) {
                try {
                    int table = Game.gameMode;
                    if (Game.gameMode == 3 && subMode != 18 && subMode == 19) {
                        table++;
                    }
                    Online.instance.submitScore(scoreTables[table], getScore(table));
                    globalScores = Online.instance.loadScores(scoreTables[table]);
                    onlineTitle = Strings.get("SCORES_GLOBAL");
                    if (Campaign.getType() == 0) {
                        onlineMessage = new StringBuffer().append(Strings.get("SCORE_INFO")).append("^").append(Strings.get("SCORE_INFO1"))
                                .append(": ").append(globalScores[1]).append("^").append(Strings.get("SCORE_INFO2")).append(": ")
                                .append(globalScores[2]).append("^").append(Strings.get("SCORE_INFO3")).append(": ").append(globalScores[3])
                                .toString();
                    } else {
                        onlineMessage = new StringBuffer().append(Strings.get("SCORE_INFO")).append("^").append(Strings.get("SCORE_INFO1"))
                                .append(": ").append(globalScores[1]).toString();
                    }
                } catch (OnlineException e) {
                    onlineMessage = Strings.get("YC_ERR");
                }
                scoreSubmitPending = false;
            } else {
                if (onlineAction == 16) {
                    if (Campaign.isComplete()) {
                        rewardIndex = 14;
                    } else {
                        rewardIndex = 3;
                    }
                }
                if (!Online.instance.isSyncNeeded()) {
                    onlineMessage = Strings.get("SYNC_NENADO");
                } else {
                    try {
                        Online.instance.sync();
                        onlineTitle = " ";
                        onlineMessage = Strings.get("YC_OK");
                    } catch (OnlineException e) {
                        onlineMessage = Strings.get("YC_ERR");
                    }
                }
            }
        }
        currentScreen = nextScreen;
        nextScreen = 0;
        nextScreenParam = 0;
        panelStagger = tick;
        dispatchScreen(0, 0, 0);
        panelStagger = Integer.MIN_VALUE;
    }

    private static int panelSize(int index, int fullSize) {
        switch (panelStates[index]) {
            case 1:
                return 0;
            case 2:
                return Engine.interpolate(0, fullSize, tick - panelStartTimes[index], 7);
            case 3:
                return fullSize;
            case 4:
                return Engine.interpolate(fullSize, 0, tick - panelStartTimes[index], 5);
            default:
                return 0;
        }
    }

    private static void startCurtain() {
        switch (curtainState) {
            case 0:
                curtainState = 1;
                curtainStartTime = tick;
                curtainEndTime = tick + 12;
                return;
            case 3:
                {
                    int elapsed;
                    int remapped = remapTime(elapsed = tick - curtainStartTime, 12, 12);
                    curtainState = 1;
                    curtainStartTime = tick - remapped;
                    curtainEndTime = tick - remapped + 12;
                    break;
                }
            default:
                break;
        }
    }

    private static void drawCurtain() {
        int width;
        switch (curtainState) {
            case 0:
                return;
            case 1:
                {
                    int elapsed = tick - curtainStartTime;
                    width = Engine.interpolate(0, Engine.width, elapsed, 12);
                    break;
                }
            case 2:
                width = Engine.width;
                break;
            case 3:
                {
                    int elapsed = tick - curtainStartTime;
                    width = Engine.interpolate(Engine.width, 0, elapsed, 12);
                    break;
                }
            default:
                width = 0;
                break;
        }
        int rows = Engine.height + 64 - 1 >> 6;
        int columns = width + 64 - 1 >> 6;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                Sprites.setOrigin(width - (column << 6) - 64, row << 6);
                Sprites.drawFrame(17631, 0);
            }
        }
        int rightStart = Engine.width - width;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                Sprites.setOrigin(rightStart + (column << 6), (row << 6) + 4);
                Sprites.drawFrame(17631, 0);
            }
        }
    }

    private static void hideLoading() {
        loadingState = 1;
        loadingStartTime = tick;
        loadingDepth = 0;
    }

    private static void resetIndicators() {
        bannerType = 0;
        bannerStartTime = tick;
        loadingState = 0;
        loadingStartTime = tick;
        loadingEndTime = Integer.MIN_VALUE;
    }

    static void beginLoading() {
        if (loadingDepth == 0) {
            loadingState = 2;
            loadingStartTime = tick;
            loadingEndTime = tick + 10;
        }
        loadingDepth++;
    }

    static void endLoading() {
        if (--loadingDepth == 0) {
            loadingState = 4;
            loadingStartTime = tick;
            loadingEndTime = tick + 10;
        }
    }

    private static void drawLoading() {
        int frame;
        switch (loadingState) {
            case 1:
                return;
            case 2:
                frame = tick - loadingStartTime + 1000;
                break;
            case 3:
                frame = 1010;
                break;
            case 4:
                frame = tick - loadingStartTime + 1100;
                break;
            default:
                frame = 0;
                break;
        }
        Sprites.setOrigin(Engine.width - 480, Engine.height - 640);
        Sprites.drawFrame(18000, frame);
        if (loadingState == 2 || loadingState == 3) {
            Sprites.measureFrame(18000, 18260, frame);
            int left = Engine.tempFirst;
            int right = Engine.tempSecond;
            int top = Engine.tempThird;
            int bottom = Engine.tempFourth;
            Engine.clearTextBuffer();
            World.buildLoadingText();
            drawTextBuffer(bigFont, 'C', left + right >> 1, 'C', top + bottom >> 1);
        }
    }

    static void showFirstBanner() {
        bannerType = 1;
        bannerStartTime = tick;
    }

    static void showSecondBanner() {
        bannerType = 2;
        bannerStartTime = tick;
    }

    static void showThirdBanner() {
        bannerType = 3;
        bannerStartTime = tick;
    }

    private static void drawBanner() {
        switch (bannerType) {
            case 0:
                return;
            case 1:
                {
                    int elapsed;
                    if ((elapsed = tick - bannerStartTime) < 34) {
                        Sprites.setOrigin(Engine.width >> 1, 5 * Engine.height / 6);
                        Sprites.drawFrame(19419, elapsed);
                        return;
                    }
                    break;
                }
            case 2:
                {
                    int elapsed;
                    if ((elapsed = tick - bannerStartTime) < 34) {
                        Sprites.setOrigin(Engine.width >> 1, 5 * Engine.height / 6);
                        Sprites.drawFrame(19549, elapsed);
                        return;
                    }
                    break;
                }
            case 3:
                {
                    int elapsed;
                    if ((elapsed = tick - bannerStartTime) < 34) {
                        Sprites.setOrigin(Engine.width >> 1, 5 * Engine.height / 6);
                        Sprites.drawFrame(19679, elapsed);
                    }
                    break;
                }
            default:
                break;
        }
    }

    private static void resetTouch() {
        touchReady = true;
        touchActive = false;
        touchStartTime = Integer.MIN_VALUE;
        touchMoved = false;
    }
}
