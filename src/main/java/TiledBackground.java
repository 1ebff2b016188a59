/*
 * Widget that covers its paint rectangle with a 64 by 64 image built from one repeated ARGB value.
 * The image is created on the first paint and reused afterwards. Every point counts as inside the
 * widget, and it reports itself as not animated.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledBackground extends Widget {
    private Image tileImage = null;

    /**
     * Resets the clip to the full SceneManager screen first, so edge tiles may draw beyond
     * paintRect. Any exception is printed and swallowed, which can leave the frame partly covered.
     */
    public final void paintBackground(PlaceholderScreen playScreen, Rect paintRect) {
        try {
            Graphics graphics;
            (graphics = playScreen.graphics).setClip(0, 0,
                    SceneManager.getInstance().getWidth(),
                    SceneManager.getInstance().getHeight());
            if (this.tileImage == null) {
                // 4096 pixels fill one 64 by 64 image; the true flag makes createRGBImage keep the
                // alpha channel.
                int[] colorArray = new int[4096];
                for (int i = 0; i < colorArray.length; i++) {
                    colorArray[i] = -1610612736;
                }
                this.tileImage = Image.createRGBImage(colorArray, 64, 64, true);
            }
            int y = paintRect.getTop();
            // Both bounds are inclusive plus one and the step is 64, so the last row and column
            // reach at least the rectangle's far edge. Anchor 20 is Graphics.TOP | Graphics.LEFT.
            while (y <= paintRect.getBottom() + 1) {
                for (int x = paintRect.getLeft(); x <= paintRect.getRight() + 1; x += 64) {
                    graphics.drawImage(this.tileImage, x, y, 20);
                }
                y += 64;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Any point counts as inside, so this widget claims every point.
     */
    protected final boolean containsPoint(Point point) {
        return true;
    }

    /**
     * Always false, so this widget never reports itself as animated.
     */
    public final synchronized boolean isAnimated() {
        return false;
    }
}
