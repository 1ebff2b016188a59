/*
 * Runs NewsFeedSync with its feed address set to a closed loopback port, then checks what its
 * record store keeps. Private static methods and the worker field are reached through reflection.
 * After each enqueue the tests wait until the worker field is null again. Before each test a
 * refresh is run and the cache cleared, so every test starts with no stored items.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/** The news feed when its server cannot be reached: the items cached in its record store are kept. */
public class NewsFeedTest {
    @Before
    public void start() throws Exception {
        Emulator.start();
        Settings.configure(585231, 601172);
        Localization.loadLanguage("/trans/t.dat", false);
        Localization.put("SARTEN0", "1");
        Settings.init();
        NewsFeedSync.requestRefresh(0, -1);
        waitForWorker();
        NewsFeedSync.clearCache();
    }

    @Test
    public void anUnreachableFeedKeepsTheCachedItems() throws Exception {
        SaveEntry cached = new SaveEntry();
        cached.id = 7;
        cached.title = "kept";
        call("saveItems", new Object[] {new SaveEntry[] {cached}, 0, language()});
        Localization.put("SARTURL", "http://127.0.0.1:1/news.xml");
        call("enqueue", new Object[] {0, 0, null});
        waitForWorker();
        SaveEntry[] items = items();
        // The cached item stays first and one entry with id -1 follows it; both count as unread.
        assertEquals(2, items.length);
        assertEquals("kept", items[0].title);
        assertEquals(-1, items[1].id);
        assertEquals(2, unread());
    }

    @Test
    public void newsTurnedOffAndOnAgainGetANewWorker() throws Exception {
        Localization.put("SARTURL", "http://127.0.0.1:1/news.xml");
        Settings.started = false;
        call("enqueue", new Object[] {0, 0, null});
        waitForWorker();
        Settings.started = true;
        call("enqueue", new Object[] {0, 0, null});
        waitForWorker();
        assertEquals(1, items().length);
    }

    private static SaveEntry[] items() throws Exception {
        return (SaveEntry[]) call("loadItems", new Object[] {0, language()});
    }

    private static String language() {
        return Localization.getLanguageNames()[Localization.getLanguageIndex()];
    }

    private static int unread() throws Exception {
        return ((Integer) call("getUnreadCount", new Object[] {0, false})).intValue();
    }

    private static void waitForWorker() throws Exception {
        Field worker = NewsFeedSync.class.getDeclaredField("worker");
        worker.setAccessible(true);
        // Polls every 25 ms for up to 200 rounds, about five seconds, then fails if the worker is
        // still set.
        for (int i = 0; i < 200 && worker.get(null) != null; ++i) {
            Thread.sleep(25);
        }
        assertNull(worker.get(null));
    }

    private static Object call(String name, Object[] args) throws Exception {
        // Takes the first declared method with that name; with overloads, which comes first is not
        // fixed. Boxed ints in args are unboxed by invoke to match int parameters.
        for (Method m : NewsFeedSync.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
