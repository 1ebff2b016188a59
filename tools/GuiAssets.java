/*
 * Renders bitmap fonts and two small GUI sprite sets with Java2D, and writes each set as a PNG, a
 * binary layout file and a text index. main builds the frames: font draws each supported character
 * into its own cell, and the spinner and button are painted directly. sheet then packs the frames
 * into rows on one image. It writes the region rectangles and one single-part frame record per
 * frame, and fonts append their charset and spacing.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the widget GUI's fonts and sprite sheets for the 480 resolution to src/main/resources/yourcraft/480/img/:
 * for each, name.png (the image), name.bin (regions and sprites, the format SpriteSheet reads; fonts also end with
 * their charset and letter spacing) and name.txt (sprite names, or the characters of a font, to sprite indices).
 * Glyphs are DejaVu Sans (the system font AWT finds under that name).
 *
 * Run from the project root: java tools/GuiAssets.java
 */
public class GuiAssets {
    /**
     * This is a relative path, so it resolves against the working directory.
     */
    static final File OUT = new File("src/main/resources/yourcraft/480/img");

    /** One sprite: its frames, each an image region of the sheet. */
    static class Sprite {
        final String name;
        final List<BufferedImage> frames = new ArrayList<>();

        Sprite(String name) {
            this.name = name;
        }
    }

    /**
     * mkdirs creates the output folder and any missing parents. Each write below replaces any file
     * of the same name.
     */
    public static void main(String[] args) throws IOException {
        OUT.mkdirs();
        font("DroidSans", new Font("DejaVu Sans", Font.PLAIN, 18), Color.WHITE);
        font("YCMain", new Font("DejaVu Sans", Font.PLAIN, 20), Color.WHITE);
        font("YCHeadlineRed", new Font("DejaVu Sans", Font.PLAIN, 22), new Color(0xF04040));
        font("YCHeadlineRed_Bold", new Font("DejaVu Sans", Font.BOLD, 22), new Color(0xF04040));
        font("YCLogoCounter", new Font("DejaVu Sans", Font.BOLD, 16), Color.WHITE);

        Sprite bar = new Sprite("white_to_gray");
        bar.frames.add(box(12, 12, new Color(0xC0C0C0), null));
        Sprite wait = new Sprite("wait");
        for (int i = 0; i < 8; i++) {
            BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = graphics(image);
            g.setStroke(new BasicStroke(5));
            g.setColor(new Color(0x808890));
            g.drawOval(4, 4, 31, 31);
            g.setColor(Color.WHITE);
            // Arc angles start at three o'clock, and a negative extent runs clockwise. Frame 0
            // sweeps from twelve to three o'clock, and each later frame is turned 45 degrees
            // further, so eight frames make a full circle.
            g.drawArc(4, 4, 31, 31, 90 - 45 * i, -90);
            wait.frames.add(image);
        }
        // With no charset and a spacing of 0, the .bin ends after the sprite records.
        sheet("guiAnims", new Sprite[] {bar, wait}, null, 0);

        Sprite news = new Sprite("newsBtn");
        BufferedImage button = box(64, 64, new Color(0x3060C0), new Color(0xE0E8FF));
        Graphics2D g = graphics(button);
        g.setFont(new Font("DejaVu Sans", Font.BOLD, 15));
        g.setColor(Color.WHITE);
        // Centres the word horizontally: if NEWS were 44 px wide, it would start at x 10. The
        // value 38 is the baseline.
        g.drawString("NEWS", (64 - g.getFontMetrics().stringWidth("NEWS")) / 2, 38);
        news.frames.add(button);
        sheet("newsBtn", new Sprite[] {news}, null, 0);
    }

    static Graphics2D graphics(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    static BufferedImage box(int w, int h, Color fill, Color outline) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, w, h);
        if (outline != null) {
            g.setColor(outline);
            // drawRect covers width + 1 pixels, so w-1 and h-1 keep the outline on the image's
            // outermost pixels.
            g.drawRect(0, 0, w - 1, h - 1);
        }
        return image;
    }

    // one sprite per character of ASCII 33-126, Latin-1 161-255 and Cyrillic 0x401-0x451 (the Russian letters),
    // each glyph in a cell of the line's height
    static void font(String name, Font font, Color color) throws IOException {
        StringBuilder charset = new StringBuilder();
        // && binds tighter than ||, so the test keeps exactly the three ranges named above: 94 +
        // 95 + 81 = 270 characters.
        for (char c = 33; c <= 0x451; c++) {
            if (c <= 126 || c >= 161 && c <= 255 || c >= 0x401 && c <= 0x451) {
                charset.append(c);
            }
        }
        FontMetrics metrics = graphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)).getFontMetrics(font);
        // Leading is left out. Drawing at the ascent below places every glyph between the top and
        // bottom of this cell.
        int height = metrics.getAscent() + metrics.getDescent();
        Sprite[] glyphs = new Sprite[charset.length()];
        for (int i = 0; i < glyphs.length; i++) {
            char c = charset.charAt(i);
            // BufferedImage rejects a width of 0, so a character with no advance width gets a 1 px
            // cell.
            BufferedImage image = new BufferedImage(Math.max(1, metrics.charWidth(c)), height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = graphics(image);
            g.setFont(font);
            g.setColor(color);
            g.drawString(String.valueOf(c), 0, metrics.getAscent());
            glyphs[i] = new Sprite(String.valueOf(c));
            glyphs[i].frames.add(image);
        }
        // Spacing is one eighth of the width of A, rounded down: 13 px gives 1 and 7 px gives 0.
        sheet(name, glyphs, charset.toString(), metrics.charWidth('A') >> 3);
    }

    // packs the frames into rows of one image and writes name.png, name.bin and name.txt
    static void sheet(String name, Sprite[] sprites, String charset, int letterSpacing) throws IOException {
        List<BufferedImage> frames = new ArrayList<>();
        for (Sprite s : sprites) {
            frames.addAll(s.frames);
        }
        // Rows are at least 256 px wide and widen to the widest frame seen so far, so no single
        // frame overflows its row.
        int width = 256;
        int[][] regions = new int[frames.size()][];
        int x = 0;
        int y = 0;
        int row = 0;
        for (int i = 0; i < regions.length; i++) {
            BufferedImage f = frames.get(i);
            width = Math.max(width, f.getWidth());
            // A frame that would cross the right edge starts a new row below the tallest frame of
            // the previous row. At width 256, frames 100 px wide sit at x 0 and x 100, and the
            // third wraps to x 0.
            if (x + f.getWidth() > width) {
                x = 0;
                y += row;
                row = 0;
            }
            regions[i] = new int[] {x, y, f.getWidth(), f.getHeight()};
            x += f.getWidth();
            row = Math.max(row, f.getHeight());
        }
        // y + row adds the last row's height. With no frames the height would be 0, which
        // BufferedImage refuses, so each sheet needs at least one frame.
        BufferedImage image = new BufferedImage(width, y + row, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < regions.length; i++) {
            g.drawImage(frames.get(i), regions[i][0], regions[i][1], null);
        }
        ImageIO.write(image, "png", new File(OUT, name + ".png"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The region table holds a count, then x, y, width and height for each frame, each as a
        // big-endian 16-bit value.
        out.writeShort(regions.length);
        for (int[] r : regions) {
            for (int v : r) {
                out.writeShort(v);
            }
        }
        out.writeShort(sprites.length);
        // Frames were flattened at the top in this same sprite order, so counting up here gives
        // each frame record the index of its own region.
        int region = 0;
        for (Sprite s : sprites) {
            out.writeShort(s.frames.size());
            for (int i = 0; i < s.frames.size(); i++) {
                out.writeInt(3);                        // duration in draws
                out.writeShort(1);                      // one part:
                out.writeShort(0);                      // x
                out.writeShort(0);                      // y
                out.writeShort(region++);               // region
                out.writeByte(0);                       // flags: always drawn
                out.writeShort(0);                      // orientation
                out.writeShort(100);                    // scale x * 100
                out.writeShort(100);                    // scale y * 100
                out.writeShort(0);                      // unused
                out.writeShort(0);                      // angle
                out.writeShort(0);                      // pivot x
                out.writeShort(0);                      // pivot y
                out.writeByte(0);                       // no extras
            }
        }
        // writeUTF prefixes a 2-byte length and uses modified UTF-8, so the charset must encode to
        // at most 65535 bytes; 270 characters fit.
        if (charset != null) {
            out.writeUTF(charset);
            out.writeInt(letterSpacing);
        }
        try (FileOutputStream file = new FileOutputStream(new File(OUT, name + ".bin"))) {
            file.write(bytes.toByteArray());
        }
        // Writes one name=index line per sprite in UTF-8, so Latin-1 and Cyrillic names survive.
        // For example, the glyph '=' at index 28 gives the line ==28.
        try (Writer txt = new OutputStreamWriter(new FileOutputStream(new File(OUT, name + ".txt")), "UTF-8")) {
            for (int i = 0; i < sprites.length; i++) {
                txt.write(sprites[i].name + "=" + i + "\n");
            }
        }
    }
}
