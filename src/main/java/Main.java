/*
 * MIDlet entry point that starts one game thread, which waits until the game canvas is showing,
 * initialises the game, then loops through update, redraw and timed state steps until running is
 * cleared. The platform lifecycle callbacks start the thread on first launch and resume, pause or
 * destroy the game later; destroyApp and the end of run both save settings and release the
 * display. Errors from the game are recorded in static fields, and once one is recorded, updates
 * stop while frames keep being drawn.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends GameMidlet implements Lifecycle, Runnable {
	public static boolean exiting = false;

	/**
	 * Tells the first startApp, which builds everything, apart from later resumes.
	 */
	private static boolean first_start = true;
	public static boolean running;
	public static Main instance;
	public static Game engine;
	private static Thread gameThread;
	static GameCanvas gameCanvas;
	static boolean ready;
	public static String versionInfo;
	public static boolean sprtFlag;
	public static String adId;
	public static boolean adIdValid;
	static String errorClass = null;
	static String errorMessage = null;
	/**
	 * True only while runFrame's redraw request is in progress; volatile so that other threads
	 * read the current value.
	 */
	static volatile boolean inEngineFrame = false;

	public Main() {
		Main.instance = this;
	}

	protected void startApp() {
		if (Main.first_start) {
			Main.first_start = false;
			Main.gameCanvas = new GameCanvas();
			Main.engine = new Game();
			Main.gameThread = new Thread(this);
			Main.gameThread.start();
			// running is set after the thread starts; run polls until it is true and the display
			// shows something.
			Display.getDisplay(this).setCurrent(Main.gameCanvas);
		} else {
			Game.resumeGame();
		}
		Main.running = true;
	}

	protected void pauseApp() {
		if (!Game.destroying) {
			Game.pauseGame();

			notifyPaused();
		}
	}

	protected void destroyApp(final boolean b) {
		// Runs the teardown at most once and only if the app was started; notifyDestroyed is
		// called either way.
		if (!Game.destroying && !Main.first_start) {
			Game.destroying = true;
			Main.running = false;
			Main.exiting = true;
			Display.getDisplay(this).setCurrent(null);
			Game.releaseSound();
			Settings.save();
			Browser.exit();
		}
		notifyDestroyed();
	}

	protected final void redraw() {
		runFrame();
	}

	public void run() {
		while (!Main.running || Display.getDisplay(this).getCurrent() == null) {
			Browser.sleep(100L);
		}
		Thread.yield();
		// keep painting until the game canvas is actually shown
		do {
			runFrame();
			Browser.sleep(15L);
		} while (Display.getDisplay(Main.instance).getCurrent() != Main.gameCanvas);
		Browser.sleep(100L);
		// The size is read only once the loop above has seen the canvas become current.
		GameCanvas.screenWidth = Main.gameCanvas.getWidth();
		GameCanvas.screenHeight = Main.gameCanvas.getHeight();
		try {
			Game.initGame();
			Main.versionInfo = Settings.getVersion() + " (" + Settings.getBuild() + ")";
			Main.sprtFlag = Localization.getBoolean("SPRT", false);
			Main.adId = Localization.getOrDefault("IAID", "");
			// The id counts as usable only when it is longer than five characters; the empty
			// default fails.
			Main.adIdValid = (Main.adId.length() > 5);
		} catch (Throwable t) {
			recordError(t);
		}
		try {
			while (Main.running) {
				final long frameStart = System.currentTimeMillis();
				if (Main.errorClass == null) {
					try {
						Game.updateFrame();
					} catch (Throwable t) {
						recordError(t);
					}
				}
				if (!Main.running) {
					break;
				}
				Thread.yield();
				runFrame();
				// run state updates until the 30 ms frame budget is used up
				final long frameEnd = frameStart + 30L;
				// Long.MIN_VALUE marks that no remaining time was computed, as when the first
				// check breaks out or the orientation is wrong; it is then computed below.
				long timeLeft = Long.MIN_VALUE;
				if (!Game.wrongOrientation) {
					try {
						do {
							// State steps run only while loading and while no error is recorded.
							if (!Game.isLoading() || Main.errorClass != null) {
								break;
							}
							try {
								Game.updateState();
							} catch (Throwable t) {
								recordError(t);
							}
						} while ((timeLeft = frameEnd - System.currentTimeMillis()) > 0L);
					} catch (Exception ex) {}
				}
				if (timeLeft == Long.MIN_VALUE) {
					timeLeft = frameEnd - System.currentTimeMillis();
				}
				// A frame that took over three seconds skips the sleep; on screen 9 it also
				// switches to screen 10.
				if (System.currentTimeMillis() - frameStart > 3000L) {
					if (Game.screenId == 9) {
						Game.setScreen(10);
					}
					continue;
				}
				// A frame that started at 1000 and finished its work at 1012 sleeps the remaining
				// 18 ms.
				if (timeLeft > 0L) {
					Browser.sleep(timeLeft);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Cleanup runs after the loop, whether running was cleared or an exception escaped.
		if (GameHolder.current != null) {
			GameHolder.current.shutdown();
		}
		Settings.save();
		Display.getDisplay(this).setCurrent(null);
		Main.gameThread = null;
		Browser.exit();
	}

	static void stop() {
		Main.running = false;
	}

	static void recordError(final Throwable t) {
		// A non-null errorClass halts the updateFrame and updateState calls in run; nothing here
		// resets it.
		Main.errorClass = t.getClass().getName();
		Main.errorMessage = t.getMessage();
		t.printStackTrace();
	}

	static void runFrame() {
		Main.inEngineFrame = true;
		try {
			// The finally block clears the flag even if the redraw throws.
			Main.gameCanvas.requestRedraw();
		} finally {
			Main.inEngineFrame = false;
		}
	}


	public static int mapKey(final int keyCode) {
		// Needs the instance that the constructor sets.
		return instance.mapKeyCode(keyCode);
	}


	/**
	 * The ad callbacks only log; the skip callback also asks the interstitial to exit.
	 */
	public final void inneractiveOnClickAd() {
		System.out.println("!!! inneractiveOnClickAd()");
	}

	public final void inneractiveOnFailedToReceiveAd() {
		System.out.println("!!! inneractiveOnFailedToReceiveAd()");
	}

	public final void inneractiveOnReceiveAd() {
		System.out.println("!!! inneractiveOnReceiveAd()");
	}

	public final void inneractiveOnReceiveDefaultAd() {
		System.out.println("!!! inneractiveOnReceiveDefaultAd()");
	}

	public final void inneractiveOnSkipAd() {
		System.out.println("!!! inneractiveOnSkipAd()");
		InterstitialAd.requestExit();
	}
}
