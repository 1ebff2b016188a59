/**
 * Holds an action code and a key code, each starting at -1.
 */
public final class IndexPair {
    public int keyCode = -1, action = -1;

    public IndexPair(int action, int keyCode, long time) {
        this.action = action;
        this.keyCode = keyCode;
    }
}
