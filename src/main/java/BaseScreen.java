// basic gui presentation class
public abstract class BaseScreen implements Interactive {

  // application that owns this screen
  protected UiManager app = null;

  // height of screen
  protected int screenHeight = 0;

  BaseScreen(UiManager a) {
    app = a;
    screenHeight = UiManager.screenHeight;
  }

  /**
    Handles release of resources allocated by screen.
    Should call app to release screen.
    */
  public void close() {
    app.removeScreen(this);
    app.getPointerQueue().clear();
  }

  /**
    Updates screen on activated state.
    active = true when screen is activated and false when deactivated.
    */
  public abstract void show(boolean active);

  /**
    Called periodically; the elapsed time is passed to this method.
    */
  public abstract void onTick(long d);

  /**
    Handles key pressed.
    @return false if event was not consumed and so application should handle it.
    */
  public abstract boolean handleKey(int keyCode, int type);

  /** Returns true if screen is modal, that blocks the others. */
  public abstract boolean isModal();

  /** Returns true if screen should be closed. */
  public abstract boolean isDone();

  /** Handles pointer event. */
  public abstract boolean handlePointer(int state, int code);

  /** Returns application that own this screen. */
  protected final UiManager getApp() {
    return app;
  }
}
