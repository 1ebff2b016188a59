import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The interstitial after a won level: no ad waits for the skip; an ad is placed above the soft keys and opened. */
public class InterstitialAdTest {

    @BeforeClass
    public static void start() {
        Emulator.start();
        new Main();
        GameCanvas.screenWidth = 480;
        GameCanvas.screenHeight = 640;
    }

    @After
    public void noAd() {
        ImageStore.setAd(null, null);
    }

    @Test
    public void withoutAnAdItWaitsInTheSkipStateUntilSkipped() throws Exception {
        new InterstitialAd(1);
        waitFor("state", Integer.valueOf(0));
        assertNull(InterstitialAd.banner);
        assertNotNull(get("worker"));
        InterstitialAd.requestExit();
        waitFor("worker", null);
    }

    @Test
    public void anAdIsPlacedAboveTheSoftKeysAndATapOpensIt() throws Exception {
        ImageStore.setAd(Image.createImage(100, 50), "http://127.0.0.1:8765/slide.png");
        new InterstitialAd(1);
        waitFor("state", Integer.valueOf(0));
        assertEquals(190, InterstitialAd.bannerX);
        assertEquals(640 - 50 - 67, InterstitialAd.bannerY);
        InterstitialAd.requestOpen();
        waitFor("worker", null);
        assertEquals(Integer.valueOf(4), get("state"));
    }

    private static Object get(String name) throws Exception {
        Field f = InterstitialAd.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void waitFor(String name, Object value) throws Exception {
        for (int i = 0; i < 200 && !equal(get(name), value); ++i) {
            Thread.sleep(25);
        }
        assertEquals(value, get(name));
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
