/*
 * Exercises the slideshow banner through reflection. The first test fetches slides from a local
 * feed server and checks their images and click regions. It then stops the server and runs the
 * banner again, expecting the same slides from the cache. The second test checks that closing slot
 * 1 clears the banner's active flag.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The slideshow banner: slides and click regions from the stand-in server, then the same from its cache. */
public class SlideshowTest {

    @Test
    public void slidesAreParsedWithTheirRegionsAndCached() throws Exception {
        Emulator.start();
        Settings.configure(585231, 601172);
        // Port 0 lets the system pick a free port, so SADURL is built from the port actually
        // bound.
        HttpServer server = FeedServer.start("stubs/feeds", 0);
        Localization.put("SADURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/slideshow.xml");
        // The constructor is reached through reflection with access checks turned off. It takes a
        // slot number and a comma-split parameter list.
        Constructor c = SlideshowBanner.class.getDeclaredConstructor(int.class, String[].class);
        c.setAccessible(true);
        SlideshowBanner banner = (SlideshowBanner) c.newInstance(0, Browser.split("0,2,5,1,6,3,0,0", ','));
        // Both the cache and the static loaded[0] flag are reset, so this run starts with nothing
        // carried over from earlier runs.
        SlideshowBanner.deleteCache();
        boolean[] loaded = (boolean[]) get(null, "loaded");
        loaded[0] = false;
        banner.run();
        // The server is stopped here, so the second run below can only get its slides from the
        // cache.
        server.stop(0);

        Vector slides = (Vector) get(banner, "slides");
        assertEquals(2, slides.size());
        SaveData first = (SaveData) slides.elementAt(0);
        assertEquals("101", first.bannerId);
        assertEquals(320, first.image.getWidth());
        assertEquals(1, first.regions.length);
        Entry region = first.regions[0];
        assertEquals("go", region.param);
        assertEquals(240, region.left);
        assertEquals(0, region.top);
        assertEquals(320, region.right);
        assertEquals(60, region.bottom);
        Entry link = ((SaveData) slides.elementAt(1)).regions[0];
        assertEquals("http://127.0.0.1:8765/slide.png", link.link);
        assertEquals(Integer.MAX_VALUE, link.right);

        banner.run();
        slides = (Vector) get(banner, "slides");
        assertEquals(2, slides.size());
        assertEquals("go", ((SaveData) slides.elementAt(0)).regions[0].param);
    }

    @Test
    public void aClosedSecondSlotStopsAtOnce() throws Exception {
        Emulator.start();
        Constructor c = SlideshowBanner.class.getDeclaredConstructor(int.class, String[].class);
        c.setAccessible(true);
        SlideshowBanner banner = (SlideshowBanner) c.newInstance(1, Browser.split("2,2,4,0,8,4,0,0", ','));
        ((SlideshowBanner[]) get(null, "instances"))[1] = banner;
        // activateSlot and closeSlot find the banner through the static instances array, which the
        // line above fills at index 1.
        SlideshowBanner.activateSlot(1);
        assertEquals(Boolean.TRUE, get(banner, "active"));
        SlideshowBanner.closeSlot(1, true);
        assertEquals(Boolean.FALSE, get(banner, "active"));
    }

    /**
     * Reads a declared field of SlideshowBanner by name, private or not. Pass null as the target
     * for a static field.
     */
    private static Object get(Object target, String name) throws Exception {
        Field f = SlideshowBanner.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
