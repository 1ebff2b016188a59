/*
 * Measures text with either a platform Font or a BitmapFont, chosen by the constructor and
 * recorded in kind; getHeight and getStringWidth switch on kind and return 0 for any other value.
 * Each constructor caches the width of a single space.
 */
import javax.microedition.lcdui.Font;

/** Adapter over platform Font or BitmapFont for text metrics. */
public final class TextMetrics {
    private static final int FONT_PLATFORM = 0;
    private static final int FONT_BITMAP      = 1;
    int kind;                              // selects which union member is live
    BitmapFont bitmapFont;                              // set while FONT_BITMAP
    Font font;                                     // set while FONT_PLATFORM
    int fontSize;                                      // set while FONT_PLATFORM
    int spaceWidth;                                                           // width of one space

    public TextMetrics(Font font, int logSpaceWidth) {
        kind = FONT_PLATFORM;
        this.font        = font;
        this.fontSize    = logSpaceWidth;
        // kind and the font must be set before this line, since getStringWidth dispatches on kind
        // and reads that font.
        this.spaceWidth  = getStringWidth(" ");
    }
    public TextMetrics(BitmapFont font) {
        kind = FONT_BITMAP;
        this.bitmapFont    = font;
        this.spaceWidth  = getStringWidth(" ");
    }

    public final int getHeight() {
        switch (kind) {
            case FONT_PLATFORM:
                return font.getHeight();
            case FONT_BITMAP:
                // Bitmap fonts report their lineHeight field directly.
                return bitmapFont.lineHeight;
            default:
                return 0;
        }
    }

    public final int getStringWidth(String str) {
        switch (kind) {
            case FONT_PLATFORM:
                return font.stringWidth(str);
            case FONT_BITMAP:
                return bitmapFont.measure(str);
            default:
                return 0;
        }
    }
}
