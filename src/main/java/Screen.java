/*
 * Keeps shared static state that its methods write instead of returning values: the drawing target
 * and screen size, the result registers, a text buffer with its length, and one open resource
 * stream. openResource, readShorts and close must be called in that order. A transform code joins
 * a mirror bit with quarter turns; pickSlot composes two codes, and mapX and mapY apply one to a
 * point, which the apply methods then offset into the registers.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static graphics, fixed-point (16.16), transform, random and text utility of the game.
 * Coordinates are y-up; results are returned in the registers posX, posY, boundsTop, boundsBottom.
 */
final class Screen {
    static Graphics graphics;
    static int width;
    static int height;
    static int fullWidth;
    static int fullHeight;
    /**
     * applyPoint fills posX and posY; applyTransform puts the composed code in posX and the point
     * in posY and boundsTop; applyBox puts the x range in posX and posY and the y range in
     * boundsTop and boundsBottom.
     */
    static int posX;
    static int posY;
    static int boundsTop;
    static int boundsBottom;
    static Image placeholderImage;
    static StringBuffer text = new StringBuffer();
    static int textLength;
    static String nameBuffer = "";
    static int cursor;
    private static DataInputStream input;
    private static Random random = new Random();

    static void init() {
        fullWidth = width = GameCanvas.screenWidth;
        fullHeight = height = GameCanvas.screenHeight;
        placeholderImage = Image.createImage(1, 1);
        random.setSeed(System.currentTimeMillis());
    }

    static void openResource(String path) {
        input = new DataInputStream(Screen.class.getResourceAsStream(path));
    }

    static void readShorts(short[] data, int offset, int count) {
        try {
            for (int i = 0; i < count; i++) {
                data[offset + i] = input.readShort();
            }
        } catch (IOException e) {
            // Read errors surface unchecked, so callers need no throws clause.
            throw new RuntimeException(e.toString());
        }
    }

    static void close() {
        try {
            input.close();
        } catch (Exception e) {
        }
        input = null;
    }

    static int readInt(short[] data, int index) {
        // Two shorts form one int with the low half first; masking stops sign extension, so {-1,
        // 1} gives 0x1FFFF.
        return data[index + 1] << 16 | data[index] & 0xFFFF;
    }

    static Image loadImage(String path) throws IOException {
        return Image.createImage(Screen.class.getResourceAsStream(path));
    }

    static void releaseImage(Image[] images, int index) {
        images[index] = null;
    }

    // Transform t = 4 * mirror + quarter turns counter-clockwise; the result applies second, then t.
    static int pickSlot(int t, int second) {
        int turns = (t & 4) == 0 ? t + second : t - second;
        // Example: t 5 (mirror plus one turn) and second 1 give turns 5 - 1 = 4, wrapped to 0, and
        // mirror bit (5 ^ 1) & 4 = 4, so the result is 4.
        return (t ^ second) & 4 | turns & 3;
    }

    private static int mapX(int t, int x, int y) {
        switch (t) {
            case 0: case 6: return x;
            case 1: case 5: return -y;
            case 2: case 4: return -x;
            default: return y;
        }
    }

    private static int mapY(int t, int x, int y) {
        switch (t) {
            case 0: case 4: return y;
            case 1: case 7: return x;
            case 2: case 6: return -y;
            default: return -x;
        }
    }

    static void applyTransform(int t, int originX, int originY, int second, int x, int y) {
        posX = pickSlot(t, second);
        posY = originX + mapX(t, x, y);
        boundsTop = originY + mapY(t, x, y);
    }

    static void applyPoint(int t, int originX, int originY, int x, int y) {
        posX = originX + mapX(t, x, y);
        posY = originY + mapY(t, x, y);
    }

    static void applyBox(int t, int originX, int originY, int left, int right, int bottom, int top) {
        int x1 = mapX(t, left, bottom);
        int y1 = mapY(t, left, bottom);
        int x2 = mapX(t, right, top);
        int y2 = mapY(t, right, top);
        // Rotation can swap the corners, so min and max rebuild the ranges; t 2 on x 0..4 gives
        // originX - 4 to originX.
        posX = originX + Math.min(x1, x2);
        posY = originX + Math.max(x1, x2);
        boundsTop = originY + Math.min(y1, y2);
        boundsBottom = originY + Math.max(y1, y2);
    }

    static int clamp(int value, int low, int high) {
        // If low exceeds high the result is high.
        return Math.min(Math.max(value, low), high);
    }

    static int toFixed(int pixels) {
        return pixels << 16;
    }

    static int toPixels(int fixed) {
        // The arithmetic shift floors, so -1 becomes -1, not 0.
        return fixed >> 16;
    }

    static int mulFixed(int a, int b) {
        // The long product avoids overflow: 0x18000 (1.5) times 0x20000 (2.0) gives 0x30000 (3.0).
        return (int) ((long) a * b >> 16);
    }

    static int lerp(int from, int to, int step, int steps) {
        return from + (to - from) * step / steps;
    }

    static int randomRange(int low, int high) {
        // Both ends are included; high must not be below low, or nextInt gets a bound of zero or
        // less and throws.
        return low + random.nextInt(high - low + 1);
    }

    static boolean isButtonHeld(int chance) {
        // chance is out of 65536, so 0x8000 holds half the time.
        return random.nextInt(0x10000) < chance;
    }

    static boolean rectsOverlap(int left1, int right1, int bottom1, int top1, int left2, int right2, int bottom2, int top2) {
        // Strict comparisons, so rectangles that only share an edge do not overlap.
        return left1 < right2 && left2 < right1 && bottom1 < top2 && bottom2 < top1;
    }

    static void refreshPosition() {
        NodeTree.applyOffset();
    }

    static void fillOutside(int left, int right, int bottom, int top) {
        // Four strips cover the screen around the box: above top, below bottom, then left and
        // right of it between those rows.
        graphics.fillRect(0, 0, width, height - top);
        graphics.fillRect(0, height - bottom, width, bottom);
        graphics.fillRect(0, height - top, left, top - bottom);
        graphics.fillRect(right, height - top, width - right, top - bottom);
    }

    static void drawBevel(int left, int right, int bottom, int top, int fromColor, int toColor, int band) {
        // band must be positive for the loop to advance; each band takes the colour at its lower
        // edge and the last band is cut at top.
        for (int y = bottom; y < top; y += band) {
            int r = lerp(fromColor >> 16 & 0xFF, toColor >> 16 & 0xFF, y - bottom, top - bottom);
            int g = lerp(fromColor >> 8 & 0xFF, toColor >> 8 & 0xFF, y - bottom, top - bottom);
            int b = lerp(fromColor & 0xFF, toColor & 0xFF, y - bottom, top - bottom);
            int bandTop = Math.min(y + band, top);
            graphics.setColor(r, g, b);
            graphics.fillRect(left, height - bandTop, right - left, bandTop - y);
        }
    }

    static int indexOf(String s, char ch) {
        return s.indexOf(ch);
    }

    static void setChar(int index, char ch) {
        // index must be below the buffer length, since one character is replaced, not inserted.
        nameBuffer = nameBuffer.substring(0, index) + ch + nameBuffer.substring(index + 1);
    }

    static void resetText() {
        text.setLength(0);
        textLength = 0;
    }

    static void appendNumber(int value) {
        text.append(value);
        textLength = text.length();
    }

    static void setNumberText(long value) {
        text.append(value);
        textLength = text.length();
    }

    static void drawText(String s) {
        text.append(s);
        textLength = text.length();
    }

    static void appendTime(int ticks) {
        // At 25 ticks per second, 1525 ticks are 61 s and print as 1:01.
        int seconds = ticks / 25;
        text.append(seconds / 60).append(':');
        if (seconds % 60 < 10) {
            text.append('0');
        }
        text.append(seconds % 60);
        textLength = text.length();
    }
}
