/** Key state plus playback of a recorded key log. */
public final class InputState {
    /**
     * Last code given to setKeyState, kept even for -5, which changes no flags.
     */
    public static int currentKey = 0;
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean fireHeld;
    public static boolean upHeld;
    public static boolean downHeld;
    public static boolean selectHeld;
    public static boolean backHeld;
    public static boolean anyHeld;
    public static boolean pendingKey;
    private static int[][] keyLog              = new int[1024][2]; // 1024 entries of key and pressed flag
    private static int playbackIndex = -1; // negative index means not playback
    /**
     * Index of the last log row to play; once playback passes it, both indexes return to -1.
     */
    private static int playbackEnd;
    /**
     * Clears every held flag and pendingKey; currentKey keeps its last value.
     */
    public static void resetKeys() {
        pendingKey    = false;
        anyHeld       = false;
        backHeld      = false;
        selectHeld    = false;
        downHeld      = false;
        upHeld        = false;
        fireHeld      = false;
        rightHeld     = false;
        leftHeld      = false;
    }
    /**
     * Codes 0 to 6 each drive one held flag and other codes change none; anyHeld is set by any
     * press and only resetKeys clears it.
     */
    public static void setKeyState(int key, boolean pressed) {
        currentKey = key;
        if (key == -5)                                                { return; }
        if      (currentKey == 5)                                        { selectHeld = pressed; }
        else if (currentKey == 6)                                        { backHeld   = pressed; }
        else if (currentKey == 0)                                        { fireHeld   = pressed; }
        else if (currentKey == 2)                                        { leftHeld   = pressed; }
        else if (currentKey == 3)                                        { rightHeld  = pressed; }
        else if (currentKey == 1)                                        { upHeld     = pressed; }
        else if (currentKey == 4)                                        { downHeld   = pressed; }
        if (pressed == true)                                          { anyHeld = true; }
    }

    public static void playNextKey() {
        if (playbackIndex >= 0) {
            // A nonzero second column counts as pressed. E.g. index 3 with end 3 plays row 3, then
            // the index becomes 4, passes the end and stops playback.
            setKeyState(keyLog[playbackIndex][0], keyLog[playbackIndex][1] != 0);
            if (++playbackIndex > playbackEnd) {
                playbackEnd     = -1;
                playbackIndex = -1;
            }
        }
    }
}
