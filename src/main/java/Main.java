import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Main extends GameMidlet implements Lifecycle, Runnable {
	public static boolean exiting = false;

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
			Display.getDisplay(this).setCurrent((Displayable)Main.gameCanvas);
		} else {
			Game.resumeGame();
		}
		Main.running = true;
	}

	protected void pauseApp() {
		if (!Game.debugMode) {
			Game.pauseGame();

			notifyPaused();
		}
	}

	protected void destroyApp(final boolean b) {
		if (!Game.debugMode && !Main.first_start) {
			Game.debugMode = true;
			Main.running = false;
			Main.exiting = true;
			Display.getDisplay(this).setCurrent((Displayable)null);
			Game.releaseSound();
			Settings.save();
			Browser.exit();
		}
		notifyDestroyed();
	}

	protected final void onStart2() {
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
		GameCanvas.screenWidth = Main.gameCanvas.getWidth();
		GameCanvas.screenHeight = Main.gameCanvas.getHeight();
		try {
			Game.initGame();
			Main.versionInfo = new StringBuffer().append(Settings.getVersion()).append(" (").append(Settings.getBuild()).append(")").toString();
			Main.sprtFlag = Localization.getBoolean("SPRT", false);
			Main.adId = Localization.getOrDefault("IAID", "");
			Main.adIdValid = (Main.adId.length() > 5);
		} catch (Throwable t3) {
			recordError(t3);
		}
		try {
			while (Main.running) {
				final long n = System.currentTimeMillis();
				if (Main.errorClass == null) {
					try {
						Game.updateFrame();
					} catch (Throwable t4) {
						recordError(t4);
					}
				}
				if (!Main.running) {
					break;
				}
				Thread.yield();
				runFrame();
				// run state updates until the 30 ms frame budget is used up
				final long max = n + 30L;
				long n2 = Long.MIN_VALUE;
				if (!Game.busy2) {
					try {
						do {
							if (!Game.isRunning() || Main.errorClass != null) {
								break;
							}
							try {
								Game.updateState();
							} catch (Throwable t5) {
								recordError(t5);
							}
						} while ((n2 = max - System.currentTimeMillis()) > 0L);
					} catch (Exception ex) {}
				}
				if (n2 == Long.MIN_VALUE) {
					n2 = max - System.currentTimeMillis();
				}
				if (System.currentTimeMillis() - n > 3000L) {
					if (Game.screenId == 9) {
						Game.setScreen(10);
					}
					continue;
				}
				if (n2 > 0L) {
					Browser.sleep(n2);
				}
			}
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
		if (GameHolder.current != null) {
			GameHolder.current.shutdown();
		}
		Settings.save();
		Display.getDisplay(this).setCurrent((Displayable)null);
		Main.gameThread = null;
		Browser.exit();
	}

	static void stop() {
		Main.running = false;
	}

	static void recordError(final Throwable t) {
		Main.errorClass = t.getClass().getName();
		Main.errorMessage = t.getMessage();
		t.printStackTrace();
	}

	static void runFrame() {
		Main.inEngineFrame = true;
		try {
			Main.gameCanvas.requestRedraw();
		} finally {
			Main.inEngineFrame = false;
		}
	}


	public static int queryInt(final int n) {
		return instance.mapKeyCode(n);
	}


	public final void onPause() {
		System.out.println("!!! inneractiveOnClickAd()");
	}

	public final void onStop() {
		System.out.println("!!! inneractiveOnFailedToReceiveAd()");
	}

	public final void onStart() {
		System.out.println("!!! inneractiveOnReceiveAd()");
	}

	public final void onDestroy() {
		System.out.println("!!! inneractiveOnReceiveDefaultAd()");
	}

	public final void onResume() {
		System.out.println("!!! inneractiveOnSkipAd()");
		InterstitialAd.requestExit();
	}
}
