/*
 * Walks a freshly started game through its menus in test order, each test starting where the last
 * one stopped. It asserts on what the player would see: screen numbers, Localization texts, pixels
 * read back from the canvas, and private Game fields read through Emulator.field. The profile
 * store (Network.getCount), the current profile (GameHolder.current) and the stored settings carry
 * over from test to test, so names and counts asserted late depend on every step before them.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Boot, language and sound questions, profiles, settings, info/about/help, awards, continue, pause on hide, exit with the sync
 * question and the wrong-orientation screen, through Game's screens as a player reaches them (keys and taps);
 * the tests run in order on one booted game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {
    private static final int FIRE = '5', DOWN = '8', LEFT = '4', RIGHT = '6', SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Canvas y of the menu row labelled with the text of key. */
    private static int row(String key) throws Exception {
        String[] labels = (String[]) Emulator.field(Game.class, "itemLabels");
        // Scans Game's private label array for the localized text. If no row shows that text, the
        // scan runs past the end and throws ArrayIndexOutOfBoundsException, which fails the test.
        int i = 0;
        while (!Localization.get(key).equals(labels[i])) {
            i++;
        }
        return Emulator.row(i);
    }

    @Test
    public void t1_loadingBarAdvancesThenTheFirstStartAsksForTheLanguage() throws Exception {
        Emulator.startGame();
        assertEquals(1, Game.screenId);
        // Loading is stepped by hand until half the items are done, so the bar must be lit near
        // its left end (x 130) and still dark further right (x 350).
        while (Game.loadCount * 2 < Game.loadTotal) {
            Game.updateState();
        }
        assertTrue(Game.isLoading());
        assertTrue(Emulator.pixel(130, 590) != 0);
        assertEquals(0, Emulator.pixel(350, 590));
        Emulator.frameUntil(29, 200);
        // DOWN picks the second language, whose "yes" text is checked below.
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        Emulator.frameUntil(2, 100);
        assertEquals("Да", Localization.get("yes"));
        // The language choice is stored as 1 in the ST record under the settings prefix.
        assertEquals(1, Browser.openRecord(Settings.getPrefix() + "ST").readInt());
    }

    @Test
    public void t2_soundOnThenTheFirstProfileTypedOnTheKeyboard() throws Exception {
        // The left soft key answers the sound question with yes.
        Emulator.tap(20, 609);
        assertEquals(Boolean.TRUE, Emulator.field(Game.class, "soundEnabled"));
        Emulator.frameUntil(22, 100);
        // RIGHT then FIRE, three times, picks name letters with keys; the taps that follow use the
        // on-screen keyboard.
        for (int i = 0; i < 3; i++) {
            Emulator.key(RIGHT);
            Emulator.key(FIRE);
        }
        Emulator.tap(72, 292);
        Emulator.tap(72, 292);
        Emulator.tap(72, 340);
        int text = 0;
        // Counts lit pixels along y = 234 from x 40 to 119 to show that the typed name is drawn.
        for (int x = 40; x < 120; x++) {
            text += Emulator.pixel(x, 234) == 0 ? 0 : 1;
        }
        assertTrue(text > 0);
        Emulator.tap(50, 609);
        Emulator.frameUntil(3, 100);
        assertEquals("AH", GameHolder.current.getTitle());
        // Exactly one profile exists after the first start.
        assertEquals(1, Network.getCount());
    }

    @Test
    public void t3_settingsToggleSoundAndVibrationAndSwitchTheLanguage() throws Exception {
        Emulator.tap(240, Emulator.row(1));
        Emulator.frameUntil(20, 100);
        assertEquals(4, Emulator.field(Game.class, "itemCount"));
        Emulator.tap(240, Emulator.row(1));
        assertEquals(Boolean.FALSE, Emulator.field(Game.class, "soundEnabled"));
        boolean vibration = CanvasHelper.vibration;
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertEquals(!vibration, CanvasHelper.vibration);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        // The third settings row opens the language question again, and its row 0 switches back to
        // English.
        Emulator.frameUntil(29, 100);
        Emulator.tap(240, Emulator.row(0));
        Emulator.frameUntil(20, 100);
        assertEquals("Yes", Localization.get("yes"));
    }

    @Test
    public void t4_profilesUpToSixChosenAndRemovedDownToTheLast() throws Exception {
        Emulator.tap(240, Emulator.row(0));
        Emulator.frameUntil(21, 100);
        // Adds profiles two to six. Each name uses n presses of RIGHT, so every name differs, and
        // each is saved with FIRE and SOFT_LEFT.
        for (int n = 2; n <= 6; n++) {
            Emulator.tap(240, Emulator.row(0));
            Emulator.frameUntil(22, 100);
            for (int i = 0; i < n; i++) {
                Emulator.key(RIGHT);
            }
            Emulator.key(FIRE);
            Emulator.key(SOFT_LEFT);
            Emulator.frameUntil(21, 100);
        }
        assertEquals(6, Network.getCount());
        // A seventh profile is refused with the profiles_limit banner, which FIRE dismisses.
        Emulator.tap(240, Emulator.row(0));
        assertEquals(Localization.get("profiles_limit"), Emulator.field(Game.class, "bannerText"));
        Emulator.key(FIRE);

        Emulator.tap(240, Emulator.row(1));
        Emulator.frameUntil(23, 100);
        Emulator.tap(240, Emulator.row(2));
        Emulator.frameUntil(21, 100);
        assertEquals("C", GameHolder.current.getTitle());
        // Removes the current profile until one is left. While more than one remains, each removal
        // opens the chooser (23), where FIRE takes the highlighted profile; after the last removal
        // the list (21) comes back directly.
        while (Network.getCount() > 1) {
            Emulator.tap(240, Emulator.row(2));
            Emulator.frameUntil(24, 100);
            Emulator.key(SOFT_LEFT);
            Emulator.frameUntil(Network.getCount() > 1 ? 23 : 21, 100);
            if (Game.screenId == 23) {
                Emulator.key(FIRE);
                Emulator.frameUntil(21, 100);
            }
        }
        assertEquals("F", GameHolder.current.getTitle());
        Emulator.tap(240, Emulator.row(2));
        // Removing the last profile is refused with its own banner.
        assertEquals(Localization.get("remove_last_profile"), Emulator.field(Game.class, "bannerText"));
        Emulator.key(FIRE);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(20, 100);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(3, 100);
    }

    @Test
    public void t5_aboutShowsTheVersionAndHelpTurnsThreePages() throws Exception {
        Main.versionInfo = "1.0.0 (1)"; // Main.run sets it from the JAD's MIDlet-Version and Build
        Emulator.tap(240, Emulator.row(3));
        Emulator.frameUntil(17, 100);
        Emulator.key(FIRE);
        Emulator.frameUntil(18, 100);
        // The About text must carry the version set above.
        assertTrue(((String) Emulator.field(Game.class, "currentText")).indexOf("Version 1.0.0 (1)") >= 0);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(17, 100);
        Emulator.tap(240, Emulator.row(1));
        Emulator.frameUntil(19, 100);
        // RIGHT, then a tap on the right arrow at (410, 248), turns to topic 2 of the three pages.
        Emulator.key(RIGHT);
        Emulator.tap(410, 248);
        assertEquals(2, Emulator.field(Game.class, "lastHelpTopic"));
        Emulator.key(RIGHT);
        Emulator.tap(60, 248);
        Emulator.key(LEFT);
        assertEquals(0, Emulator.field(Game.class, "lastHelpTopic"));
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(17, 100);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(3, 100);
    }

    @Test
    public void t6_awardsGridMovesByArrowsDragAndTap() throws Exception {
        Emulator.tap(240, Emulator.row(2));
        Emulator.frameUntil(14, 100);
        Emulator.tap(240, Emulator.row(1));
        Emulator.frameUntil(16, 100);
        // RIGHT moves from award 0 to 1, and DOWN moves one row of four, giving 5.
        Emulator.key(RIGHT);
        Emulator.key(DOWN);
        assertEquals(5, Emulator.field(Game.class, "selectedAward"));
        Main.gameCanvas.pointerPressed(240, 460);
        Emulator.frame();
        // Drags upward 260 px in 20 px steps; the scroll that results must lie between 150 and 420
        // px.
        for (int y = 440; y >= 200; y -= 20) {
            Main.gameCanvas.pointerDragged(240, y);
            Emulator.frame();
        }
        Main.gameCanvas.pointerReleased(240, 200);
        Emulator.frame();
        int scroll = ((Integer) Emulator.field(Game.class, "awardsScroll")).intValue();
        assertTrue(scroll > 150 && scroll < 420);
        // The tapped award sits at canvas y 626 minus the scroll, so the tap follows the scrolled
        // grid to award 18.
        Emulator.tap(268, 626 - scroll);
        assertEquals(18, Emulator.field(Game.class, "selectedAward"));
        // Award 18's description has a '|' somewhere after its first character.
        assertTrue(((String[]) Emulator.field(Game.class, "awardDescriptions"))[18].indexOf('|') > 0);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(14, 100);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(3, 100);
    }

    @Test
    public void t7_continueOnceLevelOneIsDoneThenPauseOnHide() throws Exception {
        int[] bits = GameHolder.current.itemBits;
        // Bit 0x20 marks every level done. Visiting settings and coming back lets the main menu
        // show the changed bits, and it then has four rows.
        for (int i = 0; i < bits.length; i++) {
            bits[i] |= 0x20;
        }
        Emulator.tap(240, Emulator.row(1));
        Emulator.frameUntil(20, 100);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(3, 100);
        assertEquals(4, Emulator.field(Game.class, "itemCount"));
        // Only level 0 stays done, so the menu's first row becomes "continue" and starts level 1.
        for (int i = 1; i < bits.length; i++) {
            bits[i] = 0;
        }
        Emulator.tap(240, Emulator.row(1));
        Emulator.frameUntil(20, 100);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(3, 100);
        assertEquals(Localization.get("continue"), ((String[]) Emulator.field(Game.class, "itemLabels"))[0]);
        Emulator.tap(240, Emulator.row(0));
        Emulator.frameUntil(8, 100);
        assertEquals(1, Emulator.field(Game.class, "currentLevel"));
        Emulator.frameUntil(9, 600);
        // Hiding the canvas pauses the running level (10); FIRE in the pause menu resumes it after
        // it is shown again.
        Main.gameCanvas.hideNotify();
        Emulator.frameUntil(10, 100);
        Main.gameCanvas.showNotify();
        Emulator.key(FIRE);
        Emulator.frameUntil(9, 100);
    }

    /** ORIENT 1 as shipped: turned to landscape, a running level pauses behind /other/noflip.png until it turns back. */
    @Test
    public void t8_turningTheScreenShowsTheWrongOrientationScreenAndPausesTheLevel() {
        Main.gameCanvas.sizeChanged(640, 480);
        assertEquals(10, Game.screenId);
        // While the screen is turned, frames run but the level's frame counter must not move, and
        // the screen centre shows the grey 0x808080.
        int frames = Game.frameCounter;
        Emulator.frame();
        Emulator.frame();
        assertEquals(frames, Game.frameCounter);
        assertEquals(0x808080, Emulator.pixel(Main.gameCanvas.getWidth() / 2, Main.gameCanvas.getHeight() / 2));
        // Turned back, the level runs again behind the pause menu until FIRE resumes it.
        Main.gameCanvas.sizeChanged(480, 640);
        Emulator.frameUntil(10, 100);
        assertTrue(Game.frameCounter > frames);
        Emulator.key(FIRE);
        Emulator.frameUntil(9, 100);
    }

    @Test
    public void t9_exitAsksForTheSyncThenConfirmsAndEndsTheMidlet() throws Exception {
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(10, 100);
        // Exit to menu from the pause menu first asks for confirmation (25).
        Emulator.tap(240, row("exit_to_menu"));
        Emulator.frameUntil(25, 100);
        Emulator.key(SOFT_LEFT);
        Emulator.frameUntil(3, 100);
        Main.running = true;
        // Exit from the main menu first asks whether to sync (32). SOFT_LEFT syncs and shows the
        // result (31), and after it the exit confirmation (30) appears, where SOFT_RIGHT keeps the
        // game running.
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(32, 100);
        Emulator.key(SOFT_LEFT);
        Emulator.frameUntil(31, 100);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(30, 100);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(3, 100);
        // A second exit goes straight to the confirmation with no sync question; SOFT_LEFT there
        // confirms and clears Main.running.
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(30, 100);
        assertTrue(Main.running);
        Emulator.key(SOFT_LEFT);
        assertFalse(Main.running);
    }
}
