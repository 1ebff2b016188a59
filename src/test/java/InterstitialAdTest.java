/*
 * Shows an interstitial ad while ImageStore.noAd is set and reads InterstitialAd's private static
 * state and worker fields through reflection. The ad settles in state 0 with no banner while its
 * worker runs, and requestExit clears the worker.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** The interstitial after a won level when the network has no ad: it waits in the skip state until skipped. */
public class InterstitialAdTest {

    @Test
    public void withoutAnAdItWaitsInTheSkipStateUntilSkipped() throws Exception {
        Emulator.start();
        new Main();
        ImageStore.noAd = true;
        new InterstitialAd(1);
        waitFor("state", Integer.valueOf(0));
        assertNull(InterstitialAd.banner);
        assertNotNull(get("worker"));
        InterstitialAd.requestExit();
        waitFor("worker", null);
    }

    private static Object get(String name) throws Exception {
        Field f = InterstitialAd.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void waitFor(String name, Object value) throws Exception {
        // Polls every 25 ms for up to 200 rounds, about five seconds, then asserts so a timeout
        // fails with the value last seen.
        for (int i = 0; i < 200 && !equal(get(name), value); ++i) {
            Thread.sleep(25);
        }
        assertEquals(value, get(name));
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
