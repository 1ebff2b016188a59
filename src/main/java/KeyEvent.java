/** A pointer event queued for the GUI: action 0 press, 1 release, 2 drag, at (x, y). */
public final class KeyEvent {
    final int action;
    final int x;
    final int y;
    final long time;

    /**
     * Values are stored unchanged; an action outside 0 to 2 is not rejected.
     */
    public KeyEvent(int action, int x, int y, long time) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.time = time;
    }
}
