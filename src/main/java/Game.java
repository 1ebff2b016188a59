/*
 * Runs the whole game as one static class. initGame loads the configuration, splash pictures,
 * fonts, sounds and graphics. updateFrame advances one frame, and paint draws either the menu
 * backdrop or the level with its HUD, then the current screen's widgets. Each screen is a case of
 * dispatchScreen keyed by screenId and receives numbered events for entering, leaving, ticking,
 * drawing, keys and pointer gestures. setScreen starts closing the nine animated panel slots;
 * completeTransition, once none is opening, open or closing, clears the shared widgets and enters
 * pendingScreen. The text, fill and clip helpers measure y upward from the bottom edge and convert
 * it with Screen.height minus y.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class Game {
   /**
    * Wall-clock time in milliseconds after which the interstitial on the results screen may be
    * skipped. It is set to the current time plus InterstitialAd.refreshInterval when a campaign
    * map is won, and compared with System.currentTimeMillis both for the countdown and for the
    * SKIP key and area.
    */
   private static long adSkipTime;
   /**
    * True while the interstitial overlay covers the results screen. While it is set on screen 13,
    * the soft keys are ignored and keys and taps go to the ad instead. It is cleared as soon as
    * the ad is opened or skipped.
    */
   private static boolean adShowing = true;
   /**
    * This flag and the next two are set when a locked tunnel, paratrooper or nightmare entry is
    * chosen and its purchase banner is shown. handleCommandEvent clears them and opens the
    * purchase screen if the player confirms the banner with the left soft key or a tap on it.
    */
   private static boolean tunnelOfferPending = false;
   private static boolean paratrooperOfferPending = false;
   private static boolean nightmareOfferPending = false;
   /**
    * Read from the CHEAT key. When true, pause-menu keys 4 and 5 and taps along the bottom 30
    * units either force the out-of-lives path or set the script's redraw flag.
    */
   public static boolean cheatMode = false;
   /**
    * True while the records screen shows an online table as info text instead of its menu. Key and
    * pointer handling then scroll the text rather than move the selection, and the left soft-key
    * frame is hidden.
    */
   private static boolean globalScoresShown = false;
   /**
    * Required orientation from the ORIENT key: 0 accepts any, 1 treats a screen wider than it is
    * tall as wrong, 2 treats a screen taller than it is wide as wrong.
    */
   public static int orientation = 0;
   /**
    * While true, initGame keeps waiting, paint shows only the no-flip picture and updateFrame
    * sleeps 100 ms instead of advancing the game.
    */
   public static boolean wrongOrientation = false;
   /**
    * New screen size waiting to be applied, -1 when there is none. Both values must be set before
    * applyPendingSize copies them into GameCanvas and resets them.
    */
   public static int pendingWidth = -1;
   public static int pendingHeight = -1;
   /**
    * Loaded the first time paint needs the wrong-orientation picture; a failed load leaves it
    * null, and drawing it is wrapped in a catch.
    */
   private static Image noFlipImage = null;
   public static boolean touchScreen;
   private static boolean soundEnabled = false;
   /**
    * Vibration preference: -1 when the VIBRA key is 0, otherwise 1 or 0 as the settings toggle
    * turns vibration on or off.
    */
   private static byte vibrationSetting = 1;
   /**
    * Duration passed to CanvasHelper.update after every click; the VCLCK key, defaulting to 50.
    */
   private static int clickVibrateMillis;
   /**
    * Number of the sound that is looping as music, or -1. playSound records it only for looping
    * sounds (loops -1), and stopSound resets it.
    */
   public static byte currentSound = -1;
   /**
    * True when the last played sound loops; updateFrame restarts only looping music after a resume
    * or a size change.
    */
   private static boolean musicLooping = false;
   /**
    * Set by pauseGame and cleared by resumeGame or a size change. While set, playSound starts no
    * channel and the gameplay tick moves to the pause menu.
    */
   private static boolean appPaused = false;
   /**
    * Asks updateFrame to stop and replay the looping sound once musicRestartDelay frames have
    * counted down to 0.
    */
   public static boolean musicRestartPending = false;
   private static int musicRestartDelay = 0;
   /**
    * NEALL key: stop every channel instead of only the current one whenever a sound is stopped.
    */
   private static boolean alwaysStopAll = false;
   /**
    * A501 key: stop all channels and pause briefly before each sound starts, and before the jingle
    * played when leaving gameplay.
    */
   private static boolean a501Mode = false;
   public static boolean destroying = false;
   /**
    * Music category chosen by setScreen: 0 menu music, 1 the map's track, -1 a one-shot jingle.
    * lastMusicKind is the category in force when stopSound last ran; setScreen restarts music only
    * when the two differ or a jingle is due.
    */
   private static byte musicKind = 0;
   private static byte lastMusicKind = 0;
   /**
    * Rank values returned by Online.instance.loadScores; elements 1 to 3 are copied into the
    * online result text.
    */
   private static int[] scoreInfo;
   /**
    * Raised on every entry into gameplay. The next back press on the main menu offers the sync
    * prompt once before the exit question.
    */
   private static boolean syncOfferPending = false;
   /**
    * Set by the sync prompt's yes; completeTransition then quits the online session while entering
    * screen 31.
    */
   private static boolean endSessionPending = false;
   /**
    * Set when the results screen asks to send its score; completeTransition submits it while
    * entering screen 31 and clears it.
    */
   private static boolean scoreSubmitPending = false;
   /**
    * Online table names by score table: 0 campaign, 1 demolition, 2 nightmare, 3 tunnel, 4
    * paratrooper, the same numbering totalScore and getScore use.
    */
   private static String[] scoreKeys = new String[]{
      "scores1",
      "scores2",
      "scores3",
      "scores4",
      "scores5"
   };
   /**
    * Title and body shown by the online result screen (31); filled by completeTransition or by the
    * records screen.
    */
   private static String onlineResultText = "";
   private static String onlineResultTitle = "";
   /**
    * Screen that opened the confirm dialog (30) or the online result screen (31): 3 main menu, 13
    * results, 14 achievements, 16 awards, 23 profile chooser, 31 sync prompt. It chooses the
    * dialog text and where yes and no lead.
    */
   private static int dialogSource = -1;
   /**
    * Set by showMessage. The about screen then shows the message; its back key opens
    * messageLines[3] and stops, and soft key 8 runs the command.
    */
   private static boolean messageMode = false;
   private static boolean messageHasCommand = false;
   /**
    * Headline, details, provider and URL, in the order showMessage received them.
    */
   private static String[] messageLines = null;
   private static boolean splashShowing = false;
   private static Image splashImage = null;
   /**
    * Becomes true after the two provider splashes; later splashes get a black background and a
    * missing PNG is no longer retried as JPEG.
    */
   private static boolean provShown = false;
   public static boolean awardsEnabled = false;
   /**
    * Longest name the entry screen will type.
    */
   private static byte maxNameLength = 5;
   /**
    * Mode picked on the mode menu: 0 normal, 1 demolition, 2 nightmare, 3 mini-games. It selects
    * score tables, pass bits, unlock rules and track tags.
    */
   static int gameMode;
   private static TextFont smallFont;
   static TextFont boldFont;
   private static TextFont bigFont;
   private static TextFont fontLarge;
   /**
    * Incremented once per updateFrame; every animation, press blink and scheduled step in this
    * class is measured against it.
    */
   static int frameCounter = 0;
   /**
    * 0 paints the menu backdrop, 1 the running level and its HUD. It becomes 1 when the loading
    * screen is left and returns to 0 when a level ends or is abandoned.
    */
   private static int animMode = 0;
   private static volatile boolean painting = false;
   static int loadTotal;
   /**
    * Loading progress: 0 not started, 1 script assets loading, 2 images loading, 3 done. isLoading
    * treats 0 as still loading.
    */
   private static int loadState = 3;
   static int loadCount;
   /**
    * Frame on which loading last finished. Starting at -1000 keeps the four-frame checks against
    * it false until a load completes.
    */
   private static int loadEndTick = -1000;
   /**
    * Current screen; 0 before the first setScreen, and then dispatchScreen ignores every event and
    * paint draws no widgets.
    */
   static int screenId = 0;
   /**
    * Selected map: 0 to 17 for the campaign, 18 the tunnel and 19 the paratrooper mini-game. It
    * also picks the map file and the music track.
    */
   private static int currentLevel;
   /**
    * Panel slots and scroll state of the level list. mapScroll stays between 0 and 648, and
    * mapDragStart is MIN_VALUE unless a press began inside the list.
    */
   private static int mapListPanel;
   private static int mapScroll;
   private static int mapDragStart;
   /**
    * Frame on which the selected row was activated; while set, that row keeps full height as the
    * list closes.
    */
   private static int mapPressTick;
   private static int mapHeaderPanel;
   private static int mapAwardsPanel;
   /**
    * Purchase in progress: purchaseItem 1 demolition, 2 nightmare, 4 tunnel, 5 paratrooper, 6
    * nightmare replay, 7 life, 8 ultimate bomb, 9 armor. purchaseSource 1 to 5 tells
    * completePurchase which flow to return to.
    */
   private static int purchaseItem = 0;
   private static int purchaseSource = 0;
   /**
    * Extra work for completeTransition after the leave event. handleLevelLost sets 2, which
    * reloads the level when gameplay follows or drops its images when a menu follows; it is reset
    * to 0 once used.
    */
   private static int transitionAction = 0;
   /**
    * Cached skip and repeat button widths; MIN_VALUE means measure again, which initEntries forces
    * after a language change.
    */
   private static int skipWidth = Integer.MIN_VALUE;
   private static int repeatWidth = Integer.MIN_VALUE;
   /**
    * Row kinds 0 to 6 shown on the results screen, in display order; the first resultRowCount
    * entries are valid.
    */
   private static byte[] resultRows = new byte[7];
   private static int resultRowCount;
   private static int resultPanel;
   private static int newAwardsPanel;
   private static int helpReturnScreen = 0;
   private static int lastHelpTopic;
   /**
    * Start index in entryChars of each name-entry key, filled once per language. Slot 0 is the
    * delete key and holds no offset.
    */
   private static short[] entryOffsets = new short[137];
   /**
    * Number of name-entry keys including delete; MIN_VALUE until the alphabet has been split.
    */
   private static int entryKeyCount = Integer.MIN_VALUE;
   /**
    * Screen entered after a name is accepted or the name entry is left with back.
    */
   private static int nextScreen = 0;
   /**
    * Name-entry grid geometry in layout units: content height, visible height, scroll offset and
    * the scroll value captured when a drag began.
    */
   private static int entryContentHeight;
   private static int entryViewHeight;
   private static int entryScroll;
   private static int entryDragStart;
   private static int entryNamePanel;
   private static int entryGridPanel;
   private static int selectedEntry;
   /**
    * Screen the profile chooser returns to after a choice or back.
    */
   private static int profileReturnScreen = 0;
   /**
    * 1 from setScreen until the next screen has been entered; key and pointer input is dropped
    * meanwhile.
    */
   private static int screenChanging = 0;
   private static int pendingScreen = 0;
   /**
    * Screen whose handler is running when helpers need to know: 6 and 16 change how drawFrame
    * clamps frames at the screen edges, 20 tells the language list it was opened from settings.
    */
   private static int callerScreen = 0;
   /**
    * Pointer press position, MIN_VALUE when no press is in progress; drags and releases without a
    * recorded press are ignored.
    */
   private static int dragOriginX = Integer.MIN_VALUE;
   private static int dragOriginY = Integer.MIN_VALUE;
   /**
    * True until the pointer leaves a 20-unit square around the press point.
    */
   static boolean isTap;
   /**
    * Soft keys. The id picks the label or icon and the action in runSlotAction, and 0 hides the
    * key; the tick records a press for a ten-frame blink; the width is measured when the key is
    * set. slotsPanel animates all three.
    */
   private static int leftSlotId = 0;
   private static int leftSlotTick;
   private static int leftSlotWidth;
   private static int centerSlotId = 0;
   private static int centerSlotTick;
   private static int centerSlotWidth;
   private static int rightSlotId = 0;
   private static int rightSlotTick;
   private static int rightSlotWidth;
   private static int slotsPanel;
   /**
    * Animation state of each panel slot: 0 free, 1 allocated and waiting, 2 opening over 7 frames,
    * 3 open, 4 closing over 5 frames.
    */
   private static byte[] panelStates = new byte[9];
   /**
    * Frame on which each slot entered its current state; panelExtent measures the animation from
    * it.
    */
   private static int[] panelStateTicks = new int[9];
   /**
    * Frame on which updateTimers advances each slot, MIN_VALUE when nothing is scheduled.
    */
   private static int[] panelNextTicks = new int[9];
   /**
    * While completeTransition sends the enter event it holds the next opening frame, so panels
    * allocated by the new screen open two frames apart; MIN_VALUE otherwise.
    */
   private static int panelStagger = Integer.MIN_VALUE;
   private static int infoPanel;
   /**
    * Text laid out by layoutText for the info panel; non-null means the info panel is shown and
    * takes key and pointer input.
    */
   private static String currentText = null;
   /**
    * Start and length in currentText of the t{} title.
    */
   private static int titleStart;
   private static int titleLength;
   /**
    * Packed layout records for the info text: kind 0 heading (kind, start, length), kind 1
    * paragraph (kind, start, length, height), kind 2 icon (kind, icon). infoLayoutSize counts the
    * shorts in use.
    */
   private static short[] infoLayout = new short[117];
   private static int infoLayoutSize;
   /**
    * Total laid-out height and visible height of the info text; scrolling is possible only when
    * the content is taller than the view.
    */
   private static int infoContentHeight;
   private static int infoViewHeight;
   private static int infoScroll;
   private static int infoDragStart;
   /**
    * Whether the info panel shows the previous and next topic arrows and reacts to them.
    */
   private static boolean infoHasPrev;
   private static boolean infoHasNext;
   /**
    * HUD loading indicator: 0 inactive, 1 hidden, 2 appearing, 3 shown, 4 disappearing. loadingEnd
    * schedules the next step and loadingDepth counts nested beginLoading calls.
    */
   private static int loadingState = 0;
   private static int loadingStart = 0;
   private static int loadingEnd = Integer.MIN_VALUE;
   private static int loadingDepth;
   /**
    * Which HUD banner animation plays (0 none, 1 to 3) and the frame it started; each plays for 34
    * frames.
    */
   private static int bannerType = 0;
   private static int bannerStartTime = 0;
   /**
    * Style for the next drawFrame call; resetFrameStyle restores the defaults before each frame is
    * drawn.
    */
   private static boolean frameEnabled = true;
   private static boolean frameSelected = false;
   /**
    * Press frame of the control being drawn; while set the frame blinks between two looks.
    */
   private static int framePressTick = Integer.MIN_VALUE;
   /**
    * Draws the frame without snapping to the four-unit grid and with a fixed border colour.
    */
   private static boolean frameAchieved = false;
   /**
    * Screen the awards grid returns to; cleared to 0 when the grid is left.
    */
   private static int awardsReturnScreen = 0;
   private static int awardGridPanel;
   private static int awardsScroll;
   private static int awardsDragStart;
   private static int selectedAward;
   private static int awardInfoPanel;
   /**
    * Graphics node of each award's icon, indexed like awardKeys; initGame preloads all 35.
    */
   private static short[] awardIconNodes = new short[]{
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
   /**
    * Frame on which the title animation starts, four frames after the menu assets finish loading;
    * MIN_VALUE until then.
    */
   private static int introStartTick = Integer.MIN_VALUE;
   /**
    * Screen title text, its drawn width with padding, and its panel slot.
    */
   private static String labelText = null;
   private static int labelWidth;
   private static int labelPanel;
   /**
    * Menu items of the current screen, at most six: command id, label, enabled flag, panel slot
    * and press frame. itemCount is 0 on screens without a list.
    */
   private static byte[] itemCommands = new byte[6];
   private static String[] itemLabels = new String[6];
   private static boolean[] itemEnabled = new boolean[6];
   private static byte[] itemPanels = new byte[6];
   private static int[] itemPressTicks = new int[6];
   private static int itemCount = 0;
   /**
    * Index of the highlighted item, or MIN_VALUE when the list is empty.
    */
   private static int selectedItem = Integer.MIN_VALUE;
   /**
    * Modal banner: text ("0" means build it through event 18), kind (0 one line, 1 wrapped),
    * measured height, panel slot, and whether the next input dismisses it.
    */
   private static String bannerText = null;
   private static int bannerKind;
   private static int bannerTextHeight;
   private static int bannerPanel = Integer.MIN_VALUE;
   private static boolean bannerDismissible;
   /**
    * Full-screen curtain: 0 hidden, 1 closing over 12 frames, 2 closed, 3 opening over 12 frames;
    * curtainEnd is the frame of the next step.
    */
   private static int curtainState = 0;
   private static int curtainStart = 0;
   private static int curtainEnd = Integer.MIN_VALUE;
   /**
    * Raised when unlockAchievement marks an award for the first time; cleared when a level starts
    * and read by the results screen to offer the new awards.
    */
   static boolean achievementUnlocked = false;
   /**
    * Name-entry alphabet from entry_items, segments separated by '|'; only the first character of
    * each segment is typed or shown.
    */
   private static char[] entryChars;
   /**
    * Localization keys of the 35 awards; the index is the award number used by the achievement
    * bits and the icon table.
    */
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
   /**
    * Localized award texts in awardKeys order, with title and body separated by '|'.
    */
   private static String[] awardDescriptions = new String[35];
   /**
    * Sound player created in initGame; null before that and after releaseSound, and setScreen
    * chooses no music while it is null.
    */
   static CanvasHelper canvasHelper;

   static {
      new Hashtable<>();
      canvasHelper = null;
   }

   /**
    * Runs once at startup and blocks until the first graphics are loaded. The order matters:
    * localization must be loaded before any key is read, the orientation wait must end before
    * screen sizes are trusted, and the first preload batch must finish before screen 1 is entered.
    */
   static void initGame() {
      Localization.loadFile("/trans/t.dat", null, null, "_eop_");
      // Example: ORIENT 1 on a 320 by 240 screen marks the orientation as wrong and starts the
      // wait below.
      if ((orientation = Localization.getInt("ORIENT", 0)) == 1 && GameCanvas.screenWidth > GameCanvas.screenHeight
         || orientation == 2 && GameCanvas.screenWidth < GameCanvas.screenHeight) {
         wrongOrientation = true;
      }

      // Forget any earlier size so only a change reported during the wait is applied after it.
      pendingHeight = -1;
      pendingWidth = -1;
      if (orientation != 0) {
         // Wait until the screen has the required orientation
         while (wrongOrientation) {
            // Each pass draws one frame, which shows the no-flip picture, and sleeps 10 ms; any
            // exception is swallowed so the loop keeps waiting.
            try {
               Main.runFrame();
               Browser.sleep(10L);
            } catch (Throwable e) {
            }
         }

         if (pendingWidth != -1 && pendingHeight != -1) {
            applyPendingSize();
         }
      }

      Settings.configure(585231, 601172);
      GameCanvas.initResources();
      Localization.getBoolean("DBGDEF", false);
      Localization.setLanguage(-1);
      Settings.init();
      // Main.ready becomes true when the canvas is taller than 240.
      Main.ready = Main.gameCanvas.getHeight() > 240;
      System.currentTimeMillis();
      Screen.init();
      // Each splash that loads blocks for three seconds. provShown is set between the provider
      // pictures and the logo, so the logo gets a black background.
      showSplash("/prov");
      showSplash("/prov2");
      provShown = true;
      showSplash("/pngs/hclogo");
      // Feature switches from the configuration table; each defaults to false.
      alwaysStopAll = Localization.getBoolean("NEALL", false);
      cheatMode = Localization.getBoolean("CHEAT", false);
      touchScreen = Localization.getBoolean("TS", false);
      a501Mode = Localization.getBoolean("A501", false);
      // First batch: the nodes the loading screen draws. loadTotal and NodeTree.loadingImages are
      // zeroed so the progress bar counts only this batch.
      NodeTree.loadNodeData();
      loadTotal = 0;
      NodeTree.loadingImages = 0;
      NodeTree.preloadNode(16826, 1);
      NodeTree.preloadNode(16944, 1);
      NodeTree.preloadNode(17060, 1);
      NodeTree.preloadNode(16988, 1);
      startPreload();

      // Busy-waits here, stepping the loader until loadState reaches 3.
      while (isLoading()) {
         updateState();
      }

      // Enter the loading screen and let updateTimers open its panels; loadState 0 makes its bar
      // read 0% again before the second batch starts.
      setScreen(1);
      updateTimers();
      loadState = 0;
      Main.runFrame();
      // Language-dependent caches need the language chosen by setLanguage above.
      initEntries();
      int count = Network.getCount();

      // Recompute the award bits of every stored profile so they agree with its saved progress.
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
      // VCLCK sets the click vibration length; VIBRA 0 marks vibration as unavailable with
      // vibrationSetting -1.
      clickVibrateMillis = Localization.getInt("VCLCK", 50);
      if (Localization.getInt("VIBRA", 0) == 0) {
         vibrationSetting = -1;
         CanvasHelper.vibration = false;
      } else if (vibrationSetting == 1) {
         CanvasHelper.vibration = true;
      }

      CanvasHelper.vibration = false;
      // Second batch: HUD, widget frames, award icons and the help icons drawn by drawInfo.
      // startPreload only sets loadState to 1; the loading happens in later updateState calls, and
      // when it finishes the current screen receives event 12.
      loadTotal = 0;
      NodeTree.loadingImages = 0;
      NodeTree.preloadNode(16833, 1);
      NodeTree.preloadNode(17432, 1);
      NodeTree.preloadNode(17445, 1);
      NodeTree.preloadNode(17452, 1);
      NodeTree.preloadNode(17459, 1);
      NodeTree.preloadNode(17466, 1);
      NodeTree.preloadNode(17473, 1);
      NodeTree.preloadNode(17506, 1);
      NodeTree.preloadNode(17631, 1);

      // One icon node per award, so the awards grid draws without loading later.
      for (int index = 0; index < 35; index++) {
         NodeTree.preloadNode(awardIconNodes[index], 1);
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
      startPreload();
   }

   /**
    * Draws one frame. A splash or the wrong-orientation picture replaces everything; otherwise the
    * backdrop or level comes first, then the curtain, then the screen's widgets from back to
    * front.
    */
   static void paint() {
      if (splashShowing && splashImage != null) {
         // Before the provider splashes are done the background colour comes from the ProvColor
         // key.
         if (provShown) {
            Screen.graphics.setColor(0);
         } else {
            Screen.graphics.setColor(Localization.getInt("ProvColor", 0));
         }

         Screen.graphics.fillRect(0, 0, Screen.fullWidth, Screen.fullHeight);
         // Anchor 3 is HCENTER | VCENTER, so the picture is centred on the screen.
         Screen.graphics.drawImage(splashImage, Screen.fullWidth >> 1, Screen.fullHeight >> 1, 3);
      } else if (wrongOrientation) {
         if (noFlipImage == null) {
            try {
               noFlipImage = Image.createImage("/other/noflip.png");
               Thread.sleep(50L);
            } catch (Throwable e) {
            }
         }

         int width = Main.gameCanvas.getWidth();
         int height = Main.gameCanvas.getHeight();
         Screen.graphics.setClip(0, 0, width, height);
         Screen.graphics.setColor(0);
         Screen.graphics.fillRect(0, 0, width, height);

         try {
            Screen.graphics.drawImage(noFlipImage, width >> 1, height >> 1, 3);
         } catch (Throwable e) {
         }
      } else {
         // painting stays true while the frame is drawn and is reset in the finally block even if
         // drawing throws.
         painting = true;

         try {
            int index;
            int value;
            switch (animMode) {
               // Menu backdrop in a 480x640 layout, centred horizontally and aligned to the bottom
               // edge.
               case 0:
                  int left = Screen.width - 480 >> 1;
                  int top = Screen.height - 640;
                  NodeTree.setOrigin(left, top);
                  NodeTree.drawChildren(16826, 0);
                  // The title animation begins at introStartTick; its frame commands loop every 15
                  // frames and node 16944 plays its first 25 frames.
                  if (introStartTick != Integer.MIN_VALUE && introStartTick <= frameCounter) {
                     index = frameCounter - introStartTick;
                     NodeTree.addFrameCommand(16834, 0 + index % 15);
                     NodeTree.addFrameCommand(16863, 100 + index % 15);
                     // On 240-wide screens taller than 320 this node is raised by half the extra
                     // height instead of sitting at the bottom.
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

                  // Everything outside the 480x640 area is painted black, except in the 240-wide
                  // tall case handled above.
                  if (Screen.width != 240 || Screen.height <= 320) {
                     Screen.graphics.setColor(0, 0, 0);
                     Screen.fillOutside(left, left + 480, top, top + 640);
                  }
                  break;
               case 1:
                  // Level view: the script draws the scene, then the HUD unless the level is still
                  // inside its start window.
                  AnimationScript.paint();
                  if (!AnimationScript.isWithinStartWindow()) {
                     // Here the offset is the full width difference, not half; the HUD hugs the
                     // right edge and the centred buttons below halve the offset themselves.
                     left = Screen.width - 480;
                     top = Screen.height - 640;
                     NodeTree.setOrigin(0, top);
                     NodeTree.addSwitchCommand(18009, true);
                     switch (AnimationScript.mode) {
                        case 0:
                           // Armor 0 to 100 selects frames 201 to 220; armor 50 gives 201 + 950 /
                           // 100 = 210.
                           NodeTree.addFrameCommand(18037, 201 + 19 * GameController.armor / 100);
                           break;
                        case 1:
                           NodeTree.addFrameCommand(18009, 20);
                           break;
                        case 2:
                           NodeTree.addFrameCommand(18009, 60);
                     }

                     NodeTree.drawChildren(18000, 0);
                     NodeTree.resetCommands();
                     NodeTree.addSwitchCommand(18067, true);
                     switch (AnimationScript.mode) {
                        case 0:
                           NodeTree.setOrigin(0, top);
                           // Health bars map the remaining value to frames 100 to 200: energy is
                           // out of 100, turret life out of 320 (160 gives 150), stage energy out
                           // of 300. Negative values count as 0.
                           NodeTree.drawChildren(18000, 100 + Math.max(GameController.energy, 0) * 100 / 100);
                           break;
                        case 1:
                           NodeTree.setOrigin(0, top);
                           NodeTree.drawChildren(18000, 100 + Math.max(StageController.turretLife[5], 0) * 100 / 320);
                           NodeTree.setOrigin(0, top - 16);
                           NodeTree.drawChildren(18000, 100 + Math.max(StageController.turretLife[4], 0) * 100 / 320);
                           break;
                        case 2:
                           NodeTree.setOrigin(0, top);
                           NodeTree.drawChildren(18000, 100 + Math.max(StageController.energy, 0) * 100 / 300);
                     }

                     NodeTree.resetCommands();
                     NodeTree.addSwitchCommand(18129, true);

                     // One life icon per remaining life, 34 units apart from the left edge.
                     for (index = 0; index < GameController.lives; index++) {
                        NodeTree.setOrigin(index * 34, top + 0);
                        NodeTree.drawChildren(18000, 0);
                     }

                     NodeTree.resetCommands();
                     index = 0;
                     // A boss bar replaces the other bars when Entity.state is not 0, 1 or 12. Its
                     // total is fixed at 8700 and its value is the sum of the entity's parts,
                     // where kind 0 parts add 1000 on top of their value.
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
                        // The bar is chosen in this order: boss, stage, level. The stage and level
                        // calls return true when their bar applies, and drawProgress then reads
                        // value and total from Screen.posX and Screen.posY.
                        drawProgress(Screen.posX, Screen.posY, 1301);
                     } else if (StageController.updateHealthBar()) {
                        drawProgress(Screen.posX, Screen.posY, 1300);
                     } else if (LevelController.updateHealthBar()) {
                        drawProgress(Screen.posX, Screen.posY, 1302);
                     } else {
                        // The combo counter shows from 10 chained hits until 110 frames after the
                        // last hit: frames 300 to 310 grow it in for the first 100 frames, then
                        // 700 upward fade it; 105 frames after the last hit gives 705.
                        if (AnimationScript.comboCount >= 10 && AnimationScript.frameTime - AnimationScript.lastHitTime < 110) {
                           NodeTree.setOrigin(left + 24, top);
                           if (AnimationScript.frameTime - AnimationScript.lastHitTime <= 100) {
                              value = 300 + Math.min(AnimationScript.frameTime - AnimationScript.comboStartTime, 10);
                           } else {
                              value = 700 + (AnimationScript.frameTime - AnimationScript.lastHitTime - 100);
                           }

                           // The counter's tier changes at 15 and 20 hits, and each tier's frames
                           // loop every 12 frames from the start of the combo.
                           if (AnimationScript.comboCount >= 20) {
                              NodeTree.addFrameCommand(18157, 600 + (AnimationScript.frameTime - AnimationScript.comboStartTime) % 12);
                           } else if (AnimationScript.comboCount >= 15) {
                              NodeTree.addFrameCommand(18157, 500 + (AnimationScript.frameTime - AnimationScript.comboStartTime) % 12);
                           } else {
                              NodeTree.addFrameCommand(18157, 400 + (AnimationScript.frameTime - AnimationScript.comboStartTime) % 12);
                           }

                           NodeTree.drawChildren(18000, value);
                           NodeTree.resetCommands();
                        }

                        drawLoading();
                        NodeTree.setOrigin(left + 24, top);
                        NodeTree.addSwitchCommand(18267, true);
                        NodeTree.drawChildren(18000, 0);
                        NodeTree.resetCommands();
                        Screen.resetText();
                        // The tunnel (map 18) shows the elapsed time, every other map its score.
                        if (currentLevel == 18) {
                           Screen.appendTime(AnimationScript.frameTime);
                        } else {
                           Screen.appendNumber(AnimationScript.animStep);
                        }

                        drawValue(bigFont, 'R', left + 458, 'C', top + 622);
                     }

                     if (AnimationScript.mode == 2) {
                        NodeTree.addSwitchCommand(18391, true);

                        for (index = 0; index < StageController.shotsLeft; index++) {
                           NodeTree.setOrigin(left + 0, top + index * -54);
                           NodeTree.drawChildren(18000, 0);
                        }

                        NodeTree.resetCommands();
                     }

                     // The charge meter fills from frame 800 to 900 with animLength over
                     // animIndex. The flash frame is added always while charging and on alternate
                     // three-frame periods once charge is ready, so it blinks.
                     if (AnimationScript.animActive != 0) {
                        NodeTree.setOrigin(left, top >> 1);
                        NodeTree.addSwitchCommand(18402, true);
                        NodeTree.addFrameCommand(18413, 800 + (int)(100L * AnimationScript.animLength / AnimationScript.animIndex));
                        if (!AnimationScript.chargeReady || (frameCounter / 3 & 1) == 0) {
                           NodeTree.addFrameCommand(18465, 900);
                        }

                        NodeTree.drawChildren(18000, 0);
                        NodeTree.resetCommands();
                     } else if (AnimationScript.mode == 2) {
                        NodeTree.setOrigin(left, top >> 1);
                        NodeTree.addSwitchCommand(18402, true);
                        value = 800;
                        // Reloading fills the meter over 30 frames: 15 frames in gives 800 + 50 =
                        // 850.
                        if (StageController.reloading) {
                           value = 800 + (AnimationScript.frameTime - StageController.reloadStartTime) * 100 / 30;
                        }

                        NodeTree.addFrameCommand(18413, value);
                        if (StageController.reloading && (frameCounter / 3 & 1) == 0) {
                           NodeTree.addFrameCommand(18471, 901);
                        }

                        NodeTree.drawChildren(18000, 0);
                        NodeTree.resetCommands();
                     } else if (AnimationScript.slowMode && AnimationScript.blinkTimer != 0) {
                        NodeTree.setOrigin(left, top >> 1);
                        NodeTree.addSwitchCommand(18402, true);
                        // In slow mode the meter shows the remaining share of blinkTimer, counted
                        // from cursorX.
                        value = AnimationScript.frameTime - AnimationScript.cursorX;
                        NodeTree.addFrameCommand(18413, 800 + 100 * (AnimationScript.blinkTimer - value) / AnimationScript.blinkTimer);
                        NodeTree.drawChildren(18000, 0);
                        NodeTree.resetCommands();
                     }

                     AnimationScript.renderEncounter();
                     // Gameplay buttons; the pointer event in handleGameplay tests the same
                     // rectangles.
                     if (screenId == 9) {
                        switch (AnimationScript.getInputMode()) {
                           case 1:
                              // Input mode 1 shows a 40-unit icon button; modes 2 and 3 show a
                              // text button sized by skipButtonWidth or repeatButtonWidth.
                              drawButtonBar(2, 42, 2, true);
                              NodeTree.setOrigin(0, 0);
                              NodeTree.addSwitchCommand(18512, true);
                              NodeTree.drawChildren(18000, 0);
                              NodeTree.resetCommands();
                              break;
                           case 2:
                              drawButtonBar(2, 2 + skipButtonWidth(), 2, true);
                              drawText(Localization.get("skip"), boldFont, 'L', 10, 'C', 22);
                              break;
                           case 3:
                              drawButtonBar(2, 2 + repeatButtonWidth(), 2, true);
                              drawText(Localization.get("repeat"), boldFont, 'L', 10, 'C', 22);
                        }

                        switch (AnimationScript.getScreenMode()) {
                           case 4:
                              // Screen mode 4 shows the ultimate button, greyed and without a
                              // count when no bombs remain.
                              drawButtonBar(220 + (left >> 1), 260 + (left >> 1), 2, GameController.ultimateBombs != 0);
                              NodeTree.setOrigin(left >> 1, 0);
                              NodeTree.addSwitchCommand(18533, true);
                              NodeTree.drawChildren(18000, GameController.ultimateBombs != 0 ? 3 : 0);
                              NodeTree.resetCommands();
                              if (GameController.ultimateBombs != 0) {
                                 Screen.resetText();
                                 Screen.appendNumber(GameController.ultimateBombs);
                                 drawValue(fontLarge, 'R', 258 + (left >> 1), 'T', 40);
                              }
                              break;
                           case 5:
                              drawButtonBar(220 + (left >> 1), 260 + (left >> 1), 2, true);
                              NodeTree.setOrigin(left >> 1, 0);
                              NodeTree.addSwitchCommand(18550, true);
                              NodeTree.drawChildren(18000, 0);
                              NodeTree.resetCommands();
                        }

                        // Pause button 40 units wide at the right edge of the layout.
                        drawButtonBar(left + 438, left + 478, 2, true);
                        NodeTree.setOrigin(left, 0);
                        NodeTree.addSwitchCommand(18561, true);
                        NodeTree.drawChildren(18000, 0);
                        NodeTree.resetCommands();
                     }
                  }

                  drawBanner();
                  AnimationScript.drawHazards();
            }

            // The curtain covers the scene but lies under the widgets drawn next.
            drawCurtain();
            if (screenId != 0) {
               // The articles button is shown only on the main menu.
               GameCanvas.hideArticlesButton();
               if (screenId == 3) {
                  GameCanvas.showArticlesButton();
                  Browser.sleep(50L);
               }

               // Widgets from back to front: screen background (event 11), title, soft keys,
               // items, info text, screen overlay (event 10), and the modal banner last so it
               // stays on top.
               dispatchScreen(11, 0, 0);
               drawLabel();
               drawSlots();
               drawItems();
               drawInfo();
               dispatchScreen(10, 0, 0);
               drawMessage();
            }
         } finally {
            painting = false;
         }
      }
   }

   /**
    * True until both loading stages have finished; loadState 0 also counts as loading.
    */
   static boolean isLoading() {
      return loadState != 3;
   }

   /**
    * Restarts loading from its first stage. Only state is set here; the work happens in
    * updateState.
    */
   private static void startPreload() {
      Browser.reset();
      loadCount = 0;
      loadState = 1;
      AnimationScript.startLoading();
      Browser.reset();
   }

   /**
    * Advances loading by one step. Stage 1 ends when AnimationScript.loadStep returns 1, stage 2
    * when NodeTree.loadNextImage returns 1; any other value leaves the stage running for the next
    * call.
    */
   static void updateState() {
      switch (loadState) {
         case 1:
            if (AnimationScript.loadStep() != 1) {
               return;
            }

            loadState = 2;
            NodeTree.resetLoadIndex();
            Browser.reset();
            // falls through to the next loading step
         case 2:
            if (NodeTree.loadNextImage() != 1) {
               return;
            }

            // Loading done: remember the frame for the four frames the bar shows 100%, and tell
            // the current screen with event 12.
            loadState = 3;
            loadEndTick = frameCounter;
            if (screenId != 0) {
               dispatchScreen(12, 0, 0);
            }

            return;
      }
   }

   /**
    * Fires each panel, curtain and loading-indicator step whose scheduled frame equals
    * frameCounter. It repeats until nothing fires, because one step can schedule another for the
    * same frame: a closing panel can trigger completeTransition, whose new panels are scheduled
    * for the current frame.
    */
   private static void updateTimers() {
      boolean changed;
      do {
         changed = false;

         for (int slot = 0; slot < 9; slot++) {
            if (panelStates[slot] != 0 && panelNextTicks[slot] != Integer.MIN_VALUE && panelNextTicks[slot] == frameCounter) {
               panelNextTicks[slot] = Integer.MIN_VALUE;
               int current = slot;
               switch (panelStates[current]) {
                  // A waiting panel starts opening and is due to be fully open 7 frames later.
                  case 1:
                     panelStates[current] = 2;
                     panelStateTicks[current] = frameCounter;
                     panelNextTicks[current] = frameCounter + 7;
                     break;
                  case 2:
                     panelStates[current] = 3;
                     panelStateTicks[current] = frameCounter;
                     break;
                  // A closed panel returns to state 1, not 0; completeTransition frees every slot
                  // only once all panels are closed. A dismissible banner that has finished
                  // closing frees its own slot here.
                  case 4:
                     panelStates[current] = 1;
                     panelStateTicks[current] = frameCounter;
                     completeTransition();
                     if (bannerText != null && bannerDismissible && bannerPanel == current) {
                        clearBanner();
                     }
               }

               changed = true;
            }
         }

         // Curtain: once fully closed it stays closed (2); once fully opened it is hidden (0).
         if (curtainEnd != Integer.MIN_VALUE && curtainEnd == frameCounter) {
            curtainEnd = Integer.MIN_VALUE;
            switch (curtainState) {
               case 1:
                  curtainState = 2;
                  curtainStart = frameCounter;
                  break;
               case 3:
                  curtainState = 0;
                  curtainStart = frameCounter;
            }

            changed = true;
         }

         // Loading indicator: appearing becomes shown, disappearing becomes hidden.
         if (loadingEnd != Integer.MIN_VALUE && loadingEnd == frameCounter) {
            loadingEnd = Integer.MIN_VALUE;
            switch (loadingState) {
               case 2:
                  loadingState = 3;
                  loadingStart = frameCounter;
                  break;
               case 4:
                  loadingState = 1;
                  loadingStart = frameCounter;
            }

            changed = true;
         }
      } while (changed);
   }

   /**
    * Callback for the two graphics nodes whose drawing is handed to game code; any other node id
    * throws.
    */
   static void paintSpecialAnimNode(int node, int frame) {
      if (node == 10591) {
         LevelController.paintSpecialAnimNode(frame);
      } else {
         if (node != 8926) {
            throw new RuntimeException("Game.PaintSpecialAnimNode: unexpected animation.");
         }

         StageController.beginView();
      }
   }

   /**
    * Mini-game results: keep the longest tunnel time or the best paratrooper score, then
    * re-evaluate the awards, two pairs of which depend on these records.
    */
   private static void saveBestScores() {
      if (currentLevel == 18) {
         if (AnimationScript.frameTime > GameHolder.current.timeRecord.get()) {
            GameHolder.current.timeRecord.set(AnimationScript.frameTime);
         }
      } else if (currentLevel == 19 && AnimationScript.animStep > GameHolder.current.scoreRecord.get()) {
         GameHolder.current.scoreRecord.set(AnimationScript.animStep);
      }

      checkAchievements();
   }

	/**
	 * Recomputes every award from the current profile. Per-map bits in itemBits: 0 finished at
	 * full health, 1 all enemies killed, 2 and 3 the third and fourth goals, 4 the tunnel goal, 5
	 * passed in normal, 6 in nightmare, 7 in demolition. A condition that no longer holds clears
	 * its bit again.
	 */
	private static void checkAchievements() {
		unlockAchievement(11, countBit(5) == 18);
		// Nightmare progress: 12 maps passed unlocks awards 12 and 13 but not 14, which needs all
		// 18.
		int flaggedLevels = countBit(6);
		unlockAchievement(12, flaggedLevels >= 5);
		unlockAchievement(13, flaggedLevels >= 12);
		unlockAchievement(14, flaggedLevels == 18);
		unlockAchievement(29, hasAchievementBit(11) && hasAchievementBit(14));
		unlockAchievement(34, countBit(7) == 18);
		// Campaign score over all three score tables, summed in a long; 500000, 1500000 and
		// 5000000 unlock awards 6 to 8.
		long storyScore = 0L;
		for (int level = 0; level < 18; level++) {
			storyScore += getScore(0, level) + getScore(1, level) + getScore(2, level);
		}
		unlockAchievement(6, storyScore >= 500000L);
		unlockAchievement(7, storyScore >= 1500000L);
		unlockAchievement(8, storyScore >= 5000000L);
		int firstFlagLevels = countBit(0);
		unlockAchievement(22, firstFlagLevels >= 3);
		unlockAchievement(23, firstFlagLevels >= 6);
		unlockAchievement(24, firstFlagLevels >= 10);
		int secondFlagLevels = countBit(1);
		unlockAchievement(0, secondFlagLevels > 0);
		unlockAchievement(1, secondFlagLevels >= 3);
		unlockAchievement(2, secondFlagLevels >= 6);
		unlockAchievement(3, secondFlagLevels >= 11);
		// every level that has the goal must also have it completed
		boolean allThirdGoals = true;
		for (int level = 0; level < 18; level++) {
			if (AwardTable.hasThirdGoal(level) && !isItemBit(level, 2)) {
				allThirdGoals = false;
				break;
			}
		}
		unlockAchievement(4, allThirdGoals);
		boolean allFourthGoals = true;
		for (int level = 0; level < 18; level++) {
			if (AwardTable.hasFourthGoal(level) && !isItemBit(level, 3)) {
				allFourthGoals = false;
				break;
			}
		}
		unlockAchievement(5, allFourthGoals);
		boolean allTunnelGoals = true;
		for (int level = 0; level < 18; level++) {
			if (AwardTable.hasTunnelGoal(level) && !isItemBit(level, 4)) {
				allTunnelGoals = false;
				break;
			}
		}
		unlockAchievement(10, allTunnelGoals);
		// Restart and tally records are unsigned bytes, so each reads between 0 and 255.
		unlockAchievement(21, getBestRestarts() >= 5);
		int countSum = 0;
		for (int level = 0; level < 18; level++) {
			countSum += getFirstTallyBest(level);
		}
		unlockAchievement(9, countSum >= 500);
		int altCountSum = 0;
		for (int level = 0; level < 18; level++) {
			altCountSum += getSecondTallyBest(level);
		}
		unlockAchievement(20, altCountSum >= 10);
		unlockAchievement(15, getThirdTallyBest() >= 5);
		unlockAchievement(16, getFourthTallyBest() >= 15);
		int count6 = getFifthTallyBest();
		unlockAchievement(30, count6 >= 20);
		unlockAchievement(31, count6 >= 25);
		unlockAchievement(32, count6 >= 30);
		// Mini-game records: tunnel time 7500 and 12000, paratrooper score 200000 and 500000.
		int bestTunnelTime = GameHolder.current.timeRecord.get();
		unlockAchievement(25, bestTunnelTime >= 7500);
		unlockAchievement(26, bestTunnelTime >= 12000);
		int bestParatrooperScore = GameHolder.current.scoreRecord.get();
		unlockAchievement(27, bestParatrooperScore >= 200000);
		unlockAchievement(28, bestParatrooperScore >= 500000);
	}

	/**
	 * Routes an event to the handler of screenId. Codes: 0 enter, 1 leave, 2 and 3 yes and no, 4
	 * more games, 5 back, 6 info, 7 item chosen (commandId is its id), 8 tick, 9 key (commandId is
	 * the key), 10 and 11 overlay and background drawing, 12 loading done, 14 confirm, 15 to 17
	 * press, drag and release, 18 build banner text, 19 and 20 previous and next topic, 21 exit,
	 * 23 banner dismissed, 24 and 27 extra soft keys.
	 */
	static void dispatchScreen(int event, int commandId, int keyCode) {
		screens: switch (screenId) {
			// Screen 1, startup loading: draws the bar, starts the title animation when loading
			// ends and leaves 25 frames into it.
			case 1:
				switch (event) {
					case 1:
						GameCanvas.startNewsFeed();
						break screens;
					case 8:
						if (introStartTick != Integer.MIN_VALUE) {
							// splash ends a fixed number of frames after it was started
							if (frameCounter - introStartTick == 25) {
								hideLoading();
								// Language choice comes first when several languages exist and the
								// platform allows it; callerScreen 0 makes the language list
								// continue to the sound question.
								if (Localization.hasLanguages() && Browser.allowsLanguageChoice()) {
									callerScreen = 0;
									setScreen(29);
									break;
								}
								setScreen(2);
							}
							break screens;
						}
						break;
					case 10:
						drawProgressBar();
						break screens;
					case 12:
						// The title animation starts four frames later, the same four frames the
						// bar shows 100%.
						introStartTick = frameCounter + 4;
						break screens;
					default:
						handleCommandEvent(event, commandId);
						break;
				}
				return;
			// Screen 2: ask whether to enable sound, then route by the number of stored profiles.
			case 2:
				switch (event) {
					case 0:
						showBanner(Localization.get("enable_sound_query"), 0);
						setSlots(1, 0, 2);
						break;
					case 2:
					case 3:
						// Only yes enables sound and starts the menu music; both answers continue
						// the same way.
						if (event == 2) {
							Main.runFrame();
							soundEnabled = true;
							musicKind = 0;
							playSound((byte) 0, -1);
						}
						// No profile leads to name entry and then the main menu, one profile is
						// selected directly, several open the chooser, which returns to the main
						// menu.
						switch (Network.getCount()) {
							case 0:
								nextScreen = 3;
								setScreen(22);
								break;
							case 1:
								Network.select(0);
								setScreen(3);
								break;
							default:
								GameHolder.current = null;
								profileReturnScreen = 3;
								setScreen(23);
								break;
						}
						break;
					default:
						handleCommandEvent(event, commandId);
						return;
				}
				break;
			// Screen 3, main menu.
			case 3:
				switch (event) {
					case 0:
						// Continue is listed only when map 0 is passed in normal mode and some
						// later map is not; it resumes at that first unpassed map.
						if (firstLockedLevel() != -1) {
							addItemEnabled(0, Localization.get("continue"), true);
						}
						addItem(1, Localization.get("game"));
						addItem(2, Localization.get("settings"));
						if (ErrorMessages.isOnline()) {
							addItem(3, Localization.get("achievements"));
						} else {
							addItem(31, Localization.get("awards"));
						}
						addItem(4, Localization.get("info"));
						// The left soft key opens more games when the holder has them; the right
						// soft key 10 asks to exit.
						setSideSlots(!GameHolder.current.hasMoreGames() ? 0 : 3, 10);
						break screens;
					case 4:
						logDebug("track MoreGames, kliknuli MoreGames");
						GameHolder.current.openMoreGames();
						break screens;
					case 7:
						switch (commandId) {
							// Continue resets lives and goes straight to loading the map in normal
							// mode.
							case 0:
								gameMode = 0;
								resetLevelState();
								startLevel(currentLevel = firstLockedLevel(), 0);
								setScreen(8);
								break;
							case 1:
								setScreen(4);
								break;
							case 2:
								setScreen(20);
								break;
							case 3:
								setScreen(14);
								break;
							case 4:
								setScreen(17);
								break;
							case 31:
								// Offline the awards open directly, recording that they were
								// opened from the main menu.
								awardsReturnScreen = 3;
								dialogSource = 3;
								setScreen(16);
								break;
							default:
								break;
						}
						break screens;
					case 21:
						// back from the main menu: offer the pending sync first, otherwise ask to exit
						if (syncOfferPending && ErrorMessages.isOnline()) {
							dialogSource = 31;
							setScreen(32);
							syncOfferPending = false;
							break;
						}
						dialogSource = 3;
						setScreen(30);
						break;
					default:
						break;
				}
				// Events handled above also reach handleCommandEvent, which ignores codes it does
				// not know.
				handleCommandEvent(event, commandId);
				return;
			// Screen 4, game mode menu. Demolition and nightmare are enabled by their purchase bit
			// or by award 11.
			case 4:
				switch (event) {
					case 0:
						setLabel(Localization.get("game_mode"));
						addItem(0, Localization.get("normal"));
						addItemEnabled(1, Localization.get("demolition"), isPurchased(4) || hasAchievementBit(11));
						addItemEnabled(2, Localization.get("nightmare"), isPurchased(0) || hasAchievementBit(11));
						addItem(3, Localization.get("mini_games"));
						setSideSlots(4, 5);
						break screens;
					case 5:
						setScreen(3);
						break screens;
					case 7:
						switch (commandId) {
							case 0:
								gameMode = 0;
								setScreen(6);
								break;
							case 1:
								// Locked demolition opens the purchase screen when ErrorMessages
								// is ready and offers it; otherwise the choice does nothing.
								if (!isPurchased(4) && !hasAchievementBit(11)) {
									if (ErrorMessages.isReady() && ErrorMessages.isOffered(0)) {
										purchaseItem = 1;
										purchaseSource = 1;
										setScreen(26);
										break;
									}
									return;
								}
								gameMode = 1;
								setScreen(6);
								break;
							case 2:
								// Locked nightmare shows a dismissible banner and remembers the
								// offer; confirming the banner reaches the purchase screen through
								// handleCommandEvent.
								if (!isPurchased(0) && !hasAchievementBit(11)) {
									nightmareOfferPending = true;
									replaceBanner(new StringBuffer().append(Localization.get("nightmare")).append(". ")
											.append(Localization.get("buy_nightmare")).toString(), 1);
									break;
								}
								// Nightmare skips the level list and continues from the profile's
								// saved nightmare map.
								gameMode = 2;
								resetLevelState();
								currentLevel = GameHolder.current.nightmareLevel;
								new StringBuffer().append("/startlevel").append(levelTag(currentLevel)).toString();
								logDebug(new StringBuffer().append("track startlevel").append(levelTag(currentLevel))
										.append(", nachali uroven").toString());
								setScreen(8);
								break;
							case 3:
								gameMode = 3;
								setScreen(5);
								break;
							default:
								break;
						}
						break screens;
					default:
						handleCommandEvent(event, commandId);
						break;
				}
				return;
			// Screen 5, mini-games: the tunnel plays map 18 and the paratrooper map 19; locked
			// ones show an offer banner the way nightmare does.
			case 5:
				switch (event) {
					case 0:
						setLabel(Localization.get("mini_games"));
						addItemEnabled(1, Localization.get("tunnel"), isTunnelUnlocked());
						addItemEnabled(2, Localization.get("paratrooper"), isParatrooperUnlocked());
						setSideSlots(4, 5);
						break;
					case 5:
						setScreen(4);
						break;
					case 7:
						switch (commandId) {
							case 1:
								if (isTunnelUnlocked()) {
									resetLevelState();
									currentLevel = 18;
									logDebug("track minigamestar 01, nachali minigame tunnel");
									setScreen(8);
									break;
								}
								tunnelOfferPending = true;
								replaceBanner(new StringBuffer().append(Localization.get("tunnel")).append(". ")
										.append(Localization.get("buy_tunnel")).toString(), 1);
								break;
							case 2:
								if (isParatrooperUnlocked()) {
									resetLevelState();
									currentLevel = 19;
									logDebug("track minigamestar 02, nachali minigame naljot");
									setScreen(8);
									break;
								}
								paratrooperOfferPending = true;
								replaceBanner(new StringBuffer().append(Localization.get("paratrooper")).append(". ")
										.append(Localization.get("buy_paratrooper")).toString(), 1);
								break;
							default:
								break;
						}
						break;
					default:
						handleCommandEvent(event, commandId);
						return;
				}
				break;
			case 6:
				handleLevelSelect(event, commandId, keyCode);
				return;
			case 7:
				handleMapAwardsScreen(event, commandId, keyCode);
				return;
			case 8:
				handleLevelStart(event, commandId, keyCode);
				return;
			case 9:
				handleGameplay(event, commandId, keyCode);
				return;
			case 10:
				handlePauseMenu(event, commandId, keyCode);
				return;
			// Screen 11, replay confirmation from the pause menu. Leaving toward gameplay restarts
			// the level, resetting lives first when the script runs in mode 0.
			case 11:
				switch (event) {
					case 0:
						setLabel(Localization.get("replay"));
						showBanner(Localization.get("confirm_query"), 0);
						setSideSlots(1, 2);
						break screens;
					case 1:
						if (pendingScreen == 9) {
							if (AnimationScript.mode == 0) {
								resetLevelState();
							}
							reloadLevel();
							break screens;
						}
						break;
					case 2:
						setScreen(9);
						break screens;
					case 3:
						setScreen(10);
						break screens;
					default:
						handleCommandEvent(event, commandId);
						break;
				}
				return;
			case 12:
				handleShop(event, commandId, keyCode);
				return;
			case 13:
				levelCompleteScreen(event, commandId, keyCode);
				return;
			case 14:
				handleAchievementsScreen(event, commandId, keyCode);
				return;
			case 15:
				recordsScreen(event, commandId, keyCode);
				return;
			case 16:
				handleAwardsScreen(event, commandId, keyCode);
				return;
			case 17:
				handleInfoScreen(event, commandId, keyCode);
				return;
			case 18:
				handleAboutScreen(event, commandId, keyCode);
				return;
			case 19:
				handleHelpScreen(event, commandId, keyCode);
				return;
			case 20:
				handleSettingsScreen(event, commandId, keyCode);
				return;
			case 21:
				handleProfilesScreen(event, commandId, keyCode);
				return;
			case 22:
				handleEnterNameScreen(event, commandId, keyCode);
				return;
			case 23:
				handleChooseProfileScreen(event, commandId, keyCode);
				return;
			case 24:
				handleRemoveProfile(event, commandId, keyCode);
				return;
			case 25:
				handleExitConfirm(event, commandId, keyCode);
				return;
			case 26:
				purchaseScreen(event, commandId, keyCode);
				return;
			case 27:
				rescueLifeScreen(event, commandId, keyCode);
				return;
			case 28:
				replayScreen(event, commandId, keyCode);
				return;
			case 29:
				handleLanguageSelect(event, commandId, keyCode);
				return;
			case 30: {
				// the dialog text depends on the screen that asked for confirmation
				String title = " ";
				String message = "";
				// Sources 3, 23 and any other than 13 and 16 besides 31 keep their text: the main
				// menu and profile chooser ask to exit, the sync prompt too; results and awards
				// ask to send the local score or to sync ranks depending on scoreSubmitPending.
				if (dialogSource != 3 && dialogSource != 23) {
					if (dialogSource != 16 && dialogSource != 13) {
						if (dialogSource == 31) {
							title = Localization.get("exit_full");
							message = Localization.get("confirm_query");
						}
					} else if (scoreSubmitPending) {
						title = " ";
						message = Localization.get("SCORES_LOCAL_SEND");
					} else {
						title = " ";
						message = Localization.get("SYNC_RANKS_Q");
					}
				} else {
					title = Localization.get("exit_full");
					message = Localization.get("confirm_query");
				}
				handleMessage(event, commandId, keyCode, title, message);
				return;
			}
			case 31:
				handleOnlineResultScreen(event, commandId, keyCode);
				break;
			case 32:
				handleSyncPrompt(event, commandId, keyCode);
				return;
			default:
				break;
		}
	}

	/**
	 * Screen 29 lists every language; choosing one reloads language-dependent caches and goes on
	 * to settings or to the sound question, depending on callerScreen.
	 */
	private static void handleLanguageSelect(int event, int commandId, int keyCode) {
		switch (event) {
			case 0:
				for (int index = 0; index < Localization.getLanguageCodes().length; index++) {
					addItemEnabled(index, Localization.getLanguageNames()[index], true);
				}
				// Back is offered only when opened from settings; at startup a language must be
				// chosen.
				if (callerScreen == 20) {
					setSlots(4, 0, 5);
					return;
				}
				setSlots(4, 0, 0);
				return;
			case 5:
				setScreen(20);
				return;
			case 7:
				Localization.setLanguage(commandId);
				initEntries();
				if (callerScreen != 20) {
					setScreen(2);
					return;
				}
				setScreen(20);
				return;
			default:
				handleCommandEvent(event, commandId);
				return;
		}
	}

	/**
	 * Returns the first map not yet passed in normal mode, or -1 when map 0 is unpassed or all 18
	 * are passed; maps 0 to 3 passed gives 4.
	 */
	private static int firstLockedLevel() {
		for (int level = 0; level < 18; level++) {
			if (!isItemBit(level, 5)) {
				if (level == 0) {
					return -1;
				}
				return level;
			}
		}
		return -1;
	}

	/**
	 * Starts a run with the profile's stored lives, no bought lives yet and the saved weapon
	 * level.
	 */
	private static void resetLevelState() {
		GameController.lives = GameHolder.current.lives;
		GameController.extraLives = 0;
		GameController.weaponLevel = GameController.savedWeaponLevel;
	}

	/**
	 * Unlocked by purchase bit 2 or by passing, in any mode, a map that has the tunnel goal.
	 */
	private static boolean isTunnelUnlocked() {
		if (isPurchased(2)) {
			return true;
		}
		for (int level = 0; level < 18; level++) {
			if (AwardTable.hasTunnelGoal(level) && isLevelPassed(level)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlocked by purchase bit 3 or by passing, in any mode, a map that has the paratrooper goal.
	 */
	private static boolean isParatrooperUnlocked() {
		if (isPurchased(3)) {
			return true;
		}
		for (int level = 0; level < 18; level++) {
			if (AwardTable.hasParatrooperGoal(level) && isLevelPassed(level)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Screen 6, scrolling list of the 18 maps. callerScreen is 6 while this runs, so drawFrame
	 * keeps 16 units free for the scroll bar on narrow screens, and it is reset to 0 on every path
	 * out.
	 */
	private static void handleLevelSelect(int event, int commandId, int keyCode) {
		callerScreen = 6;
		switch (event) {
			case 0:
				setLabel(Localization.get("maps"));
				// Two panels: the list with its scroll bar, and the total-score header.
				mapListPanel = allocatePanel();
				mapScroll = 0;
				mapDragStart = Integer.MIN_VALUE;
				mapPressTick = Integer.MIN_VALUE;
				mapHeaderPanel = allocatePanel();
				setSlots(6, 0, 5);
				// The selection starts at map 0 each time, and clampScroll brings it into view.
				currentLevel = 0;
				clampScroll();
				break;
			case 5:
				setScreen(4);
				break;
			case 6:
				setScreen(7);
				break;
			case 9:
				switch (commandId) {
					// Key 3 starts the selected map when it is open; keys 6 and 7 move the
					// selection one map down or up within 0 to 17.
					case 3:
						clampScroll();
						if (canAdvanceTo(currentLevel)) {
							mapPressTick = frameCounter;
							resetLevelState();
							startLevel(currentLevel, 0);
							setScreen(8);
						}
						callerScreen = 0;
						return;
					case 6: {
						int next = currentLevel + 1;
						if (next < 18) {
							currentLevel = next;
							clampScroll();
						}
						callerScreen = 0;
						return;
					}
					case 7: {
						int previous = currentLevel - 1;
						if (previous >= 0) {
							currentLevel = previous;
							clampScroll();
						}
						callerScreen = 0;
						return;
					}
					default:
						callerScreen = 0;
						return;
				}
			case 10: {
				// the layout is 480x640, centred on the screen
				int originX = Screen.width - 480 >> 1;
				int originY = Screen.height - 640 >> 1;
				int listLeft = originX + 18;
				int listRight = originX + 440;
				int listTop = originY + 122;
				int listBottom = originY + 434;
				// Rows are clipped to the list area between originY + 122 and originY + 434.
				Screen.graphics.setClip(0, Screen.height - listBottom, Screen.width, listBottom - listTop);
				for (int level = 0; level < 18; level++) {
					int rowHeight;
					int rowTick;
					// The activated row keeps full height while the rest of the list closes.
					if (level == currentLevel && mapPressTick != Integer.MIN_VALUE) {
						rowHeight = 42;
						rowTick = mapPressTick;
					} else {
						if ((rowHeight = panelExtent(mapListPanel, 42)) == 0) {
							continue;
						}
						rowTick = Integer.MIN_VALUE;
					}
					// Map n sits 54 units below map n - 1, shifted up by mapScroll; for map 3 with
					// no scroll the row centre is originY + 251.
					int rowBase = originY - level * 54 + mapScroll;
					int rowCenter = rowBase + 413;
					int rowTop = rowCenter - (rowHeight >> 1);
					int rowBottom = rowTop + rowHeight;
					// Only rows overlapping the list area are drawn.
					if (Math.max(rowTop, listTop) < Math.min(rowBottom, listBottom)) {
						resetFrameStyle();
						framePressTick = rowTick;
						frameSelected = level == currentLevel;
						drawFrame(listLeft, listRight, rowTop, rowBottom);
						// Row content appears only at full height; maps that are not yet open show
						// a lock node instead.
						if (rowHeight == 42) {
							if (canAdvanceTo(level)) {
								Screen.resetText();
								Screen.appendNumber(level + 1);
								int score;
								// medal icon by score threshold
								if ((score = getScore(scoreCategory(gameMode, currentLevel), level)) >= AwardTable.goldScores[level]) {
									int iconX = originX + 78;
									// On screens narrower than the layout the medal moves to a
									// fixed x of 56.
									if (originX < 0) {
										iconX = 56;
									}
									int iconY = rowBase + 396;
									NodeTree.setOrigin(iconX, iconY);
									NodeTree.drawChildren(17146, 0);
									drawValue(smallFont, 'C', iconX, 'C', iconY + 19);
								} else if (score >= AwardTable.silverScores[level]) {
									int iconX = originX + 78;
									if (originX < 0) {
										iconX = 56;
									}
									int iconY = rowBase + 396;
									NodeTree.setOrigin(iconX, iconY);
									NodeTree.drawChildren(17153, 0);
									drawValue(smallFont, 'C', iconX, 'C', iconY + 19);
								} else {
									int iconX = originX + 78;
									if (originX < 0) {
										iconX = 56;
									}
									int iconY = rowBase + 396;
									NodeTree.setOrigin(iconX, iconY);
									NodeTree.drawChildren(17160, 0);
									drawValue(smallFont, 'C', iconX, 'C', iconY + 19);
								}
								// Goal icons go 38 units apart, one per goal the map has, and the
								// full-health goal is on every map. Frame 0 marks a goal achieved,
								// 1 an open one.
								int goalX = originX + 160;
								int goalY = rowBase + 396;
								if (originX < 0) {
									goalX = 112;
								}
								NodeTree.setOrigin(goalX, goalY);
								NodeTree.drawChildren(17167, isItemBit(level, 0) ? 0 : 1);
								goalX += 38;
								if (AwardTable.hasSecondGoal(level)) {
									NodeTree.setOrigin(goalX, goalY);
									NodeTree.drawChildren(17190, isItemBit(level, 1) ? 0 : 1);
									goalX += 38;
								}
								if (AwardTable.hasThirdGoal(level)) {
									NodeTree.setOrigin(goalX, goalY);
									NodeTree.drawChildren(17213, isItemBit(level, 2) ? 0 : 1);
									goalX += 38;
								}
								if (AwardTable.hasFourthGoal(level)) {
									NodeTree.setOrigin(goalX, goalY);
									NodeTree.drawChildren(17236, isItemBit(level, 3) ? 0 : 1);
									goalX += 38;
								}
								if (AwardTable.hasTunnelGoal(level)) {
									NodeTree.setOrigin(goalX, goalY);
									NodeTree.drawChildren(17259, isItemBit(level, 4) ? 0 : 1);
								}
								Screen.resetText();
								Screen.appendNumber(score);
								if (originX < 0) {
									drawValue(smallFont, 'R', Screen.width - 20, 'C', rowCenter);
								} else {
									drawValue(smallFont, 'R', originX + 432, 'C', rowCenter);
								}
							} else {
								NodeTree.setOrigin(listLeft + listRight >> 1, rowCenter);
								NodeTree.drawChildren(17283, 0);
							}
						}
					}
				}
				Screen.graphics.setClip(0, 0, Screen.width, Screen.height);
				int barHeight;
				// Scroll bar: 960 units of content against a 312-unit view at mapScroll.
				if ((barHeight = panelExtent(mapListPanel, 312)) != 0) {
					int barLeft = originX + 450;
					int barRight = originX + 462;
					int barCenter = originY + 278;
					int barTop = barCenter - (barHeight >> 1);
					int barBottom = barTop + barHeight;
					if (originX < 0) {
						barRight = Screen.width;
						barLeft = barRight - 12;
					}
					drawProgress(barLeft, barRight, barTop, barBottom, 960, 312, mapScroll);
				}
				int headerHeight;
				if ((headerHeight = panelExtent(mapHeaderPanel, 42)) != 0) {
					// While the header panel opens or closes it is clipped to its current height
					// around y 91.
					if (headerHeight < 42) {
						int headerTop = 91 - (headerHeight >> 1);
						int headerBottom = headerTop + headerHeight;
						Screen.graphics.setClip(0, Screen.height - headerBottom, Screen.width, headerHeight);
					}
					NodeTree.setOrigin(originX, 0);
					NodeTree.addSwitchCommand(17075, true);
					NodeTree.drawChildren(17074, 0);
					NodeTree.resetCommands();
					if (headerHeight < 42) {
						Screen.graphics.setClip(0, 0, Screen.width, Screen.height);
					}
					if (headerHeight == 42) {
						// On 360-high screens the header text uses the bold font.
						boolean useBoldFont = GameCanvas.screenHeight == 360;
						if (originX < 0) {
							drawText(Localization.get("total_score"), useBoldFont ? boldFont : smallFont, 'L', 0, 'C', 91);
						} else {
							drawText(Localization.get("total_score"), useBoldFont ? boldFont : smallFont, 'L', originX + 26, 'C', 91);
						}
						Screen.resetText();
						Screen.setNumberText(totalScore(scoreCategory(gameMode, currentLevel)));
						if (originX < 0) {
							drawValue(useBoldFont ? boldFont : smallFont, 'R', Screen.width, 'C', 91);
							break;
						}
						drawValue(useBoldFont ? boldFont : smallFont, 'R', originX + 432, 'C', 91);
					}
				}
				break;
			}
			case 15: {
				int originX = Screen.width - 480 >> 1;
				int originY = Screen.height - 640 >> 1;
				// A press inside the list starts a possible drag from the current scroll.
				if (originX + 18 <= InputHandler.pointerX && InputHandler.pointerX < originX + 462
						&& originY + 122 <= InputHandler.pointerY && InputHandler.pointerY < originY + 434) {
					mapDragStart = mapScroll;
					return;
				}
				break;
			}
			case 16:
				if (mapDragStart != Integer.MIN_VALUE && !isTap) {
					// Dragging moves the list with the pointer, kept between 0 and 648.
					mapScroll = Screen.clamp(mapDragStart + (InputHandler.pointerY - dragOriginY), 0, 648);
				}
				break;
			case 17:
				if (mapDragStart != Integer.MIN_VALUE) {
					mapDragStart = Integer.MIN_VALUE;
					// A tap finds the row under the pointer with the same geometry as the drawing;
					// tapping the selected row starts it, tapping another selects it.
					if (isTap) {
						int originY = Screen.height - 640 >> 1;
						int listTop = originY + 122;
						int listBottom = originY + 434;
						int hitLevel;
						// find the row under the pointer
						hitTest: {
							if (listTop <= InputHandler.pointerY && InputHandler.pointerY < listBottom) {
								int originX = Screen.width - 480 >> 1;
								if (originX + 18 <= InputHandler.pointerX && InputHandler.pointerX < originX + 440) {
									for (int level = 0; level < 18; level++) {
										int rowHeight;
										if (level == currentLevel && mapPressTick != Integer.MIN_VALUE) {
											rowHeight = 42;
										} else if ((rowHeight = panelExtent(mapListPanel, 42)) == 0) {
											continue;
										}
										int rowCenter = originY - level * 54 + mapScroll + 413;
										int rowTop = rowCenter - (rowHeight >> 1);
										int rowBottom = rowTop + rowHeight;
										if (rowTop <= InputHandler.pointerY && InputHandler.pointerY < rowBottom) {
											hitLevel = level;
											break hitTest;
										}
									}
									hitLevel = Integer.MIN_VALUE;
								} else {
									hitLevel = Integer.MIN_VALUE;
								}
							} else {
								hitLevel = Integer.MIN_VALUE;
							}
						}
						if (hitLevel != Integer.MIN_VALUE) {
							if (hitLevel == currentLevel) {
								clampScroll();
								if (canAdvanceTo(currentLevel)) {
									mapPressTick = frameCounter;
									resetLevelState();
									startLevel(currentLevel, 0);
									setScreen(8);
								}
								break;
							}
							currentLevel = hitLevel;
							clampScroll();
						}
					}
				}
				break;
			default:
				handleCommandEvent(event, commandId);
				break;
		}
		callerScreen = 0;
	}

	// Keeps the scroll offset within the range around the current level.
	private static void clampScroll() {
		// The range is level * 54 - 270 to level * 54; for level 10 that is 270 to 540, which
		// keeps the selected row inside the list.
		mapScroll = Math.min(mapScroll = Math.max(mapScroll, -270 + currentLevel * 54), 0 + currentLevel * 54);
	}

	/**
	 * Map 0 is always open; otherwise the previous map must be passed in the same mode, bit 5 in
	 * normal and bit 7 in demolition. Other modes open nothing beyond map 0.
	 */
	private static boolean canAdvanceTo(int i) {
		if (i == 0) {
			return true;
		}
		switch (gameMode) {
			case 0:
				return isItemBit(i - 1, 5);
			case 1:
				return isItemBit(i - 1, 7);
		}
		return false;
	}

	/**
	 * Passed in normal, demolition or nightmare mode.
	 */
	private static boolean isLevelPassed(final int n) {
		return isItemBit(n, 5) || isItemBit(n, 7) || isItemBit(n, 6);
	}

	/**
	 * Screen 7, legend of the five map goals, opened with the level list's info key and returning
	 * to it with back.
	 */
	private static void handleMapAwardsScreen(final int action, final int param1, final int param2) {
		switch (action) {
			case 0:
				setLabel(Localization.get("information"));
				mapAwardsPanel = allocatePanel();
				setSlots(0, 0, 5);
				break;
			default:
				handleCommandEvent(action, param1);
				break;
			case 5:
				setScreen(6);
				break;
			case 10: {
				// 0x15e is 350 units; the goal rows are drawn only once the panel is fully open.
				final int infoBoxHeight = panelExtent(mapAwardsPanel, 0x15e);
				if (infoBoxHeight != 0) {
					final int infoOriginX = (Screen.width - 0x1e0 >> 1);
					final int infoOriginY = (Screen.height - 0x280 >> 1);
					final int infoCenterY = infoOriginY + 0xff;
					drawPanel(infoOriginX + 22, infoOriginX + 0x1ca, infoCenterY - (infoBoxHeight >> 1), infoCenterY - (infoBoxHeight >> 1) + infoBoxHeight);


					if (infoBoxHeight == 0x15e) {
						// Each goal row puts its icon and bold text 68 units below the previous
						// one. On narrow screens the icon moves to x 8, the text 18 units right
						// and its width becomes the screen width minus 50.
						int goalIconX = infoOriginX + 46;
						int goalTextX = infoOriginX + 90;
						int goalTextWidth = 358;

						if (infoOriginX < 0) {
							goalIconX = 8;
							goalTextX = goalTextX + 18;
							goalTextWidth = Screen.width - 50;
						}

						NodeTree.setOrigin(goalIconX, infoOriginY + 0x182);
						NodeTree.drawChildren(17167, 0);
						boldFont.drawText(Screen.graphics, Localization.get("map_award_finish_healthy"), 0, goalTextX, Screen.height - (infoOriginY + 420), goalTextWidth, 0x30, 20);
						goalIconX = infoOriginX + 46;
						goalTextX = infoOriginX + 90;
						goalTextWidth = 358;
						if (infoOriginX < 0) {
							goalIconX = 8;
							goalTextX = goalTextX + 18;
							goalTextWidth = Screen.width - 50;
						}
						NodeTree.setOrigin(goalIconX, infoOriginY + 0x13e);
						NodeTree.drawChildren(17190, 0);
						boldFont.drawText(Screen.graphics, Localization.get("map_award_clear"), 0, goalTextX, Screen.height - (infoOriginY + 352), goalTextWidth, 0x30, 20);
						goalIconX = infoOriginX + 46;
						goalTextX = infoOriginX + 90;
						goalTextWidth = 358;
						if (infoOriginX < 0) {
							goalIconX = 8;
							goalTextX = goalTextX + 18;
							goalTextWidth = Screen.width - 50;
						}
						NodeTree.setOrigin(goalIconX, infoOriginY + 0xfa);
						NodeTree.drawChildren(17213, 0);
						boldFont.drawText(Screen.graphics, Localization.get("map_award_eradicate_vips"), 0, goalTextX, Screen.height - (infoOriginY + 284), goalTextWidth, 0x30, 20);
						goalIconX = infoOriginX + 46;
						goalTextX = infoOriginX + 90;
						goalTextWidth = 358;
						if (infoOriginX < 0) {
							goalIconX = 8;
							goalTextX = goalTextX + 18;
							goalTextWidth = Screen.width - 50;
						}
						NodeTree.setOrigin(goalIconX, infoOriginY + 0xb6);
						NodeTree.drawChildren(17236, 0);
						boldFont.drawText(Screen.graphics, Localization.get("map_award_eradicate_mechs"), 0, goalTextX, Screen.height - (infoOriginY + 216), goalTextWidth, 0x30, 20);
						goalIconX = infoOriginX + 46;
						goalTextX = infoOriginX + 90;
						goalTextWidth = 358;
						if (infoOriginX < 0) {
							goalIconX = 8;
							goalTextX = goalTextX + 18;
							goalTextWidth = Screen.width - 50;
						}
						NodeTree.setOrigin(goalIconX, infoOriginY + 0x72);
						NodeTree.drawChildren(17259, 0);
						boldFont.drawText(Screen.graphics, Localization.get("map_award_survive_in_tunnel"), 0, goalTextX, Screen.height - (infoOriginY + 148), goalTextWidth, 0x30, 20);
					}
					break;
				}
			}
		}
	}

	/**
	 * Screen 8, loading a map before gameplay.
	 */
	private static void handleLevelStart(int action, final int param1, final int param2) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				// loadState 0 and one frame make the bar show 0% while the curtain begins to
				// close.
				loadState = 0;
				Main.runFrame();
				startCurtain();
				loadTotal = 0;
				// Map files are numbered from 1, so the tunnel (map 18) loads /maps/19.map.
				AnimationScript.loadScene("/maps/" + (1 + currentLevel) + ".map");
				AnimationScript.buildScene();
				// HUD nodes for gameplay are queued before the loader is restarted.
				NodeTree.preloadNode(18000, 1);
				NodeTree.preloadNode(19337, 1);
				NodeTree.preloadNode(19419, 1);
				NodeTree.preloadNode(19549, 1);
				NodeTree.preloadNode(19679, 1);
				startPreload();
				break;
			case 10:
				drawProgressBar();
				break;
			case 1:
				// Leaving: clear the new-award flag for this level and switch paint to the level
				// view.
				achievementUnlocked = false;
				animMode = 1;
				break;
			case 8:
				// once loading has finished, wait a few frames after the last event
				action = 1;
				// Gameplay starts four frames after loading ends, once the bar has shown 100%;
				// action is reused here as a wait flag.
				if (loadState == 3) {
					action = (frameCounter - loadEndTick < 4) ? 1 : 0;
				}

				if (action == 0) {
					AnimationScript.drawCommands();
					setScreen(9);
				}
				break;
		}
	}

	/**
	 * Returns from a level to the menus: reload the images, free those no longer used and reset
	 * the HUD indicators.
	 */
	private static void resetLevelView() {
		AnimationScript.loadImages();
		NodeTree.flushUnusedImages();
		resetIndicators();
	}

	/**
	 * Restarts the current map in place behind the curtain, without passing through the loading
	 * screen.
	 */
	private static void reloadLevel() {
		resetIndicators();
		startCurtain();
		loadTotal = 0;
		AnimationScript.loadScene("/maps/" + (1 + currentLevel) + ".map");
		AnimationScript.drawCommands();
	}

	/**
	 * Screen 9, the running level.
	 */
	private static void handleGameplay(int action, final int param1, final int param2) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				// Entering opens the curtain. If it is still closing, opening starts from the same
				// width: 4 frames into closing, inverseScale gives 8, so opening proceeds as if 8
				// of its 12 frames had passed.
				switch (curtainState) {
					case 1: {
						final int curtainElapsed = frameCounter - curtainStart;
						final int curtainRemapped = inverseScale(curtainElapsed, 12, 12);
						curtainState = 3;
						curtainStart = (frameCounter - curtainRemapped);
						curtainEnd = (frameCounter - curtainRemapped + 12);
						break;
					}
					case 2:
						curtainState = 3;
						curtainStart = (frameCounter + 0);
						curtainEnd = (frameCounter - 0 + 12);
						break;
				}
				break;
			case 1:
				// Leaving hides the loading indicator; leaving for the results screen records the
				// run.
				hideLoading();
				switch (pendingScreen) {
					default:
						break;
					case 13:
						// Campaign maps are marked passed for the mode. Nightmare also moves the
						// saved position to the next map and wraps to 0 after map 17.
						if (currentLevel < 18) {
							switch (gameMode) {
								case 0:
									setItemBit(currentLevel, 5);
									break;
								case 1:
									setItemBit(currentLevel, 7);
									break;
								case 2:
									setItemBit(currentLevel, 6);
									GameHolder.current.nightmareLevel = (byte) (currentLevel + 1);
									if (GameHolder.current.nightmareLevel == 18) {
										GameHolder.current.nightmareLevel = 0;
									}
									break;
							}
							// In script mode 0 each point of leftover energy and armor adds 100 to
							// the score.
							if (AnimationScript.mode == 0) {
								AnimationScript.animStep += GameController.energy * 100;
								AnimationScript.animStep += GameController.armor * 100;
							}

							// Only a score better than the stored best is submitted to the mode's
							// table.
							final int bestScore = getScore(scoreCategory(gameMode, currentLevel), currentLevel);
							if (AnimationScript.animStep > bestScore) {
								final int score = AnimationScript.animStep;
								if (gameMode == 0) {
									GameHolder.current.scores[currentLevel].submit(score);
								} else if (gameMode == 1) {
									GameHolder.current.hardScores[currentLevel].submit(score);
								} else if (gameMode == 2) {
									GameHolder.current.nightmareScores[currentLevel].submit(score);
								}
							}
							// Full health means energy 100, both turrets at 320, or stage energy
							// 300, depending on the script mode.
							int fullHealth = 0;
							switch (AnimationScript.mode) {
								case 0:
									if (GameController.energy == 100) fullHealth = 1;
									break;
								case 1:
									if (StageController.turretLife[5] == 8 * 40 && StageController.turretLife[4] == 8 * 40)
										fullHealth = 1;
									break;
								case 2:
									if (StageController.energy == 300)
										fullHealth = 1;
									break;
							}
							if (fullHealth != 0) {
								setItemBit(currentLevel, 0);
							}
							// Goal bits need the map to have such targets at all; a total of zero
							// never counts.
							if (AnimationScript.enemyTotal != 0 && AnimationScript.enemyKilled == AnimationScript.enemyTotal) {
								setItemBit(currentLevel, 1);
							}
							if (AnimationScript.pendingCount() != 0 && AnimationScript.countIdleObjects() == AnimationScript.pendingCount()) {
								setItemBit(currentLevel, 2);
							}
							if (AnimationScript.hitCount3 != 0 && AnimationScript.brickBreaks == AnimationScript.hitCount3) {
								setItemBit(currentLevel, 3);
							}
							// The tunnel-goal bit needs actionCount below lastSlot and no life
							// lost.
							if (AnimationScript.actionCount < AnimationScript.lastSlot && GameController.livesLost == 0) {
								setItemBit(currentLevel, 4);
							}
							// Restart and tally records are capped at 255 because they are stored
							// in bytes.
							if (AnimationScript.mode == 0) {
								final int restartsCapped = Math.min(GameController.livesLost, 255);
								if (restartsCapped > getBestRestarts()) {
									GameHolder.current.bestRestarts = (byte) restartsCapped;
								}
							}
							final int firstTallyCapped = Math.min(AnimationScript.firstTally, 255);
							if (firstTallyCapped > getFirstTallyBest(currentLevel)) {
								GameHolder.current.firstTallyBests[currentLevel] = (byte) firstTallyCapped;
							}
							final int secondTallyCapped = Math.min(AnimationScript.secondTally, 255);
							if (secondTallyCapped > getSecondTallyBest(currentLevel)) {
								GameHolder.current.secondTallyBests[currentLevel] = (byte) secondTallyCapped;
							}
							final int thirdTallyCapped = Math.min(AnimationScript.thirdTally, 255);
							if (thirdTallyCapped > getThirdTallyBest()) {
								GameHolder.current.thirdTallyBest = (byte) thirdTallyCapped;
							}
							final int fourthTallyCapped = Math.min(AnimationScript.fourthTally, 255);
							if (fourthTallyCapped > getFourthTallyBest()) {
								GameHolder.current.fourthTallyBest = (byte) fourthTallyCapped;
							}
							final int fifthTallyCapped = Math.min(AnimationScript.fifthTally, 255);
							if (fifthTallyCapped > getFifthTallyBest()) {
								GameHolder.current.fifthTallyBest = (byte) fifthTallyCapped;
							}
							checkAchievements();
							// These three awards come from events of this run rather than from
							// stored progress.
							if (AnimationScript.paused) {
								unlockAchievement(17, true);
							}
							if (AnimationScript.extraGoalMet) {
								unlockAchievement(18, true);
							}
							if (AnimationScript.finished) {
								unlockAchievement(19, true);
							}
							new StringBuffer().append("/winlevel").append(levelTag(currentLevel)).toString();
							logDebug("track winlevel" + levelTag(currentLevel) + ", proshli uroven");
							// Script mode 0 carries the remaining lives to the profile before the
							// profile is saved.
							if (AnimationScript.mode == 0) {
								GameHolder.current.lives = GameController.lives;
							}
							GameHolder.current.save();
							// With a valid ad id, an interstitial is requested and its skip
							// countdown started.
							if (Main.adIdValid) {
								adSkipTime = System.currentTimeMillis() + InterstitialAd.refreshInterval;
								adShowing = true;
								new InterstitialAd(1);
							}
						} else {
							// Mini-game maps only update their records.
							saveBestScores();
						}
						animMode = 0;
						break;
					case 10:
					case 12:
					case 27:
					case 28:
						break;
				}
				break;
			case 11:
				break;
			case 8: {
				// A pause from outside moves to the pause menu instead of advancing.
				if (appPaused) {
					setScreen(10);
					break;
				}
				AnimationScript.advance();
				// The end of the script leads to the results screen.
				if (AnimationScript.endReached) {
					setScreen(13);
					return;
				}
				switch (AnimationScript.mode) {
					case 0:
						// Out of lives (-1): offer a rescue life when it is offered; nightmare
						// then offers a paid replay or ends the run, other campaign modes go to
						// the replay offer through continueAfterDeath, mini-games show results.
						if (GameController.lives == -1) {
							switch (gameMode) {
								case 0:
								case 1:
								case 2:
									if (ErrorMessages.isReady() && ErrorMessages.isOffered(5)) {
										setScreen(27);
										break;
									}
									if (gameMode == 2) {
										if (ErrorMessages.isReady() && ErrorMessages.isOffered(4)) {
											setScreen(28);
											break;
										}
										handleLevelLost(false);
										break;
									}
									continueAfterDeath(false);
									break;
								case 3:
									setScreen(13);
									break;
								default:
									break;
							}
							return;
						}
						break;
					case 1:
					case 2:
						// Turret and stage modes have no lives; energy 0 leads to the replay
						// offer, or to results in mini-games.
						if (StageController.getEnergy() == 0) {
							switch (gameMode) {
								case 0:
								case 1:
								case 2:
									setScreen(28);
									break;
								case 3:
									setScreen(13);
									break;
							}
						}
						break;
				}
				break;
			}
			case 16:
				AnimationScript.applyDrag();
				break;
			case 17:
				AnimationScript.releaseDrag();
				break;
			case 15: {
				final int hudOffsetX = Screen.width - 480;
				// Hit areas mirror the painted buttons: pause at the top right, the mode 4 or 5
				// button at the top centre, the input-mode button at the top left. Other touches
				// go to the script.
				if (hudOffsetX + 438 <= InputHandler.pointerX && InputHandler.pointerX < hudOffsetX + 478 && 2 <= InputHandler.pointerY && InputHandler.pointerY < 42) {
					setScreen(10);
					return;
				}
				switch (AnimationScript.getScreenMode()) {
					default:
						break;
					case 4:
						if (220 + (hudOffsetX >> 1) <= InputHandler.pointerX && InputHandler.pointerX < 260 + (hudOffsetX >> 1) && 2 <= InputHandler.pointerY && InputHandler.pointerY < 42) {
							AnimationScript.advanceState();
							return;
						}
						break;
					case 5:
						if (220 + (hudOffsetX >> 1) <= InputHandler.pointerX && InputHandler.pointerX < 260 + (hudOffsetX >> 1) && 2 <= InputHandler.pointerY && InputHandler.pointerY < 42) {
							AnimationScript.reset();
							return;
						}
						break;
				}
				switch (AnimationScript.getInputMode()) {
					case 1:
						if (2 <= InputHandler.pointerX && InputHandler.pointerX < 42 && 2 <= InputHandler.pointerY && InputHandler.pointerY < 42) {
							new StringBuffer().append("/Lookshopingame").append(levelTag(currentLevel)).toString();
							logDebug("track Lookshopingame" + levelTag(currentLevel) + ", kliknuli na iconku magazina v igre");
							setScreen(12);
							return;
						}
						break;
					case 2:
						if (2 <= InputHandler.pointerX && InputHandler.pointerX < 2 + skipButtonWidth() && 2 <= InputHandler.pointerY && InputHandler.pointerY < 42) {
							AnimationScript.advanceAlertText();
							return;
						}
						break;
					case 3:
						if (2 <= InputHandler.pointerX && InputHandler.pointerX < 2 + repeatButtonWidth() && 2 <= InputHandler.pointerY && InputHandler.pointerY < 42) {
							AnimationScript.requestRepaint();
							return;
						}
						break;
				}
				AnimationScript.saveOrigin();
				break;
			}
			case 9: {
				// Keys: 2 pauses, 1 acts as the top-left button, 3 as the top-centre one; any
				// other key goes to the script.
				switch (param1) {
					default:
						AnimationScript.dispatchEvent(param1);
						break;
					case 2:
						setScreen(10);
						break;
					case 1:
						switch (AnimationScript.getInputMode()) {
							case 0:
								return;
							case 1:
								new StringBuffer().append("/Lookshopingame").append(levelTag(currentLevel)).toString();
								logDebug("track Lookshopingame" + levelTag(currentLevel) + ", kliknuli na iconku magazina v igre");
								setScreen(12);
								break;
							case 2:
								AnimationScript.advanceAlertText();
								break;
							case 3:
								AnimationScript.requestRepaint();
								break;
						}
						break;
					case 3:
						switch (AnimationScript.getScreenMode()) {
							case 0:
								AnimationScript.dispatchEvent(3);
								break;
							case 4:
								AnimationScript.advanceState();
								break;
							case 5:
								AnimationScript.reset();
								break;
						}
						break;
				}
				break;
			}
		}
	}

	/**
	 * Screen 10, pause menu.
	 */
	private static void handlePauseMenu(int action, final int param1, final int param2) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				setLabel(Localization.get("pause"));

				addItemEnabled(0, Localization.get("continue"), true);

				// Replay is shown disabled in nightmare; choosing it shows why instead.
				addItemEnabled(1, Localization.get("replay"), gameMode != 2);

				// The sound item's enabled look mirrors soundEnabled.
				addItemEnabled(2, Localization.get("sound_toggle"), soundEnabled);

				if (AnimationScript.hasInput()) {
					addItemEnabled(3, Localization.get("shop"), true);
				}

				addItemEnabled(4, Localization.get("help"), true);

				addItemEnabled(5, Localization.get("exit_to_menu"), true);
				setSlots(4, 0, 5);
				break;
			case 5:
				setScreen(9);
				break;
			case 9:
				// Cheat keys: 4 forces the out-of-lives path, 5 sets the script's redraw flag;
				// both resume gameplay.
				if (cheatMode) {
					switch (param1) {
						case 4:
							GameController.lives = -1;
							setScreen(9);
							return;
						case 5:
							AnimationScript.setRedrawFlag();
							setScreen(9);
							break;
					}
					return;
				}
				break;
			case 7:
				switch (param1) {
					case 0:
						setScreen(9);
						break;
					case 1:
						if (gameMode != 2) {
							logDebug("track Restartonpause, kliknuli na Pereigrat v menu pausi");
							setScreen(11);
						} else {
							replaceBanner(Localization.get("replay_in_nightmare"), 1);
						}
						break;
					case 2:
						// Toggle sound and restart the map's track by group (3, 4 or 5; mini-games
						// have none), as setScreen does; musicKind 1 records that level music is
						// in force.
						soundEnabled ^= true;
						stopSound(currentSound);
						if (soundEnabled) {
							if (currentLevel == 0 || currentLevel == 2 || currentLevel == 4 || currentLevel == 7 || currentLevel == 11 || currentLevel == 12 || currentLevel == 14) {
								playSound((byte) 3, -1);
							} else if (currentLevel == 1 || currentLevel == 3 || currentLevel == 5 || currentLevel == 8 || currentLevel == 10 || currentLevel == 13 || currentLevel == 16) {
								playSound((byte) 4, -1);
							} else if (currentLevel == 6 || currentLevel == 9 || currentLevel == 15 || currentLevel == 17) {
								playSound((byte) 5, -1);
							}
						}
						setItemEnabled(2, soundEnabled);
						musicKind = 1;
						break;
					case 3:
						new StringBuffer().append("/Lookshoponpause").append(levelTag(currentLevel)).toString();
						logDebug("track Lookshoponpause, level" + levelTag(currentLevel) + ", poshli v magazin iz menu pausi");
						setScreen(12);
						break;
					case 4:
						logDebug("track Lookhelponpause, kliknuli Spravka v menu pausi");
						helpReturnScreen = 10;
						setScreen(19);
						break;
					case 5:
						setScreen(25);
						break;
				}
				break;
			case 15: {
				// Cheat taps along the bottom 30 units: the left half forces the out-of-lives
				// path, the right half sets the redraw flag.
				if (cheatMode && InputHandler.pointerY > Screen.height - 30) {
					if (InputHandler.pointerX < Screen.width >> 1) {
						GameController.lives = -1;
					} else {
						AnimationScript.setRedrawFlag();
					}
					setScreen(9);
				}
				break;
			}
		}
	}

	/**
	 * Screen 12, in-level shop listing only items ErrorMessages offers; max armor is hidden once
	 * armor is 100.
	 */
	private static void handleShop(int action, final int param1, final int param2) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				setLabel(Localization.get("shop"));

				if (ErrorMessages.isOffered(5)) {
					addItemEnabled(0, Localization.get("buy_life_"), true);
				}
				if (ErrorMessages.isOffered(6)) {
					addItemEnabled(1, Localization.get("buy_ultimate_"), true);
				}
				if (ErrorMessages.isOffered(7) && GameController.armor < 100) {
					addItemEnabled(2, Localization.get("buy_max_armor_"), true);
				}
				setSlots(4, 0, 5);
				break;
			// purchaseItem is set only when ErrorMessages is ready; the purchase screen opens
			// either way, with source 3 returning to the shop.
			case 7:
				switch (param1) {
					case 0:
						if (ErrorMessages.isReady() && ErrorMessages.isOffered(5)) {
							purchaseItem = 7;
						}
						break;
					case 1:
						if (ErrorMessages.isReady() && ErrorMessages.isOffered(6)) {
							purchaseItem = 8;
						}
						break;
					case 2:
						if (ErrorMessages.isReady() && ErrorMessages.isOffered(7)) {
							purchaseItem = 9;
						}
						break;
				}
				purchaseSource = 3;
				setScreen(26);
				break;
			case 5:
				setScreen(10);
				break;
		}
	}

	/**
	 * Screen 25, leaving the level from the pause menu.
	 */
	private static void handleExitConfirm(int action, final int param1, final int param2) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				setLabel(Localization.get("exit_to_menu"));
				showBanner(Localization.get("confirm_query"), 0);
				setSlots(1, 0, 2);
				break;
			case 2:
				// Lives bought during the run are added to the profile before leaving.
				if (GameController.extraLives > 0) {
					GameHolder.current.lives += GameController.extraLives;
					GameHolder.current.save();
				}
				setScreen(3);
				break;
			case 3:
				setScreen(10);
				break;
			case 1: {
				// Leaving toward the main menu drops the level's images and returns paint to the
				// backdrop.
				if (pendingScreen == 3) {
					resetLevelView();
					animMode = 0;
				}
				break;
			}
		}
	}

	/**
	 * Screen 32, offered after gameplay when backing out of the main menu: yes ends the online
	 * session on screen 31, no goes to the exit dialog.
	 */
	private static void handleSyncPrompt(int action, final int param1, final int param2) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				setLabel(" ");

				showBanner(Localization.get("SYNC_Q"), 1);
				setSlots(1, 0, 2);
				break;
			case 2:
				endSessionPending = true;
				setScreen(31);
				break;
			case 3:
				setScreen(30);
				break;
		}
	}

	/**
	 * Body of screen 30: shows dialogTitle and dialogMessage with yes and no, both acting on
	 * dialogSource.
	 */
	private static void handleMessage(int action, final int param1, final int param2, final String dialogTitle, final String dialogMessage) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				setLabel(dialogTitle);
				// Plain confirmations fit on one line; other texts are wrapped.
				if (dialogMessage.equals(Localization.get("exit_full")) || dialogMessage.equals(Localization.get("confirm_query"))) {
					showBanner(dialogMessage, 0);
				} else {
					showBanner(dialogMessage, 1);
				}
				setSlots(1, 0, 2);
				break;
			case 2:
				// Yes calls Main.stop from the main menu, profile chooser or sync prompt; from
				// results or awards it goes to the online screen, which sends scores or syncs.
				if (dialogSource == 3 || dialogSource == 23) {
					Main.stop();
				} else if (dialogSource == 16 || dialogSource == 13) {
					setScreen(31);
				} else if (dialogSource == 31) {
					Main.stop();
				}
				break;
			case 3: {
				// No returns to the chooser, to the awards (recording which menu opened them), to
				// the main menu after the sync prompt, or else to dialogSource itself.
				if (dialogSource == 23) {
					profileReturnScreen = 3;
					setScreen(23);
					break;
				}
				if (dialogSource == 16) {
					if (ErrorMessages.isOnline()) {
						awardsReturnScreen = 14;
						dialogSource = 14;
						setScreen(16);
					} else {
						awardsReturnScreen = (dialogSource = 3);
						setScreen(16);
					}
				} else if (dialogSource == 31) {
					setScreen(3);
				} else {
					setScreen(dialogSource);
				}
				break;
			}
		}
	}

	/**
	 * Screen 31 shows the result prepared by completeTransition; back returns to results or
	 * awards, to the exit dialog after the sync prompt, or to the main menu.
	 */
	private static void handleOnlineResultScreen(int action, final int param1, final int param2) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				setLabel(onlineResultTitle);

				showBanner(onlineResultText, 1);
				setSlots(0, 0, 5);
				break;
			case 5:
				if (dialogSource == 16 || dialogSource == 13) {
					// Leaving the awards cleared awardsReturnScreen, so it is restored from
					// dialogSource before returning.
					if (awardsReturnScreen == 0) {
						awardsReturnScreen = dialogSource;
					}
					setScreen(dialogSource);
				} else if (dialogSource == 31) {
					setScreen(30);
				} else {
					setScreen(3);
				}
				break;
		}
	}

    /**
     * Screen 26, purchase of purchaseItem. Outcomes go to completePurchase, which returns to the
     * flow named by purchaseSource.
     */
    private static void purchaseScreen(int id, int param, int action) {
        switch (id) {
            case 0:
                switch (purchaseItem) {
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
                // purchaseItem 1 maps to item 0, 2 to 1, 4 to 2, 5 to 3, 6 to 4, 7 to 5, 8 to 6
                // and 9 to 7, the same numbers passed to ErrorMessages.isOffered elsewhere.
                int itemId = -1;
                if (purchaseItem == 1) {
                    itemId = 0;
                } else if (purchaseItem == 2) {
                    itemId = 1;
                } else if (purchaseItem == 6) {
                    itemId = 4;
                } else if (purchaseItem == 4) {
                    itemId = 2;
                } else if (purchaseItem == 5) {
                    itemId = 3;
                } else if (purchaseItem == 7) {
                    itemId = 5;
                } else if (purchaseItem == 8) {
                    itemId = 6;
                } else if (purchaseItem == 9) {
                    itemId = 7;
                }
                // A failed canBuy shows an error banner; otherwise this screen waits for the
                // result events.
                if (!GameHolder.current.canBuy(itemId)) {
                    replaceBanner(Localization.get("error"), 0);
                    return;
                }
                return;
            case 1:
                // Leaving clears the purchase.
                purchaseItem = 0;
                purchaseSource = 0;
                return;
            case 2:
                completePurchase(true);
                return;
            case 3:
                completePurchase(false);
                return;
            case 22:
                // Event 22 carries a result code in the third argument: 0 success, 1 and 2
                // failure, 3 an error banner.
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

    /**
     * Screen 27, offer to buy a life after losing the last one; yes opens the purchase with source
     * 4, no continues as if declined.
     */
    private static void rescueLifeScreen(int id, int param, int action) {
        switch (id) {
            case 0:
                setLabel(Localization.get("buy_life_"));
                showBanner(Localization.get("buy_rescue_life"), 1);
                setSlots(1, 0, 2);
                return;
            case 2:
                purchaseItem = 7;
                purchaseSource = 4;
                setScreen(26);
                return;
            case 3:
                continueAfterDeath(false);
                return;
            default:
                handleCommandEvent(id, param);
                return;
        }
    }

    /**
     * With a bought life the run resumes through the pause menu with one more life counted as
     * bought. Otherwise normal and demolition offer a replay, and nightmare does so only when the
     * replay is offered, else the run is lost.
     */
    private static void continueAfterDeath(boolean lifeBought) {
        if (lifeBought) {
            GameController.lives++;
            GameController.extraLives++;
            setScreen(10);
            return;
        }
        switch (gameMode) {
            case 0:
            case 1:
                setScreen(28);
                return;
            case 2:
                if (ErrorMessages.isReady() && ErrorMessages.isOffered(4)) {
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

    /**
     * Screen 28, replay offer after a loss; in nightmare the replay must be bought (item 6, source
     * 5), otherwise yes replays at once.
     */
    private static void replayScreen(int id, int param, int action) {
        switch (id) {
            case 0:
                setLabel(Localization.get("replay"));
                showBanner(Localization.get("replay_query"), 0);
                setSlots(1, 0, 2);
                return;
            case 2:
                if (gameMode == 2) {
                    purchaseItem = 6;
                    purchaseSource = 5;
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

    /**
     * Ends a lost run. retry re-enters gameplay; otherwise normal and demolition zero the stored
     * lives in script mode 0 and return to the level list, while nightmare also restarts from map
     * 0 and returns to the main menu.
     */
    private static void handleLevelLost(boolean retry) {
        if (retry) {
            setScreen(9);
        } else {
            switch (gameMode) {
                case 0:
                case 1:
                    if (AnimationScript.mode == 0) {
                        GameHolder.current.lives = 0;
                        GameHolder.current.save();
                    }
                    new StringBuffer().append("/loselevel").append(levelTag(currentLevel)).toString();
                    logDebug("track loselevel" + levelTag(currentLevel) + ", proigrali uroven");
                    setScreen(6);
                    break;
                case 2:
                    new StringBuffer().append("/loselevel").append(levelTag(currentLevel)).toString();
                    logDebug("track loselevel" + levelTag(currentLevel) + ", proigrali uroven");
                    GameHolder.current.lives = 0;
                    GameHolder.current.save();
                    GameHolder.current.nightmareLevel = 0;
                    setScreen(3);
                    break;
            }
        }
        // setScreen has only started closing this screen's open panels, so completeTransition runs
        // later and still sees this value: it reloads the level for screen 9 or drops its images
        // for screens 3 and 6.
        transitionAction = 2;
    }

    /**
     * Applies an outcome by purchaseSource: 1 unlocks demolition or nightmare, 2 tunnel or
     * paratrooper, 3 grants a life, an ultimate bomb or full armor; 4 and 5 pass the outcome to
     * the death and replay flows.
     */
    private static void completePurchase(boolean success) {
        switch (purchaseSource) {
            case 1:
                if (success) {
                    switch (purchaseItem) {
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
                    switch (purchaseItem) {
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
                    switch (purchaseItem) {
                        case 7:
                            GameController.lives++;
                            GameController.extraLives++;
                            break;
                        case 8:
                            GameController.ultimateBombs++;
                            break;
                        case 9:
                            GameController.armor = 100;
                            break;
                    }
                }
                setScreen(12);
                return;
            case 4:
                continueAfterDeath(success);
                return;
            case 5:
                handleLevelLost(success);
                break;
        }
    }

    /**
     * Draws a HUD bar at frame 1200 plus the percentage of value over total; 30 of 120 gives frame
     * 1225. frame selects the bar's icon.
     */
    private static void drawProgress(int value, int total, int frame) {
        NodeTree.addSwitchCommand(18278, true);
        NodeTree.addFrameCommand(18295, 1200 + value * 100 / total);
        NodeTree.addFrameCommand(18357, frame);
        NodeTree.setOrigin(Screen.width - 480, Screen.height - 640);
        NodeTree.drawChildren(18000, 0);
        NodeTree.resetCommands();
    }

    // Width of the "skip" button including its padding, computed once.
    private static int skipButtonWidth() {
        if (skipWidth == Integer.MIN_VALUE) {
            skipWidth = 8 + boldFont.stringWidth(Localization.get("skip")) + 8;
        }
        return skipWidth;
    }

    // Width of the "repeat" button including its padding, computed once.
    private static int repeatButtonWidth() {
        if (repeatWidth == Integer.MIN_VALUE) {
            repeatWidth = 8 + boldFont.stringWidth(Localization.get("repeat")) + 8;
        }
        return repeatWidth;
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
        // Middle tiles are 32 wide; for left 2 and right 42 the inner span is 28 units, so one
        // tile, clipped to it.
        int tiles = (innerRight - innerLeft + 31) / 32;
        int clipX = Screen.graphics.getClipX();
        int clipY = Screen.graphics.getClipY();
        int clipWidth = Screen.graphics.getClipWidth();
        int clipHeight = Screen.graphics.getClipHeight();
        Screen.graphics.clipRect(innerLeft, 0, innerRight - innerLeft, Screen.height);
        NodeTree.addSwitchCommand(19355, true);
        for (int tile = 0; tile < tiles; tile++) {
            NodeTree.setOrigin(left + (tile << 5), 2);
            NodeTree.drawChildren(19337, frame);
        }
        NodeTree.resetCommands();
        Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // The right cap's origin sits 108 units left of the right edge.
        NodeTree.setOrigin(right - 108, 2);
        NodeTree.addSwitchCommand(19372, true);
        NodeTree.drawChildren(19337, frame);
        NodeTree.resetCommands();
    }

    /**
     * Screen 13, level results, with the optional interstitial overlay and the new-awards button.
     */
    private static void levelCompleteScreen(int id, int param, int action) {
        switch (id) {
            case 0:
                setLabel(Localization.get("finish"));
                resultRowCount = 0;
                // Time is always listed; deaths only in script mode 0 outside the tunnel; enemy,
                // VIP and mech rows only when the map had such targets; score except in the
                // tunnel; total score only on campaign maps.
                addResultRow(0);
                if (AnimationScript.mode == 0 && currentLevel != 18) {
                    addResultRow(1);
                }
                if (AnimationScript.enemyTotal != 0) {
                    addResultRow(2);
                }
                if (AnimationScript.pendingCount() != 0) {
                    addResultRow(3);
                }
                if (AnimationScript.hitCount3 != 0) {
                    addResultRow(4);
                }
                if (currentLevel != 18) {
                    addResultRow(5);
                }
                if (currentLevel < 18) {
                    addResultRow(6);
                }
                resultPanel = allocatePanel();
                if (achievementUnlocked) {
                    newAwardsPanel = allocatePanel();
                }
                // Left soft key 13 (send score) appears only when ErrorMessages.hasOptions; right
                // soft key 8 continues.
                if (ErrorMessages.hasOptions()) {
                    param = 13;
                } else {
                    param = 0;
                }
                setSlots(param, 0, 8);
                return;
            case 1:
                // Leaving keeps the level images when going to the awards; continuing to the next
                // map advances currentLevel here.
                if (pendingScreen != 16) {
                    resetLevelView();
                }
                if (pendingScreen == 8) {
                    currentLevel++;
                    return;
                }
                return;
            case 9:
                // While the ad shows, key 1 opens it if its banner loaded and key 2 skips it after
                // the countdown; other keys do nothing.
                if (Main.adIdValid && adShowing) {
                    if (param == 1 && InterstitialAd.banner != null) {
                        adShowing = false;
                        InterstitialAd.requestOpen();
                        return;
                    } else if (param == 2 && adSkipTime - System.currentTimeMillis() < 0) {
                        adShowing = false;
                        InterstitialAd.requestExit();
                        return;
                    } else {
                        return;
                    }
                } else if (achievementUnlocked && param == 3) {
                    awardsReturnScreen = 13;
                    dialogSource = 13;
                    setScreen(16);
                    CanvasHelper.update(clickVibrateMillis);
                    return;
                } else {
                    return;
                }
            case 10:
                int originX = (Screen.width - 480) >> 1;
                int originY = (Screen.height - 640) >> 1;
                int scoreBottom = originY + 430;
                // The panel grows 36 units per listed row with its bottom fixed at originY + 430:
                // 7 rows span 260 units, 5 rows 188.
                int scoreTop = 170 - (resultRowCount - 7) * 36 + originY;
                int maxHeight = Math.max(scoreBottom - scoreTop, 0);
                int panelHeight = panelExtent(resultPanel, maxHeight);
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
                            valueAnchorX = Screen.width - 10;
                        }
                        // Rows are drawn from originY + 390 downward, 36 units apart.
                        for (int row = 0; row < resultRowCount; row++) {
                            NodeTree.setOrigin(scoreLeft, labelAnchorY);
                            switch (resultRows[row]) {
                                case 0:
                                    NodeTree.drawChildren(17349, 0);
                                    drawText(Localization.get("time"), boldFont, 'L', iconX, 'C', valueAnchorY);
                                    Screen.resetText();
                                    Screen.appendTime(AnimationScript.frameTime);
                                    drawValue(bigFont, 'R', valueAnchorX, 'C', valueAnchorY);
                                    break;
                                case 1:
                                    NodeTree.drawChildren(17356, 0);
                                    drawText(Localization.get("deaths"), boldFont, 'L', iconX, 'C', valueAnchorY);
                                    Screen.resetText();
                                    Screen.appendNumber(GameController.livesLost);
                                    drawValue(bigFont, 'R', valueAnchorX, 'C', valueAnchorY);
                                    break;
                                case 2:
                                    NodeTree.drawChildren(17363, 0);
                                    drawText(Localization.get("enemies"), boldFont, 'L', iconX, 'C', valueAnchorY);
                                    Screen.resetText();
                                    Screen.appendNumber(AnimationScript.enemyKilled);
                                    Screen.drawText("/");
                                    Screen.appendNumber(AnimationScript.enemyTotal);
                                    drawValue(bigFont, 'R', valueAnchorX, 'C', valueAnchorY);
                                    break;
                                case 3:
                                    NodeTree.drawChildren(17370, 0);
                                    drawText(Localization.get("vips"), boldFont, 'L', iconX, 'C', valueAnchorY);
                                    Screen.resetText();
                                    Screen.appendNumber(AnimationScript.countIdleObjects());
                                    Screen.drawText("/");
                                    Screen.appendNumber(AnimationScript.pendingCount());
                                    drawValue(bigFont, 'R', valueAnchorX, 'C', valueAnchorY);
                                    break;
                                case 4:
                                    NodeTree.drawChildren(17377, 0);
                                    drawText(Localization.get("mechs"), boldFont, 'L', iconX, 'C', valueAnchorY);
                                    Screen.resetText();
                                    Screen.appendNumber(AnimationScript.brickBreaks);
                                    Screen.drawText("/");
                                    Screen.appendNumber(AnimationScript.hitCount3);
                                    drawValue(bigFont, 'R', valueAnchorX, 'C', valueAnchorY);
                                    break;
                                case 5:
                                    // Medal frame 0 for gold and for mini-games, 1 for silver, 2
                                    // below silver.
                                    int medalFrame = 0;
                                    if (currentLevel < 18 && AnimationScript.animStep < AwardTable.goldScores[currentLevel]) {
                                        if (AnimationScript.animStep >= AwardTable.silverScores[currentLevel]) {
                                            medalFrame = 1;
                                        } else {
                                            medalFrame = 2;
                                        }
                                    }
                                    NodeTree.drawChildren(17384, medalFrame);
                                    drawText(Localization.get("score"), boldFont, 'L', iconX, 'C', valueAnchorY);
                                    Screen.resetText();
                                    Screen.appendNumber(AnimationScript.animStep);
                                    drawValue(bigFont, 'R', valueAnchorX, 'C', valueAnchorY);
                                    break;
                                case 6:
                                    NodeTree.drawChildren(17425, 0);
                                    drawText(Localization.get("total_score"), boldFont, 'L', iconX, 'C', valueAnchorY);
                                    Screen.resetText();
                                    Screen.setNumberText(totalScore(scoreCategory(gameMode, currentLevel)));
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
                    panelHeight = panelExtent(newAwardsPanel, 48);
                    if (panelHeight != 0) {
                        int awardCenterY = originY + 104;
                        int awardTop = awardCenterY - (panelHeight >> 1);
                        int awardBottom = awardTop + panelHeight;
                        drawPanel(originX + 22, originX + 458, awardTop, awardBottom);
                        if (panelHeight == 48) {
                            NodeTree.setOrigin(originX, originY);
                            NodeTree.addSwitchCommand(17296, true);
                            // The highlight loops every 50 frames from the panel's start; the key
                            // hint is left out on touch screens.
                            NodeTree.addFrameCommand(17301, 100 + (frameCounter - panelStateTicks[newAwardsPanel]) % 50);
                            if (!touchScreen) {
                                NodeTree.drawChildren(17290, 0);
                            }
                            NodeTree.resetCommands();
                            drawText(Localization.get("new_awards"), boldFont, 'C', originX + 197, 'C', awardCenterY);
                        }
                    }
                }
                if (Main.adIdValid && adShowing) {
                    Screen.graphics.setColor(0); // black stripes and bar under the white countdown / SKIP
                    int lastLineY = GameCanvas.screenHeight - 62;
                    int lineY = 0;
                    while (lineY < lastLineY) {
                        Screen.graphics.drawLine(0, lineY, GameCanvas.screenWidth, lineY);
                        lineY += 2;
                    }
                    Screen.graphics.fillRect(0, lastLineY, Screen.width, Screen.height);
                    if (InterstitialAd.banner != null) {
                        Screen.graphics.drawImage(InterstitialAd.banner, InterstitialAd.bannerX, InterstitialAd.bannerY, 20);
                        Screen.resetText();
                        Screen.drawText("GO");
                        drawValue(smallFont, 'L', 0, 'B', 0);
                    }
                    // Whole seconds left until skipping are shown in the middle; afterwards SKIP
                    // appears at the right.
                    if (adSkipTime - System.currentTimeMillis() > 0) {
                        long timerS = (adSkipTime - System.currentTimeMillis()) / 1000;
                        Screen.resetText();
                        Screen.appendNumber((int) timerS);
                        drawValue(smallFont, 'C', Screen.width >> 1, 'B', 0);
                    } else {
                        Screen.resetText();
                        Screen.drawText("SKIP");
                        drawValue(smallFont, 'R', Screen.width, 'B', 0);
                    }
                }
                return;
            case 14:
                // Continue loads the next map, or returns to the main menu after map 17.
                if (currentLevel + 1 < 18) {
                    startLevel(currentLevel + 1, 0);
                    setScreen(8);
                    return;
                }
                setScreen(3);
                return;
            case 15:
                if (Main.adIdValid && touchScreen && adShowing) {
                    boolean skipHit;
                    boolean goHit;
                    int boxY = GameCanvas.screenHeight - 62;
                    // The ad banner is placed in top-down coordinates, so the pointer's y is
                    // flipped first. The bottom 62 lines are split into GO on the left half and
                    // SKIP on the right half.
                    int adY = (GameCanvas.screenHeight - InputHandler.pointerY) - 1;
                    action = 0;
                    if (InputHandler.pointerX >= InterstitialAd.bannerX && InputHandler.pointerX <= InterstitialAd.bannerX + InterstitialAd.bannerWidth && adY >= InterstitialAd.bannerY && adY <= InterstitialAd.bannerY + InterstitialAd.bannerHeight) {
                        action = 1;
                    }
                    if (InputHandler.pointerX < 0 || InputHandler.pointerX > (GameCanvas.screenWidth >> 1) || adY < boxY || adY > GameCanvas.screenHeight) {
                        goHit = false;
                    } else {
                        goHit = true;
                    }
                    if (InputHandler.pointerX < (GameCanvas.screenWidth >> 1) || InputHandler.pointerX > GameCanvas.screenWidth || adY < boxY || adY > GameCanvas.screenHeight) {
                        skipHit = false;
                    } else {
                        skipHit = true;
                    }
                    // SKIP works only after the countdown; GO or a tap on the banner opens the ad
                    // once it has loaded.
                    if (skipHit && adSkipTime - System.currentTimeMillis() < 0) {
                        adShowing = false;
                        InterstitialAd.requestExit();
                        return;
                    } else if ((action != 0 || goHit) && InterstitialAd.banner != null) {
                        adShowing = false;
                        InterstitialAd.requestOpen();
                        return;
                    } else {
                        return;
                    }
                }
                if (achievementUnlocked) {
                    originX = (Screen.width - 480) >> 1;
                    originY = (Screen.height - 640) >> 1;
                    int left = originX + 372;
                    int right = originX + 406;
                    int top = originY + 86;
                    int bottom = originY + 120;
                    boolean hit;
                    // New-awards button: on touch screens the whole row from originY + 86 to + 120
                    // counts, otherwise only its 34-unit box.
                    if (touchScreen) {
                        hit = InputHandler.pointerX >= 0 && InputHandler.pointerX < Screen.width && top <= InputHandler.pointerY && InputHandler.pointerY < bottom;
                    } else {
                        hit = left <= InputHandler.pointerX && InputHandler.pointerX < right && top <= InputHandler.pointerY && InputHandler.pointerY < bottom;
                    }
                    if (hit) {
                        awardsReturnScreen = 13;
                        dialogSource = 13;
                        setScreen(16);
                        CanvasHelper.update(clickVibrateMillis);
                        return;
                    }
                    return;
                }
                return;
            case 27:
                // Send-score soft key: confirm through the dialog, which leads to screen 31 where
                // the score is submitted.
                scoreSubmitPending = true;
                dialogSource = 13;
                setScreen(30);
                return;
            default:
                handleCommandEvent(id, param);
                return;
        }
    }

    /**
     * Appends one row kind; at most seven fit in resultRows.
     */
    private static void addResultRow(int button) {
        int index = resultRowCount;
        resultRowCount = index + 1;
        resultRows[index] = (byte) button;
    }

    /**
     * Screen 14, online achievements menu leading to records or awards.
     */
    private static void handleAchievementsScreen(int id, int param, int dir) {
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
                        awardsReturnScreen = 14;
                        dialogSource = 14;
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

    /**
     * Screen 15, score tables. Choosing a table either hands it to the holder's table view or, in
     * mode 1, stores the local total and lays out the returned rows as info text.
     */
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
                // Back from the online table re-enters this screen so the menu shows again.
                if (globalScoresShown) {
                    globalScoresShown = false;
                    setScreen(15);
                    return;
                }
                setScreen(14);
                return;
            case 7:
                if (!globalScoresShown) {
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
                    // Mode 0 hands the table to writeTable. Mode 1 stores this profile's total,
                    // clears the key when a positive total has nothing under it, then reads the
                    // rows.
                    if (ErrorMessages.getMode() == 0) {
                        GameHolder.current.writeTable(scoreKeys[menuId], 0, 3, 3, 3);
                        return;
                    } else if (ErrorMessages.getMode() == 1) {
                        GameHolder.current.setInt(scoreKeys[menuId], totalScore(menuId));
                        if (totalScore(menuId) > 0 && !GameHolder.current.keysWithPrefix(scoreKeys[menuId])) {
                            try {
                                GameHolder.current.clearKey(scoreKeys[menuId]);
                            } catch (ErrorCodeException e) {
                            }
                        }
                        try {
                            String[][] scoreRows = GameHolder.current.getPrefixes(scoreKeys[menuId], 0, 3, 3, 3);
                            // Rows are padded with dots to about 80% of the screen width; a
                            // 240-wide screen gives 192 units.
                            float widthStat = (Screen.width << 3) / 10;
                            String returnedStr = "";
                            int countOfScores = 0;
                            for (int rowIndex = 0; rowIndex < scoreRows.length; rowIndex++) {
                                // Rows whose name column reads "empty" are skipped, and at most
                                // nine rows are shown.
                                if (!"empty".equalsIgnoreCase(scoreRows[rowIndex][1])) {
                                    String strUnit = scoreRows[rowIndex][0] + ". " + scoreRows[rowIndex][1] + scoreRows[rowIndex][2];
                                    int lenghtNumbers = boldFont.stringWidth(strUnit, 0, strUnit.length());
                                    int countOfDotsLength = boldFont.stringWidth(".", 0, 1);
                                    int countOfStarsLength = boldFont.stringWidth("*", 0, 1);
                                    int countOfDotsTry = (int) (widthStat - lenghtNumbers) / countOfDotsLength;
                                    int countOfStars = (int) (widthStat / countOfStarsLength);
                                    String countOfDots = "";
                                    String istar = "p{";
                                    int t = 0;
                                    while (t < countOfDotsTry - 1) {
                                        countOfDots = countOfDots + ".";
                                        t++;
                                    }
                                    // A row whose fourth column is "*" is framed by lines of stars
                                    // as wide as the text area.
                                    if (!scoreRows[rowIndex][3].equals("*")) {
                                        returnedStr = returnedStr + "p{" + scoreRows[rowIndex][0] + ". " + scoreRows[rowIndex][1] + countOfDots + scoreRows[rowIndex][2] + "}";
                                    } else {
                                        t = 0;
                                        while (t < countOfStars - 1) {
                                            istar = istar + "*";
                                            t++;
                                        }
                                        istar = istar + "^";
                                        returnedStr = returnedStr + istar + scoreRows[rowIndex][0] + ". " + scoreRows[rowIndex][1] + countOfDots + scoreRows[rowIndex][2] + "}" + istar + "}";
                                    }
                                    if (++countOfScores > 8) {
                                        break;
                                    }
                                }
                            }
                            onlineResultText = returnedStr;
                            openInfoPanel();
                            // The title token goes first so layoutText records it; the laid-out
                            // text replaces the menu.
                            String globalScoresText = "t{" + Localization.get("SCORES_GLOBAL") + "}" + onlineResultText;
                            onlineResultText = globalScoresText;
                            layoutText(globalScoresText, false, false);
                            globalScoresShown = true;
                            return;
                        } catch (ErrorCodeException e) {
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

   /**
    * Screen 16, grid of the 35 awards, four per row, with the selected award's text above.
    * callerScreen is 16 while this runs, which stops drawFrame from clamping the cells.
    */
   private static void handleAwardsScreen(int event, int arg, int extra) {
      callerScreen = 16;
      switch(event) {
      case 0:
         {
            setLabel(Localization.get("awards"));
            awardGridPanel = allocatePanel();
            awardsScroll = 0;
            awardsDragStart = Integer.MIN_VALUE;
            selectedAward = 0;
            awardInfoPanel = allocatePanel();
            // Online, left soft key 12 offers a sync.
            int leftSoftkey = ErrorMessages.isOnline() ? 12 : 0;
            setSlots(leftSoftkey, 0, 5);
            break;
         }
      case 1:
         awardsReturnScreen = 0;
         break;
      case 5:
         setScreen(awardsReturnScreen);
         break;
      case 9:
         switch(arg) {
         // Keys 4 and 5 move one award left or right, 6 and 7 one row down or up.
         case 4:
            selectAward(selectedAward - 1);
            break;
         case 5:
            selectAward(selectedAward + 1);
            break;
         case 6:
            selectAward(selectedAward + 4);
            break;
         case 7:
            selectAward(selectedAward - 4);
            break;
         default:
            break;
         }
         break;
      case 10:
         {
            int offsetX = Screen.width - 480 >> 1;
            int offsetY = Screen.height - 640 >> 1;
            int gridSize;
            if ((gridSize = panelExtent(awardGridPanel, 88)) != 0) {
               int clipTop = offsetY + 162;
               int clipBottom = offsetY + 442;
               Screen.graphics.setClip(0, Screen.height - clipBottom, Screen.width, clipBottom - clipTop);

               for(int row = 0; row < 9; ++row) {
                  // Row r is 96 units below row r - 1 plus the scroll; cells are 88 units wide, 96
                  // apart.
                  int centerY = offsetY + 398 - row * 96 + awardsScroll;
                  int top = centerY - (gridSize >> 1);
                  int bottom = top + gridSize;
                  if (Math.max(top, clipTop) < Math.min(bottom, clipBottom)) {
                     int index;
                     for(int col = 0; col < 4 && (index = (row << 2) + col) < 35; ++col) {
                        int left = offsetX + 32 + col * 96;
                        int right = offsetX + 120 + col * 96;
                        resetFrameStyle();
                        frameSelected = index == selectedAward;
                        frameAchieved = GameHolder.current.isAchieved(index);
                        // narrow screens: squeeze the four columns to fit
                        if (offsetX < 0) {
                           // Example: cellWidth is 84, so column 0 spans -4 to 80 and column 1
                           // spans 84 to 168.
                           int cellWidth = right - left - 4;
                           right = (left = col * cellWidth + (col - 1 << 2)) + cellWidth;
                        }

                        drawFrame(left, right, top, bottom);
                        if (gridSize == 88) {
                           NodeTree.setOrigin(left + right >> 1, centerY);
                           NodeTree.drawChildren(awardIconNodes[index], 0);
                           // Awards not yet earned get an overlay on their icon.
                           if (!GameHolder.current.isAchieved(index)) {
                              NodeTree.drawChildren(17965, 0);
                           }
                        }
                     }
                  }
               }

               Screen.graphics.setClip(0, 0, Screen.width, Screen.height);
            }

            int barSize;
            // Scroll bar: 856 units of content against a 280-unit view.
            if ((barSize = panelExtent(awardGridPanel, 280)) != 0) {
               int barLeft = offsetX + 434;
               int barRight = offsetX + 446;
               int barTop = offsetY + 302 - (barSize >> 1);
               int barBottom = barTop + barSize;
               if (offsetX < 0) {
                  barLeft = (barRight = Screen.width) - 12;
               }

               drawProgress(barLeft, barRight, barTop, barBottom, 856, 280, awardsScroll);
            }

            int panelSize;
            if ((panelSize = panelExtent(awardInfoPanel, 72)) != 0) {
               int panelLeft = offsetX + 32;
               int panelRight = offsetX + 448;
               int panelTop = 106 - (panelSize >> 1);
               int panelBottom = panelTop + panelSize;
               drawPanel(panelLeft, panelRight, panelTop, panelBottom);
               if (panelSize == 72) {
                  String description = awardDescriptions[selectedAward];
                  int separator;
                  // text before '|' is the title, the rest is the description body
                  if ((separator = Screen.indexOf(description, '|')) > 1) {
                     // With a '|' after at least two characters, the title is centred at y 142 and
                     // the body wrapped below it; otherwise the whole text is wrapped one line
                     // higher.
                     drawTextAt(description, 0, separator, boldFont, 'C', offsetX + 240, 'T', 142);
                     if (offsetX < 0) {
                        boldFont.drawWrapped(Screen.graphics, description, separator + 1, description.length() - (separator + 1), 0, 4, Screen.height - (142 - boldFont.getHeight()), Screen.width - 8, 72, 20);
                        break;
                     }

                     boldFont.drawWrapped(Screen.graphics, description, separator + 1, description.length() - (separator + 1), 0, offsetX + 36, Screen.height - (142 - boldFont.getHeight()), 408, 72, 20);
                     break;
                  }

                  if (offsetX < 0) {
                     boldFont.drawWrapped(Screen.graphics, description, 0, description.length(), 0, 4, Screen.height - (142 - boldFont.getHeight()) - boldFont.getHeight(), Screen.width - 8, 72, 20);
                     break;
                  }

                  boldFont.drawWrapped(Screen.graphics, description, 0, description.length(), 0, offsetX + 36, Screen.height - (142 - boldFont.getHeight()) - boldFont.getHeight(), 408, 72, 20);
               }
            }
            break;
         }
      case 15:
         {
            int offsetX = Screen.width - 480 >> 1;
            int offsetY = Screen.height - 640 >> 1;
            // A press inside the grid area starts a possible drag.
            if (offsetX + 32 <= InputHandler.pointerX && InputHandler.pointerX < offsetX + 446 && offsetY + 162 <= InputHandler.pointerY && InputHandler.pointerY < offsetY + 442) {
               awardsDragStart = awardsScroll;
               return;
            }
            break;
         }
      case 16:
         if (awardsDragStart != Integer.MIN_VALUE && !isTap) {
            // Scroll range is 0 to 576.
            awardsScroll = Screen.clamp(awardsDragStart + (InputHandler.pointerY - dragOriginY), 0, 576);
         }
         break;
      case 17:
         if (awardsDragStart != Integer.MIN_VALUE) {
            awardsDragStart = Integer.MIN_VALUE;
            // A tap uses the same cell geometry as drawing; tapping the selected award only
            // re-clamps the scroll.
            if (isTap) {
               int offsetY = Screen.height - 640 >> 1;
               int clipTop = offsetY + 162;
               int clipBottom = offsetY + 442;
               int touched;
               findCell:
               {
                  if (clipTop <= InputHandler.pointerY && InputHandler.pointerY < clipBottom) {
                     int gridSize;
                     if ((gridSize = panelExtent(awardGridPanel, 88)) == 0) {
                        touched = Integer.MIN_VALUE;
                     } else {
                        int offsetX = Screen.width - 480 >> 1;

                        for(int row = 0; row < 9; ++row) {
                           int top = offsetY + 398 - row * 96 + awardsScroll - (gridSize >> 1);
                           int bottom = top + gridSize;
                           if (top <= InputHandler.pointerY && InputHandler.pointerY < bottom) {
                              int index;
                              for(int col = 0; col < 4 && (index = (row << 2) + col) < 35; ++col) {
                                 int left = offsetX + 32 + col * 96;
                                 int right = offsetX + 120 + col * 96;
                                 if (offsetX < 0) {
                                    int cellWidth = right - left - 4;
                                    right = (left = col * cellWidth + (col - 1 << 2)) + cellWidth;
                                 }

                                 if (left <= InputHandler.pointerX && InputHandler.pointerX < right) {
                                    touched = index;
                                    break findCell;
                                 }
                              }
                           }
                        }

                        touched = Integer.MIN_VALUE;
                     }
                  } else {
                     touched = Integer.MIN_VALUE;
                  }
               }

               if (touched != Integer.MIN_VALUE) {
                  if (touched == selectedAward) {
                     clampAwardScroll();
                     break;
                  }

                  selectAward(touched);
               }
            }
         }
         break;
      // Sync soft key: dialogSource tells the dialog to return to the awards.
      case 24:
         if (awardsReturnScreen == 14) {
            dialogSource = 16;
         } else if (awardsReturnScreen == 3) {
            dialogSource = 16;
         } else if (awardsReturnScreen == 13) {
            dialogSource = 13;
         }

         setScreen(30);
         break;
      case 27:
         dialogSource = 13;
         setScreen(30);
         break;
      default:
         handleCommandEvent(event, arg);
         break;
      }

      callerScreen = 0;
   }

   /**
    * Indices outside 0 to 34 are ignored, so moving past an edge does nothing.
    */
   private static void selectAward(int index) {
      if (index >= 0 && index < 35) {
         selectedAward = index;
         clampAwardScroll();
      }

   }

   /**
    * Keeps the selected row visible: scroll between row * 96 - 192 and row * 96; award 17 is in
    * row 4, giving 192 to 384.
    */
   private static void clampAwardScroll() {
      int row = selectedAward / 4;
      awardsScroll = Math.min(awardsScroll = Math.max(awardsScroll, -192 + row * 96), 0 + row * 96);
   }

   /**
    * Screen 17, info menu with about and help; help returns here.
    */
   private static void handleInfoScreen(int event, int arg, int extra) {
      switch(event) {
      case 0:
         setLabel(Localization.get("information"));
         addItemEnabled(0, Localization.get("about_program"), true);
         addItemEnabled(1, Localization.get("help"), true);
         setSlots(4, 0, 5);
         return;
      case 5:
         setScreen(3);
         return;
      case 7:
         switch(arg) {
         case 0:
            setScreen(18);
            return;
         case 1:
            logDebug("track Lookhelp, kliknuli Spravka v glavnom menu");
            helpReturnScreen = 17;
            setScreen(19);
            return;
         default:
            return;
         }
      default:
         handleCommandEvent(event, arg);
         return;
      }
   }

   /**
    * Screen 18, about text with the version, or a message set by showMessage.
    */
   private static void handleAboutScreen(int event, int arg, int extra) {
      switch(event) {
      case 0:
         setLabel(Localization.get("about_program"));
         openInfoPanel();
         // The version is wrapped in dots as Settings asks and inserted into about_text.
         layoutText(TextFont.format(Localization.get("about_text"), new Object[]{(Settings.showVersionDot() ? "." : "") + Main.versionInfo + (Settings.showBuildDot() ? "." : "")}), false, false);
         // sprtFlag is kept only while ErrorMessages has something pending; then left soft key 11
         // is offered.
         if (Main.sprtFlag && !ErrorMessages.hasPending()) {
            Main.sprtFlag = false;
         }

         if (Main.sprtFlag) {
            setSlots(11, 0, 5);
            return;
         }

         if (messageMode && messageHasCommand) {
            setSlots(8, 0, 5);
            return;
         }

         setSlots(0, 0, 5);
         return;
      case 5:
         // In message mode back opens the message URL, if any, and calls Main.stop.
         if (messageMode) {
            if (messageLines[3] != null) {
               Browser.openUrl(messageLines[3]);
            }

            Main.stop();
            return;
         }

         setScreen(17);
         return;
      default:
         handleCommandEvent(event, arg);
         return;
      }
   }

   /**
    * Screen 19, three help topics paged with events 19 and 20.
    */
   private static void handleHelpScreen(int event, int arg, int extra) {
      switch(event) {
      case 0:
         setLabel(Localization.get("help"));
         openInfoPanel();
         showHelpTopic(0);
         setSlots(0, 0, 5);
         return;
      case 1:
         helpReturnScreen = 0;
         return;
      case 5:
         setScreen(helpReturnScreen);
         return;
      case 19:
         switch(lastHelpTopic) {
         case 1:
            showHelpTopic(0);
            return;
         case 2:
            showHelpTopic(1);
            return;
         default:
            return;
         }
      case 20:
         switch(lastHelpTopic) {
         case 0:
            showHelpTopic(1);
            return;
         case 1:
            showHelpTopic(2);
            return;
         default:
            return;
         }
      default:
         handleCommandEvent(event, arg);
         return;
      }
   }

   /**
    * Topic 0 (controls, touch or key wording) has only a next arrow, topic 1 both arrows, topic 2
    * only a previous one.
    */
   private static void showHelpTopic(int topic) {
      switch(topic) {
      case 0:
         layoutText(touchScreen ? Localization.get("help_control_touch") : Localization.get("help_control"), false, true);
         break;
      case 1:
         layoutText(Localization.get("help_game_modes"), true, true);
         break;
      case 2:
         layoutText(Localization.get("help_bonuses"), true, false);
         break;
      default:
         break;
      }

      lastHelpTopic = topic;
   }

   /**
    * Screen 20, settings.
    */
   private static void handleSettingsScreen(int event, int arg, int extra) {
      switch(event) {
      case 0:
         setLabel(Localization.get("settings"));
         addItemEnabled(1, Localization.get("profile"), true);
         addItemEnabled(2, Localization.get("sound_toggle"), soundEnabled);
         addItemEnabled(4, Localization.get("vibro_toggle"), CanvasHelper.vibration);
         if (Localization.hasLanguages()) {
            addItemEnabled(5, Localization.get("LANG"), true);
         }

         setSlots(4, 0, 5);
         return;
      case 5:
         setScreen(3);
         return;
      case 7:
         switch(arg) {
         case 1:
            setScreen(21);
            return;
         case 2:
            // Sound toggle: on plays menu music, off stops the current sound; the item's look
            // follows.
            if (soundEnabled = !soundEnabled) {
               playSound((byte)0, -1);
            } else {
               stopSound(currentSound);
            }

            musicKind = 0;
            setItemEnabled(2, soundEnabled);
            return;
         case 4:
            // The vibration toggle also stores 1 or 0 in vibrationSetting.
            vibrationSetting = (byte)((CanvasHelper.vibration = !CanvasHelper.vibration) ? 1 : 0);
            setItemEnabled(4, CanvasHelper.vibration);
            return;
         case 5:
            callerScreen = 20;
            setScreen(29);
            return;
         default:
            return;
         }
      default:
         handleCommandEvent(event, arg);
         return;
      }
   }

   /**
    * Screen 21, profiles, with at most six profiles; the last one cannot be removed.
    */
   private static void handleProfilesScreen(int event, int arg, int extra) {
      switch(event) {
      case 0:
         setLabel(GameHolder.current.getTitle());
         addItemEnabled(0, Localization.get("create_new"), Network.getCount() < Math.min(20, 6));
         addItemEnabled(1, Localization.get("choose"), true);
         addItemEnabled(2, Localization.get("remove"), Network.getCount() > 1);
         setSlots(4, 0, 5);
         return;
      case 5:
         setScreen(20);
         return;
      case 7:
         switch(arg) {
         case 0:
            if (Network.getCount() < Math.min(20, 6)) {
               // New profile: clear the name buffer and return here after entry.
               Screen.nameBuffer = "";
               nextScreen = 21;
               setScreen(22);
               return;
            }

            replaceBanner(Localization.get("profiles_limit"), 1);
            return;
         case 1:
            profileReturnScreen = 21;
            setScreen(23);
            return;
         case 2:
            if (Network.getCount() > 1) {
               setScreen(24);
               return;
            }

            replaceBanner(Localization.get("remove_last_profile"), 1);
            return;
         default:
            return;
         }
      default:
         handleCommandEvent(event, arg);
         return;
      }
   }

   /**
    * Screen 22, name entry with an on-screen keyboard of eight keys per row, where key 0 deletes.
    */
   private static void handleEnterNameScreen(int event, int arg, int extra) {
      switch(event) {
      case 0:
         {
            setLabel(Localization.get("enter_name"));
            entryNamePanel = allocatePanel();
            Screen.cursor = 0;
            // split the entry alphabet at '|' once; slot 0 is the delete key
            if (entryKeyCount == Integer.MIN_VALUE) {
               // Example: entry_items "A|B|C" gives offsets 0, 2 and 4 in slots 1 to 3 and a key
               // count of 4.
               int length = entryChars.length;
               int pos = 0;
               int count = 1;

               while(true) {
                  int start = pos;

                  for(; pos != length && entryChars[pos] != '|'; ++pos) {
                  }

                  entryOffsets[count] = (short)start;
                  ++count;
                  if (pos == length) {
                     entryKeyCount = count;
                     break;
                  }

                  ++pos;
               }
            }

            entryGridPanel = allocatePanel();
            // Content height is rows of 8 keys at 48 units less the last gap: 27 keys need 4 rows,
            // 184 units. The view holds as many rows as fit, at least one; a 640-high screen gets
            // 6 rows, 280 units.
            entryContentHeight = (entryKeyCount + 7) / 8 * 48 - 8;
            entryViewHeight = Math.max((Screen.height - 640 + 368 - 88 + 8) / 48, 1) * 48 - 8;
            entryScroll = 0;
            selectedEntry = 0;
            // Left key 8 confirms, centre key 9 types the selected key; back is offered only when
            // a profile exists.
            setSlots(8, 9, Network.getCount() != 0 ? 5 : 0);
            return;
         }
      case 1:
         nextScreen = 0;
         return;
      case 5:
         setScreen(nextScreen);
         return;
      case 9:
         switch(arg) {
         case 4:
            selectEntry(selectedEntry - 1);
            return;
         case 5:
            selectEntry(selectedEntry + 1);
            return;
         // Keys 6 and 7 move a whole row of eight.
         case 6:
            selectEntry(selectedEntry + 8);
            return;
         case 7:
            selectEntry(selectedEntry - 8);
            break;
         default:
            break;
         }
         return;
      case 10:
         {
            int baseY = Screen.height - 640;
            int offsetX = Screen.width - 480 >> 1;
            int boxSize;
            if ((boxSize = panelExtent(entryNamePanel, 48)) != 0) {
               int boxLeft = offsetX + 30;
               int boxRight = offsetX + 450;
               int boxCenter = baseY + 406;
               int boxTop = boxCenter - (boxSize >> 1);
               int boxBottom = boxTop + boxSize;
               drawPanel(boxLeft, boxRight, boxTop, boxBottom);
               if (boxSize == 48) {
                  int textX = offsetX + 42;
                  if (offsetX < 0) {
                     textX = 4 + (smallFont.stringWidth("X") >> 1);
                  }

                  Screen.graphics.setClip(offsetX + 42, Screen.height - (baseY + 422), 396, 32);
                  // Once the typed text is wider than the 396-unit box it is right-aligned so its
                  // end stays visible.
                  if (smallFont.stringWidth(Localization.get("entry_items"), 0, Screen.cursor) <= 396) {
                     drawTextAt(Screen.nameBuffer, 0, Screen.cursor, smallFont, 'L', textX, 'C', boxCenter);
                  } else {
                     drawTextAt(Screen.nameBuffer, 0, Screen.cursor, smallFont, 'R', textX, 'C', boxCenter);
                  }

                  Screen.graphics.setClip(0, 0, Screen.width, Screen.height);
               }
            }

            int gridSize;
            if ((gridSize = panelExtent(entryGridPanel, 40)) != 0) {
               int step = 48;
               // Key rows start at the top of the view and go down 48 units per row of eight.
               int centerY = 88 + entryViewHeight - 20 + entryScroll;
               int top = centerY - (gridSize >> 1);
               int bottom = top + gridSize;
               int col = 0;
               int clipBottom = 88 + entryViewHeight;
               Screen.graphics.setClip(0, Screen.height - clipBottom, Screen.width, clipBottom - 88);

               for(int index = 0; index < entryKeyCount; ++index) {
                  if (Math.max(top, 88) < Math.min(bottom, clipBottom)) {
                     int gridLeft = offsetX + 52;
                     // On narrow screens the keys start at x 2 and their spacing is squeezed to
                     // fit eight.
                     if (offsetX < 0) {
                        gridLeft = 2;
                        step = 40 + (Screen.width - 320) / 7;
                     }

                     int left = gridLeft + col * step;
                     int right = left + 40;
                     resetFrameStyle();
                     frameSelected = index == selectedEntry;
                     drawFrame(left, right, top, bottom);
                     if (gridSize == 40) {
                        if (index == 0) {
                           NodeTree.setOrigin(left + right >> 1, centerY);
                           NodeTree.drawChildren(17979, 0);
                        } else {
                           drawTextAt(Localization.get("entry_items"), entryOffsets[index], 1, smallFont, 'C', left + right >> 1, 'C', centerY);
                        }
                     }
                  }

                  if (++col == 8) {
                     centerY -= 48;
                     top -= 48;
                     bottom -= 48;
                     col = 0;
                  }
               }

               Screen.graphics.setClip(0, 0, Screen.width, Screen.height);
            }

            // The scroll bar appears only when the keys do not fit.
            if (entryViewHeight < entryContentHeight) {
               int barSize;
               if ((barSize = panelExtent(entryGridPanel, entryViewHeight)) != 0) {
                  int barLeft = offsetX + 444;
                  int barRight = offsetX + 464;
                  int barTop = (88 + (88 + entryViewHeight) >> 1) - (barSize >> 1);
                  int barBottom = barTop + barSize;
                  drawProgress(barLeft, barRight, barTop, barBottom, entryContentHeight, entryViewHeight, entryScroll);
               }
               return;
            }
            break;
         }
      case 14:
         {
            boolean created;
            // Confirm goes on only with a non-empty name for which Network.findProfile returns an
            // index.
            if (Screen.cursor == 0) {
               created = false;
            } else if (Network.findProfile(Screen.nameBuffer.substring(0, Screen.cursor).trim()) == -1) {
               created = false;
            } else {
               created = true;
            }

            if (created) {
               logDebug("track Profilecreate, sozdali profil");
               setScreen(nextScreen);
               return;
            }
            break;
         }
      case 15:
         {
            int offsetX = Screen.width - 480 >> 1;
            int gridLeft = offsetX + 52;
            int gridRight = offsetX + 428;
            int gridBottom = 88 + entryViewHeight;
            if (gridLeft <= InputHandler.pointerX && InputHandler.pointerX < gridRight && 88 <= InputHandler.pointerY && InputHandler.pointerY < gridBottom) {
               entryDragStart = entryScroll;
               return;
            }
            break;
         }
      case 16:
         // Drag scrolling is limited to the overflow height.
         if (entryDragStart != Integer.MIN_VALUE && !isTap && entryViewHeight < entryContentHeight) {
            entryScroll = Screen.clamp(entryDragStart + (InputHandler.pointerY - dragOriginY), 0, entryContentHeight - entryViewHeight);
            return;
         }
         break;
      case 17:
         if (entryDragStart != Integer.MIN_VALUE) {
            entryDragStart = Integer.MIN_VALUE;
            if (isTap) {
               int gridBottom = 88 + entryViewHeight;
               int touched;
               findEntry:
               {
                  if (88 <= InputHandler.pointerY && InputHandler.pointerY < gridBottom) {
                     int offsetX = Screen.width - 480 >> 1;
                     int gridLeft = offsetX + 52;
                     if (gridLeft <= InputHandler.pointerX && InputHandler.pointerX < offsetX + 428) {
                        int step = 48;
                        int bottom = 88 + entryViewHeight + entryScroll;
                        int top = bottom - 40;
                        int col = 0;

                        for(int index = 0; index < entryKeyCount; ++index) {
                           if (top <= InputHandler.pointerY && InputHandler.pointerY < bottom) {
                              int rowLeft = gridLeft;
                              if (offsetX < 0) {
                                 rowLeft = 2;
                                 step = 40 + (Screen.width - 320) / 7;
                              }

                              int left = rowLeft + col * step;
                              int right = left + 40;
                              if (left <= InputHandler.pointerX && InputHandler.pointerX < right) {
                                 touched = index;
                                 break findEntry;
                              }
                           }

                           if (++col == 8) {
                              top -= 48;
                              bottom -= 48;
                              col = 0;
                           }
                        }

                        touched = Integer.MIN_VALUE;
                     } else {
                        touched = Integer.MIN_VALUE;
                     }
                  } else {
                     touched = Integer.MIN_VALUE;
                  }
               }

               if (touched != Integer.MIN_VALUE) {
                  if (touched == selectedEntry) {
                     clampEntryScroll();
                  } else {
                     selectEntry(touched);
                  }

                  // The buffer is padded with spaces to maxNameLength so the typed character
                  // replaces a space at the cursor.
                  while(Screen.nameBuffer.length() < maxNameLength) {
                     Screen.nameBuffer = Screen.nameBuffer + " ";
                  }

                  applyEntryChar();
               }
               return;
            }
         }
         break;
      default:
         handleCommandEvent(event, arg);
         break;
      }

   }

   /**
    * Indices outside the key range are ignored.
    */
   private static void selectEntry(int index) {
      if (index >= 0 && index < entryKeyCount) {
         selectedEntry = index;
         clampEntryScroll();
      }

   }

   /**
    * Keeps the selected row inside the view: scroll between row * 48 - view + 40 and row * 48.
    */
   private static void clampEntryScroll() {
      int row = selectedEntry / 8;
      entryScroll = Math.min(entryScroll = Math.max(entryScroll, row * 48 - entryViewHeight + 40), row * 48);
   }

   /**
    * Key 0 moves the cursor back one place; any other key writes its character at the cursor and
    * advances it, up to maxNameLength. Every call vibrates.
    */
   private static void applyEntryChar() {
      if (selectedEntry == 0) {
         if (Screen.cursor != 0) {
            --Screen.cursor;
         }
      } else if (Screen.cursor < Screen.nameBuffer.length() && Screen.cursor < maxNameLength) {
         Screen.setChar(Screen.cursor++, entryChars[entryOffsets[selectedEntry]]);
      }

      CanvasHelper.update(clickVibrateMillis);
   }

   /**
    * Screen 23, list of profiles; choosing one selects it and returns to profileReturnScreen.
    */
   private static void handleChooseProfileScreen(int event, int arg, int extra) {
      switch(event) {
      case 0:
         {
            setLabel(Localization.get("choose_profile"));
            int count = Network.getCount();

            for(int index = 0; index < count; ++index) {
               String name = Network.profileName(index);
               addItemEnabled(index, name, true);
            }

            // Back is offered when a profile is active; with none active the right key asks to
            // exit.
            setSlots(4, 0, GameHolder.current != null ? 5 : 10);
            return;
         }
      case 1:
         // profileReturnScreen is cleared on leaving only when callerScreen is 0.
         if (callerScreen == 0) {
            profileReturnScreen = 0;
            return;
         }
         break;
      case 5:
         setScreen(profileReturnScreen);
         return;
      case 7:
         Network.select(arg);
         setScreen(profileReturnScreen);
         return;
      case 21:
         dialogSource = 23;
         setScreen(30);
         return;
      default:
         handleCommandEvent(event, arg);
         break;
      }

   }

    /**
     * Screen 24, removing the current profile. Afterwards a profile is selected if none is, and
     * the flow goes to name entry, the profiles screen or the chooser depending on how many
     * remain.
     */
    private static void handleRemoveProfile(int event, int arg, int extra) {
        switch (event) {
            case 0:
                {
                    showBanner(Localization.get("remove_profile_query"), 1);
                    setSlots(1, 0, 2);
                    return;
                }
            case 2:
                {
                    logDebug("track Profiledelete, udalili profil");
                    Network.removeCurrent();
                    if (Network.getCurrentIndex() == -1) {
                        Network.selectFirst();
                    }
                    switch (Network.getCount()) {
                        case 0:
                            GameHolder.current = null;
                            nextScreen = 21;
                            setScreen(22);
                            return;
                        case 1:
                            setScreen(21);
                            return;
                        default:
                            profileReturnScreen = 21;
                            setScreen(23);
                            return;
                    }
                }
            case 3:
                setScreen(21);
                return;
            default:
                handleCommandEvent(event, arg);
                return;
        }
    }

    /**
     * Starts a change to screen: picks the music, closes every open panel and calls
     * completeTransition, which enters the new screen at once if nothing was open and otherwise
     * when the last panel has closed.
     */
    static void setScreen(int screen) {
        if (screen == 9) {
            syncOfferPending = true;
        }
        if (canvasHelper != null) {
            // Music by destination: main menu and level list play menu music, gameplay and pause
            // the map's track, loading keeps menu music when coming from the main menu, results
            // and the rescue offer a jingle; other screens keep the current kind.
            if (screen != 3 && screen != 6) {
                if (screen != 9 && screen != 10) {
                    if (screen == 8) {
                        if (screenId == 3) {
                            musicKind = 0;
                        } else {
                            musicKind = 1;
                        }
                    } else if (screen == 13 || screen == 27) {
                        musicKind = -1;
                        lastMusicKind = -1;
                    }
                } else {
                    musicKind = 1;
                }
            } else {
                musicKind = 0;
            }
            int track = 0;
            if (musicKind == 0) {
                track = 0;
            } else if (musicKind == 1) {
                // Tracks by map: 3 for maps 0, 2, 4, 7, 11, 12 and 14; 4 for 1, 3, 5, 8, 10, 13
                // and 16; 5 for 6, 9, 15 and 17; mini-game maps fall back to 0.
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
            } else if (musicKind == -1) {
                if (screen == 13) {
                    track = 2;
                } else if (screen == 27) {
                    track = 1;
                }
            }
            // Music restarts only when its kind changed or a jingle is due; the jingle plays once
            // (loops 0) and only when leaving gameplay.
            if (lastMusicKind != musicKind || musicKind == -1 && musicKind == -1) {
                if (currentSound >= 0 && (musicKind != -1 || lastMusicKind != -1)) {
                    stopSound(currentSound);
                }
                if (musicKind == -1 && lastMusicKind == -1) {
                    if (screenId == 9) {
                        if (a501Mode) {
                            stopSound(currentSound);
                            Browser.sleep(100L);
                        }
                        playSound((byte) track, 0);
                    }
                } else if (musicKind == 0 || musicKind == 1) {
                    playSound((byte) track, -1);
                }
            }
        }
        // Input is ignored until completeTransition has entered the new screen.
        screenChanging = 1;
        pendingScreen = screen;
        for (int i = 0; i < 9; i++) {
            if (panelStates[i] != 0) {
                closePanel(i);
            }
        }
        completeTransition();
    }

    /**
     * Routes a key in priority order: a dismissible banner, the soft keys (1 left, 3 centre, 2
     * right), the item list (3 choose, 6 next, 7 previous), the info panel, then the screen as
     * event 9.
     */
    static void handleKeyPress(int key) {
        if (screenChanging == 1) {
            return;
        }
        if (handleBannerTouch(key)) {
            return;
        }
        int slotHandled;
        // Soft keys are disabled while the interstitial covers the results screen.
        if (!Main.adIdValid || screenId != 13 || !adShowing) {
            if (leftSlotId != 0 && key == 1) {
                leftSlotTick = frameCounter;
                runSlotAction(leftSlotId);
                slotHandled = 1;
            } else if (centerSlotId != 0 && key == 3) {
                centerSlotTick = frameCounter;
                runSlotAction(centerSlotId);
                slotHandled = 1;
            } else if (rightSlotId != 0 && key == 2) {
                rightSlotTick = frameCounter;
                runSlotAction(rightSlotId);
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
        int listHandled;
        if (itemCount == 0) {
            listHandled = 0;
        } else {
            switch (key) {
                case 3:
                    if (!globalScoresShown) {
                        selectItem();
                    }
                    listHandled = 1;
                    break;
                // With the online table shown, 6 and 7 scroll it instead of moving the selection.
                case 6:
                    if (!globalScoresShown) {
                        if (selectedItem != itemCount - 1) {
                            selectedItem++;
                        }
                    } else {
                        handleInfoKey(key);
                    }
                    listHandled = 1;
                    break;
                case 7:
                    if (!globalScoresShown) {
                        if (selectedItem != 0) {
                            selectedItem--;
                        }
                    } else {
                        handleInfoKey(key);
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
        if (handleInfoKey(key)) {
            return;
        }
        dispatchScreen(9, key, 0);
    }

    /**
     * Records the press point and routes it in the same order as keys: banner, soft keys, item
     * rows, info panel, then the screen as event 15.
     */
    static void pointerPressed() {
        if (screenChanging == 1) {
            return;
        }
        dragOriginX = InputHandler.pointerX;
        dragOriginY = InputHandler.pointerY;
        isTap = true;
        if (handleBannerTouch(-1)) {
            return;
        }
        int slotHandled;
        slots: {
            if (!Main.adIdValid || screenId != 13 || !adShowing) {
                // Soft keys span y 10 to 52: the left one starts at x 10, the centre one is
                // centred, the right one ends 12 units from the right edge.
                if (leftSlotId != 0 && 10 <= InputHandler.pointerY && InputHandler.pointerY < 52) {
                    int leftSlotRight = 10 + leftSlotWidth;
                    if (10 <= InputHandler.pointerX && InputHandler.pointerX < leftSlotRight) {
                        leftSlotTick = frameCounter;
                        runSlotAction(leftSlotId);
                        slotHandled = 1;
                        break slots;
                    }
                }
                if (centerSlotId != 0 && 10 <= InputHandler.pointerY && InputHandler.pointerY < 52) {
                    int centerLeft;
                    int centerRight = (centerLeft = (Screen.width >> 1) - (centerSlotWidth >> 1)) + centerSlotWidth;
                    if (centerLeft <= InputHandler.pointerX && InputHandler.pointerX < centerRight) {
                        centerSlotTick = frameCounter;
                        runSlotAction(centerSlotId);
                        slotHandled = 1;
                        break slots;
                    }
                }
                int rightSlotRight;
                int rightSlotLeft;
                if (rightSlotId != 0 && 10 <= InputHandler.pointerY && InputHandler.pointerY < 52 && (rightSlotLeft = (rightSlotRight = 468 + (Screen.width - 480)) - rightSlotWidth) <= InputHandler.pointerX && InputHandler.pointerX < rightSlotRight) {
                    rightSlotTick = frameCounter;
                    runSlotAction(rightSlotId);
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
            if (itemCount == 0) {
                listHandled = 0;
            } else {
                int offsetX = Screen.width - 480 >> 1;
                if (offsetX + 62 <= InputHandler.pointerX && InputHandler.pointerX < offsetX + 422) {
                    if (!globalScoresShown) {
                        int offsetY = Screen.height - 640 >> 1;
                        // Item 0 spans originY + 378 to + 420, and each further item lies 54 units
                        // lower.
                        int rowTop = offsetY + 378;
                        int rowBottom = offsetY + 420;
                        // rows are laid out from the bottom upwards
                        for (int row = 0; row < itemCount; row++) {
                            if (rowTop <= InputHandler.pointerY && InputHandler.pointerY < rowBottom) {
                                selectedItem = row;
                                selectItem();
                                listHandled = 1;
                                break list;
                            }
                            rowTop -= 54;
                            rowBottom -= 54;
                        }
                    } else {
                        handleInfoPointer();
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
        if (handleInfoPointer()) {
            return;
        }
        dispatchScreen(15, 0, 0);
    }

    /**
     * Updates the tap flag, then scrolls the info text if a drag began on it, otherwise forwards
     * event 16 to the screen.
     */
    static void pointerDragged() {
        if (dragOriginX == Integer.MIN_VALUE) {
            return;
        }
        if (isTap) {
            // a move beyond 10 pixels from the press point is a drag, not a tap
            int left;
            int right = (left = dragOriginX - 10) + 20;
            int top;
            int bottom = (top = dragOriginY - 10) + 20;
            if (left > InputHandler.pointerX || InputHandler.pointerX >= right || top > InputHandler.pointerY || InputHandler.pointerY >= bottom) {
                isTap = false;
            }
        }
        if (screenChanging == 1) {
            return;
        }
        int handled;
        if (currentText == null) {
            handled = 0;
        } else if (infoDragStart == Integer.MIN_VALUE) {
            handled = 0;
        } else {
            if (!isTap) {
                // Scroll follows the pointer, clamped to the overflow height.
                infoScroll = Screen.clamp(infoDragStart + (InputHandler.pointerY - dragOriginY), 0, infoContentHeight - infoViewHeight);
            }
            handled = 1;
        }
        if (handled != 0) {
            return;
        }
        dispatchScreen(16, 0, 0);
    }

    /**
     * Ends an info-text drag or forwards event 17; the finally block forgets the press, so later
     * drags are ignored until the next press.
     */
    static void pointerReleased() {
        if (dragOriginX == Integer.MIN_VALUE) {
            return;
        }
        try {
            if (screenChanging == 1) {
                return;
            }
            int handled;
            if (currentText == null) {
                handled = 0;
            } else if (infoDragStart == Integer.MIN_VALUE) {
                handled = 0;
            } else {
                infoDragStart = Integer.MIN_VALUE;
                handled = 1;
            }
            if (handled != 0) {
                return;
            }
            dispatchScreen(17, 0, 0);
        } finally {
            dragOriginX = Integer.MIN_VALUE;
            dragOriginY = Integer.MIN_VALUE;
        }
    }

    /**
     * Fallback for events a screen does not handle itself: purchase offers behind dismissible
     * banners, the shared background, and banner dismissal.
     */
    private static void handleCommandEvent(int event, int arg) {
        switch (event) {
            case 9:
                // Confirming a pending offer with the left key, when ErrorMessages is ready,
                // clears one flag, checked in the order paratrooper, tunnel, nightmare, and opens
                // its purchase if it is offered.
                if (arg == 1 && (tunnelOfferPending || paratrooperOfferPending || nightmareOfferPending) && ErrorMessages.isReady()) {
                    if (paratrooperOfferPending) {
                        paratrooperOfferPending = false;
                        if (ErrorMessages.isOffered(3)) {
                            purchaseItem = 5;
                            purchaseSource = 2;
                            setScreen(26);
                            return;
                        }
                        break;
                    }
                    if (tunnelOfferPending) {
                        tunnelOfferPending = false;
                        if (ErrorMessages.isOffered(2)) {
                            purchaseItem = 4;
                            purchaseSource = 2;
                            setScreen(26);
                            return;
                        }
                        break;
                    }
                    if (nightmareOfferPending) {
                        nightmareOfferPending = false;
                        if (ErrorMessages.isOffered(1)) {
                            purchaseItem = 2;
                            purchaseSource = 1;
                            setScreen(26);
                            return;
                        }
                    }
                }
                break;
            case 11:
                // Default background for event 11, drawn at the centred bottom of the 480x640
                // layout.
                NodeTree.setOrigin(Screen.width - 480 >> 1, Screen.height - 640);
                NodeTree.addSwitchCommand(17061, true);
                NodeTree.drawChildren(17060, 0);
                NodeTree.resetCommands();
                return;
            case 15:
                {
                    int leftSlotRight = 10 + leftSlotWidth;
                    // Touch version of the same offer check, using the left soft-key rectangle.
                    if (InputHandler.pointerX >= 10 && InputHandler.pointerX <= leftSlotRight && InputHandler.pointerY >= 10 && InputHandler.pointerY <= 52 && (tunnelOfferPending || paratrooperOfferPending || nightmareOfferPending) && ErrorMessages.isReady()) {
                        if (paratrooperOfferPending) {
                            paratrooperOfferPending = false;
                            if (ErrorMessages.isOffered(3)) {
                                purchaseItem = 5;
                                purchaseSource = 2;
                                setScreen(26);
                                return;
                            }
                            break;
                        }
                        if (tunnelOfferPending) {
                            tunnelOfferPending = false;
                            if (ErrorMessages.isOffered(2)) {
                                purchaseItem = 4;
                                purchaseSource = 2;
                                setScreen(26);
                                return;
                            }
                            break;
                        }
                        if (nightmareOfferPending) {
                            nightmareOfferPending = false;
                            if (ErrorMessages.isOffered(1)) {
                                purchaseItem = 2;
                                purchaseSource = 1;
                                setScreen(26);
                            }
                        }
                    }
                    break;
                }
            case 23:
                // Banner dismissed: close its panel; with an offer pending, replay the input to
                // the screen so the checks above run. arg -1 marks a pointer press.
                closePanel(bannerPanel);
                if (!tunnelOfferPending && !paratrooperOfferPending && !nightmareOfferPending) {
                    break;
                }
                if (touchScreen && arg == -1) {
                    dispatchScreen(15, arg, 0);
                    return;
                }
                dispatchScreen(9, arg, 0);
                return;
            default:
                break;
        }
    }

    /**
     * Loading bar of screens 1 and 8: percent done while loading, frames 100 to 103 during the
     * four frames after completion, then nothing. 30 of 120 items gives 25.
     */
    private static void drawProgressBar() {
        int percent;
        switch (loadState) {
            case 0:
                percent = 0;
                break;
            case 1:
            case 2:
                percent = 0 + 100 * loadCount / loadTotal;
                break;
            case 3:
                if (frameCounter - loadEndTick < 4) {
                    percent = 100 + (frameCounter - loadEndTick);
                    break;
                }
                return;
            default:
                percent = 0;
                break;
        }
        int x = Screen.width - 480 >> 1;
        int right = x + 364;
        int left = x + 116;
        Screen.graphics.setColor(0);
        // Black strip behind the bar.
        Screen.graphics.fillRect(left, Screen.height - 68, right - left, 38);
        NodeTree.setOrigin(x, 0);
        NodeTree.drawChildren(16988, percent);
    }

    /**
     * Sets the screen title and allocates its panel; the width is the text plus two X widths of
     * padding, in the bold font for two German labels on 360-wide screens.
     */
    private static void setLabel(String label) {
        labelText = label;
        if (GameCanvas.screenWidth == 360 && Localization.getLanguageNames()[Localization.getLanguageIndex()].equals("de")
                && (labelText.equals(Localization.get("finish")) || labelText.equals(Localization.get("enter_name")))) {
            labelWidth = boldFont.stringWidth(label) + (boldFont.stringWidth("X") << 1);
        } else {
            labelWidth = smallFont.stringWidth(label) + (smallFont.stringWidth("X") << 1);
        }
        labelPanel = allocatePanel();
    }

    /**
     * Draws the title tab, clipped to its current height: left cap, two rule lines, tiled fill,
     * right cap, and the text once fully open.
     */
    private static void drawLabel() {
        if (labelText == null)
            return;

        int slotHeight;
        if ((slotHeight = panelExtent(labelPanel, 42)) == 0)
            return;

        int centerX = (Screen.width - 480 >> 1) + 242;
        int labelX = centerX - (labelWidth >> 1);
        int labelRight = labelX + labelWidth;
        // The tab's base is snapped to a multiple of four; on a 643-high screen 453 becomes 452,
        // giving a base of 2.
        int baseY = (Screen.height - 640 + 450 >> 2 << 2) - 450;
        int slotY = baseY + 471;
        int top = slotY - (slotHeight >> 1);
        int bottom = top + slotHeight;

        Screen.graphics.setClip(0, Screen.height - bottom, Screen.width, slotHeight);

        NodeTree.setOrigin(labelX, baseY + 450);
        NodeTree.addSwitchCommand(17433, true);
        NodeTree.drawChildren(17432, 0);
        NodeTree.resetCommands();
        Screen.graphics.setColor(995664);
        Screen.graphics.fillRect(labelX, Screen.height - (baseY + 450 + 2), labelWidth, 2);
        Screen.graphics.fillRect(labelX, Screen.height - (baseY + 492), labelWidth, 2);
        drawClippedTiles(labelX, baseY + 450 + 2, labelWidth, 38, 17445);

        NodeTree.setOrigin(labelRight, baseY + 450);
        NodeTree.addSwitchCommand(17439, true);
        NodeTree.drawChildren(17432, 0);
        NodeTree.resetCommands();

        Screen.graphics.setClip(0, 0, Screen.width, Screen.height);

        if (slotHeight == 42) {
            if (GameCanvas.screenWidth == 360 && Localization.getLanguageNames()[Localization.getLanguageIndex()].equals("de")
                    && (labelText.equals(Localization.get("finish")) || labelText.equals(Localization.get("enter_name")))) {
                drawText(labelText, boldFont, 'C', centerX, 'C', slotY);
                return;
            }
            drawText(labelText, smallFont, 'C', centerX, 'C', slotY);
        }
    }

    /**
     * Left and right soft keys with no centre key.
     */
    private static void setSideSlots(int id, int arg) {
        setSlots(id, 0, arg);
    }

    /**
     * An id of 0 leaves that slot as it is; completeTransition clears all three. The press frame
     * starts 1000 frames back so no blink shows, and the three share one new panel.
     */
    private static void setSlots(int leftId, int centerId, int rightId) {
        if (leftId != 0) {
            leftSlotId = leftId;
            leftSlotTick = frameCounter - 1000;
            leftSlotWidth = slotWidth(leftId);
        }
        if (centerId != 0) {
            centerSlotId = centerId;
            centerSlotTick = frameCounter - 1000;
            centerSlotWidth = slotWidth(centerId);
        }
        if (rightId != 0) {
            rightSlotId = rightId;
            rightSlotTick = frameCounter - 1000;
            rightSlotWidth = slotWidth(rightId);
        }
        slotsPanel = allocatePanel();
    }

    /**
     * Turns a soft-key id into an action: 1 yes, 2 no, 3 more games, 5 back, 6 info, 10 exit, 12
     * and 13 extra events; 4 chooses the item, 9 types a key, 8 confirms or runs the message
     * command, 11 handles sprtFlag. Other paths end with a click vibration.
     */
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
                // In message mode the command from messageLines 1 and 2 runs, the URL opens if
                // present, and the application is destroyed.
                if (messageMode && messageHasCommand) {
                    try {
                        Browser.execute(messageLines[1], messageLines[2]);
                    } catch (Exception e) {
                        System.out.println("Error!!! Defence!!!");
                    }
                    if (messageLines[3] != null) {
                        Browser.openUrl(messageLines[3]);
                    }
                    Main.instance.destroyApp(true);
                    return;
                }
                dispatchScreen(14, 0, 0);
                break;
            case 9:
                while (Screen.nameBuffer.length() < maxNameLength)
                    Screen.nameBuffer = Screen.nameBuffer + " ";
                applyEntryChar();
                return;
            case 10:
                dispatchScreen(21, 0, 0);
                break;
            case 11:
                // With sprtFlag set and something pending, clear it and shut down; with nothing
                // pending just drop the flag.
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
        CanvasHelper.update(clickVibrateMillis);
    }

    /**
     * Draws the three soft keys; a key pressed within the last 10 frames is drawn at full height
     * and blinking even while its panel closes.
     */
    private static void drawSlots() {

        leftSlot: {
            if (leftSlotId != 0) {
                resetFrameStyle();
                int slotH;
                if (frameCounter - leftSlotTick < 10) {
                    slotH = 42;
                    framePressTick = leftSlotTick;
                } else if ((slotH = panelExtent(slotsPanel, 42)) == 0) {
                    break leftSlot;
                }
                int right = 10 + leftSlotWidth;
                int y2 = 31 - (slotH >> 1);
                int y1 = y2 + slotH;

                // The left key's frame is hidden while the online table is shown.
                if (!globalScoresShown) {
                    drawFrame(10, right, y2, y1);
                }

                if (slotH == 42) {
                    drawSlot(leftSlotId, right + 10 >> 1, 31);
                }
            }
        }

        centerSlot: {
            if (centerSlotId != 0) {
                resetFrameStyle();
                int slotH;
                if (frameCounter - centerSlotTick < 10) {
                    slotH = 42;
                    framePressTick = centerSlotTick;
                } else if ((slotH = panelExtent(slotsPanel, 42)) == 0) {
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

        if (rightSlotId != 0) {
            resetFrameStyle();
            int slotH;
            if (frameCounter - rightSlotTick < 10) {
                slotH = 42;
                framePressTick = rightSlotTick;
            } else if ((slotH = panelExtent(slotsPanel, 42)) == 0) {
                return;
            }
            int right = 468 + (Screen.width - 480);
            int left = right - rightSlotWidth;
            int y2 = 31 - (slotH >> 1);
            int y1 = y2 + slotH;

            drawFrame(left, right, y2, y1);

            if (slotH == 42) {
                drawSlot(rightSlotId, left + right >> 1, 31);
            }
        }

    }

    /**
     * Text keys are their label plus one X width; icon keys are 80 units; unknown ids 0. Slot 3
     * uses the bold font on 360-wide German or French screens.
     */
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

    /**
     * Draws a key's label or icon at its centre; the select icon is hidden while the online table
     * is shown.
     */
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
                if (!globalScoresShown) {
                    NodeTree.drawChildren(17972, 0);
                    return;
                }
                break;
            case 5:
                NodeTree.drawChildren(17979, 0);
                return;
            case 9:
                NodeTree.drawChildren(17993, 0);
                break;
            case 11:
            case 12:
            case 13:
                NodeTree.drawChildren(17986, 0);
                return;
            default:
                break;
        }
    }

    /**
     * Ids with text labels; every other id is an icon.
     */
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

    /**
     * Appends a menu item with its own panel; at most six fit. The first item becomes selected,
     * and the press frame starts 1000 frames back so no blink shows.
     */
    private static void addItemEnabled(int id, String label, boolean enabled) {
        int idx = itemCount;
        itemCommands[idx] = (byte) id;
        itemLabels[idx] = label;
        itemEnabled[idx] = enabled;
        itemPanels[idx] = (byte) allocatePanel();
        itemPressTicks[idx] = frameCounter - 1000;
        itemCount = idx + 1;
        if (idx == 0) {
            selectedItem = 0;
        }
    }

    /**
     * Finds the item by command id; the id must be in the list.
     */
    private static void setItemEnabled(int id, boolean enabled) {
        int index;
        for (index = 0; itemCommands[index] != id; index++) {
        }
        itemEnabled[index] = enabled;
    }

    /**
     * Starts the item's press blink and sends event 7 with its command id.
     */
    private static void selectItem() {
        itemPressTicks[selectedItem] = frameCounter;
        dispatchScreen(7, itemCommands[selectedItem], 0);
        CanvasHelper.update(clickVibrateMillis);
    }

    /**
     * Items are drawn from originY + 399 downward, 54 units apart, between x offsets 62 and 422; a
     * pressed item stays full height for 10 frames.
     */
    private static void drawItems() {
        if (itemCount == 0) return;

        int left = 62 + (Screen.width - 480 >> 1);
        int right = 422 + (Screen.width - 480 >> 1);
        int x = left + right >> 1;
        int y = 399 + (Screen.height - 640 >> 1);

        int value;
        for (int i = 0; i < itemCount; i++, y -= 54) {
            value = itemPressTicks[i];
            resetFrameStyle();
            int h;
            if (frameCounter - value < 10) {
                h = 42;
                framePressTick = value;
            } else {
                h = panelExtent(itemPanels[i], 42);
            }

            if (h != 0) {
                int top = y - (h >> 1);
                int bottom = top + h;

                boolean itemOn;

                itemOn = itemEnabled[i];

                // A disabled label is drawn before its frame and an enabled one after it.
                if (!itemOn && h == 42)
                    drawText(itemLabels[i], smallFont, 'C', x, 'C', y);

                frameEnabled = itemOn;
                frameSelected = i == selectedItem;
                drawFrame(left, right, top, bottom);

                if (itemOn && h == 42)
                    drawText(itemLabels[i], smallFont, 'C', x, 'C', y);
            }
        }
    }

    /**
     * Shows a modal text with its own panel; kind 0 is one bold line, kind 1 is wrapped to 336
     * units and measured without drawing. The banner ignores input unless replaceBanner made it
     * dismissible.
     */
    private static void showBanner(String text, int kind) {
        bannerText = text;
        bannerKind = kind;
        switch (kind) {
            case 0:
                bannerTextHeight = boldFont.getHeight();
                break;
            case 1:
                {
                    String resolved = getMessageText();
                    // getMessageText leaves the text's length in Screen.posX.
                    int width = Screen.posX;
                    bannerTextHeight = boldFont.drawWrapped(null, resolved, 0, width, 0, 0, 0, 336, 0, 3);
                    break;
                }
            default:
                break;
        }
        bannerPanel = allocatePanel();
        bannerDismissible = false;
    }

    private static void replaceBanner(String newText, int kind) {
        clearBanner();
        showBanner(newText, kind);
        bannerDismissible = true;
    }

    /**
     * Frees the banner's panel slot at once, without a closing animation.
     */
    private static void clearBanner() {
        bannerText = null;
        if (bannerPanel != Integer.MIN_VALUE) {
            int slot = bannerPanel;
            panelStates[slot] = 0;
            bannerPanel = Integer.MIN_VALUE;
        }
    }

    /**
     * A dismissible banner that is opening or open consumes the input and sends event 23 with the
     * key, -1 for a pointer.
     */
    private static boolean handleBannerTouch(int key) {
        if (bannerText != null && bannerDismissible) {
            int slot = bannerPanel;
            byte state = panelStates[slot];
            if (state == 2 || state == 3) {
                dispatchScreen(23, key, 0);
                return true;
            }
        }

        return false;
    }

    /**
     * Draws the banner panel centred on the screen with 12 units of padding above and below; the
     * text appears only at full height.
     */
    private static void drawMessage() {
        if (bannerText == null) {
            return;
        }
        int fullHeight = 12 + bannerTextHeight + 12;
        int height;
        if ((height = panelExtent(bannerPanel, fullHeight)) == 0) {
            return;
        }
        int left = Screen.width - 480 >> 1;
        int frameLeft = left + 60;
        int frameRight = left + 420;
        int top;
        int bottom = (top = (Screen.height >> 1) - (height >> 1)) + height;
        drawPanel(frameLeft, frameRight, top, bottom);
        if (height != fullHeight) {
            return;
        }
        String text = getMessageText();
        int length = Screen.posX;
        int textBottom = bottom - 12;
        switch (bannerKind) {
            case 0:
                drawTextAt(text, 0, length, boldFont, 'C', left + 240, 'T', textBottom);
                return;
            case 1:
                {
                    boldFont.drawWrapped(Screen.graphics, text, 0, length, 0, left + 72, Screen.height - textBottom, 336, bannerTextHeight, 20);
                    break;
                }
            default:
                break;
        }
    }

    // Returns the message text and leaves its length in Screen.posX; "0" means the text is built by screen event 18.
    private static String getMessageText() {
        String text;
        if ((text = bannerText).equals("0")) {
            Screen.resetText();
            dispatchScreen(18, 0, 0);
            Screen.posX = Screen.textLength;
            return Screen.text.toString();
        }
        Screen.posX = text.length();
        return text;
    }

    /**
     * Allocates the info panel; the text view is the screen height minus 364, never negative, so
     * 276 on a 640-high screen.
     */
    private static void openInfoPanel() {
        infoPanel = allocatePanel();
        infoViewHeight = Math.max(Screen.height - 640 + 362 - 86, 0);
    }

    // Parses tokens a{icon}, h{line}, p{paragraph} and t{title} into the info layout.
    private static void layoutText(String text, boolean hasLeftButton, boolean hasRightButton) {
        // Keeps the text, then walks it once to build infoLayout and the content height; spaces
        // between tokens are skipped.
        Game.currentText = text;
        int length = text.length();
        int index = 0;
        infoLayoutSize = 0;
        infoContentHeight = 0;
        int lineHeight = boldFont.getHeight();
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
                        int start = Screen.posX;
                        int tokenLength = Screen.posY;
                        int end = start + tokenLength;
                        // The icon name is hashed per character: add it, then subtract the sum
                        // shifted left 13 or-ed with it shifted right 19. The hash picks one of 14
                        // icons, and unknown names get icon 0.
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
                        // Each entry after the first is preceded by one line height of space.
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
                        int start = Screen.posX;
                        int tokenLength = Screen.posY;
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
                        int start = Screen.posX;
                        int tokenLength = Screen.posY;
                        if (infoLayoutSize != 0) {
                            infoContentHeight += lineHeight;
                        }
                        int pos;
                        infoLayoutSize = (pos = infoLayoutSize) + 4;
                        infoLayout[pos] = 1;
                        infoLayout[pos + 1] = (short) start;
                        infoLayout[pos + 2] = (short) tokenLength;
                        // Paragraphs wrap to 390 units, or the screen width minus 36 on narrow
                        // screens; their height is stored so drawInfo does not measure again.
                        int textWidth = 390;
                        if (390 > Screen.width) {
                            textWidth = Screen.width - 16 - 20;
                        }
                        int paragraphHeight = boldFont.drawWrapped(null, text, start, tokenLength, 0, 0, 0, textWidth, 0, 20);
                        infoLayout[pos + 3] = (short) paragraphHeight;
                        infoContentHeight += paragraphHeight;
                        continue;
                    }
                // The title is recorded but not added to the layout; drawInfo draws it separately.
                case 't':
                    index++;
                    index = readBracedToken(index);
                    titleStart = Screen.posX;
                    titleLength = Screen.posY;
                    continue;
                default:
                    continue;
            }
        }
        infoScroll = 0;
        infoDragStart = Integer.MIN_VALUE;
        Game.infoHasPrev = hasLeftButton;
        Game.infoHasNext = hasRightButton;
    }

    // Skips the opening brace at the given index and reads up to the closing one; leaves start and length in Screen.posX and Screen.posY.
    private static int readBracedToken(int index) {
        String text = currentText;
        index++;
        int start = index;
        // The text must contain a closing brace after index; otherwise charAt throws
        // StringIndexOutOfBoundsException.
        for (; text.charAt(index) != '}'; index++) {}
        int end = index;
        index++;
        Screen.posX = start;
        Screen.posY = end - start;
        return index;
    }

    /**
     * Draws the info panel between y 76 and offsetY + 422: arrows and title in its lower band,
     * entries in the view between 86 and offsetY + 362, and a scroll bar when the content
     * overflows.
     */
    private static void drawInfo() {
        if (currentText == null) {
            return;
        }
        int offsetY = Screen.height - 640;
        int panelBottom = offsetY + 422;
        // Nothing is drawn on screens too short for the panel.
        if (76 >= panelBottom) {
            return;
        }
        int fullHeight = panelBottom - 76;
        int height;
        if ((height = panelExtent(infoPanel, fullHeight)) == 0) {
            return;
        }
        int top = (panelBottom + 76 >> 1) - (height >> 1);
        int bottom = top + height;
        int left = Screen.width - 480 >> 1;
        int frameLeft = left + 24;
        int frameRight = left + 456;
        if (left < 0) {
            frameLeft = 4;
            frameRight = Screen.width - 4;
        }
        drawPanel(frameLeft, frameRight, top, bottom);
        if (height != fullHeight) {
            return;
        }
        if (infoHasPrev) {
            if (GameCanvas.screenWidth == 240) {
                NodeTree.setOrigin(left, offsetY);
            } else {
                NodeTree.setOrigin(-20, offsetY);
            }
            NodeTree.addSwitchCommand(17609, true);
            NodeTree.drawChildren(17608, 0);
            NodeTree.resetCommands();
        }
        if (infoHasNext) {
            if (GameCanvas.screenWidth == 240) {
                NodeTree.setOrigin(left, offsetY);
            } else {
                NodeTree.setOrigin(-100, offsetY);
            }
            NodeTree.addSwitchCommand(17620, true);
            NodeTree.drawChildren(17608, 0);
            NodeTree.resetCommands();
        }
        drawTextAt(currentText, titleStart, titleLength, boldFont, 'C', left + 240, 'C', offsetY + 392);
        int viewBottom = offsetY + 362;
        if (86 < viewBottom && infoLayoutSize > 0) {
            int lineHeight;
            int lineGap = lineHeight = boldFont.getHeight();
            int index = 0;
            // Drawing starts at the top of the content, raised by infoScroll; entries lie one line
            // height apart.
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
                centerX = Screen.width - 16 >> 1;
            }
            // The view is clipped so partly visible entries are cut at its edges.
            Screen.graphics.setClip(0, Screen.height - viewBottom, Screen.width, viewBottom - 86);
            // Entries are drawn until they pass the view's lower edge at 86 or the layout ends.
            while (86 < y) {
                int entryHeight;
                int next;
                switch (infoLayout[index]) {
                    case 0:
                        boldFont.draw(Screen.graphics, currentText, infoLayout[index + 1], infoLayout[index + 2], centerX, Screen.height - y, 17);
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
                                textWidth = Screen.width - 16 - 20;
                            }
                            boldFont.drawWrapped(Screen.graphics, currentText, infoLayout[index + 1], infoLayout[index + 2], 0, textX, Screen.height - y, textWidth, entryHeight, 20);
                            next = index + 4;
                            break;
                        }
                    case 2:
                        {
                            short icon;
                            switch (icon = infoLayout[index + 1]) {
                                // Icons are centred horizontally and lowered by a per-icon amount;
                                // most loop every 25 frames, the others take frameCounter
                                // directly.
                                case 0:
                                    NodeTree.setOrigin(centerX, y - 38);
                                    NodeTree.drawChildren(6319, frameCounter % 25);
                                    break;
                                case 1:
                                    NodeTree.setOrigin(centerX, y - 38);
                                    NodeTree.drawChildren(6374, frameCounter % 25);
                                    break;
                                case 2:
                                    NodeTree.setOrigin(centerX, y - 38);
                                    NodeTree.drawChildren(6429, frameCounter % 25);
                                    break;
                                case 3:
                                    NodeTree.setOrigin(centerX, y - 35);
                                    NodeTree.drawChildren(6497, frameCounter);
                                    break;
                                case 4:
                                    NodeTree.setOrigin(centerX, y - 25);
                                    NodeTree.drawChildren(6511, frameCounter % 25);
                                    break;
                                case 5:
                                    NodeTree.setOrigin(centerX, y - 34);
                                    NodeTree.drawChildren(6599, frameCounter);
                                    break;
                                case 6:
                                    NodeTree.setOrigin(centerX, y - 31);
                                    NodeTree.drawChildren(6613, frameCounter % 25);
                                    break;
                                case 7:
                                    NodeTree.setOrigin(centerX, y - 33);
                                    NodeTree.drawChildren(6670, frameCounter % 25);
                                    break;
                                case 8:
                                    NodeTree.setOrigin(centerX, y - 34);
                                    NodeTree.drawChildren(6727, frameCounter % 25);
                                    break;
                                case 9:
                                    NodeTree.setOrigin(centerX, y - 48);
                                    NodeTree.drawChildren(6784, frameCounter);
                                    break;
                                case 10:
                                    NodeTree.setOrigin(centerX, y - 25);
                                    NodeTree.drawChildren(6836, frameCounter);
                                    break;
                                case 11:
                                    NodeTree.setOrigin(centerX, y - 26);
                                    NodeTree.drawChildren(6850, frameCounter);
                                    break;
                                case 12:
                                    NodeTree.setOrigin(centerX, y - 29);
                                    NodeTree.drawChildren(6864, frameCounter);
                                    break;
                                case 13:
                                    NodeTree.setOrigin(centerX, y - 62);
                                    NodeTree.drawChildren(6878, frameCounter);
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
            Screen.graphics.setClip(0, 0, Screen.width, Screen.height);
        }
        // Scroll bar: content height against view height at infoScroll.
        if (infoViewHeight < infoContentHeight && 86 < viewBottom) {
            int barLeft = left + 434;
            int barRight = left + 446;
            if (left < 0) {
                barLeft = (barRight = Screen.width - 10) - 12;
            }
            drawProgress(barLeft, barRight, 86, viewBottom, infoContentHeight, infoViewHeight, infoScroll);
        }
    }

    /**
     * Heights used by both layoutText and drawInfo, so measuring and drawing stay in step; unknown
     * icons take no space.
     */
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

    /**
     * Keys for the info panel: 4 and 5 page topics when arrows are shown, 6 and 7 scroll three
     * lines and are consumed even when nothing can scroll.
     */
    private static boolean handleInfoKey(int key) {
        if (currentText == null) {
            return false;
        }
        switch (key) {
            case 4:
                if (infoHasPrev) {
                    dispatchScreen(19, 0, 0);
                    return true;
                }
                return false;
            case 5:
                if (infoHasNext) {
                    dispatchScreen(20, 0, 0);
                    return true;
                }
                return false;
            case 6:
                if (infoViewHeight < infoContentHeight) {
                    infoScroll = Math.min(infoScroll + 3 * boldFont.getHeight(), infoContentHeight - infoViewHeight);
                }
                return true;
            case 7:
                if (infoViewHeight < infoContentHeight) {
                    infoScroll = Math.max(infoScroll - 3 * boldFont.getHeight(), 0);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The arrow areas in the band from offsetY + 362 to + 422 page topics; a press on the text
     * area is consumed and starts a drag when the text overflows.
     */
    private static boolean handleInfoPointer() {
        if (currentText == null) {
            return false;
        }
        int left = Screen.width - 480 >> 1;
        int offsetY = Screen.height - 640;
        if (infoHasPrev && (left + 24 <= InputHandler.pointerX && InputHandler.pointerX < left + 100 && offsetY + 362 <= InputHandler.pointerY && InputHandler.pointerY < offsetY + 422)) {
            dispatchScreen(19, 0, 0);
            return true;
        }
        if (infoHasNext && (left + 380 <= InputHandler.pointerX && InputHandler.pointerX < left + 456 && offsetY + 362 <= InputHandler.pointerY && InputHandler.pointerY < offsetY + 422)) {
            dispatchScreen(20, 0, 0);
            return true;
        }
        int viewBottom = offsetY + 362;
        if (86 < viewBottom && (left + 34 <= InputHandler.pointerX && InputHandler.pointerX < left + 424 && 86 <= InputHandler.pointerY && InputHandler.pointerY < viewBottom)) {
            if (infoViewHeight < infoContentHeight) {
                infoDragStart = infoScroll;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes the first free of nine slots and schedules it to open; a tenth at once throws
     * ArrayIndexOutOfBoundsException. During the enter event panels are staggered two frames
     * apart, otherwise one opens on the current frame.
     */
    private static int allocatePanel() {
        int index;
        for (index = 0; panelStates[index] != 0; index++) {}
        panelStates[index] = 1;
        panelStateTicks[index] = frameCounter;
        if (panelStagger != Integer.MIN_VALUE) {
            panelNextTicks[index] = panelStagger;
            panelStagger += 2;
        } else {
            panelNextTicks[index] = frameCounter;
        }
        return index;
    }

    /**
     * A waiting panel only loses its opening time. An opening panel reverses from about the extent
     * it reached: 4 of 7 frames gives inverseScale 3, so closing ends 2 frames later. An open
     * panel closes over 5 frames.
     */
    private static void closePanel(int index) {
        switch (panelStates[index]) {
            case 1:
                panelNextTicks[index] = Integer.MIN_VALUE;
                return;
            case 2:
                {
                    int remapped = inverseScale(frameCounter - panelStateTicks[index], 7, 5);
                    panelStates[index] = 4;
                    panelStateTicks[index] = frameCounter - remapped;
                    panelNextTicks[index] = frameCounter - remapped + 5;
                    break;
                }
            case 3:
                panelStates[index] = 4;
                panelStateTicks[index] = frameCounter;
                panelNextTicks[index] = frameCounter + 5;
                return;
            default:
                break;
        }
    }

    // Runs once every panel is closed: leaves the current screen and enters the next one.
    private static void completeTransition() {
        // Any panel still opening, open or closing postpones the switch.
        for (int i = 0; i < 9; i++) {
            byte state;
            if ((state = panelStates[i]) != 0 && state != 1) {
                return;
            }
        }
        if (screenId != 0) {
            // The leave event comes first, so the old screen can act on pendingScreen.
            dispatchScreen(1, 0, 0);
            if (transitionAction != 0) {
                switch (transitionAction) {
                    case 1:
                        resetLevelView();
                        animMode = 0;
                        break;
                    case 2:
                        switch (pendingScreen) {
                            case 3:
                            case 6:
                                resetLevelView();
                                animMode = 0;
                                break;
                            case 9:
                                if (AnimationScript.mode == 0) {
                                    resetLevelState();
                                }
                                logDebug("track Restartafterdeath, soglasilis Pereigrat posle proigrisha");
                                reloadLevel();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                transitionAction = 0;
            }
            // The old screen's shared widgets are cleared and every panel slot freed.
            labelText = null;
            rightSlotId = 0;
            centerSlotId = 0;
            leftSlotId = 0;
            for (int i = 0; i < itemCount; i++) {
                itemLabels[i] = null;
            }
            itemCount = 0;
            selectedItem = Integer.MIN_VALUE;
            clearBanner();
            currentText = null;
            for (int i = 0; i < 9; i++) {
                panelStates[i] = 0;
            }
        }
        // Entering the online result screen does the network call first, so its enter handler
        // finds the text ready; errors put YC_ERR into the text.
        if (pendingScreen == 31) {
            if (endSessionPending) {
                try {
                    onlineResultTitle = Localization.get("exit_full");
                    Online.instance.quit();
                } catch (ErrorCodeException e) {
                    onlineResultText = Localization.get("YC_ERR");
                }
                endSessionPending = false;
            }
            if (scoreSubmitPending && dialogSource == 13) {
                try {
                    int table = Game.gameMode;
                    // Mini-games use table 3, or table 4 for the paratrooper map.
                    if (Game.gameMode == 3 && currentLevel != 18 && currentLevel == 19) {
                        table++;
                    }
                    Online.instance.submitScore(scoreKeys[table], totalScore(table));
                    scoreInfo = Online.instance.loadScores(scoreKeys[table]);
                    onlineResultTitle = Localization.get("SCORES_GLOBAL");
                    // Mode 0 shows three rank values, other modes one.
                    if (ErrorMessages.getMode() == 0) {
                        onlineResultText = new StringBuffer().append(Localization.get("SCORE_INFO")).append("^").append(Localization.get("SCORE_INFO1"))
                                .append(": ").append(scoreInfo[1]).append("^").append(Localization.get("SCORE_INFO2")).append(": ")
                                .append(scoreInfo[2]).append("^").append(Localization.get("SCORE_INFO3")).append(": ").append(scoreInfo[3])
                                .toString();
                    } else {
                        onlineResultText = new StringBuffer().append(Localization.get("SCORE_INFO")).append("^").append(Localization.get("SCORE_INFO1"))
                                .append(": ").append(scoreInfo[1]).toString();
                    }
                } catch (ErrorCodeException e) {
                    onlineResultText = Localization.get("YC_ERR");
                }
                scoreSubmitPending = false;
            } else {
                // Syncing from the awards sets where they return afterwards, depending on being
                // online.
                if (dialogSource == 16) {
                    if (ErrorMessages.isOnline()) {
                        awardsReturnScreen = 14;
                    } else {
                        awardsReturnScreen = 3;
                    }
                }
                if (!Online.instance.isSyncNeeded()) {
                    onlineResultText = Localization.get("SYNC_NENADO");
                } else {
                    try {
                        Online.instance.sync();
                        onlineResultTitle = " ";
                        onlineResultText = Localization.get("YC_OK");
                    } catch (ErrorCodeException e) {
                        onlineResultText = Localization.get("YC_ERR");
                    }
                }
            }
        }
        screenId = pendingScreen;
        pendingScreen = 0;
        screenChanging = 0;
        // Panels allocated by the enter handler are staggered from this frame.
        panelStagger = frameCounter;
        dispatchScreen(0, 0, 0);
        panelStagger = Integer.MIN_VALUE;
    }

    /**
     * Current size of a panel given its full size: 0 while waiting, growing over 7 frames, full
     * when open, shrinking over 5. Callers draw content only when the full size comes back.
     */
    private static int panelExtent(int index, int fullSize) {
        switch (panelStates[index]) {
            case 1:
                return 0;
            case 2:
                return Screen.lerp(0, fullSize, frameCounter - panelStateTicks[index], 7);
            case 3:
                return fullSize;
            case 4:
                return Screen.lerp(fullSize, 0, frameCounter - panelStateTicks[index], 5);
            default:
                return 0;
        }
    }

    /**
     * Starts covering the screen; if the curtain was opening it reverses from the same width.
     * While closing or closed nothing changes.
     */
    private static void startCurtain() {
        switch (curtainState) {
            case 0:
                curtainState = 1;
                curtainStart = frameCounter;
                curtainEnd = frameCounter + 12;
                return;
            case 3:
                {
                    int remapped = inverseScale(frameCounter - curtainStart, 12, 12);
                    curtainState = 1;
                    curtainStart = frameCounter - remapped;
                    curtainEnd = frameCounter - remapped + 12;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Draws two walls of 64-unit tiles whose width follows the curtain state, one reaching width
     * from the left edge and one starting width from the right; width 100 needs two columns on
     * each side.
     */
    private static void drawCurtain() {
        int width;
        switch (curtainState) {
            case 0:
                return;
            case 1:
                {
                    int elapsed = frameCounter - curtainStart;
                    width = Screen.lerp(0, Screen.width, elapsed, 12);
                    break;
                }
            case 2:
                width = Screen.width;
                break;
            case 3:
                {
                    int elapsed = frameCounter - curtainStart;
                    width = Screen.lerp(Screen.width, 0, elapsed, 12);
                    break;
                }
            default:
                width = 0;
                break;
        }
        int rows = Screen.height + 64 - 1 >> 6;
        int columns = width + 64 - 1 >> 6;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                NodeTree.setOrigin(width - (column << 6) - 64, row << 6);
                NodeTree.drawChildren(17631, 0);
            }
        }
        int rightStart = Screen.width - width;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                NodeTree.setOrigin(rightStart + (column << 6), (row << 6) + 4);
                NodeTree.drawChildren(17631, 0);
            }
        }
    }

    /**
     * Hides the HUD loading indicator at once and forgets any nesting.
     */
    private static void hideLoading() {
        loadingState = 1;
        loadingStart = frameCounter;
        loadingDepth = 0;
    }

    /**
     * Clears the HUD banner and loading indicator when a level starts or is left.
     */
    private static void resetIndicators() {
        bannerType = 0;
        bannerStartTime = frameCounter;
        loadingState = 0;
        loadingStart = frameCounter;
        loadingEnd = Integer.MIN_VALUE;
    }

    /**
     * Nested: only the first call animates the indicator in over 10 frames; each call must be
     * matched by endLoading.
     */
    static void beginLoading() {
        if (loadingDepth == 0) {
            loadingState = 2;
            loadingStart = frameCounter;
            loadingEnd = frameCounter + 10;
        }
        loadingDepth++;
    }

    /**
     * The last matching call animates the indicator out over 10 frames.
     */
    static void endLoading() {
        if (--loadingDepth == 0) {
            loadingState = 4;
            loadingStart = frameCounter;
            loadingEnd = frameCounter + 10;
        }
    }

    /**
     * Frames 1000 to 1010 while appearing, 1010 while shown, 1100 upward while disappearing. While
     * visible, the loading text is centred in the rectangle NodeTree.locateNodeRect reports
     * through Screen.posX, posY, boundsTop and boundsBottom.
     */
    private static void drawLoading() {
        int frame;
        switch (loadingState) {
            case 1:
                return;
            case 2:
                frame = frameCounter - loadingStart + 1000;
                break;
            case 3:
                frame = 1010;
                break;
            case 4:
                frame = frameCounter - loadingStart + 1100;
                break;
            default:
                frame = 0;
                break;
        }
        NodeTree.setOrigin(Screen.width - 480, Screen.height - 640);
        NodeTree.drawChildren(18000, frame);
        if (loadingState == 2 || loadingState == 3) {
            NodeTree.locateNodeRect(18000, 18260, frame);
            int left = Screen.posX;
            int right = Screen.posY;
            int top = Screen.boundsTop;
            int bottom = Screen.boundsBottom;
            Screen.resetText();
            AnimationScript.buildLoadingText();
            drawValue(bigFont, 'C', left + right >> 1, 'C', top + bottom >> 1);
        }
    }

    /**
     * Starts HUD banner animation 1; drawBanner plays it for 34 frames.
     */
    static void showFirstBanner() {
        bannerType = 1;
        bannerStartTime = frameCounter;
    }

    static void showSecondBanner() {
        bannerType = 2;
        bannerStartTime = frameCounter;
    }

    static void showThirdBanner() {
        bannerType = 3;
        bannerStartTime = frameCounter;
    }

    /**
     * Plays the chosen banner animation for 34 frames, centred horizontally at five sixths of the
     * screen height.
     */
    private static void drawBanner() {
        switch (bannerType) {
            case 0:
                return;
            case 1:
                {
                    int elapsed;
                    if ((elapsed = frameCounter - bannerStartTime) < 34) {
                        NodeTree.setOrigin(Screen.width >> 1, 5 * Screen.height / 6);
                        NodeTree.drawChildren(19419, elapsed);
                        return;
                    }
                    break;
                }
            case 2:
                {
                    int elapsed;
                    if ((elapsed = frameCounter - bannerStartTime) < 34) {
                        NodeTree.setOrigin(Screen.width >> 1, 5 * Screen.height / 6);
                        NodeTree.drawChildren(19549, elapsed);
                        return;
                    }
                    break;
                }
            case 3:
                {
                    int elapsed;
                    if ((elapsed = frameCounter - bannerStartTime) < 34) {
                        NodeTree.setOrigin(Screen.width >> 1, 5 * Screen.height / 6);
                        NodeTree.drawChildren(19679, elapsed);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Back to enabled, unselected, unpressed and not achieved.
     */
    private static void resetFrameStyle() {
        frameEnabled = true;
        frameSelected = false;
        framePressTick = Integer.MIN_VALUE;
        frameAchieved = false;
    }

	/**
	 * Draws a control frame between bottom and top in upward coordinates: a 2-unit border and
	 * tiled fill chosen by state. Edges snap to a 4-unit grid unless frameAchieved.
	 */
	private static void drawFrame(int left, int right, int bottom, int top) {
		if (!frameAchieved) {
			// Example: bottom 37 becomes 36 and top 79 becomes 78.
			bottom = bottom >> 2 << 2;
			top = (top >> 2 << 2) + 2;
		}
		int state;
		if (framePressTick != Integer.MIN_VALUE) {
			// blinks between the focused and highlighted look every two frames
			switch ((frameCounter - framePressTick) / 2 & 1) {
			case 0:
				state = 2;
				break;
			case 1:
				state = 1;
				break;
			default:
				state = 0;
				break;
			}
		} else {
			// Without a press the look is selected (1) or normal (0); disabled frames use their
			// own colours and tiles.
			state = frameSelected ? 1 : 0;
		}
		int color;
		int frame;
		switch (state) {
		case 0:
			if (frameEnabled) {
				color = 995664;
				frame = 17445;
				break;
			}
			color = 2894892;
			frame = 17459;
			break;
		case 1:
			if (frameEnabled) {
				color = 17076;
				frame = 17452;
				break;
			}
			color = 3947580;
			frame = 17466;
			break;
		case 2:
			color = 17076;
			frame = 17473;
			break;
		default:
			color = 0;
			frame = 0;
			break;
		}
		if (frameAchieved) {
			color = 16777215;
		}
		Screen.graphics.setColor(color);
		int width = right - left;
		int height = top - bottom;
		int innerWidth = width - 4;
		int innerHeight = height - 4;
		// Frames reaching past the screen are clamped, except on the awards grid; on the level
		// list the right edge leaves 16 units for the scroll bar, and a frame clamped at the right
		// keeps equal margins.
		if (callerScreen != 16 && (left < 0 || right > Screen.width)) {
			if (left < 0) {
				left = 0;
			}
			if (right > Screen.width) {
				if (callerScreen == 6) {
					right = Screen.width - 16;
				} else {
					right = Screen.width;
				}
			}
			if (right == Screen.width && left > 0) {
				right = Screen.width - left;
			}
			innerWidth = (width = right - left) - 4;
		}
		// Frames too small for a border are filled solid.
		if (innerWidth > 0 && innerHeight > 0) {
			Screen.graphics.fillRect(left, Screen.height - (bottom + 2), width, 2);
			Screen.graphics.fillRect(left, Screen.height - (top - 2), 2, innerHeight);
			Screen.graphics.fillRect(right - 2, Screen.height - (top - 2), 2, innerHeight);
			Screen.graphics.fillRect(left, Screen.height - top, width, 2);
			drawClippedTiles(left + 2, bottom + 2, innerWidth, innerHeight, frame);
			return;
		}
		Screen.graphics.fillRect(left, Screen.height - top, width, height);
	}

	/**
	 * Scroll bar: border, the part above the view, the visible part in the highlight tiles, and
	 * the part below. Inner height 100, total 960, visible 312 and position 324 give 33 units
	 * above and the highlight from 33 to 66.
	 */
	private static void drawProgress(final int left, final int right,
									 final int bottom, final int top, final int total,
									 final int visible, final int position) {
		int lowY = bottom >> 2 << 2;
		int highY = (top >> 2 << 2) + 2;
		Screen.graphics.setColor(995664);
		int width = right - left;
		int height = highY - lowY;
		int innerWidth = width - 4;
		int innerHeight = height - 4;
		if (innerWidth > 0 && innerHeight > 0) {
			Screen.graphics.fillRect(left, Screen.height - (lowY + 2), width, 2);
			Screen.graphics.fillRect(left, Screen.height - (highY - 2), 2, innerHeight);
			Screen.graphics.fillRect(right - 2, Screen.height - (highY - 2), 2, innerHeight);
			Screen.graphics.fillRect(left, Screen.height - highY, width, 2);
			int progressFill = innerHeight * position / total;
			int progressEmpty = innerHeight * (position + visible) / total;
			if (progressFill != 0) {
				drawClippedTiles(left + 2, lowY + 2 + (innerHeight - progressFill), innerWidth,
						progressFill, 17445);
			}
			if (progressFill < progressEmpty) {
				drawClippedTiles(left + 2, lowY + 2 + (innerHeight - progressEmpty), innerWidth,
						progressEmpty - progressFill, 17452);
			}
			if (progressEmpty < innerHeight) {
				drawClippedTiles(left + 2, lowY + 2, innerWidth, innerHeight - progressEmpty, 17445);
			}
			return;
		}
		Screen.graphics.fillRect(left, Screen.height - highY, width, height);
	}

	/**
	 * Fills a rectangle with 32-unit tiles of a node, clipped to the rectangle within the current
	 * clip, which is restored afterwards.
	 */
	private static void drawClippedTiles(final int x, final int y,
										 final int width, final int height, final int frame) {
		int clipX = Screen.graphics.getClipX();
		int clipY = Screen.graphics.getClipY();
		int clipWidth = Screen.graphics.getClipWidth();
		int clipHeight = Screen.graphics.getClipHeight();
		Screen.graphics.clipRect(x, Screen.height - (y + height), width, height);
		int rows = height + 32 - 1 >> 5;
		int cols = width + 32 - 1 >> 5;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				NodeTree.setOrigin(x + (j << 5), y + (i << 5));
				NodeTree.drawChildren(frame, 0);
			}
		}
		Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Draws a dark panel with tiled edges, bevels and corner pieces; a left edge at or before 0
	 * widens it to the screen minus 4 units each side.
	 */
	static void drawPanel(int left, int right, int top, int bottom) {
		if (left <= 0) {
			left = 4;
			right = Screen.width - 4;
		}

		Screen.graphics.setColor(0);
		Screen.graphics.fillRect(left, Screen.height - bottom, right - left, bottom - top);
		int leftX = left - 4;
		int rightX = right - 200;
		int lowY = top - 12;
		int highY = bottom - 204;
		int clipX = Screen.graphics.getClipX();
		int clipY = Screen.graphics.getClipY();
		int clipWidth = Screen.graphics.getClipWidth();
		int clipHeight = Screen.graphics.getClipHeight();
		// Top and bottom edges tile in 64-unit steps across the span between the corners, each
		// clipped to that span; the sides tile vertically the same way.
		int spanStart = leftX + 6;
		int spanEnd = rightX + 198;
		if (spanStart < spanEnd) {
			Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			int span = spanEnd - spanStart;
			Screen.graphics.clipRect(spanStart, 0, span, Screen.height);
			int count = (span + 64 - 1) / 64;
			NodeTree.addSwitchCommand(17507, true);
			for (int i = 0; i < count; i++) {
				NodeTree.setOrigin(leftX + (i << 6), lowY);
				NodeTree.drawChildren(17506, 0);
			}
			NodeTree.resetCommands();
		}

		if (spanStart < spanEnd) {
			Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			int span = spanEnd - spanStart;
			Screen.graphics.clipRect(spanStart, 0, span, Screen.height);
			int count = (span + 64 - 1) / 64;
			NodeTree.addSwitchCommand(17562, true);
			for (int i = 0; i < count; i++) {
				NodeTree.setOrigin(leftX + (i << 6), highY);
				NodeTree.drawChildren(17506, 0);
			}
			NodeTree.resetCommands();
		}

		int sideStart = lowY + 12;
		int sideEnd = highY + 204;
		if (sideStart < sideEnd) {
			Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			int span = sideEnd - sideStart;
			Screen.graphics.clipRect(0, Screen.height - sideEnd, Screen.width, span);
			int count = (span + 64 - 1) / 64;
			NodeTree.addSwitchCommand(17530, true);
			for (int i = 0; i < count; i++) {
				NodeTree.setOrigin(leftX, lowY + (i << 6));
				NodeTree.drawChildren(17506, 0);
			}
			NodeTree.resetCommands();
		}

		if (sideStart < sideEnd) {
			Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			int span = sideEnd - sideStart;
			Screen.graphics.clipRect(0, Screen.height - sideEnd, Screen.width, span);
			int count = (span + 64 - 1) / 64;
			NodeTree.addSwitchCommand(17546, true);
			for (int i = 0; i < count; i++) {
				NodeTree.setOrigin(rightX, lowY + (i << 6));
				NodeTree.drawChildren(17506, 0);
			}
			NodeTree.resetCommands();
		}

		Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		if (sideStart < sideEnd) {
			// Each side gets two bevel gradients meeting at its middle.
			int middle = sideStart + sideEnd >> 1;
			int x0 = leftX + 2;
			int x1 = leftX + 4;
			Screen.drawBevel(x0, x1, sideStart, middle, 6650243, 10595251, 5);
			Screen.drawBevel(x0, x1, middle, sideEnd, 10595251, 6650243, 5);
		}

		if (sideStart < sideEnd) {
			int middle = sideStart + sideEnd >> 1;
			int x0 = rightX + 200;
			int x1 = rightX + 202;
			Screen.drawBevel(x0, x1, sideStart, middle, 6650243, 10595251, 5);
			Screen.drawBevel(x0, x1, middle, sideEnd, 10595251, 6650243, 5);
		}

		// Corner pieces go on last, over the edges.
		NodeTree.setOrigin(leftX, lowY);
		NodeTree.addSwitchCommand(17518, true);
		NodeTree.drawChildren(17506, 0);
		NodeTree.resetCommands();
		NodeTree.setOrigin(rightX, lowY);
		NodeTree.addSwitchCommand(17524, true);
		NodeTree.drawChildren(17506, 0);
		NodeTree.resetCommands();
		NodeTree.setOrigin(leftX, highY);
		NodeTree.addSwitchCommand(17573, true);
		NodeTree.drawChildren(17506, 0);
		NodeTree.resetCommands();
		NodeTree.setOrigin(rightX, highY);
		NodeTree.addSwitchCommand(17590, true);
		NodeTree.drawChildren(17506, 0);
		NodeTree.resetCommands();
	}

	/**
	 * Maps elapsed time on one scale to remaining time on another: inverseScale(4, 12, 12) is 8,
	 * inverseScale(4, 7, 5) is 3.
	 */
	private static int inverseScale(int value, int max, int size) {
		return size - size * value / max;
	}

	/**
	 * Draws a whole string, always vertically centred.
	 */
	private static void drawText(final String text, final TextFont font,
								 final char horizontalAlign, final int x, final char verticalAlign,
								 final int y) {
		drawTextAt(
				text,
				0,
				text.length(),
				font,
				horizontalAlign,
				x,
				'C',
				y);
	}

	private static void drawTextAt(final String text, final int startIndex,
								   final int count, final TextFont font, final char horizontalAlign,
								   final int x, final char verticalAlign,
								   int y) {
		// anchor flags: 1 hcenter, 4 left, 8 right, 16 top, 32 bottom
		int flags;

		switch (horizontalAlign) {
		case 'C':
			flags = 1;
			break;
		case 'L':
			flags = 4;
			break;
		case 'R':
			flags = 8;
			break;
		default:
			flags = 0;
			break;
		}

		switch (verticalAlign) {
		case 'B':
			flags |= 32;
			break;
		case 'C':
			flags |= 16;
			// Centring uses the top anchor with y raised by half the font height, since y grows
			// upward.
			y += font.getHeight() >> 1;
			break;
		case 'T':
			flags |= 16;
			break;
		default:
			break;
		}

		// y is converted to Graphics coordinates here.
		font.draw(Screen.graphics, text, startIndex, count, x, Screen.height - y, flags);
	}

	/**
	 * Draws the number or text assembled in Screen.text.
	 */
	private static void drawValue(final TextFont font, final char horizontalAlign,
									  final int x, final char verticalAlign, final int y) {
		drawTextAt(
				Screen.text.toString(),
				0,
				Screen.textLength,
				font,
				horizontalAlign,
				x,
				verticalAlign,
				y);
	}

	/**
	 * Purchase bits: 0 nightmare, 2 tunnel, 3 paratrooper, 4 demolition.
	 */
	private static boolean isPurchased(final int index) {
		if ((GameHolder.current.flagBits & 1 << index) != 0) {
			return true;
		}
		return false;
	}

	private static void unlockMode(final int index) {
		GameHolder.current.flagBits |= 1 << index;
	}

	private static boolean hasAchievementBit(final int index) {
		if ((GameHolder.current.achievementBits & 1L << index) != 0L) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps the award bit equal to state, set when true and cleared when false. markAchieved is
	 * separate and never undone, and achievementUnlocked rises only on first marking: award 12
	 * turning true for a profile that never had it sets the bit, marks it and raises the flag.
	 */
	private static void unlockAchievement(final int index, final boolean state) {
		long achievementMask = 1L << index;
		if (state) {
			if ((GameHolder.current.achievementBits & achievementMask) == 0L) {
				GameHolder.current.achievementBits |= achievementMask;
				new StringBuffer().append("/Gainachievement").append(index + 1).toString();
				logDebug("track Gainachievement, polucheno dostizhenie " + (index + 1));
			}

			if (!GameHolder.current.isAchieved(index)) {
				GameHolder.current.markAchieved(index);
				achievementUnlocked = true;
				return;
			}
		} else if ((GameHolder.current.achievementBits & achievementMask) != 0L) {
			GameHolder.current.achievementBits &= ~achievementMask;
		}
	}

	/**
	 * Stored as a signed byte; masking gives 0 to 255.
	 */
	private static int getBestRestarts() {
		return GameHolder.current.bestRestarts & 0xFF;
	}

	private static int getThirdTallyBest() {
		return GameHolder.current.thirdTallyBest & 0xFF;
	}

	private static int getFourthTallyBest() {
		return GameHolder.current.fourthTallyBest & 0xFF;
	}

	private static int getFifthTallyBest() {
		return GameHolder.current.fifthTallyBest & 0xFF;
	}

	/**
	 * Categories 0 to 2 are the map's normal, demolition and nightmare bests, 3 the tunnel time
	 * divided by 25 (7500 gives 300), 4 the paratrooper score; anything else gives 0.
	 */
	private static int getScore(int category, int index) {
		if (category >= 0 && category <= 4) {
			if (category == 0) {
				return GameHolder.current.scores[index].get();
			}

			if (category == 1) {
				return GameHolder.current.hardScores[index].get();
			}

			if (category == 2) {
				return GameHolder.current.nightmareScores[index].get();
			}

			if (category == 3) {
				return GameHolder.current.timeRecord.get() / 25;
			}

			if (category == 4) {
				return GameHolder.current.scoreRecord.get();
			}
		}

		return 0;
	}

	private static boolean isItemBit(int group, int bit) {
		if ((GameHolder.current.itemBits[group] & 1 << bit) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Counts the 18 campaign maps whose item bits have the given bit set.
	 */
	private static int countBit(int bit) {
		int result = 0;
		for (int i = 0; i < 18; i++) {
			result += GameHolder.current.itemBits[i] >> bit & 1;
		}

		return result;
	}

	private static void setItemBit(int index, int bit) {
		int mask = 1 << bit;
		if ((GameHolder.current.itemBits[index] & mask) == 0) {
			GameHolder.current.itemBits[index] |= mask;
		}
	}

	private static int getFirstTallyBest(int index) {
		return GameHolder.current.firstTallyBests[index] & 0xFF;
	}

	private static int getSecondTallyBest(int index) {
		return GameHolder.current.secondTallyBests[index] & 0xFF;
	}

	/**
	 * Reloads strings that depend on the language: button widths are measured again, the name
	 * alphabet re-split and award texts re-read.
	 */
	private static void initEntries() {
		skipWidth = Integer.MIN_VALUE;
		repeatWidth = Integer.MIN_VALUE;
		entryChars = Localization.get("entry_items").toCharArray();
		entryKeyCount = Integer.MIN_VALUE;
		for (int i = 0; i < 35; i++) {
			String entryName = Localization.get(awardKeys[i]);
			awardDescriptions[i] = entryName;
		}
	}

	/**
	 * Plays sound when sound is on; loops -1 repeats it as music. A different current music is
	 * stopped first, with short pauses. While paused nothing starts, but currentSound is still
	 * recorded so updateFrame can restart it after resume.
	 */
	private static void playSound(byte sound, int loops) {
		if (soundEnabled) {
			if (currentSound >= 0 && currentSound != sound) {
				Browser.sleep(50L);
				if (alwaysStopAll) {
					canvasHelper.stopAll();
				} else {
					canvasHelper.stopChannel(currentSound);
				}

				Browser.sleep(50L);
			}

			if (!appPaused) {
				Browser.sleep(50L);
				if (a501Mode) {
					canvasHelper.stopAll();
					Browser.sleep(50L);
				}

				canvasHelper.playChannel(sound, loops);
				Browser.sleep(50L);
			}

			musicLooping = loops == -1;
		}

		// One-shot sounds leave currentSound at -1, so they are never restarted.
		currentSound = loops == -1 ? sound : (byte) -1;
	}

	/**
	 * Shows one splash for three seconds, blocking; a missing PNG is retried as JPEG only before
	 * the provider splashes are done. Without a picture it returns at once.
	 */
	private static void showSplash(final String entryName) {
		try {
			splashImage = Image.createImage(new StringBuffer().append(entryName)
					.append(".png").toString());
		} catch (final IOException e) {
			if (provShown) {
				System.out.println(entryName + " - image not found");
			} else {
				try {
					splashImage = Image.createImage(new StringBuffer()
							.append(entryName).append(".jpg").toString());
				} catch (final IOException ex) {
					System.out.println(entryName + " - image not found");
				}
			}
		}

		if (splashImage != null) {
			splashShowing = true;
			Main.runFrame();
			try {
				Thread.sleep(3000L);
			} catch (final InterruptedException ex) {
			}
		}

		splashShowing = false;
		splashImage = null;
	}

	/**
	 * Switches to the about screen in message mode; a command is offered only when details and
	 * provider are both given.
	 */
	public static void showMessage(final String headline, final String details,
								   final String provider, final String field) {
		messageMode = true;
		messageLines = null;
		messageHasCommand = false;
		(messageLines = new String[4])[0] = headline;
		messageLines[1] = details;
		messageLines[2] = provider;
		messageLines[3] = field;
		messageHasCommand = details != null && provider != null;
		Main.sprtFlag = false;
		setScreen(18);
	}

	/**
	 * Copies the pending size into GameCanvas and clears it; once a screen exists this also
	 * unpauses and, when Main.engine exists, asks for the music to restart.
	 */
	private static void applyPendingSize() {
		GameCanvas.screenWidth = pendingWidth;
		GameCanvas.screenHeight = pendingHeight;
		pendingHeight = -1;
		pendingWidth = -1;
		if (screenId != 0) {
			appPaused = false;
			if (Main.engine != null) {
				musicRestartPending = true;
			}
		}
	}

	/**
	 * Stops all sound and moves gameplay to the pause menu; ignored while destroying or already
	 * paused.
	 */
	public static void pauseGame() {
		if (!destroying) {
			if (appPaused) {
				return;
			}

			appPaused = true;
			if (canvasHelper != null) {
				if (currentSound != -1 && !alwaysStopAll) {
					canvasHelper.stopChannel(currentSound);
				}

				canvasHelper.stopAll();
			}

			if (screenId == 9 && !Main.exiting) {
				setScreen(10);
			}
		}
	}

	/**
	 * Music restarts five frames later from updateFrame.
	 */
	public static void resumeGame() {
		appPaused = false;
		musicRestartDelay = 5;
		musicRestartPending = true;
	}

	/**
	 * Records the kind in force into lastMusicKind, which setScreen compares; negative ids do
	 * nothing.
	 */
	private static void stopSound(byte soundId) {
		if (soundId < 0) {
			return;
		}
		if (alwaysStopAll) {
			canvasHelper.stopAll();
		} else {
			canvasHelper.stopChannel(soundId);
		}

		lastMusicKind = musicKind;
		currentSound = -1;
		musicLooping = false;
	}

	/**
	 * Releases the player once; errors are ignored.
	 */
	public static void releaseSound() {
		try {
			if (canvasHelper != null) {
				canvasHelper.release();
				canvasHelper = null;
			}
			return;
		} catch (final Exception e) {
			return;
		}
	}

	/**
	 * Filter 0 to 2 sums a mode's bests over the 18 maps, 3 gives tunnel time divided by 25, any
	 * other value the paratrooper record.
	 */
	private static int totalScore(final int filterType) {
		int total = 0;
		if (filterType < 3) {
			for (int idx = 0; idx < 18; idx++) {
				if (filterType == 0) {
					total += GameHolder.current.scores[idx].get();
				} else if (filterType == 1) {
					total += GameHolder.current.hardScores[idx].get();
				} else if (filterType == 2) {
					total += GameHolder.current.nightmareScores[idx].get();
				}
			}
		} else if (filterType == 3) {
			total = GameHolder.current.timeRecord.get() / 25;
		} else {
			total = GameHolder.current.scoreRecord.get();
		}

		return total;
	}

	/**
	 * One game step. An expired trial or wrong orientation only sleeps, and a size change uses up
	 * the frame. Otherwise music restart, main-menu slideshow, input, timers, frame counter and
	 * the tick event follow.
	 */
	public static void updateFrame() {
		if (Settings.isTrialExpired()) {
			Browser.sleep(5L);
			return;
		}

		if (wrongOrientation) {
			try {
				Thread.sleep(100L);
				return;
			} catch (final Throwable e) {
				return;
			}
		}
		if (pendingWidth != -1 && pendingHeight != -1) {
			applyPendingSize();
			return;
		}
		if (musicRestartPending && !appPaused) {
			// The restart waits musicRestartDelay frames, then stops and replays the looping
			// track.
			if (musicRestartDelay == 0) {
				if (canvasHelper != null && musicLooping && currentSound != -1) {
					byte sound = currentSound;
					stopSound(currentSound);
					Browser.sleep(100L);
					playSound(sound, -1);
					Browser.sleep(100L);
				}
				musicRestartPending = false;
			} else if (musicRestartDelay > 0) {
				musicRestartDelay--;
			}
		}

		if (screenId == 3) {
			SlideshowBanner.activateSlot(1);
			SlideshowBanner.activateSlot(0);
		} else {
			SlideshowBanner.closeSlot(0, false);
		}

		InputHandler.processInput();
		updateTimers();
		frameCounter++;
		dispatchScreen(8, 0, 0);
		// Timers run again so steps the tick scheduled for this frame happen within it.
		updateTimers();
	}

	/**
	 * Mini-game mode 3 uses table 3 for the tunnel and 4 for the paratrooper map (19); other modes
	 * use their own number.
	 */
	private static int scoreCategory(int level, int stage) {
		int result = level;
		if (level == 3 && stage == 19) {
			result = level + 1;
		}

		return result;
	}

	/**
	 * Tracking messages go to standard output with a "!!! " prefix.
	 */
	private static void logDebug(String message) {
		System.out.println("!!! " + message);
	}

	/**
	 * Mode prefix plus the 1-based map: demolition map 4 gives "205", and mini-games get no
	 * prefix.
	 */
	private static String levelTag(int level) {
		String prefix = "";
		switch (gameMode) {
			case 0:
				prefix = "10";
				break;
			case 1:
				prefix = "20";
				break;
			case 2:
				prefix = "30";
				break;
			default:
				break;
		}
		return prefix + (level + 1);
	}

	/**
	 * Limited builds refuse maps from 5 plus DCNT and ask for an upgrade; with DCNT 0, map 5 is
	 * the first refused. Otherwise only the start is logged, as loading happens on screen 8.
	 */
	private static void startLevel(int level, int stage) {
		if (Settings.isLimited() && level >= 5 + Localization.getInt("DCNT", 0)) {
			Settings.requestUpgrade();
			return;
		}
		new StringBuffer().append("/startlevel").append(levelTag(level)).toString();
		logDebug("track startlevel" + levelTag(level) + ", nachali uroven");
	}

	/**
	 * Appends to the canvas label, redraws and pauses half a second.
	 */
	public static void appendLog(String text) {
		GameCanvas.label = GameCanvas.label + text;
		Main.runFrame();
		Browser.sleep(500L);
	}
}
