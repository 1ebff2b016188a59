/*
 * Holds the Graphics that subclasses draw on, set by the constructor and replaceable later through
 * setGraphics.
 */
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

abstract class Renderer {
	public Graphics graphics = null;

	public Renderer(final Graphics graphics) {
		new GraphicsState();
		new GraphicsState();
		new Stack();
		this.graphics = graphics;
	}

	public final void setGraphics(final Graphics graphics) {
		this.graphics = graphics;
	}
}
