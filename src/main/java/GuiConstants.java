/** Shared GUI name/value tables. */
public final class GuiConstants {
    /**
     * Pairs of a spot name and its value as a decimal string, so users must parse the second
     * entry. Values repeat: each underscore-prefixed entry shares its value with the entry after
     * it (256 and 512), so a lookup by value can match two names.
     */
    public static final String[][] SPOT_TABLE = {
        new String[]{ "GUI_SPOT_UNKNOWN", "0" },
        new String[]{ "GUI_SPOT_SOFTLEFT", "1" },
        new String[]{ "GUI_SPOT_SOFTMIDDLE", "2" },
        new String[]{ "GUI_SPOT_SOFTRIGHT", "3" },
        new String[]{ "GUI_SPOT_CLICK", "4" },
        new String[]{ "GUI_SPOT_TOUCHING", "5" },
        new String[]{ "GUI_SPOT_CLOSE", "6" },
        new String[]{ "GUI_SPOT_OPEN", "7" },
        new String[]{ "GUI_SPOT_KEY_UP", "8" },
        new String[]{ "GUI_SPOT_KEY_DOWN", "9" },
        new String[]{ "GUI_SPOT_KEY_LEFT", "10" },
        new String[]{ "GUI_SPOT_KEY_RIGHT", "11" },
        new String[]{ "GUI_SPOT_SCROLL", "12" },
        new String[]{ "GUI_SPOT_PAGEUP", "13" },
        new String[]{ "GUI_SPOT_PAGEDOWN", "14" },
        new String[]{ "GUI_SPOT_PAGELEFT", "15" },
        new String[]{ "GUI_SPOT_PAGERIGHT", "16" },
        new String[]{ "GUI_SPOT_DRAG", "17" },
        new String[]{ "GUI_SPOT_KEY_PRESS", "18" },
        new String[]{ "GUI_SPOT_RESIZE", "19" },
        new String[]{ "GUI_SPOT_STATE_CHANGED_ON", "20" },
        new String[]{ "GUI_SPOT_STATE_CHANGED_OFF", "52" },
        new String[]{ "_GUI_SLIDER_SPOTS", "256" },
        new String[]{ "GUI_SPOT_SLIDER_VALUE_CHANGED", "256" },
        new String[]{ "_GUI_TEXTBOX_SPOTS", "512" },
        new String[]{ "GUI_SPOT_TEXTBOX_ENTER_PRESSED", "512" },
        new String[]{ "GUI_SPOT_TEXTBOX_LANG_PRESSED", "513" },
        new String[]{ "GUI_SPOT_TEXTBOX_REG_PRESSED", "514" },
        new String[]{ "GUI_SPOT_USER", "65536" }
    };

    /**
     * Each state flag is followed by a _BIT entry giving its bit position, and the flag equals 1
     * shifted left by that position; e.g. GUI_STATE_FOCUSED is 4 with bit 2. The USER entries
     * count down as the bits rise, USER9 at bit 7 up to USER1 at bit 15. ALL_OFF and VISIBLE_BIT
     * both hold 0. GUI_STATE_TRANSITION is the sign bit, Integer.MIN_VALUE, while ALL_ON is
     * Integer.MAX_VALUE, which sets bits 0 to 30 and leaves that sign bit clear.
     */
    public static final String[][] STATE_TABLE = {
        new String[]{ "GUI_STATE_ALL_OFF", "0" },
        new String[]{ "GUI_STATE_VISIBLE", "1" },
        new String[]{ "GUI_STATE_VISIBLE_BIT", "0" },
        new String[]{ "GUI_STATE_ENABLED", "2" },
        new String[]{ "GUI_STATE_ENABLED_BIT", "1" },
        new String[]{ "GUI_STATE_FOCUSED", "4" },
        new String[]{ "GUI_STATE_FOCUSED_BIT", "2" },
        new String[]{ "GUI_STATE_ACTIVATED", "8" },
        new String[]{ "GUI_STATE_ACTIVATED_BIT", "3" },
        new String[]{ "GUI_STATE_DRAGGED", "16" },
        new String[]{ "GUI_STATE_DRAGGED_BIT", "4" },
        new String[]{ "GUI_STATE_TOUCHED", "32" },
        new String[]{ "GUI_STATE_TOUCHED_BIT", "5" },
        new String[]{ "GUI_STATE_MOVING", "64" },
        new String[]{ "GUI_STATE_MOVING_BIT", "6" },
        new String[]{ "GUI_STATE_USER9", "128" },
        new String[]{ "GUI_STATE_USER9_BIT", "7" },
        new String[]{ "GUI_STATE_USER8", "256" },
        new String[]{ "GUI_STATE_USER8_BIT", "8" },
        new String[]{ "GUI_STATE_USER7", "512" },
        new String[]{ "GUI_STATE_USER7_BIT", "9" },
        new String[]{ "GUI_STATE_USER6", "1024" },
        new String[]{ "GUI_STATE_USER6_BIT", "10" },
        new String[]{ "GUI_STATE_USER5", "2048" },
        new String[]{ "GUI_STATE_USER5_BIT", "11" },
        new String[]{ "GUI_STATE_USER4", "4096" },
        new String[]{ "GUI_STATE_USER4_BIT", "12" },
        new String[]{ "GUI_STATE_USER3", "8192" },
        new String[]{ "GUI_STATE_USER3_BIT", "13" },
        new String[]{ "GUI_STATE_USER2", "16384" },
        new String[]{ "GUI_STATE_USER2_BIT", "14" },
        new String[]{ "GUI_STATE_USER1", "32768" },
        new String[]{ "GUI_STATE_USER1_BIT", "15" },
        new String[]{ "GUI_STATE_TRANSITION", "-2147483648" },
        new String[]{ "GUI_STATE_ALL_ON", "2147483647" }
    };

    /**
     * Values run 0 to 9 without gaps in table order, so entry i holds value i.
     */
    public static final String[][] ANIM_TABLE = {
        new String[]{ "GUI_ANIM_CORNER_LT", "0" },
        new String[]{ "GUI_ANIM_CORNER_RT", "1" },
        new String[]{ "GUI_ANIM_CORNER_LB", "2" },
        new String[]{ "GUI_ANIM_CORNER_RB", "3" },
        new String[]{ "GUI_ANIM_BAR_T", "4" },
        new String[]{ "GUI_ANIM_BAR_B", "5" },
        new String[]{ "GUI_ANIM_BAR_L", "6" },
        new String[]{ "GUI_ANIM_BAR_R", "7" },
        new String[]{ "GUI_ANIM_BACKGROUND", "8" },
        new String[]{ "GUI_ANIM_WINDOWBACKGROUND", "9" }
    };

    public static final int[] DIRECTION_PAIR = {
        1, 2
    };
}
