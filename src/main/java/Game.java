import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class Game {
   private static long startTime;
   private static boolean firstRun = true;
   private static boolean confirmPending = false;
   private static boolean cancelPending = false;
   private static boolean exitPending = false;
   public static boolean active = false;
   private static boolean inTransition = false;
   public static int orientation = 0;
   public static boolean busy2 = false;
   public static int selectedIndex = -1;
   public static int pendingLevel = -1;
   private static Image backgroundImage = null;
   public static boolean hasNewRecord;
   private static boolean aborted = false;
   private static byte menuState = 1;
   private static int awardIndex;
   public static byte currentSound = -1;
   private static boolean awardsOpen = false;
   private static boolean inputLocked = false;
   public static boolean cheatsEnabled = false;
   private static int scrollOffset = 0;
   private static boolean loaded = false;
   private static boolean a501Mode = false;
   public static boolean debugMode = false;
   private static byte difficulty = 0;
   private static byte lastAction = 0;
   private static int[] itemIds;
   private static boolean exitRequested = false;
   private static boolean exitRequested2 = false;
   private static boolean finalStage = false;
   private static String[] scoreKeys = new String[]{
      "scores1",
      "scores2",
      "scores3",
      "scores4",
      "scores5"
   };
   private static String playerName = "";
   private static String playerTag = "";
   private static int lastIndex = -1;
   private static boolean finished = false;
   private static boolean dirty = false;
   private static String[] aboutLines = null;
   private static boolean hasProvImage = false;
   private static Image iconImage = null;
   private static boolean provShown = false;
   public static boolean awardsEnabled = false;
   private static byte labelPadWidth = 5;
   static int menuValue;
   private static TextFont smallFont;
   static TextFont boldFont;
   private static TextFont bigFont;
   private static TextFont fontLarge;
   static int frameCounter = 0;
   private static int animMode = 0;
   private static volatile boolean busy = false;
   static int currentMenu;
   private static int cursorRow = 3;
   static int progressValue;
   private static int lastEventTick = -1000;
   static int screenId = 0;
   private static int currentLevel;
   private static int mapScrollStart;
   private static int flagAi;
   private static int dragStartY;
   private static int hoverLevel;
   private static int timerTotal;
   private static int currentScore;
   private static int killCount = 0;
   private static int killMarker = 0;
   private static int killStart = 0;
   private static int cachedTimeA = Integer.MIN_VALUE;
   private static int cachedTimeB = Integer.MIN_VALUE;
   private static byte[] keyBuffer = new byte[7];
   private static int keyStateA;
   private static int keyStateB;
   private static int awardSlot;
   private static int helpTopic = 0;
   private static int lastHelpTopic;
   private static short[] entryOffsets = new short[137];
   private static int cachedIndex = Integer.MIN_VALUE;
   private static int nextScreen = 0;
   private static int entryScrollMax;
   private static int entryScrollLimit;
   private static int entryScroll;
   private static int entryDragStart;
   private static int entryNameY;
   private static int entryListY;
   private static int selectedEntry;
   private static int bossPhase = 0;
   private static int bossTimer = 0;
   private static int bossHealth = 0;
   private static int actionPhase = 0;
   private static int bossLastTick = Integer.MIN_VALUE;
   private static int dragOriginY = Integer.MIN_VALUE;
   static boolean stateFlag;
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
   private static int[] awardThresholds = new int[9];
   private static int[] slotEndTick = new int[9];
   private static int lastSlotTick = Integer.MIN_VALUE;
   private static int scrollSlot;
   private static String currentText = null;
   private static int slotX;
   private static int slotY;
   private static short[] drawCommands = new short[117];
   private static int commandCount;
   private static int dragLimit;
   private static int dragMin;
   private static int dragOffset;
   private static int dragStartY2;
   private static boolean canRestart;
   private static boolean canContinue;
   private static int pauseState = 0;
   private static int pauseStart = 0;
   private static int pauseEnd = Integer.MIN_VALUE;
   private static int nestingDepth;
   private static int blinkState = 0;
   private static int blinkTimer = 0;
   private static boolean boldText = true;
   private static boolean altColor = false;
   private static int lastBlinkTick = Integer.MIN_VALUE;
   private static boolean cellAvailable = false;
   private static int awardPage = 0;
   private static int awardsX;
   private static int awardsScroll;
   private static int awardsDragStart;
   private static int resultH;
   private static int awardsY;
   private static short[] awardCoords = new short[]{
      17638,
      17645,
      17652,
      17659,
      17666,
      17673,
      17680,
      17687,
      17694,
      17701,
      17708,
      17715,
      17722,
      17729,
      17736,
      17743,
      17750,
      17757,
      17764,
      17771,
      17778,
      17785,
      17792,
      17799,
      17806,
      17813,
      17820,
      17827,
      17834,
      17855,
      17862,
      17869,
      17876,
      17905,
      17958
   };
   private static int awardTick = Integer.MIN_VALUE;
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
   private static int chainState = 0;
   private static int chainStart = 0;
   private static int chainTick = Integer.MIN_VALUE;
   static boolean refreshFlag = false;
   private static char[] charBuffer;
   private static String[] awardKeys = new String[]{
      "award_clear_maps_1",
      "award_clear_maps_2",
      "award_clear_maps_3",
      "award_clear_maps_4",
      "award_eradicate_vips",
      "award_eradicate_mechs",
      "award_story_gain_score_1",
      "award_story_gain_score_2",
      "award_story_gain_score_3",
      "award_destroy_biplanes",
      "award_survive_in_all_tunnels",
      "award_pass_game_normal",
      "award_pass_maps_nightmare_1",
      "award_pass_maps_nightmare_2",
      "award_pass_game_nightmare",
      "award_smash_aircrafts",
      "award_massacre_by_ultimate",
      "award_defeat_spider",
      "award_defeat_cyclop",
      "award_defeat_bomber",
      "award_destroy_mines",
      "award_die_repeatedly",
      "award_finish_maps_healthy_1",
      "award_finish_maps_healthy_2",
      "award_finish_maps_healthy_3",
      "award_tunnel_stand_1",
      "award_tunnel_stand_2",
      "award_paratrooper_gain_score_1",
      "award_paratrooper_gain_score_2",
      "award_pass_game_both",
      "award_chain_destroy_1",
      "award_chain_destroy_2",
      "award_chain_destroy_3",
      "award_pass_game_gold",
      "award_pass_game_demolition"
   };
   private static String[] awardDescriptions = new String[35];
   static CanvasHelper canvasHelper;

   static {
      new Hashtable<>();
      canvasHelper = null;
   }

   static void initGame() {
      Localization.loadFile("/trans/t.dat", null, null, "_eop_");
      if ((orientation = Localization.getInt("ORIENT", 0)) == 1 && GameCanvas.screenWidth > GameCanvas.screenHeight
         || orientation == 2 && GameCanvas.screenWidth < GameCanvas.screenHeight) {
         busy2 = true;
      }

      pendingLevel = -1;
      selectedIndex = -1;
      if (orientation != 0) {
         // Wait until the screen has the required orientation
         while (busy2) {
            try {
               Main.runFrame();
               Browser.sleep(10L);
            } catch (Throwable e) {
            }
         }

         if (selectedIndex != -1 && pendingLevel != -1) {
            resetPending();
         }
      }

      Settings.configure(585231, 601172);
      GameCanvas.initResources();
      Localization.getBoolean("DBGDEF", false);
      Localization.setLanguage(-1);
      Settings.init();
      Main.ready = ((Displayable)Main.gameCanvas).getHeight() > 240;
      System.currentTimeMillis();
      Screen.init();
      loadImage("/prov");
      loadImage("/prov2");
      provShown = true;
      loadImage("/pngs/hclogo");
      loaded = Localization.getBoolean("NEALL", false);
      active = Localization.getBoolean("CHEAT", false);
      hasNewRecord = Localization.getBoolean("TS", false);
      a501Mode = Localization.getBoolean("A501", false);
      NodeTree.loadNodeData();
      currentMenu = 0;
      NodeTree.loadingFlag = 0;
      NodeTree.preloadNode(16826, 1);
      NodeTree.preloadNode(16944, 1);
      NodeTree.preloadNode(17060, 1);
      NodeTree.preloadNode(16988, 1);
      startNewGame();

      while (isRunning()) {
         updateState();
      }

      setScreen(1);
      updateTimers();
      cursorRow = 0;
      Main.runFrame();
      initEntries();
      int count = Network.getCount();

      for (int index = 0; index < count; index++) {
         Network.select(index);
         checkAchievements();
      }

      AnimationScript.setupViewport();
      (smallFont = new TextFont()).load("/fonts/tf", 0, 0, 0, false, true);
      (boldFont = new TextFont()).load("/fonts/cf", 0, 0, 0, false, true);
      (bigFont = new TextFont()).load("/fonts/sf", 0, 0, 0, false, true);
      (fontLarge = new TextFont()).load("/fonts/ucf", 0, 0, 0, false, true);
      String[] noises = new String[]{
         "/noises/menu", "/noises/death", "/noises/victory", "/noises/level_1_3_5", "/noises/level_2_4_6", "/noises/level_7_10_16", "/noises/button", "/noises/fireball"
      };
      canvasHelper = new CanvasHelper(Main.instance, Main.gameCanvas, noises, Localization.getInt("SMTYPE", 0), false);
      canvasHelper.setPriority(Localization.get("SOUND_PRIORITY"));
      CanvasHelper.enabled = true;
      awardIndex = Localization.getInt("VCLCK", 50);
      if (Localization.getInt("VIBRA", 0) == 0) {
         menuState = -1;
         CanvasHelper.vibration = false;
      } else if (menuState == 1) {
         CanvasHelper.vibration = true;
      }

      CanvasHelper.vibration = false;
      currentMenu = 0;
      NodeTree.loadingFlag = 0;
      NodeTree.preloadNode(16833, 1);
      NodeTree.preloadNode(17432, 1);
      NodeTree.preloadNode(17445, 1);
      NodeTree.preloadNode(17452, 1);
      NodeTree.preloadNode(17459, 1);
      NodeTree.preloadNode(17466, 1);
      NodeTree.preloadNode(17473, 1);
      NodeTree.preloadNode(17506, 1);
      NodeTree.preloadNode(17631, 1);

      for (int index = 0; index < 35; index++) {
         NodeTree.preloadNode(awardCoords[index], 1);
      }

      NodeTree.preloadNode(17965, 1);
      NodeTree.preloadNode(17074, 1);
      NodeTree.preloadNode(17146, 1);
      NodeTree.preloadNode(17153, 1);
      NodeTree.preloadNode(17160, 1);
      NodeTree.preloadNode(17190, 1);
      NodeTree.preloadNode(17213, 1);
      NodeTree.preloadNode(17236, 1);
      NodeTree.preloadNode(17259, 1);
      NodeTree.preloadNode(17167, 1);
      NodeTree.preloadNode(17283, 1);
      NodeTree.preloadNode(17290, 1);
      NodeTree.preloadNode(17349, 1);
      NodeTree.preloadNode(17356, 1);
      NodeTree.preloadNode(17363, 1);
      NodeTree.preloadNode(17370, 1);
      NodeTree.preloadNode(17377, 1);
      NodeTree.preloadNode(17384, 1);
      NodeTree.preloadNode(17425, 1);
      NodeTree.preloadNode(17972, 1);
      NodeTree.preloadNode(17979, 1);
      NodeTree.preloadNode(17986, 1);
      NodeTree.preloadNode(17993, 1);
      NodeTree.preloadNode(17608, 1);
      NodeTree.preloadNode(6319, 1);
      NodeTree.preloadNode(6374, 1);
      NodeTree.preloadNode(6429, 1);
      NodeTree.preloadNode(6497, 1);
      NodeTree.preloadNode(6511, 1);
      NodeTree.preloadNode(6599, 1);
      NodeTree.preloadNode(6613, 1);
      NodeTree.preloadNode(6670, 1);
      NodeTree.preloadNode(6727, 1);
      NodeTree.preloadNode(6784, 1);
      NodeTree.preloadNode(6836, 1);
      NodeTree.preloadNode(6850, 1);
      NodeTree.preloadNode(6864, 1);
      NodeTree.preloadNode(6878, 1);
      startNewGame();
   }

   static void paint() {
      if (hasProvImage && iconImage != null) {
         if (provShown) {
            Screen.graphics.setColor(0);
         } else {
            Screen.graphics.setColor(Localization.getInt("ProvColor", 0));
         }

         Screen.graphics.fillRect(0, 0, Screen.fullWidth, Screen.fullHeight);
         Screen.graphics.drawImage(iconImage, Screen.fullWidth >> 1, Screen.fullHeight >> 1, 3);
      } else if (busy2) {
         if (backgroundImage == null) {
            try {
               backgroundImage = Image.createImage("/other/noflip.png");
               Thread.sleep(50L);
            } catch (Throwable e) {
            }
         }

         int width = ((Displayable)Main.gameCanvas).getWidth();
         int height = ((Displayable)Main.gameCanvas).getHeight();
         Screen.graphics.setClip(0, 0, width, height);
         Screen.graphics.setColor(0);
         Screen.graphics.fillRect(0, 0, width, height);

         try {
            Screen.graphics.drawImage(backgroundImage, width >> 1, height >> 1, 3);
         } catch (Throwable e) {
         }
      } else {
         busy = true;

         try {
            int index;
            int value;
            switch (animMode) {
               case 0:
                  int left = Screen.width - 480 >> 1;
                  int top = Screen.height - 640;
                  NodeTree.setOrigin(left, top);
                  NodeTree.drawChildren(16826, 0);
                  if (awardTick != Integer.MIN_VALUE && awardTick <= frameCounter) {
                     index = frameCounter - awardTick;
                     NodeTree.addOffsetCommand(16834, 0 + index % 15);
                     NodeTree.addOffsetCommand(16863, 100 + index % 15);
                     if (Screen.width == 240 && Screen.height > 320) {
                        NodeTree.setOrigin(left, top >> 1);
                        NodeTree.drawChildren(16833, 0);
                        NodeTree.setOrigin(left, top);
                     } else {
                        NodeTree.drawChildren(16833, 0);
                     }

                     NodeTree.resetCommands();
                     if (index < 25) {
                        NodeTree.drawChildren(16944, index + 100);
                     }
                  } else {
                     NodeTree.drawChildren(16944, 0);
                  }

                  if (Screen.width != 240 || Screen.height <= 320) {
                     Screen.graphics.setColor(0, 0, 0);
                     Screen.fillOutside(left, left + 480, top, top + 640);
                  }
                  break;
               case 1:
                  AnimationScript.paint();
                  if (!AnimationScript.isWithinStartWindow()) {
                     left = Screen.width - 480;
                     top = Screen.height - 640;
                     NodeTree.setOrigin(0, top);
                     NodeTree.addSwitchCommand(18009, true);
                     switch (AnimationScript.mode) {
                        case 0:
                           NodeTree.addOffsetCommand(18037, 201 + 19 * GameController.bonusEnergy / 100);
                           break;
                        case 1:
                           NodeTree.addOffsetCommand(18009, 20);
                           break;
                        case 2:
                           NodeTree.addOffsetCommand(18009, 60);
                     }

                     NodeTree.drawChildren(18000, 0);
                     NodeTree.resetCommands();
                     NodeTree.addSwitchCommand(18067, true);
                     switch (AnimationScript.mode) {
                        case 0:
                           NodeTree.setOrigin(0, top);
                           NodeTree.drawChildren(18000, 100 + Math.max(GameController.energy, 0) * 100 / 100);
                           break;
                        case 1:
                           NodeTree.setOrigin(0, top);
                           NodeTree.drawChildren(18000, 100 + Math.max(StageController.pieceLife[5], 0) * 100 / 320);
                           NodeTree.setOrigin(0, top - 16);
                           NodeTree.drawChildren(18000, 100 + Math.max(StageController.pieceLife[4], 0) * 100 / 320);
                           break;
                        case 2:
                           NodeTree.setOrigin(0, top);
                           NodeTree.drawChildren(18000, 100 + Math.max(StageController.budget, 0) * 100 / 300);
                     }

                     NodeTree.resetCommands();
                     NodeTree.addSwitchCommand(18129, true);

                     for (index = 0; index < GameController.pendingCount; index++) {
                        NodeTree.setOrigin(index * 34, top + 0);
                        NodeTree.drawChildren(18000, 0);
                     }

                     NodeTree.resetCommands();
                     index = 0;
                     if (Entity.state != 0 && Entity.state != 1 && Entity.state != 12) {
                        index = 1;
                     }

                     if (index != 0) {
                        Screen.posX = 0;
                        Screen.posX += Math.max(Entity.primaryValue, 0);
                        Screen.posX += Math.max(Entity.secondaryValue, 0);
                        switch (Entity.firstKind) {
                           case 0:
                              Screen.posX += Entity.firstValue + 1000;
                              break;
                           case 1:
                              Screen.posX += Entity.firstValue;
                        }

                        switch (Entity.secondKind) {
                           case 0:
                              Screen.posX += Entity.secondValue + 1000;
                              break;
                           case 1:
                              Screen.posX += Entity.secondValue;
                        }

                        Screen.posX += Math.max(Entity.extraValue, 0);
                        Screen.posY = 8700;
                     }

                     if (index != 0) {
                        drawProgressBar(Screen.posX, Screen.posY, 1301);
                     } else if (StageController.updateHealthBar()) {
                        drawProgressBar(Screen.posX, Screen.posY, 1300);
                     } else if (LevelController.configureTimer()) {
                        drawProgressBar(Screen.posX, Screen.posY, 1302);
                     } else {
                        if (AnimationScript.comboCount >= 10 && AnimationScript.frameTime - AnimationScript.lastHitTime < 110) {
                           NodeTree.setOrigin(left + 24, top);
                           if (AnimationScript.frameTime - AnimationScript.lastHitTime <= 100) {
                              value = 300 + Math.min(AnimationScript.frameTime - AnimationScript.comboStartTime, 10);
                           } else {
                              value = 700 + (AnimationScript.frameTime - AnimationScript.lastHitTime - 100);
                           }

                           if (AnimationScript.comboCount >= 20) {
                              NodeTree.addOffsetCommand(18157, 600 + (AnimationScript.frameTime - AnimationScript.comboStartTime) % 12);
                           } else if (AnimationScript.comboCount >= 15) {
                              NodeTree.addOffsetCommand(18157, 500 + (AnimationScript.frameTime - AnimationScript.comboStartTime) % 12);
                           } else {
                              NodeTree.addOffsetCommand(18157, 400 + (AnimationScript.frameTime - AnimationScript.comboStartTime) % 12);
                           }

                           NodeTree.drawChildren(18000, value);
                           NodeTree.resetCommands();
                        }

                        drawTransition();
                        NodeTree.setOrigin(left + 24, top);
                        NodeTree.addSwitchCommand(18267, true);
                        NodeTree.drawChildren(18000, 0);
                        NodeTree.resetCommands();
                        Screen.resetText();
                        if (currentLevel == 18) {
                           Screen.appendTime(AnimationScript.frameTime);
                        } else {
                           Screen.appendNumber(AnimationScript.animStep);
                        }

                        drawBuffer(bigFont, 'R', left + 458, 'C', top + 622);
                     }

                     if (AnimationScript.mode == 2) {
                        NodeTree.addSwitchCommand(18391, true);

                        for (index = 0; index < StageController.shotsLeft; index++) {
                           NodeTree.setOrigin(left + 0, top + index * -54);
                           NodeTree.drawChildren(18000, 0);
                        }

                        NodeTree.resetCommands();
                     }

                     if (AnimationScript.animActive != 0) {
                        NodeTree.setOrigin(left, top >> 1);
                        NodeTree.addSwitchCommand(18402, true);
                        NodeTree.addOffsetCommand(18413, 800 + (int)(100L * AnimationScript.animLength / AnimationScript.animIndex));
                        if (!AnimationScript.chargeReady || (frameCounter / 3 & 1) == 0) {
                           NodeTree.addOffsetCommand(18465, 900);
                        }

                        NodeTree.drawChildren(18000, 0);
                        NodeTree.resetCommands();
                     } else if (AnimationScript.mode == 2) {
                        NodeTree.setOrigin(left, top >> 1);
                        NodeTree.addSwitchCommand(18402, true);
                        value = 800;
                        if (StageController.burstActive) {
                           value = 800 + (AnimationScript.frameTime - StageController.burstStartTime) * 100 / 30;
                        }

                        NodeTree.addOffsetCommand(18413, value);
                        if (StageController.burstActive && (frameCounter / 3 & 1) == 0) {
                           NodeTree.addOffsetCommand(18471, 901);
                        }

                        NodeTree.drawChildren(18000, 0);
                        NodeTree.resetCommands();
                     } else if (AnimationScript.slowMode && AnimationScript.blinkTimer != 0) {
                        NodeTree.setOrigin(left, top >> 1);
                        NodeTree.addSwitchCommand(18402, true);
                        value = AnimationScript.frameTime - AnimationScript.cursorX;
                        NodeTree.addOffsetCommand(18413, 800 + 100 * (AnimationScript.blinkTimer - value) / AnimationScript.blinkTimer);
                        NodeTree.drawChildren(18000, 0);
                        NodeTree.resetCommands();
                     }

                     AnimationScript.renderEncounter();
                     if (screenId == 9) {
                        switch (AnimationScript.getInputMode()) {
                           case 1:
                              drawScrollbar(2, 42, 2, true);
                              NodeTree.setOrigin(0, 0);
                              NodeTree.addSwitchCommand(18512, true);
                              NodeTree.drawChildren(18000, 0);
                              NodeTree.resetCommands();
                              break;
                           case 2:
                              drawScrollbar(2, 2 + getSkipLabelWidth(), 2, true);
                              drawText(Localization.get("skip"), boldFont, 'L', 10, 'C', 22);
                              break;
                           case 3:
                              drawScrollbar(2, 2 + getRepeatLabelWidth(), 2, true);
                              drawText(Localization.get("repeat"), boldFont, 'L', 10, 'C', 22);
                        }

                        switch (AnimationScript.getScreenMode()) {
                           case 4:
                              drawScrollbar(220 + (left >> 1), 260 + (left >> 1), 2, GameController.combo != 0);
                              NodeTree.setOrigin(left >> 1, 0);
                              NodeTree.addSwitchCommand(18533, true);
                              NodeTree.drawChildren(18000, GameController.combo != 0 ? 3 : 0);
                              NodeTree.resetCommands();
                              if (GameController.combo != 0) {
                                 Screen.resetText();
                                 Screen.appendNumber(GameController.combo);
                                 drawBuffer(fontLarge, 'R', 258 + (left >> 1), 'T', 40);
                              }
                              break;
                           case 5:
                              drawScrollbar(220 + (left >> 1), 260 + (left >> 1), 2, true);
                              NodeTree.setOrigin(left >> 1, 0);
                              NodeTree.addSwitchCommand(18550, true);
                              NodeTree.drawChildren(18000, 0);
                              NodeTree.resetCommands();
                        }

                        drawScrollbar(left + 438, left + 478, 2, true);
                        NodeTree.setOrigin(left, 0);
                        NodeTree.addSwitchCommand(18561, true);
                        NodeTree.drawChildren(18000, 0);
                        NodeTree.resetCommands();
                     }
                  }

                  drawEffect();
                  AnimationScript.drawHazards();
            }

            drawTiles();
            if (screenId != 0) {
               GameCanvas.onSoftKeyDown();
               if (screenId == 3) {
                  GameCanvas.onSoftKeyUp();
                  Browser.sleep(50L);
               }

               dispatchScreen(11, 0, 0);
               drawLabel();
               drawSlots();
               drawItems();
               paintContent();
               dispatchScreen(10, 0, 0);
               drawStatusText();
            }
         } finally {
            busy = false;
         }
      }
   }

   static boolean isRunning() {
      return cursorRow != 3;
   }

   private static void startNewGame() {
      Browser.reset();
      progressValue = 0;
      cursorRow = 1;
      AnimationScript.startLoading();
      Browser.reset();
   }

   static void updateState() {
      switch (cursorRow) {
         case 1:
            if (AnimationScript.loadStep() != 1) {
               return;
            }

            cursorRow = 2;
            NodeTree.resetLoadIndex();
            Browser.reset();
            // falls through to the next loading step
         case 2:
            if (NodeTree.loadNextPage() != 1) {
               return;
            }

            cursorRow = 3;
            lastEventTick = frameCounter;
            if (screenId != 0) {
               dispatchScreen(12, 0, 0);
            }

            return;
      }
   }

   private static void updateTimers() {
      boolean changed;
      do {
         changed = false;

         for (int slot = 0; slot < 9; slot++) {
            if (itemStates[slot] != 0 && slotEndTick[slot] != Integer.MIN_VALUE && slotEndTick[slot] == frameCounter) {
               slotEndTick[slot] = Integer.MIN_VALUE;
               int current = slot;
               switch (itemStates[current]) {
                  case 1:
                     itemStates[current] = 2;
                     awardThresholds[current] = frameCounter;
                     slotEndTick[current] = frameCounter + 7;
                     break;
                  case 2:
                     itemStates[current] = 3;
                     awardThresholds[current] = frameCounter;
                     break;
                  case 4:
                     itemStates[current] = 1;
                     awardThresholds[current] = frameCounter;
                     endRound();
                     if (bannerText != null && bannerShown && bannerSlot == current) {
                        clearBanner();
                     }
               }

               changed = true;
            }
         }

         if (chainTick != Integer.MIN_VALUE && chainTick == frameCounter) {
            chainTick = Integer.MIN_VALUE;
            switch (chainState) {
               case 1:
                  chainState = 2;
                  chainStart = frameCounter;
                  break;
               case 3:
                  chainState = 0;
                  chainStart = frameCounter;
            }

            changed = true;
         }

         if (pauseEnd != Integer.MIN_VALUE && pauseEnd == frameCounter) {
            pauseEnd = Integer.MIN_VALUE;
            switch (pauseState) {
               case 2:
                  pauseState = 3;
                  pauseStart = frameCounter;
                  break;
               case 4:
                  pauseState = 1;
                  pauseStart = frameCounter;
            }

            changed = true;
         }
      } while (changed);
   }

   static void paintSpecialAnimNode(int node, int frame) {
      if (node == 10591) {
         LevelController.onHit(frame);
      } else {
         if (node != 8926) {
            throw new RuntimeException("Game.PaintSpecialAnimNode: unexpected animation.");
         }

         StageController.beginView();
      }
   }

   private static void saveBestScores() {
      if (currentLevel == 18) {
         if (AnimationScript.frameTime > GameHolder.instance.timeRecord.get()) {
            GameHolder.instance.timeRecord.set(AnimationScript.frameTime);
         }
      } else if (currentLevel == 19 && AnimationScript.animStep > GameHolder.instance.scoreRecord.get()) {
         GameHolder.instance.scoreRecord.set(AnimationScript.animStep);
      }

      checkAchievements();
   }
}
