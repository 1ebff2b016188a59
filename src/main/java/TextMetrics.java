import javax.microedition.lcdui.Font;

/** Adapter over platform Font or BitmapFont for text metrics. */
public final class TextMetrics {
    private static final int FONT_GRAPHICS = 0;
    private static final int FONT_SPEC      = 1;
    int kind;                              // selects which union member is live
    BitmapFont fontSpec;                              // set while FONT_SPEC
    Font font;                                     // set while FONT_GRAPHICS
    int fontSize;                                      // set while FONT_GRAPHICS
    int spaceWidth;                                                           // width of one space

    public TextMetrics(Font font, int logSpaceWidth) {
        kind = FONT_GRAPHICS;
        this.font        = font;
        this.fontSize    = logSpaceWidth;
        this.spaceWidth  = getStringWidth(" ");
    }
    public TextMetrics(BitmapFont font) {
        kind = FONT_SPEC;
        this.fontSpec    = font;
        this.spaceWidth  = getStringWidth(" ");
    }

    public final int getHeight() {
        switch (kind) {
            case FONT_GRAPHICS:
                return font.getHeight();
            case FONT_SPEC:
                BitmapFont spec            = fontSpec;                                                     return spec.lineHeight;
            default:
                return 0;
        }
    }

    public final int getStringWidth(String str) {
        switch (kind) {
            case FONT_GRAPHICS:
                return font.stringWidth(str);
            case FONT_SPEC:
                return fontSpec.measure(str);
            default:
                return 0;
        }
    }
}
