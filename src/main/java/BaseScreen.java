// basic gui presentation class
public abstract class BaseScreen implements Interactive {

  // application that owns this screen
  protected UiManager app = null;

  // height of screen
  protected int screenHeight = 0;

  BaseScreen(UiManager ui) {
    app = ui;
    // The height is copied once at construction, so a later change to UiManager.screenHeight is
    // not seen here.
    screenHeight = UiManager.screenHeight;
  }

  /**
    Handles release of resources allocated by screen.
    Should call app to release screen.
    */
  public void close() {
    // The screen is removed first. Then the app's pointer queue is cleared, dropping pointer
    // events that were still queued.
    app.removeScreen(this);
    app.getPointerQueue().clear();
  }

  /**
    Shows the screen.
    modal = true when the screen goes above the others, false when it goes below them.
    */
  public abstract void show(boolean modal);

  /**
    Called periodically; the elapsed time is passed to this method.
    */
  public abstract void onTick(long delta);

  /**
    Handles key pressed.
    @return false if event was not consumed and so application should handle it.
    */
  public abstract boolean handleKey(int type, int keyCode);

  /** Returns true if the screen covers the whole screen. */
  public abstract boolean coversScreen();

  /** Returns true if the screen keeps the pointer from the screens below it. */
  public abstract boolean blocksPointer();

  /** Handles pointer event. */
  public abstract boolean handlePointer(int x, int y);

  /** Returns application that own this screen. */
  protected final UiManager getApp() {
    return app;
  }
}
