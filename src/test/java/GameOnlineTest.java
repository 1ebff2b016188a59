/*
 * Runs the online features of one booted game against two local HTTP servers started on free
 * ports. FeedServer serves copies of the stubs/feeds files with their address rewritten, and
 * ScoreServer answers the record and award requests. Setup points the Localization URLs at both
 * servers and reloads the slideshow banners. The tests then follow the player's steps in order,
 * read private state through reflection, and catch the tracking lines the game prints by
 * redirecting System.out for a number of frames. t4 stops the score server and t5 starts a new
 * one, so the order matters.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * The online jobs through Game's screens, against the game's own stand-in servers on free ports: news button and
 * list, slideshow banners, more games, records, award sync, the interstitial after a won level with the score
 * send, and the sync question on exit. The tests run in order on one booted game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOnlineTest {
    private static final int FIRE = '5', DOWN = '8', RIGHT = '6', SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static HttpServer feeds, scores;

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.startGame();
        Emulator.overlay = true;
        // The records test later expects BOB as the player's name in the table.
        Network.findProfile("BOB");
        File folder = Files.createTempDirectory("feeds").toFile();
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the base URL.
        feeds = FeedServer.start(folder.getPath(), 0);
        String base = "http://127.0.0.1:" + feeds.getAddress().getPort() + "/";
        for (File f : new File("stubs/feeds").listFiles()) {
            byte[] data = Files.readAllBytes(f.toPath());
            if (f.getName().endsWith(".xml")) {
                // The feed XML files name one fixed local address; it is replaced with the real
                // base so that files they link to also come from this server.
                data = new String(data, "UTF-8").replace("http://127.0.0.1:8765/", base).getBytes("UTF-8");
            }
            Files.write(new File(folder, f.getName()).toPath(), data);
        }
        Localization.put("SARTURL", base + "news.xml");
        Localization.put("SADURL", base + "slideshow.xml");
        Localization.put("SADURL1", base + "slideshow1.xml");
        scores = ScoreServer.start(0);
        Localization.put("YC_URL", "http://127.0.0.1:" + scores.getAddress().getPort() + "/");
        // the banners started loading from the text table's address at boot: load them again from this server
        boolean[] loaded = (boolean[]) field(SlideshowBanner.class, "loaded").get(null);
        Object[] locks = (Object[]) field(SlideshowBanner.class, "locks2").get(null);
        for (int i = 0; i < 2; i++) {
            // Waits up to 500 x 10 ms per slot for the boot download, then clears that slot's flag
            // under its lock so that init downloads the banner again.
            for (int j = 0; j < 500 && !loaded[i]; j++) {
                Thread.sleep(10);
            }
            synchronized (locks[i]) {
                loaded[i] = false;
            }
        }
        SlideshowBanner.init();
        Emulator.toMenu();
    }

    @AfterClass
    public static void stop() {
        // stop(0) closes each server without a grace period for open exchanges.
        feeds.stop(0);
        scores.stop(0);
    }

    private static Field field(Class c, String name) throws Exception {
        // The game's fields read here are not public, so each one is opened with setAccessible
        // before use.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The unread count on the news button of the main menu (-1 without a button). */
    private static int unread() throws Exception {
        // Slot 0 of the request list holds an ArticlesButton only while the news button exists.
        Object button = ((Object[]) field(NewsFeedSync.class, "requests").get(null))[0];
        return button instanceof ArticlesButton ? field(ArticlesButton.class, "unread").getInt(button) : -1;
    }

    /** Runs frames until the console shows the text (tracking lines of the game and the banners). */
    private static boolean printed(String text, int frames) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // With autoflush, each printed line reaches the buffer at once; the old stream is put back
        // in finally, even if a frame throws.
        System.setOut(new PrintStream(bytes, true));
        try {
            for (int i = 0; i < frames && bytes.toString().indexOf(text) < 0; i++) {
                Emulator.frame();
            }
        } finally {
            System.setOut(out);
        }
        return bytes.toString().indexOf(text) >= 0;
    }

    private static Object banner(int slot, String name) throws Exception {
        return field(SlideshowBanner.class, name).get(((Object[]) field(SlideshowBanner.class, "instances").get(null))[slot]);
    }

    /** Runs frames until the banner of the slot has come in and stands. */
    private static void bannerShown(int slot) throws Exception {
        // State 1 marks a banner that has arrived and stands; gives up after 500 frames, and the
        // assertion then fails.
        for (int i = 0; i < 500 && !Integer.valueOf(1).equals(banner(slot, "state")); i++) {
            Emulator.frame();
        }
        assertEquals(1, banner(slot, "state"));
    }

    @Test
    public void t1_bannersOfTheMainMenuCloseOrOpenTheirLinkWhenTapped() throws Exception {
        bannerShown(1);
        Emulator.tap(380, 220); // the pop-up's close corner: it slides out, no link is opened
        // No tracking line within 60 frames means no link was opened, and the closed banner is no
        // longer active.
        assertFalse(printed("!!! track", 60));
        assertEquals(Boolean.FALSE, banner(1, "active"));
        bannerShown(0);
        // A press and release on the top banner opens its link, seen as a tracking line, while the
        // menu stays up.
        Main.gameCanvas.pointerPressed(360, 30);
        Emulator.frame();
        Main.gameCanvas.pointerReleased(360, 30);
        assertTrue(printed("!!! track  10", 20));
        assertEquals(3, Game.screenId);
    }

    @Test
    public void t2_newsButtonCountsUnreadArticlesAndReadingLowersIt() throws Exception {
        // The feed holds two unread articles; allows up to 300 frames for the download.
        for (int i = 0; i < 300 && unread() < 2; i++) {
            Emulator.frame();
        }
        assertEquals(2, unread());
        Emulator.tap(33, 35);
        for (int i = 0; i < 100 && !Settings.isCoveringScreen(); i++) {
            Emulator.frame();
        }
        assertTrue(Settings.isCoveringScreen());
        Emulator.key(SOFT_RIGHT); // closes the list: the articles shown are read
        for (int i = 0; i < 300 && unread() > 0; i++) {
            Emulator.frame();
        }
        assertEquals(0, unread());
        // downloaded again, as at the next start: the server was told which articles were read
        java.lang.reflect.Method download = NewsFeedSync.class.getDeclaredMethod("enqueue", int.class, int.class, Object.class);
        download.setAccessible(true);
        download.invoke(null, 0, 0, null);
        // The worker field is null once the queued download is done; the extra frame lets the
        // button take the new count.
        for (int i = 0; i < 100 && field(NewsFeedSync.class, "worker").get(null) != null; i++) {
            Emulator.frame();
        }
        Emulator.frame();
        assertEquals(0, unread());
    }

    @Test
    public void t3_moreGamesOnTheLeftSoftKeyOfTheMainMenu() throws Exception {
        assertEquals(3, Emulator.field(Game.class, "leftSlotId")); // the left slot, shown as the text table names a link
        Main.gameCanvas.keyPressed(SOFT_LEFT);
        Main.gameCanvas.keyReleased(SOFT_LEFT);
        // Within 5 frames the more-games link is tracked, and the menu stays on screen.
        assertTrue(printed("track MoreGames", 5));
        assertEquals(3, Game.screenId);
    }

    @Test
    public void t4_recordsSubmitTheTableAndShowItRanked() throws Exception {
        // Local records are set first, so the sent table ranks BOB with 1234.
        GameHolder.current.scores[0].set(1234);
        GameHolder.current.hardScores[0].set(500);
        Emulator.tap(240, Emulator.row(2));
        Emulator.frameUntil(14, 200);
        Emulator.tap(240, Emulator.row(0));
        Emulator.frameUntil(15, 200);
        Emulator.tap(240, Emulator.row(0)); // campaign: sent, then shown with the player's row framed
        Emulator.frameUntil(15, 200);
        String text = (String) Emulator.field(Game.class, "currentText");
        // The table text uses the game's markup: t{...} holds the title and each p{...} a row, and
        // the player's row is found by its "^1. BOB." prefix and ".1234" score.
        assertTrue(text, text.startsWith("t{" + Localization.get("SCORES_GLOBAL") + "}p{****"));
        assertTrue(text, text.indexOf("^1. BOB.") > 0 && text.indexOf(".1234}p{****") > 0);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(15, 200);
        for (int i = 0; i < 3; i++) {
            Emulator.key(DOWN);
        }
        Emulator.key(FIRE); // tunnel: nobody has a score, the table after a full one is drawn empty
        Emulator.frameUntil(15, 200);
        assertEquals("t{" + Localization.get("SCORES_GLOBAL") + "}", Emulator.field(Game.class, "currentText"));
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(15, 200);
        scores.stop(0);
        Emulator.tap(240, Emulator.row(1)); // demolition while the server is down: kept for the sync
        Emulator.frameUntil(15, 200);
        assertTrue(Online.instance.isSyncNeeded());
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(14, 200);
    }

    /**
     * Waits for the online result screen (31) and returns the message shown there.
     */
    private static String result() throws Exception {
        Emulator.frameUntil(31, 200);
        return (String) Emulator.field(Game.class, "onlineResultText");
    }

    @Test
    public void t5_awardsSyncTheRanksOrSayWhyNot() throws Exception {
        Emulator.tap(240, Emulator.row(1));
        Emulator.frameUntil(16, 200);
        Emulator.key(SOFT_LEFT);
        Emulator.frameUntil(30, 200);
        assertEquals(Localization.get("SYNC_RANKS_Q"), Emulator.field(Game.class, "bannerText"));
        // The score server is still stopped from t4, so the sync reports YC_ERR.
        Emulator.key(SOFT_LEFT);
        assertEquals(Localization.get("YC_ERR"), result());
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(16, 200);
        // A new server on a new free port, with YC_URL pointed at it.
        scores = ScoreServer.start(0);
        Localization.put("YC_URL", "http://127.0.0.1:" + scores.getAddress().getPort() + "/");
        // The tap at (50, 609) opens the sync question again and the tap at (25, 609) confirms it.
        // This time the ranks sync and nothing is left pending.
        Emulator.tap(50, 609);
        Emulator.frameUntil(30, 200);
        Emulator.tap(25, 609);
        assertEquals(Localization.get("YC_OK"), result());
        assertFalse(Online.instance.isSyncNeeded());
        Emulator.tap(440, 609);
        Emulator.frameUntil(16, 200);
        // Asked again with nothing left to send, the answer is SYNC_NENADO.
        Emulator.key(SOFT_LEFT);
        Emulator.frameUntil(30, 200);
        Emulator.key(SOFT_LEFT);
        assertEquals(Localization.get("SYNC_NENADO"), result());
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(16, 200);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(14, 200);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(3, 200);
    }

    @Test
    public void t6_wonLevelShowsTheAdWhoseTapOpensItsLinkThenSendsTheScore() throws Exception {
        Main.adIdValid = true; // as Main.run sets it
        Game.cheatMode = true; // the CHEAT flag: RIGHT in the pause menu wins the level
        Emulator.tap(240, Emulator.row(0));
        Emulator.frameUntil(4, 200);
        Emulator.key(FIRE);
        Emulator.frameUntil(6, 200);
        Emulator.key(FIRE);
        Emulator.frameUntil(9, 200);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(10, 200);
        Emulator.key(RIGHT);
        // With cheatMode set, RIGHT in the pause menu wins the level and lands on the results (13)
        // with the ad showing.
        Emulator.frameUntil(13, 200);
        assertEquals(Boolean.TRUE, Emulator.field(Game.class, "adShowing"));
        assertEquals(0xE0A020, Emulator.pixel(240, 640 - 67 - 25)); // the ad, above the soft keys
        // Tapping the ad opens MGURL; Emulator.opened is polled for up to 100 x 20 ms.
        Emulator.tap(240, 640 - 67 - 25);
        for (int i = 0; i < 100 && Emulator.opened == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(Localization.get("MGURL"), Emulator.opened);
        Emulator.frameUntil(13, 200);
        // After its link is opened, the ad is gone from the results.
        assertEquals(Boolean.FALSE, Emulator.field(Game.class, "adShowing"));
        Emulator.key(SOFT_LEFT);
        Emulator.frameUntil(30, 200);
        assertEquals(Localization.get("SCORES_LOCAL_SEND"), Emulator.field(Game.class, "bannerText"));
        Emulator.key(SOFT_LEFT);
        // The score is sent, and the result text opens with SCORE_INFO, "^", SCORE_INFO1 and then
        // ": 1".
        assertTrue(result().startsWith(Localization.get("SCORE_INFO") + "^" + Localization.get("SCORE_INFO1") + ": 1"));
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(13, 200);
    }

    @Test
    public void t7_leavingAfterPlayingAsksToSyncFirst() throws Exception {
        // SOFT_RIGHT on the results starts the next level (9), which is then left through the
        // pause menu's sixth row and its confirmation.
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(9, 200);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(10, 200);
        Emulator.tap(240, Emulator.row(5));
        Emulator.frameUntil(25, 200);
        Emulator.key(SOFT_LEFT);
        Emulator.frameUntil(3, 200);
        // After playing, exit first asks SYNC_Q. Declining leads to the exit confirmation, and
        // declining that returns to the menu.
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(32, 200);
        assertEquals(Localization.get("SYNC_Q"), Emulator.field(Game.class, "bannerText"));
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(30, 200);
        assertEquals(Localization.get("confirm_query"), Emulator.field(Game.class, "bannerText"));
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(3, 200);
    }
}
