/*
 * Holds a widget's string and computes its line breaks anew on every measure or draw call, so
 * there is no cached layout to invalidate. getWidth is the widest wrapped line, getHeight the line
 * count times the line height, and draw places each line by the alignment bits. Metrics come from
 * a font set here or else from the SceneManager default, looked up on each call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The text of a widget: string, font metrics (null: the GUI's default font) and wx alignment; wraps, measures and draws it. */
public final class TextBuffer {
    /**
     * Never null: setText maps null to the empty string.
     */
    private String text = "";
    TextMetrics metrics = null;
    int alignment = 0;

    final void setText(String value) {
        text = value == null ? "" : value;
    }

    final void append(String value) {
        text = text + value;
    }

    final void setFont(BitmapFont font) {
        metrics = new TextMetrics(font);
    }

    private TextMetrics getMetrics() {
        // Resolved on every call, so a later change of the default font is picked up.
        return metrics != null ? metrics : SceneManager.getInstance().getDefaultMetrics();
    }

    final int getWidth(int wrapWidth) {
        Vector lines = wrap(wrapWidth);
        int width = 0;
        for (int i = 0; i < lines.size(); i++) {
            width = Math.max(width, getMetrics().getStringWidth((String) lines.elementAt(i)));
        }
        return width;
    }

    final int getHeight(int wrapWidth) {
        // Empty text still counts as one line, so its height is one line height.
        return wrap(wrapWidth).size() * getMetrics().getHeight();
    }

    // breaks the text at newlines and, when wrapWidth > 0, between words so that lines fit the width
    private Vector wrap(int wrapWidth) {
        Vector lines = new Vector();
        TextMetrics m = getMetrics();
        int start = 0;
        // The <= lets a trailing newline add a final empty line: "a\n" wraps to two lines.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            // Cuts at the last space whose prefix fits, e.g. "aa bb cc" where only "aa bb" fits
            // gives "aa bb" then "cc"; with no usable space the line is kept whole and overflows.
            while (wrapWidth > 0 && m.getStringWidth(line) > wrapWidth) {
                int cut = line.lastIndexOf(' ');
                while (cut > 0 && m.getStringWidth(line.substring(0, cut)) > wrapWidth) {
                    cut = line.lastIndexOf(' ', cut - 1);
                }
                if (cut <= 0) {
                    break;
                }
                lines.addElement(line.substring(0, cut));
                // The space at the cut is dropped, so it never starts the next line.
                line = line.substring(cut + 1);
            }
            lines.addElement(line);
            start = end + 1;
        }
        return lines;
    }

    final void draw(PlaceholderScreen screen, Rect area) {
        TextMetrics m = getMetrics();
        Vector lines = wrap(area.size.width);
        int lineHeight = m.getHeight();
        int y = area.origin.y;
        // Bits 4 (bottom) and 8 (vertical centre) place the block: area height 50 with two lines
        // of 10 starts 15 below the top.
        if ((alignment & 4) != 0) {
            y = area.getBottom() - lines.size() * lineHeight;
        } else if ((alignment & 8) != 0) {
            y += (area.size.height - lines.size() * lineHeight) >> 1;
        }
        for (int i = 0; i < lines.size(); i++, y += lineHeight) {
            String line = (String) lines.elementAt(i);
            int x = area.origin.x;
            // Bits 1 (right) and 2 (horizontal centre) place each line on its own width; otherwise
            // lines start at the left edge.
            if ((alignment & 1) != 0) {
                x = area.getRight() - m.getStringWidth(line);
            } else if ((alignment & 2) != 0) {
                x += (area.size.width - m.getStringWidth(line)) >> 1;
            }
            // A bitmap font draws itself; otherwise the MIDP font is set and the line drawn from
            // its top left.
            if (m.bitmapFont != null) {
                m.bitmapFont.drawString(screen, line, x, y, 0);
            } else {
                screen.graphics.setFont(m.font);
                screen.graphics.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
