/*
 * Builds the GUI tree that every traversal walks child list by child list: drawing and layout
 * forward, hit testing backward so the last drawn widget is hit first. State bits decide
 * visibility (1), highlight (4) and touch (32), pick state-dependent backgrounds, and each change
 * fires an event through the handler chain of a spot, which may bubble to parents. doLayout
 * repeats whole-tree layout passes while SceneManager has pending events, since resizes raise
 * events that can change sizes again. updateBounds computes the content area from visible children
 * and keeps the scroll inside it, and update eases the scroll toward its target.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A node of the GUI: panel, sizer, sizer item, slider. It has a position (anchored inside its parent), sizes,
 * GUI_STATE_* flags, a label, backgrounds per GUI_ANIM_* id and state, event handlers per GUI_SPOT_*, a scrolled
 * content and three child lists (0 sizer items, 1 children, 2 children over the border).
 */
public class Widget {
    /**
     * findChild treats -1 as a wildcard, so a widget left at -1 can be found only by name.
     */
    int id = -1;
    String name = null;
    String variableName = null;
    /**
     * getFilter returns the nearest non-null owner up the tree.
     */
    EventFilter owner = null;
    Widget parent = null;
    /**
     * List 0 holds LayoutBox sizer items, list 1 children of layer 0 and list 2 the others; the
     * list index sets draw and hit order.
     */
    private final Vector[] children = {new Vector(), new Vector(), new Vector()};
    /**
     * Starts with bits 1 and 2 set, so a new widget is visible.
     */
    private int state = 3;
    boolean isContainer = false;
    boolean clipChildren = false;
    boolean focusable = false;
    boolean enabled = true;
    boolean transparentForClicks = false;
    boolean transparentForDrag = false;
    boolean allowDrag = false;
    boolean touchWhenDrag = false;
    /**
     * Bits read by getMinimumSize: 1 back image, 2 text width, 4 text height, 8 children width, 16
     * children height.
     */
    int sizeFlags = 0;
    int alignment = 0;
    int bindingFlags = 0;
    int layer = 0;
    private int widgetLayer = 0;
    private boolean autoSize = true;
    /**
     * Bits 3 pick the horizontal placement (1 right, 2 centre) and bits 12 the vertical one (4
     * bottom, 8 centre).
     */
    private int anchor = 0;
    private final Point position = new Point();
    private final GuiSize size = new GuiSize();
    private final GuiSize minSize = new GuiSize();
    private final GuiSize maxSize = new GuiSize();
    private final GuiSize preferredSize = new GuiSize();
    final GuiSize padding = new GuiSize();
    final Rect bounds = new Rect();
    /**
     * scroll is the drawn offset; scrollTarget is where update eases it.
     */
    final Point scroll = new Point();
    final Point scrollTarget = new Point();
    final Point contentOffset = new Point();
    /**
     * Union of the visible children's frames, rebuilt by updateBounds.
     */
    final Rect area = new Rect();
    private TextBuffer label = null;
    private final Hashtable handlers = new Hashtable();
    private final Hashtable backgrounds = new Hashtable();
    private final Point lastTouch = new Point();

    public Widget() {
    }

    public Widget(int id) {
        this.id = id;
    }

    // >> tree

    public final Widget getParent() {
        return parent;
    }

    public Widget attachTo(Widget child) {
        child.parent = this;
        // The layer is read only here, so setLayer must come before attaching to take effect.
        children[child instanceof LayoutBox ? 0 : child.widgetLayer == 0 ? 1 : 2].addElement(child);
        invalidate();
        return child;
    }

    void removeChild(Widget child) {
        for (int i = 0; i < children.length; i++) {
            children[i].removeElement(child);
        }
        child.parent = null;
    }

    public final Vector getChildren(int list) {
        return children[list];
    }

    public final Widget getChildById(int childId, boolean deep) {
        return findChild(childId, null, deep);
    }

    public final Widget findChild(int childId, String childName, boolean deep) {
        for (int l = 0; l < children.length; l++) {
            for (int i = 0; i < children[l].size(); i++) {
                Widget child = (Widget) children[l].elementAt(i);
                // Depth-first: a child and then its whole subtree are searched before the next
                // sibling; a null name matches any name.
                if ((childId == -1 || child.id == childId) && (childName == null || childName.equals(child.name))) {
                    return child;
                }
                Widget found;
                if (deep && (found = child.findChild(childId, childName, true)) != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clears the whole subtree depth-first: children lists, handlers, backgrounds, owner and
     * label.
     */
    public final void release() {
        for (int l = 0; l < children.length; l++) {
            for (int i = 0; i < children[l].size(); i++) {
                ((Widget) children[l].elementAt(i)).release();
            }
            children[l].removeAllElements();
        }
        handlers.clear();
        backgrounds.clear();
        owner = null;
        label = null;
    }

    public final void setLayer(int value) {
        widgetLayer = value;
    }

    // >> state

    public final void setFlag(int bits, boolean on) {
        int old = state;
        // Only a real change fires: setting bit 4 when state is 3 gives 7 and sends 20, clearing
        // bits gives 52.
        state = on ? state | bits : state & ~bits;
        if (state != old) {
            // A change of the visibility bit re-marks layout for the subtree.
            if (((state ^ old) & 1) != 0) {
                setActive(on, true);
            }
            sendEvent(on ? 20 : 52, false, null);
        }
    }

    public final void setFlag(int bits) {
        setFlag(bits, true);
    }

    public final boolean hasFlag(int bits) {
        // Every given bit must be set: hasFlag(5) needs both 1 and 4.
        return (state & bits) == bits;
    }

    public final void setVisible(boolean value) {
        setFlag(1, value);
    }

    // >> size and position

    public final GuiSize getSize() {
        // A copy, so callers cannot change the size without setSize.
        return new GuiSize(size);
    }

    public final void getSize(GuiSize out) {
        out.copyFrom(size);
    }

    public final void setSize(GuiSize value) {
        // Only a real change resets the local frame and sends spot 19.
        if (!value.sameSizeAs(size)) {
            size.copyFrom(value);
            bounds.setBounds(0, 0, size.width, size.height);
            sendEvent(19, false, null);
        }
    }

    // the explicit minimum, grown to the preferred size and to what the size flags fit (back image, text, children)
    public GuiSize getMinimumSize() {
        // Takes the largest of all sources, then adds padding: minimum (10,10), preferred (30,0)
        // and flag 2 with a label 50 wide give (50,10), plus padding (4,4) gives (54,14).
        GuiSize s = new GuiSize(minSize);
        grow(s, preferredSize.width, preferredSize.height);
        if ((sizeFlags & 6) != 0 && label != null) {
            // Text width is measured unwrapped; text height wraps at that width, or at the current
            // width without flag 2.
            int w = (sizeFlags & 2) != 0 ? label.getWidth(0) : size.width;
            grow(s, (sizeFlags & 2) != 0 ? w : 0, (sizeFlags & 4) != 0 ? label.getHeight(w) : 0);
        }
        Background back;
        if ((sizeFlags & 1) != 0 && (back = getBackground(8)) != null) {
            GuiSize b = back.getSize();
            grow(s, b.width, b.height);
        }
        if ((sizeFlags & 24) != 0) {
            updateBounds();
            // Uses the content area's right and bottom edges, so children placed from the origin
            // are fully covered.
            grow(s, (sizeFlags & 8) != 0 ? area.getRight() : 0, (sizeFlags & 16) != 0 ? area.getBottom() : 0);
        }
        s.width += padding.width;
        s.height += padding.height;
        return s;
    }

    private static void grow(GuiSize s, int w, int h) {
        if (s.width < w) {
            s.width = w;
        }
        if (s.height < h) {
            s.height = h;
        }
    }

    public final void setMinimumSize(GuiSize value) {
        minSize.copyFrom(value);
    }

    public final void setPreferredSize(GuiSize value) {
        preferredSize.copyFrom(value);
    }

    public GuiSize getPreferredSize() {
        // A zero preferred size falls back to the current size.
        return new GuiSize(preferredSize.isZero() ? size : preferredSize);
    }

    public final void setMaxSize(GuiSize value) {
        maxSize.copyFrom(value);
    }

    public final boolean isAutoSize() {
        return autoSize;
    }

    public final void setAutoSize(boolean value) {
        autoSize = value;
    }

    // fit the size to the children in each direction
    public final void setAutoSize(boolean horizontal, boolean vertical) {
        sizeFlags = horizontal ? sizeFlags | 8 : sizeFlags & ~8;
        sizeFlags = vertical ? sizeFlags | 16 : sizeFlags & ~16;
        // Autosize turns off only when neither direction is wanted; other size bits stay but
        // layout then skips.
        autoSize = horizontal || vertical;
    }

    // whether the sizer item holding this widget stretches it over its cell (wxEXPAND)
    public final void setExpandable(boolean value) {
        // Only a LayoutBox parent has the 0x1000 bit to change; under any other parent this does
        // nothing.
        if (parent instanceof LayoutBox) {
            LayoutBox box = (LayoutBox) parent;
            box.setAlignment(value ? box.getAlignment() | 0x1000 : box.getAlignment() & ~0x1000);
        }
    }

    public final void setAnchor(int value) {
        anchor = value;
    }

    public final void setPosition(Point value) {
        position.set(value);
    }

    public final void readPosition(Point out) {
        out.set(position);
    }

    public final void moveBy(int dx, int dy) {
        position.offset(dx, dy);
    }

    public final void setBounds(Rect value) {
        setPosition(value.origin);
        setSize(value.size);
    }

    // own frame in the parent's coordinates
    public final void getBounds(Rect out) {
        out.setBounds(left(), top(), size.width, size.height);
    }

    private int left() {
        int free = (parent == null ? 0 : parent.size.width) - size.width;
        // Anchoring shares out the parent's free width: parent 100, child 40, anchor 2 gives x +
        // 30, anchor 1 gives x + 60.
        return position.x + ((anchor & 3) == 1 ? free : (anchor & 3) == 2 ? free / 2 : 0);
    }

    private int top() {
        int free = (parent == null ? 0 : parent.size.height) - size.height;
        return position.y + ((anchor & 12) == 4 ? free : (anchor & 12) == 8 ? free / 2 : 0);
    }

    public final void translatePoint(Point in, boolean toGlobal, Point out) {
        int x = 0;
        int y = 0;
        // Sums frame offsets up to the root and takes off each parent's scroll; toGlobal adds the
        // total, otherwise it is subtracted.
        for (Widget w = this; w != null; w = w.parent) {
            x += w.left();
            y += w.top();
            if (w.parent != null) {
                x -= w.parent.scroll.x;
                y -= w.parent.scroll.y;
            }
        }
        out.setXY(toGlobal ? in.x + x : in.x - x, toGlobal ? in.y + y : in.y - y);
    }

    public final void transformRect(Rect in, Rect out) {
        out.copyFrom(in);
        translatePoint(in.origin, true, out.origin);
    }

    private Rect globalRect() {
        Rect r = new Rect(0, 0, size.width, size.height);
        translatePoint(r.origin, true, r.origin);
        return r;
    }

    public final Rect getFrame() {
        return new Rect(bounds);
    }

    public final Rect getExtent() {
        updateBounds();
        return new Rect(area);
    }

    public final Point getOrigin() {
        // The live scroll point, not a copy: changing it moves the content at once, bypassing the
        // target.
        return scroll;
    }

    // >> layout

    public final void invalidate() {
        setActive(true, true);
    }

    // marks the layout of this widget (and, deep, of its descendants) for the next pass
    public void setActive(boolean active, boolean deep) {
        // Here it only forwards to descendants; with deep false it does nothing.
        for (int l = 0; deep && l < children.length; l++) {
            for (int i = 0; i < children[l].size(); i++) {
                ((Widget) children[l].elementAt(i)).setActive(active, true);
            }
        }
    }

    // one node's pass: a widget with size flags takes the size they fit, up to its maximum size
    public void layout() {
        if (autoSize && sizeFlags != 0) {
            GuiSize fit = getMinimumSize();
            // Mask 11 (1, 2, 8) and mask 21 (1, 4, 16) are the bits that affect width and height;
            // a maximum of 0 means no limit.
            int w = (sizeFlags & 11) != 0 ? fit.width : size.width;
            int h = (sizeFlags & 21) != 0 ? fit.height : size.height;
            setSize(new GuiSize(maxSize.width > 0 ? Math.min(w, maxSize.width) : w, maxSize.height > 0 ? Math.min(h, maxSize.height) : h));
        }
    }

    private void layoutTree() {
        layout();
        for (int l = 0; l < children.length; l++) {
            for (int i = 0; i < children[l].size(); i++) {
                ((Widget) children[l].elementAt(i)).layoutTree();
            }
        }
    }

    // runs layout passes until the resize events they raise have settled
    public final void doLayout() {
        SceneManager manager = SceneManager.getInstance();
        // At most 16 passes, so sizes that keep raising events cannot loop forever.
        for (int pass = 0; pass < 16; pass++) {
            layoutTree();
            if (!manager.hasPendingEvents()) {
                return;
            }
            manager.processEvents();
        }
    }

    public final void relayout(boolean deep, boolean force) {
        if (force) {
            setActive(true, deep);
        }
        doLayout();
    }

    // lays the tree out and returns the frame of this widget and its descendants, in the parent's coordinates
    public final void layout(boolean deep, Rect out) {
        // force is false, so nothing is re-marked before the passes.
        relayout(deep, false);
        getBounds(out);
        updateBounds();
        Rect content = new Rect(area);
        // The content area is in this widget's scrolled coordinates, so it is moved by the frame
        // origin minus the scroll before the union.
        content.origin.offset(out.origin.x - scroll.x, out.origin.y - scroll.y);
        out.union(content);
    }

    // recomputes the content extent (children frames) and keeps the scroll inside it
    public final void updateBounds() {
        area.setBounds(0, 0, 0, 0);
        Rect frame = new Rect();
        for (int l = 0; l < children.length; l++) {
            for (int i = 0; i < children[l].size(); i++) {
                Widget child = (Widget) children[l].elementAt(i);
                // Hidden children do not extend the content.
                if (child.hasFlag(1)) {
                    child.getBounds(frame);
                    area.union(frame);
                }
            }
        }
        // Both points are re-clamped because the area may have shrunk.
        clampTo(scroll);
        clampTo(scrollTarget);
    }

    public final void finish() {
        layout();
    }

    // >> text

    public final void setText(String value) {
        if (label == null) {
            label = new TextBuffer();
        }
        label.setText(value);
    }

    public final TextBuffer getTextBuffer() {
        return label;
    }

    // >> backgrounds

    public final void setImage(int animId, Image image) {
        addBackground(animId, -1, 0, new Background(image));
    }

    public final void setImage(int animId, Image image, int flags, int mask) {
        addBackground(animId, flags, mask, new Background(image));
    }

    public final void setSprite(int animId, SpriteSheet sheet, int frame, boolean loop) {
        addBackground(animId, -1, 0, new Background(sheet, frame, loop));
    }

    public final void setSpriteRegion(int animId, SpriteSheet sheet, int frame, boolean loop, int flags, int mask) {
        addBackground(animId, flags, mask, new Background(sheet, frame, loop));
    }

    public final void setColors(int animId, int fill, int outline, int flags, int mask) {
        // Flags and mask both 0 would match every state, so that case is stored as the default
        // (-1) instead.
        addBackground(animId, flags == 0 && mask == 0 ? -1 : flags, mask, new Background(fill, outline));
    }

    // an entry with flags -1 is the default; a new entry replaces the one with the same flags and mask
    private void addBackground(int animId, int flags, int mask, Background background) {
        Integer key = new Integer(animId);
        Vector entries = (Vector) backgrounds.get(key);
        if (entries == null) {
            backgrounds.put(key, entries = new Vector());
        }
        for (int i = entries.size() - 1; i >= 0; i--) {
            Hasher entry = (Hasher) entries.elementAt(i);
            // Replacing keeps one entry per flags and mask pair.
            if (entry.getFlags() == flags && entry.getMask() == mask) {
                entries.removeElementAt(i);
            }
        }
        entries.addElement(new Hasher(flags, mask, background));
    }

    public final Background getBackground(int animId) {
        Vector entries = (Vector) backgrounds.get(new Integer(animId));
        Background fallback = null;
        for (int i = 0; entries != null && i < entries.size(); i++) {
            Hasher entry = (Hasher) entries.elementAt(i);
            // The first entry whose masked state equals its flags wins in insertion order; the
            // default is used only when none match, e.g. flags 4 mask 4 matches while bit 4 is
            // set.
            if (entry.getFlags() == -1) {
                fallback = entry.getBackground();
            } else if ((state & entry.getMask()) == entry.getFlags()) {
                return entry.getBackground();
            }
        }
        return fallback;
    }

    // >> events

    public final void addHandler(int spot, int kind, int code, Object payload, EventFilter filter) {
        EventNode node = new EventNode(kind, code, payload, filter);
        Integer key = new Integer(spot);
        EventNode last = (EventNode) handlers.get(key);
        if (last == null) {
            handlers.put(key, node);
            return;
        }
        // Appended last; insertHandler puts a handler first instead.
        while (last.next != null) {
            last = last.next;
        }
        last.next = node;
    }

    public final void insertHandler(int spot, int kind, int code, Object payload, EventFilter filter) {
        EventNode node = new EventNode(kind, code, payload, filter);
        Integer key = new Integer(spot);
        node.next = (EventNode) handlers.get(key);
        handlers.put(key, node);
    }

    // queues the handlers of a spot; without handlers, bubble passes the spot on to the parent
    public final void sendEvent(int spot, boolean bubble, Object result) {
        EventNode chain = (EventNode) handlers.get(new Integer(spot));
        if (chain != null) {
            // A handled spot never bubbles, even with bubble set.
            chain.dispatch(this, spot, result, null);
        } else if (bubble && parent != null) {
            parent.sendEvent(spot, true, result);
        }
    }

    public final EventFilter getFilter() {
        // null when no widget up to the root has an owner.
        return owner != null || parent == null ? owner : parent.getFilter();
    }

    // >> input

    public final Widget hitTest(Point point) {
        // Hidden widgets, and clipping widgets whose frame misses the point, end the search for
        // their subtree.
        if (!hasFlag(1) || clipChildren && !containsPoint(point)) {
            return null;
        }
        for (int l = children.length - 1; l >= 0; l--) {
            for (int i = children[l].size() - 1; i >= 0; i--) {
                Widget hit = ((Widget) children[l].elementAt(i)).hitTest(point);
                if (hit != null) {
                    return hit;
                }
            }
        }
        // Containers and click-transparent widgets let the point through to what lies under them.
        return !transparentForClicks && !isContainer && containsPoint(point) ? this : null;
    }

    protected boolean containsPoint(Point point) {
        return globalRect().containsPoint(point);
    }

    // a pointer press (touching, spot 5), drag (spot 17 with the new and the last point) or release (click, spot 4, inside)
    public final void handleKey(KeyEvent event) {
        Point point = new Point(event.x, event.y);
        Point local = new Point();
        translatePoint(point, false, local);
        // Action 0 is a press, 2 a drag and any other value a release; press and click carry local
        // coordinates, the drag global points.
        if (event.action == 0) {
            setFlag(32, true);
            sendEvent(5, false, new IntPairHolder(local.x, local.y));
        } else if (event.action == 2) {
            DualState drag = new DualState();
            drag.current.set(point);
            // The point of the previous event, so the handler can compute the movement.
            drag.previous.set(lastTouch);
            sendEvent(17, true, drag);
        } else {
            setFlag(32, false);
            // A release outside the widget ends the touch without a click.
            if (containsPoint(point)) {
                sendEvent(4, false, new IntPairHolder(local.x, local.y));
            }
        }
        lastTouch.set(point);
    }

    // a key pressed while this layer has the input: arrows to spots 8-11, other keys to spot 18
    public final void handleInput() {
        if (InputState.anyHeld) {
            // Clearing the shared flag delivers each key once, to the first widget that reads it.
            InputState.anyHeld = false;
            int key = InputState.currentKey;
            sendEvent(key >= 0 && key < 4 ? 8 + key : 18, true, new IntHolder(key));
        }
    }

    public final void onLeft() {
        // Scrolls by an eighth of the width: 160 wide moves 20.
        scrollTarget.x = clampScrollX(scrollTarget.x - (size.width >> 3));
    }

    public final void onRight() {
        scrollTarget.x = clampScrollX(scrollTarget.x + (size.width >> 3));
    }

    public final void onUp() {
        scrollUp();
    }

    public final void onDown() {
        scrollDown();
    }

    public final void onSelect() {
        sendEvent(4, false, new IntPairHolder());
    }

    public final void onBack() {
        sendEvent(6, false, null);
    }

    public final void onAttach() {
        sendEvent(7, false, null);
    }

    public final void onEnter() {
        setFlag(4, true);
    }

    // an opaque full-screen layer hides the layers under it
    public final boolean blocksBelow() {
        SceneManager manager = SceneManager.getInstance();
        // True only for a widget covering the whole screen from the origin that has a window
        // background (id 9).
        return left() <= 0 && top() <= 0 && size.width >= manager.getWidth() && size.height >= manager.getHeight()
                && getBackground(9) != null;
    }

    // >> scrolling

    public final int clampScrollX(int x) {
        // max is applied last, so content narrower than the view pins the scroll to the area's
        // left: area 0..100, view 160, x 30 gives min(30, -60) = -60, then 0.
        return Math.max(area.getLeft(), Math.min(x, area.getRight() - size.width));
    }

    public final int clampScrollY(int y) {
        return Math.max(area.getTop(), Math.min(y, area.getBottom() - size.height));
    }

    public final void clampTo(Point point) {
        point.setXY(clampScrollX(point.x), clampScrollY(point.y));
    }

    public final void scrollUp() {
        scrollTarget.y = clampScrollY(scrollTarget.y - (size.height >> 3));
    }

    public final void scrollDown() {
        scrollTarget.y = clampScrollY(scrollTarget.y + (size.height >> 3));
    }

    public final void setAnchorX(int x) {
        scrollTarget.x = clampScrollX(x);
    }

    public final void setAnchorY(int y) {
        scrollTarget.y = clampScrollY(y);
    }

    public final void fitContent() {
        scrollTarget.set(area.origin);
    }

    public final void setOffset(Point value) {
        scroll.set(value);
        scrollTarget.set(value);
    }

    public final void resetScroll() {
        setOffset(area.origin);
    }

    // this scroll view when its content overflows it in that direction, else null
    public final Widget getScrollbar(boolean horizontal) {
        updateBounds();
        return (horizontal ? area.size.width > size.width : area.size.height > size.height) ? this : null;
    }

    // >> drawing

    public final void draw(PlaceholderScreen screen, Rect clip) {
        Rect r;
        if (hasFlag(1) && (r = globalRect()).intersects(clip)) {
            // Order is background, own paint, highlight while bit 4 is set, then the label.
            paintBackground(screen, r);
            paint(screen, r);
            if (hasFlag(4)) {
                paintHighlight(screen, r);
            }
            paintContent(screen, r);
        }
    }

    public final void drawChildren(PlaceholderScreen screen, Rect clip) {
        if (!hasFlag(1)) {
            return;
        }
        Graphics g = screen.graphics;
        Rect saved = new Rect();
        // The clip is saved and restored, so a clipping widget does not clip the siblings drawn
        // after it.
        SceneManager.getClip(g, saved);
        Rect inner = clip;
        if (clipChildren) {
            inner = globalRect();
            SceneManager.clipRect(g, inner);
            // The rectangle is read back from the graphics clip and passed to the children as
            // their clip.
            SceneManager.getClip(g, inner);
        }
        for (int l = 0; l < children.length; l++) {
            for (int i = 0; i < children[l].size(); i++) {
                Widget child = (Widget) children[l].elementAt(i);
                child.draw(screen, inner);
                child.drawChildren(screen, inner);
            }
        }
        SceneManager.setClip(g, saved);
    }

    // backgrounds: window, background, the four bars, the four corners
    public void paintBackground(PlaceholderScreen screen, Rect r) {
        Background b;
        // Id 9 is painted before 8, so 8 lies on top.
        for (int id = 9; id >= 8; id--) {
            if ((b = getBackground(id)) != null) {
                b.paintClip(screen, r);
            }
        }
        GuiSize s = new GuiSize();
        for (int id = 0; id < 8; id++) {
            if ((b = getBackground(id)) != null) {
                b.getSizeInto(s);
                // Ids 0 to 3 are corners (1 and 3 right, 2 and 3 bottom), 4 and 5 top and bottom
                // bars across the full width, 6 and 7 left and right bars down the full height.
                int x = (id == 1 || id == 3 || id == 7) ? r.getRight() - s.width : r.origin.x;
                int y = (id == 2 || id == 3 || id == 5) ? r.getBottom() - s.height : r.origin.y;
                b.paintClip(screen, id < 4 ? new Rect(x, y, s.width, s.height)
                        : id < 6 ? new Rect(r.origin.x, y, r.size.width, s.height)
                        : new Rect(x, r.origin.y, s.width, r.size.height));
            }
        }
    }

    protected void paint(PlaceholderScreen screen, Rect r) {
    }

    protected void paintHighlight(PlaceholderScreen screen, Rect r) {
    }

    protected void paintContent(PlaceholderScreen screen, Rect r) {
        if (label != null) {
            label.draw(screen, r);
        }
    }

    // per tick: a layout pass, and the scroll moves half the way to its target
    public final void update() {
        // Each node lays itself out on every update.
        layout();
        int dx = scrollTarget.x - scroll.x;
        int dy = scrollTarget.y - scroll.y;
        // Half the distance per call, the whole rest once half rounds to 0: target 10 from 0 goes
        // 5, 7, 8, 9, 10.
        scroll.offset(dx / 2 != 0 ? dx / 2 : dx, dy / 2 != 0 ? dy / 2 : dy);
        for (int l = 0; l < children.length; l++) {
            for (int i = 0; i < children[l].size(); i++) {
                ((Widget) children[l].elementAt(i)).update();
            }
        }
    }
}
