import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Generic dialog screen based on XML layout definitions.
 */
public abstract class WxsPanel extends BaseScreen implements EventFilter {

    /** The panel to display. */ 
    public Widget panel = null;

    /** Stores whether the panel has been dismissed. */
    protected boolean finished = false;

    /** The X coordinate for the dialog window. */
    protected int posX = -1;

    /** The Y coordinate for the dialog window. */
    protected int posY = -1;

    /** The panel anchor. */
    protected int anchor = -1;

    /** The computed origin of the panel widget. */
    private final Point offset = new Point();

    /** The computed panel window size. */
    private final Rect size = new Rect();

    /** The computed panel window rect. */
    private final Rect bounds = new Rect();

    /**
     * Constructs a new, empty dialog.
     *
     * @param ui the UI manager.
     */
    public WxsPanel(UiManager ui) {
        super(ui);
    }

    // >> base screen overrides
    public void show(boolean modal) {
        // create the panel
        panel = createPanel();
        panel.owner = this;
        onInit();

        // push panel
        SceneManager mgr = SceneManager.getInstance();

        mgr.pushWidget(panel, modal);
    }

    public void close() {
        if (panel != null) {
            SceneManager manager = SceneManager.getInstance();
            manager.removeWidget(panel);
            panel.release();
            panel = null;
        }

        // call the base implementation
        super.close();
    }

    public void onTick(long delta) {
        // handle closing transition
        if (finished) {
            close(); return;
        }
    }

    /**
     * Lookups a widget contained by a parent panel.
     *
     * @param p the parent panel.
     * @param ids the widget name table.
     * @param name the name of the child widget.
     * @return the corresponding widget.
     */
    public static Widget lookupWidget(Widget p, Hashtable ids, String name) {
        int id = ((Integer)ids.get(name)).intValue();

        return p.getChildById(id, true);
    }

    /**
     * Applies a font scale to a component.
     *
     * @param c the component.
     * @param s the scale.
     */
    static void applyScale(Widget c, float s) {
        TextBuffer tb = c.getTextBuffer();
        TextMetrics m = tb.metrics;

        // use the height of the font
        if (m == null) {
            m = SceneManager.getInstance().getDefaultMetrics();
        }

        // resize the component
        c.setSize(new GuiSize(c.getSize().width, (int)(s * m.getHeight())));
    }

    /**
     * Propagates padding information to all children boxes.
     *
     * @param c the parent container.
     * @param margin the margin to set.
     */
    final void propagateMargin(ContainerWidget c, int margin) {
        Vector children = c.getChildren(0);
        int total = children.size();

        // set padding for all children
        for (int i = 0; i < total; ++i) {
            LayoutBox child = (LayoutBox)children.elementAt(i);

            child.setMargin(margin);

            // propagate to sub-containers
            Widget widget = child.getChild();
            if (widget instanceof ContainerWidget) {
                propagateMargin((ContainerWidget)widget, margin);
            }
        }
    }

    public boolean handleKey(int type, int keyCode) {
        // handle closing transition
        return finished;
    }

    /**
     * Creates and returns the screen panel.
     *
     * @return the panel.
     */
    protected abstract Widget createPanel();

    /**
     * Called back when an XML event is generated.
     *
     * @param arg the event code.
     */
    protected abstract void handleEvent(EventNode arg);

    /**
     * Lets subclasses initialize their state.
     */
    protected void onInit() {
        // default subclass behavior
    }

    /**
     * Gets the panel.
     *
     * @return the panel.
     */
    protected Widget getPanel() {
        return panel;
    }

    /**
     * Gets the horizontal position.
     *
     * @return the position.
     */
    public final int getX() {
        return posX;
    }

    /**
     * Gets the vertical position.
     *
     * @return the position.
     */
    public final int getY() {
        return posY;
    }

    /**
     * Computes the panel position.
     */
    public synchronized void refresh() {
        // resize and anchor the panel
        Widget p = getPanel();

        if (p != null && panel != null) {
            // update size
            panel.invalidate();
            p.getBounds(size);
            layoutWith(bounds);
            bounds.origin.offset(-size.origin.x, -size.origin.y);
            offset.setXY(posX + ((anchor & Graphics.HCENTER) != 0 ?
                -(bounds.size.width >> 1) :
                ((anchor & Graphics.RIGHT) != 0 ?
                -bounds.size.width : 0)) - bounds.origin.x,
                posY + ((anchor & (Graphics.VCENTER | Graphics.BASELINE)) != 0 ?
                -(bounds.size.height >> 1) :
                ((anchor & Graphics.BOTTOM) != 0 ?
                -bounds.size.height : 0)) - bounds.origin.y);
            p.setPosition(offset);
        }
    }

    /**
     * Measures and layouts the panel.
     *
     * @param bounds the bounds to receive the panel fixed size.
     */
    protected void layoutWith(Rect bounds) {
        Widget p = getPanel();

        // compute the size and position of the panel
        p.layout(true, bounds);
    }

    /**
     * Changes the position and anchor of the panel.
     *
     * @param nx the horizontal position.
     * @param ny the vertical position.
     * @param nanchor the panel anchor.
     */
    public final synchronized void setPosition(int nx, int ny, int nanchor) {
        // record parameters for when the panel is added to the scene
        posX = nx;
        posY = ny;
        anchor = nanchor;
    }

    public boolean handlePointer(int x, int y) {
        Point pt = Point.getPool().acquire();

        pt.setXY(x, y);
        boolean hit = panel.hitTest(pt) != null;
        Point.getPool().release(pt);

        return hit;
    }

    public boolean blocksPointer() {
        SceneManager mgr = SceneManager.getInstance();
        return mgr.isModalLayer(panel);
    }

    public final boolean accept(EventNode evt) {
        handleEvent(evt); return true;
    }
}
