import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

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
    private static Image overlay;

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.startGame();
        Display.getDisplay(Main.instance).setCurrent(Main.gameCanvas); // as Main.startApp
        Network.findProfile("BOB");
        File folder = Files.createTempDirectory("feeds").toFile();
        feeds = FeedServer.start(folder.getPath(), 0);
        String base = "http://127.0.0.1:" + feeds.getAddress().getPort() + "/";
        for (File f : new File("stubs/feeds").listFiles()) {
            byte[] data = Files.readAllBytes(f.toPath());
            if (f.getName().endsWith(".xml")) {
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
            for (int j = 0; j < 500 && !loaded[i]; j++) {
                Thread.sleep(10);
            }
            synchronized (locks[i]) {
                loaded[i] = false;
            }
        }
        SlideshowBanner.init();
        Emulator.frameUntil(2, 600);
        Emulator.key(SOFT_RIGHT);
        Emulator.frameUntil(3, 100);
    }

    @AfterClass
    public static void stop() {
        feeds.stop(0);
        scores.stop(0);
    }

    /** One pass of the loop with the library's tick and overlay, as GameCanvas.paint runs them. */
    private static void frame() throws Exception {
        Emulator.frame();
        if (overlay == null) {
            overlay = Image.createImage(480, 640);
        }
        Settings.paint(overlay.getGraphics());
        Thread.sleep(10);
    }

    private static void tap(int x, int y) throws Exception {
        Main.gameCanvas.pointerPressed(x, y);
        frame();
        Main.gameCanvas.pointerReleased(x, y);
        frame();
    }

    private static void screen(int id) throws Exception {
        for (int i = 0; i < 200 && (Game.screenId != id || i < 20); i++) {
            frame();
        }
        assertEquals(id, Game.screenId);
    }

    private static void key(int code) throws Exception {
        Main.gameCanvas.keyPressed(code);
        Main.gameCanvas.keyReleased(code);
        frame();
    }

    private static int row(int i) {
        return 241 + 54 * i;
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object game(String name) throws Exception {
        return field(Game.class, name).get(null);
    }

    /** The unread count on the news button of the main menu (-1 without a button). */
    private static int unread() throws Exception {
        Object button = ((Object[]) field(NewsFeedSync.class, "requests").get(null))[0];
        return button instanceof ArticlesButton ? field(ArticlesButton.class, "unread").getInt(button) : -1;
    }

    /** Runs frames until the console shows the text (tracking lines of the game and the banners). */
    private static boolean printed(String text, int frames) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            for (int i = 0; i < frames && bytes.toString().indexOf(text) < 0; i++) {
                frame();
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
        for (int i = 0; i < 500 && !Integer.valueOf(1).equals(banner(slot, "state")); i++) {
            frame();
        }
        assertEquals(1, banner(slot, "state"));
    }

    @Test
    public void t1_bannersOfTheMainMenuCloseOrOpenTheirLinkWhenTapped() throws Exception {
        bannerShown(1);
        tap(380, 220); // the pop-up's close corner: it slides out, no link is opened
        assertFalse(printed("!!! track", 60));
        assertEquals(Boolean.FALSE, banner(1, "active"));
        bannerShown(0);
        Main.gameCanvas.pointerPressed(360, 30);
        frame();
        Main.gameCanvas.pointerReleased(360, 30);
        assertTrue(printed("!!! track  10", 20));
        assertEquals(3, Game.screenId);
    }

    @Test
    public void t2_newsButtonCountsUnreadArticlesAndReadingLowersIt() throws Exception {
        for (int i = 0; i < 300 && unread() < 2; i++) {
            frame();
        }
        assertEquals(2, unread());
        tap(33, 35);
        for (int i = 0; i < 100 && !Settings.isCoveringScreen(); i++) {
            frame();
        }
        assertTrue(Settings.isCoveringScreen());
        key(SOFT_RIGHT); // closes the list: the articles shown are read
        for (int i = 0; i < 300 && unread() > 0; i++) {
            frame();
        }
        assertEquals(0, unread());
        // downloaded again, as at the next start: the server was told which articles were read
        java.lang.reflect.Method download = NewsFeedSync.class.getDeclaredMethod("enqueue", int.class, int.class, Object.class);
        download.setAccessible(true);
        download.invoke(null, 0, 0, null);
        for (int i = 0; i < 100 && field(NewsFeedSync.class, "worker").get(null) != null; i++) {
            frame();
        }
        frame();
        assertEquals(0, unread());
    }

    @Test
    public void t3_moreGamesOnTheLeftSoftKeyOfTheMainMenu() throws Exception {
        assertEquals(3, game("extraScore")); // the left slot, shown as the text table names a link
        Main.gameCanvas.keyPressed(SOFT_LEFT);
        Main.gameCanvas.keyReleased(SOFT_LEFT);
        assertTrue(printed("track MoreGames", 5));
        assertEquals(3, Game.screenId);
    }

    @Test
    public void t4_recordsSubmitTheTableAndShowItRanked() throws Exception {
        GameHolder.current.scores[0].set(1234);
        GameHolder.current.hardScores[0].set(500);
        tap(240, row(2));
        screen(14);
        tap(240, row(0));
        screen(15);
        tap(240, row(0)); // campaign: sent, then shown with the player's row framed
        screen(15);
        String text = (String) game("currentText");
        assertTrue(text, text.startsWith("t{" + Localization.get("SCORES_GLOBAL") + "}p{****"));
        assertTrue(text, text.indexOf("^1. BOB.") > 0 && text.indexOf(".1234}p{****") > 0);
        key(SOFT_RIGHT);
        screen(15);
        for (int i = 0; i < 3; i++) {
            key(DOWN);
        }
        key(FIRE); // tunnel: nobody has a score, the table after a full one is drawn empty
        screen(15);
        assertEquals("t{" + Localization.get("SCORES_GLOBAL") + "}", game("currentText"));
        key(SOFT_RIGHT);
        screen(15);
        scores.stop(0);
        tap(240, row(1)); // demolition while the server is down: kept for the sync
        screen(15);
        assertTrue(Online.instance.isSyncNeeded());
        key(SOFT_RIGHT);
        screen(14);
    }

    private static String result() throws Exception {
        screen(31);
        return (String) game("playerName");
    }

    @Test
    public void t5_awardsSyncTheRanksOrSayWhyNot() throws Exception {
        tap(240, row(1));
        screen(16);
        key(SOFT_LEFT);
        screen(30);
        assertEquals(Localization.get("SYNC_RANKS_Q"), game("bannerText"));
        key(SOFT_LEFT);
        assertEquals(Localization.get("YC_ERR"), result());
        key(SOFT_RIGHT);
        screen(16);
        scores = ScoreServer.start(0);
        Localization.put("YC_URL", "http://127.0.0.1:" + scores.getAddress().getPort() + "/");
        tap(50, 609);
        screen(30);
        tap(25, 609);
        assertEquals(Localization.get("YC_OK"), result());
        assertFalse(Online.instance.isSyncNeeded());
        tap(440, 609);
        screen(16);
        key(SOFT_LEFT);
        screen(30);
        key(SOFT_LEFT);
        assertEquals(Localization.get("SYNC_NENADO"), result());
        key(SOFT_RIGHT);
        screen(16);
        key(SOFT_RIGHT);
        screen(14);
        key(SOFT_RIGHT);
        screen(3);
    }

    @Test
    public void t6_wonLevelShowsTheInterstitialThenSendsTheScore() throws Exception {
        Main.adIdValid = true; // as Main.run sets it
        Game.active = true; // the CHEAT flag: RIGHT in the pause menu wins the level
        InterstitialAd.refreshInterval = 300;
        tap(240, row(0));
        screen(4);
        key(FIRE);
        screen(6);
        key(FIRE);
        screen(9);
        key(SOFT_RIGHT);
        screen(10);
        key(RIGHT);
        screen(13);
        assertEquals(Boolean.TRUE, game("firstRun"));
        key(SOFT_LEFT); // the slots wait under the ad
        Thread.sleep(400);
        key(SOFT_RIGHT); // SKIP after the countdown; with IAEXIT 0 the game goes on
        screen(13);
        assertEquals(Boolean.FALSE, game("firstRun"));
        assertFalse(Main.exiting);
        key(SOFT_LEFT);
        screen(30);
        assertEquals(Localization.get("SCORES_LOCAL_SEND"), game("bannerText"));
        key(SOFT_LEFT);
        assertTrue(result().startsWith(Localization.get("SCORE_INFO") + "^" + Localization.get("SCORE_INFO1") + ": 1"));
        key(SOFT_RIGHT);
        screen(13);
    }

    @Test
    public void t7_leavingAfterPlayingAsksToSyncFirst() throws Exception {
        key(SOFT_RIGHT);
        screen(9);
        key(SOFT_RIGHT);
        screen(10);
        tap(240, row(5));
        screen(25);
        key(SOFT_LEFT);
        screen(3);
        key(SOFT_RIGHT);
        screen(32);
        assertEquals(Localization.get("SYNC_Q"), game("bannerText"));
        key(SOFT_RIGHT);
        screen(30);
        assertEquals(Localization.get("confirm_query"), game("bannerText"));
        key(SOFT_RIGHT);
        screen(3);
    }
}
