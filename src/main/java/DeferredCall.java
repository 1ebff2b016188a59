/**
 * The mode picks what happens to a delivered value: mode 0 only stores it, mode 1 shows it as a
 * message code, and mode 2 refreshes the result if it is still the active one.
 */
final class DeferredCall implements Callback, Runnable {

  private int mode = 0;
  private boolean started = false;
  boolean resolved = false;
  Object value = null;

  public DeferredCall() { mode = 0; }

  public DeferredCall(int action) {
    mode = action;
    started = false;
  }

  public final void onEvent(Object value) {
    this.value = value;
    if (mode != 0) run();
    // This is set only after run() returns, so a poller that sees true knows the action has
    // finished.
    resolved = true;
  }

  public final void run() {
    switch (mode) {
      // display error message
      case 1:
        if (value != null) {
          try {
            int code = ((Integer) value).intValue();
            SaltyPlayerGui.showMessage(code);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        break;

      // show sync result message
      case 2:
        if (value != null) {
          ErrorMessages result = (ErrorMessages) value;
          // notify current dialog, if still open, about new error messages
          ErrorMessages currentResult;
          synchronized (Network.lock) {
            currentResult = Network.getActive();
            // Results are compared by identity under Network.lock, so only the result that is
            // still active gets refreshed.
            if (result == currentResult) {
              result.refresh();
            }
          }
        }
        break;
    }
  }
}
