import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test helper: a headless MicroEmulator device, so that MIDP images, fonts and record stores work in tests. */
final class Emulator {
    private static boolean started;

    /** The last URL the MIDlet asked the platform to open. */
    static volatile String opened;

    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
            // Records the URL; returning false tells the MIDlet it need not exit before the
            // request is handled.
            public boolean platformRequest(String url) { opened = url; return false; }
        };
        ArrayList params = new ArrayList();
        // Record stores kept in memory, so tests neither write files nor see an earlier run's
        // data.
        params.add("--rms");
        params.add("memory");
        new Common(context).initParams(params,
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
    }

    /** The game's 480x640 screen drawn into an image, with the node tree of /a.bin loaded. */
    static Image startScreen() {
        start();
        GameCanvas.screenWidth = 480;
        GameCanvas.screenHeight = 640;
        Screen.init();
        NodeTree.loadNodeData();
        Image image = Image.createImage(480, 640);
        // NodeTree draws through Screen.graphics, so this points it at the returned image.
        Screen.graphics = image.getGraphics();
        return image;
    }

    private static Image gameScreen;

    /** With it, frame() also runs the library's tick and overlay (Settings.paint), as GameCanvas.paint does. */
    static boolean overlay;

    /** Boots the game as Main.startApp and Main.run do (a MIDlet, its canvas of 480x640, Game.initGame), without a window. */
    static void startGame() {
        start();
        // Constructed before Main.instance is used for Display below.
        new Main();
        Main.engine = new Game();
        Main.gameCanvas = new GameCanvas();
        Display.getDisplay(Main.instance).setCurrent(Main.gameCanvas);
        GameCanvas.screenWidth = 480;
        GameCanvas.screenHeight = 640;
        Game.initGame();
        gameScreen = Image.createImage(480, 640);
    }

    /** One pass of Main.run's loop: update, paint, then the loading steps. */
    static void frame() {
        Game.updateFrame();
        // Every frame redraws the whole screen into gameScreen, undoing any graphics or size
        // pixel() or a test left in Screen.
        Screen.graphics = gameScreen.getGraphics();
        Screen.width = Screen.fullWidth;
        Screen.height = Screen.fullHeight;
        Game.paint();
        // Loading runs to completion inside one frame, so a frame never ends mid-load.
        while (Game.isLoading()) {
            Game.updateState();
        }
        if (overlay) {
            Settings.paint(gameScreen.getGraphics());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Boots the game with a profile of that name and waits for the main menu (see toMenu). */
    static void startGameAtMenu(String profile) {
        startGame();
        Network.findProfile(profile);
        toMenu();
    }

    /** From the splash: the first start's language question answered with English, sound "no", then the main menu. */
    static void toMenu() {
        frameUntil(29, 600);
        key('5');
        frameUntil(2, 100);
        key(-7);
        frameUntil(3, 100);
    }

    /** Refused unpaid: the purchase screen shows its error until a key (fire) or tap closes it, back on screen. */
    static void refused(int back, boolean byTap) {
        frameUntil(26, 100);
        if (byTap) {
            tap(240, 320);
        } else {
            key('5');
        }
        frameUntil(back, 100);
    }

    /** From a level: pause (right soft), "exit to menu" (row 5), confirmed with left soft: back on the main menu. */
    static void exitLevelToMenu() {
        key(-7);
        frameUntil(10, 100);
        tap(240, row(5));
        frameUntil(25, 100);
        key(-6);
        frameUntil(3, 100);
    }

    /** Canvas y of the centre of menu row i (rows 54 px apart from y 241). */
    static int row(int i) {
        // For example, row(5) = 241 + 54 * 5 = 511.
        return 241 + 54 * i;
    }

    /** The value of a static field of a class, private ones too. */
    static Object field(Class c, String name) throws Exception {
        // Only fields declared by c itself, not inherited; get(null) works for static fields only.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static Image shot;

    /** The colour at (x, y) of the game painted into an image of its own. */
    static int pixel(int x, int y) {
        // One image, made on the first call and reused afterwards.
        shot = shot == null ? Image.createImage(480, 640) : shot;
        Screen.graphics = shot.getGraphics();
        Game.paint();
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha dropped, so results compare with plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    /** Runs frames until the game shows the screen and its panels have opened (or fails after maxFrames). */
    static void frameUntil(int screenId, int maxFrames) {
        // No frames run here if the screen is already showing; fails once maxFrames frames have
        // passed without it.
        for (int i = 0; Game.screenId != screenId; i++) {
            if (i == maxFrames) {
                throw new AssertionError("screen " + Game.screenId + " instead of " + screenId);
            }
            frame();
        }
        // Always 20 more frames, even when already on the screen, so its panels finish opening.
        for (int i = 0; i < 20; i++) {
            frame();
        }
    }

    /** A key press and release as the canvas receives them (MIDP key code). */
    static void key(int keyCode) {
        // Press and release are both queued before the frame, so the game sees them in the same
        // update.
        Main.gameCanvas.keyPressed(keyCode);
        Main.gameCanvas.keyReleased(keyCode);
        frame();
    }

    /** A tap at (x, y) in canvas coordinates (y down), as the canvas receives it. */
    static void tap(int x, int y) {
        Main.gameCanvas.pointerPressed(x, y);
        // A frame between press and release, so the press is handled on its own before the
        // release.
        frame();
        Main.gameCanvas.pointerReleased(x, y);
        frame();
    }
}
