/*
 * Wraps one MIDP font and colour read from a resource, and draws text with its own anchor handling
 * so the Graphics call always uses TOP | LEFT. drawWrapped runs nextLine twice over the text: once
 * to count lines and the total height, which is all it returns when the Graphics is null, and once
 * to draw each line trimmed and aligned inside the box. format fills single-digit placeholders.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's font. A font file is one text line "face style size rrggbb" naming a MIDP font and its colour.
 * Wrapped text breaks at spaces and at '^'; a null Graphics only measures.
 */
final class TextFont {
    private Font font;
    private int color;

    /**
     * Only the path is used.
     */
    void load(String path, int unused1, int unused2, int unused3, boolean unused4, boolean unused5) {
        StringBuffer line = new StringBuffer();
        InputStream in = TextFont.class.getResourceAsStream(path);
        try {
            // Stops at the first character below a space, such as a line break or the end of
            // stream (-1), so only the first line is read.
            for (int c = in.read(); c >= ' '; c = in.read()) {
                line.append((char) c);
            }
            in.close();
        } catch (Exception e) {
            // Any read failure, including a missing resource (getResourceAsStream gives null),
            // becomes an exception carrying the path.
            throw new RuntimeException(path);
        }
        String text = line.toString();
        int[] fields = new int[4];
        int start = 0;
        for (int i = 0; i < 4; i++) {
            int end = text.indexOf(' ', start);
            // The first three fields are decimal and the last hexadecimal: "0 1 0 FF8800" gives
            // face 0, style 1, size 0 and colour 0xFF8800.
            fields[i] = Integer.parseInt(text.substring(start, end < 0 ? text.length() : end), i == 3 ? 16 : 10);
            start = end + 1;
        }
        font = Font.getFont(fields[0], fields[1], fields[2]);
        color = fields[3];
    }

    int stringWidth(String s) {
        return font.stringWidth(s);
    }

    int stringWidth(String s, int start, int length) {
        return font.substringWidth(s, start, length);
    }

    int getHeight() {
        return font.getHeight();
    }

    void draw(Graphics g, String s, int start, int length, int x, int y, int anchor) {
        // Anchors are turned into a top-left point by hand: HCENTER with a substring 40 wide at x
        // 100 draws from 80.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= font.substringWidth(s, start, length) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= font.substringWidth(s, start, length);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= font.getHeight();
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= font.getBaselinePosition();
        }
        g.setFont(font);
        g.setColor(color);
        g.drawSubstring(s, start, length, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Lays s[start, start + length) out in lines of at most width pixels inside the box (x, y, width, height);
    // returns the height of the text.
    int drawWrapped(Graphics g, String s, int start, int length, int lineGap, int x, int y, int width, int height, int anchor) {
        int end = start + length;
        int lines = 0;
        // First pass only counts lines, to know the block's height before drawing.
        for (int pos = start; pos < end; lines++) {
            pos = nextLine(s, pos, end, width);
        }
        int lineHeight = font.getHeight() + lineGap;
        // The gap lies only between lines: 3 lines of height 12 with gap 2 give 3 * 14 - 2 = 40.
        int total = lines * lineHeight - (lines > 0 ? lineGap : 0);
        if (g == null) {
            return total;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            // Subtraction binds tighter than the shift, so this halves the free space: box 100,
            // text 40 moves the block down 30.
            y += height - total >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y += height - total;
        }
        for (int pos = start; pos < end; y += lineHeight) {
            int lineEnd = nextLine(s, pos, end, width);
            int cut = lineEnd;
            // Trailing spaces and '^' are neither drawn nor counted in the width used for
            // alignment.
            while (cut > pos && (s.charAt(cut - 1) == ' ' || s.charAt(cut - 1) == '^')) {
                cut--;
            }
            int lineX = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                // Same precedence: the free width is halved before being added.
                lineX += width - font.substringWidth(s, pos, cut - pos) >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                lineX += width - font.substringWidth(s, pos, cut - pos);
            }
            draw(g, s, pos, cut - pos, lineX, y, Graphics.TOP | Graphics.LEFT);
            pos = lineEnd;
        }
        return total;
    }

    void drawText(Graphics g, String s, int lineGap, int x, int y, int width, int height, int anchor) {
        drawWrapped(g, s, 0, s.length(), lineGap, x, y, width, height, anchor);
    }

    // Start of the line after the one that begins at pos.
    private int nextLine(String s, int pos, int end, int width) {
        int lastSpace = -1;
        for (int i = pos; i < end; i++) {
            char c = s.charAt(i);
            // '^' forces a break right after itself.
            if (c == '^') {
                return i + 1;
            }
            if (c == ' ') {
                lastSpace = i;
            }
            // The i > pos test puts at least one character on each line, so the loops always
            // advance; a space that overflows does not break, so spaces may hang past the width.
            if (i > pos && font.substringWidth(s, pos, i + 1 - pos) > width && c != ' ') {
                // Breaks after the last space if one lies past pos, else before the character that
                // overflowed.
                return lastSpace > pos ? lastSpace + 1 : i;
            }
        }
        return end;
    }

    static String format(String pattern, Object[] args) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            int close = pattern.indexOf('}', i);
            // Only one-digit placeholders are replaced: format("{0} of {1}", {"3", "5"}) gives "3
            // of 5", while "{12}" is copied unchanged.
            if (c == '{' && close == i + 2 && Character.isDigit(pattern.charAt(i + 1))) {
                out.append(args[Integer.parseInt(pattern.substring(i + 1, close))]);
                i = close;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
