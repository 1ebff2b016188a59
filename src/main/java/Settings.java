import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The library's static facade: the MIDlet, the product values of the text table, soft keys and record names, the
 * overlay GUI (a ScreenFactory) that the game canvas hands its keys, pointer and painting to, the per-frame ticks of
 * the library services, and the licence state (which follows billing: ErrorMessages.isFullVersion).
 */
public final class Settings {
    static final String COMMAND_PREFIX = "cmd:";
    // record store of stored library properties ("key: value" records)
    static final byte[] storeName = "YCPROPS".getBytes();
    static final byte[] localePrefix = {};

    /**
     * Default key codes of the left and right soft keys.
     */
    static int leftSoftKey = -6;
    static int rightSoftKey = -7;
    static int screenWidth = 0;
    static int screenHeight = 0;

    static String productName = null;
    static int gameId = 0;
    static int portId = 0;
    static int productId = 0;
    static int providerId = 0;
    static String languageId = null;
    static boolean smsEnabled = false;
    static boolean featureEnabled = false;
    static String primaryOption = null;
    static String secondaryOption = null;

    static SettingsKey key = new SettingsKey(0, 0);
    static boolean started = false;
    static boolean stateRestored = false;

    private static MIDlet midlet = null;
    private static ScreenFactory display = null;
    private static Object locale = null;
    private static String status = null;
    private static boolean trialOver = false;

    private Settings() {
    }

    static void setMidlet(MIDlet value) {
        midlet = value;
    }

    static MIDlet getMidlet() {
        return midlet;
    }

    /**
     * Replaces the cipher key built from the two seeds.
     */
    static void configure(int first, int second) {
        key = new SettingsKey(first, second);
    }

    // loads the library texts and the stored state, then builds the overlay GUI (native forms if the widget GUI fails)
    static void init(int width, int height, String transFile, boolean prefixIsLocal, int a, int b, int c,
            Class loader, LayoutDefaults defaults) {
        screenWidth = width;
        screenHeight = height;
        Localization.loadLanguage(transFile, prefixIsLocal);
        // The state record is named getPrefix() + "ST". If it is missing or unreadable,
        // stateRestored stays false.
        try {
            Localization.readState(Browser.openRecord(getPrefix() + "ST"));
            stateRestored = true;
        } catch (Exception e) {
        }
        // If the widget GUI throws a RuntimeException, the native-form DisplayManager takes over,
        // sized the same.
        try {
            (display = new UiManager()).setSize(width, height);
        } catch (RuntimeException e) {
            (display = new DisplayManager(midlet)).setSize(width, height);
        }
    }

    /**
     * Starting turns isEnabled and isOnline on.
     */
    static void init() {
        started = true;
        AdManager.register(PaymentMethod.ID, new PaymentMethod());
        SlideshowBanner.init();
    }

    static void save() {
        // An IOException is dropped, so a failed save keeps whatever record was there before.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataWriter out = new DataWriter(bytes);
            Localization.writeState(out);
            Browser.closeQuietly(out);
            Browser.writeRecord(getPrefix() + "ST", bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    static void flush() {
        save();
    }

    static String getVersion() {
        return midlet.getAppProperty("MIDlet-Version");
    }

    static String getBuild() {
        return midlet.getAppProperty("Build");
    }

    static boolean showVersionDot() {
        return false;
    }

    static boolean showBuildDot() {
        return false;
    }

    static String getPrefix() {
        return "YC";
    }

    static ScreenFactory getDisplay() {
        return display;
    }

    static boolean isEnabled() {
        return started;
    }

    static boolean isOnline() {
        return started;
    }

    static boolean isNewsEnabled() {
        return isOnline();
    }

    // the status that billing reports for the full version (location 9999)
    static void setStatus(String value) {
        status = value;
    }

    static String unpack(byte[] data) {
        return Browser.decodeString(data, true);
    }

    static void setLocale(Object value) {
        locale = value;
    }

    static void onLanguageChanged() {
        save();
    }

    static boolean isActive() {
        return display != null && display.isActive();
    }

    static boolean isCoveringScreen() {
        return display != null && display.isCoveringScreen();
    }

    static boolean onKey(int type, int keyCode) {
        // Key codes are mapped by the MIDlet first, so the MIDlet must be a GameMidlet.
        return display != null && display.onKey(type, ((GameMidlet) midlet).mapKeyCode(keyCode));
    }

    static boolean onPointer(int type, int x, int y) {
        return display != null && display.onPointer(type, x, y);
    }

    // once a frame, after the game has painted: the library ticks, then the overlay
    static void paint(Graphics g) {
        // Before init has built the overlay, neither the library ticks nor the overlay run.
        if (display == null) {
            return;
        }
        NewsFeedSync.dispatch();
        SlideshowBanner.updateSlides();
        AdManager.processQueue();
        display.tick();
        display.paint(new PlaceholderScreen(g));
    }

    static boolean isLimited() {
        return !ErrorMessages.isFullVersion();
    }

    // the game stays frozen behind the upgrade offer once the trial limit was reached, until the full version is bought
    static boolean isTrialExpired() {
        return trialOver && isLimited();
    }

    // offers the full version until it is bought; declining ends the MIDlet (without the GUI the trial just ends)
    static void requestUpgrade() {
        trialOver = true;
        // The offer is shown again after each purchase attempt that leaves the version limited.
        while (display != null && isLimited()) {
            DeferredCall call = new DeferredCall();
            display.buildScreen(new Caption(Localization.getText(Localization.key0)),
                    new Caption(Localization.getText(Localization.key1)),
                    new NamedRef[] {new NamedRef(Localization.getText(Localization.key2), null, null, null),
                            new NamedRef(Localization.getText(Localization.key3), null, null, null)}, 1, call);
            Browser.waitFor(call);
            // Only the answer 0 (the first button) leads to a purchase. Any other answer, null
            // included, exits.
            if (!new Integer(0).equals(call.value)) {
                Browser.exit();
                return;
            }
            ErrorMessages.buyFullVersion();
        }
    }
}
