/*
 * Renderer over a Graphics that adds nothing to its parent.
 */
import javax.microedition.lcdui.Graphics;

public final class PlaceholderScreen extends Renderer {
    public PlaceholderScreen(final Graphics graphics) {
        super(graphics);
    }
}
