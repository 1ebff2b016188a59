import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Online scores against the stand-in score server. */
public class ProfileOnlineTest {

    private HttpServer server;
    private final String address = Localization.getOrDefault("YC_URL", "");

    @Before
    public void start() throws Exception {
        Emulator.start();
        while (Network.getCount() > 0) {
            Network.select(0);
            Network.removeCurrent();
        }
        server = ScoreServer.start(0);
        Localization.put("YC_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stop() {
        server.stop(0);
        Localization.put("YC_URL", address);
    }

    @Test
    public void scoresAreRanked() throws Exception {
        Network.findProfile("BOB");
        Online.instance.submitScore("scores2", 300);
        Network.findProfile("ANNA");
        Online.instance.submitScore("scores2", 500);
        Online.instance.submitScore("scores2", 200);
        assertArrayEquals(new int[]{500, 1, 2, 500}, Online.instance.loadScores("scores2"));

        String[][] rows = GameHolder.current.getPrefixes("scores2", 0, 3, 3, 3);
        assertEquals(2, rows.length);
        assertArrayEquals(new String[]{"1", "ANNA", "500", "*"}, rows[0]);
        assertArrayEquals(new String[]{"2", "BOB", "300", "-"}, rows[1]);
        assertFalse(Online.instance.isSyncNeeded());
    }

    @Test
    public void failureIsAnErrorCodeAndSyncedLater() throws Exception {
        Network.findProfile("BOB");
        server.stop(0);
        try {
            Online.instance.submitScore("scores1", 700);
            fail();
        } catch (ErrorCodeException e) {
            assertTrue(e.isRetryable());
        }
        assertTrue(Online.instance.isSyncNeeded());

        server = ScoreServer.start(0);
        Localization.put("YC_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Online.instance.sync();
        assertFalse(Online.instance.isSyncNeeded());
        assertEquals(700, Online.instance.loadScores("scores1")[0]);
    }
}
