/*
 * Base for layout containers whose children sit in child list 0, each wrapped in a LayoutBox
 * carrying alignment, margin and border mode. Adding or removing items and handled events call
 * markDirty, which sets a dirty flag and forwards it to an enclosing LayoutBox; enabling sets the
 * flag locally. layout() runs only while the flag is set, calls the subclass's applyLayout, then
 * sizes from the content size, a fit mode and a minimum size. A parent or grandparent LayoutBox
 * whose alignment has bit 0x1000 supplies its preferred size, and a flagged parent LayoutBox
 * receives the result through addPadding. Static helpers count and index children across all three
 * child lists.
 */
import java.util.Vector;

/** Base class for containers that lay out their children inside LayoutBox wrappers. */
public abstract class ContainerWidget extends Widget {
    /**
     * 0 or 1 from setShowBorder; copied onto each LayoutBox as it is inserted, so changing it
     * later leaves existing wrappers alone.
     */
    private int borderMode   = 0;
    /**
     * Set by markDirty and by enabling; layout() does work only while it is true and clears it
     * first.
     */
    private boolean dirty     = false;
    /**
     * 0 fits both dimensions to the content size, 1 only width, 2 only height; other values, like
     * the constructor's 3, keep the current size, still raised to the minimum.
     */
    protected int fitMode   = 0;
    final EventFilter eventHandler = new LayoutFilter(this);

    public ContainerWidget(int id) {
        super(id);
        isContainer = true;
        focusable = true;
        borderMode = 0;
        fitMode   = 3;
        dirty       = true;
        // Registers eventHandler for code 19, which SPOT_TABLE lists as GUI_SPOT_RESIZE.
        addHandler(19, 0, 0, null, eventHandler);
    }
    /**
     * Counts only child list 0, whose entries the rest of this class casts to LayoutBox.
     */
    public final int childCount()        { return getChildren(0).size(); }

    final void removeChild(Widget child) {
        // A bare widget is swapped for the list-0 LayoutBox whose getChild is that widget, so the
        // wrapper is removed with it; if none matches, the widget itself is passed on.
        if (!(child instanceof LayoutBox)) {
            for (int i = 0; i < childCount(); i++) {
                if (child == ((LayoutBox) getChildren(0).elementAt(i)).getChild()) {
                    child = (Widget) getChildren(0).elementAt(i);
                }
            }
        }
        super.removeChild(child);
        markDirty();
    }
    final boolean handleEvent(EventNode event) {
        // A disabled container ignores the event but still reports it handled; every path returns
        // true.
        if (!enabled) { return true; }
        // A non-container event widget is replaced by its first child across all three lists, cast
        // to ContainerWidget; getChild throws IllegalArgumentException when it has no children.
        ContainerWidget container = (event.widget instanceof ContainerWidget)
                ? (ContainerWidget) event.widget
                : (ContainerWidget) getChild(event.widget, 0);
        if (container == null) { return true; }
        container.markDirty();
        return true;
    }

    final void setShowBorder(boolean value) { borderMode = (value ? 1 : 0); }
    public final void addWidget(Widget child, int alignment, int margin) {
        // Pooled size released at the end of the method; each acquire here needs the matching
        // release.
        GuiSize defaultSize = GuiSize.getPool().acquire();
        // A child whose minimum is zero in either dimension gets its current size as minimum,
        // after auto-size is turned off.
        if (child.getMinimumSize().width == 0 || child.getMinimumSize().height == 0) {
            if (child.isAutoSize()) { child.setAutoSize(false); }
            child.getSize(defaultSize);
            child.setMinimumSize(defaultSize);
        }
        LayoutBox wrapper = new LayoutBox();
        wrapper.attachTo(child);
        wrapper.setAlignment(alignment);
        wrapper.setMargin(margin);
        insertItem(wrapper, true);
        GuiSize.getPool().release(defaultSize);
    }
    public final void addSpacer(GuiSize size, int alignment, int margin) {
        LayoutBox wrapper = new LayoutBox();
        // A zero size leaves the wrapper empty; any nonzero dimension adds a blank Widget of that
        // size inside it.
        if (size.width != 0 || size.height != 0) {
            Widget placeholder = new Widget();
            placeholder.setSize(size);
            wrapper.attachTo(placeholder);
        }
        wrapper.setAlignment(0);
        wrapper.setMargin(0);
        insertItem(wrapper, true);
    }
    final void addItem(LayoutBox item) { insertItem(item, true); }
    private void insertItem(LayoutBox item, boolean append) {
        // Every caller passes append = true; false would move the item to the front of list 0.
        item.setBorderMode(borderMode);
        attachTo(item);
        if (!append) {
            Vector list = getChildren(0);
            list.removeElement(item);
            list.insertElementAt(item, 0);
        }
        markDirty();
    }
    public final GuiSize getMinSize() {
        // Parent's minimum size by default; a 0x1000-flagged LayoutBox as parent, or as
        // grandparent when the parent is not a LayoutBox, gives its preferred size instead. With
        // no parent a new GuiSize is returned.
        GuiSize minSize          = new GuiSize();
        Widget parent        = this.parent;
        if (parent == null)                                                 { return minSize; }
        minSize              = parent.getMinimumSize();
        // a wrapping LayoutBox with flag 0x1000 set supplies the size instead
        if (parent instanceof LayoutBox) {
            LayoutBox dialog = (LayoutBox) parent;
            if ((dialog.getAlignment() & 0x1000) != 0)                      { minSize = dialog.getPreferredSize(); }
        } else {
            Widget grandparent   = parent.parent;
            if (grandparent != null && (grandparent instanceof LayoutBox)) {
                LayoutBox box    = (LayoutBox) grandparent;
                if ((box.getAlignment() & 0x1000) != 0)                     { minSize = box.getPreferredSize(); }
            }
        }
        return minSize;
    }
    /**
     * Takes the largest width and largest height separately, so children 40 x 10 and 20 x 30 give
     * 40 x 30, which no single child has.
     */
    final GuiSize getChildrenMaxSize() {
        Vector children  = getChildren(0);
        int count        = children.size();
        int i;
        GuiSize maxSize  = new GuiSize(0,0);
        for (i= 0; i< count; i++) {
            LayoutBox box    = (LayoutBox) children.elementAt(i);
            GuiSize childMax = box.getChildBounds();
            if (childMax.width > maxSize.width) {
                maxSize.width = childMax.width;
            }
            if (childMax.height > maxSize.height) {
                maxSize.height = childMax.height;
            }
        }
        return maxSize;
    }
    public final void layout() {
        // Clearing dirty before the work means a markDirty during applyLayout schedules another
        // pass; with no children the flag stays cleared and nothing is sized.
        if (!dirty)                                                            { return; }
        dirty                = false;
        if (childCount() == 0)                                                 { return; }
        applyLayout();
        Widget dialog        = parent;
        if (dialog == null)                                                    { return; }
        // Trace for fitMode 1: current 50 x 20, content 80 x 15 and minimum 60 x 25 give width 80
        // from content and height raised from 20 to 25, so 80 x 25.
        GuiSize fitSize      = GuiSize.getPool().acquire();
        this.getSize(fitSize);
        GuiSize minSize  = this.getMinSize();
        GuiSize contentSize  = this.getContentSize();
        // fit mode 0 takes the whole content size, 1 only its width, 2 only its height
        switch (this.fitMode) {
            case 0:     fitSize.copyFrom(contentSize);                           break;
            case 1:     fitSize.width  = contentSize.width;                 break;
            case 2:     fitSize.height = contentSize.height;                break;
        }
        if (fitSize.width < minSize.width) {
            fitSize.width = minSize.width;
        }
        if (fitSize.height < minSize.height) {
            fitSize.height = minSize.height;
        }
        // A parent LayoutBox gets the result through addPadding only when flagged 0x1000,
        // otherwise it is left alone; any other parent is resized directly after its auto-size is
        // turned off.
        if (dialog instanceof LayoutBox) {
            LayoutBox layoutBox = (LayoutBox) dialog;
            if ((layoutBox.getAlignment() & 0x1000) != 0)                      { layoutBox.addPadding(fitSize); }
        } else {
            if (dialog.isAutoSize())                                           { dialog.setAutoSize(false); }
            dialog.setSize(fitSize);
        }
        GuiSize.getPool().release(fitSize);
    }

    abstract public void applyLayout();
    /**
     * Starts from the parent's size; a parent LayoutBox replaces it with its preferred size when
     * flagged 0x1000, or with this container's own size otherwise, and a flagged grandparent
     * LayoutBox supplies its preferred size when the parent is not one.
     */
    final GuiSize getContentSize() {
        GuiSize contentSize      = new GuiSize();
        Widget parent        = this.parent;
        if (parent == null)                                                 { return contentSize; }
        parent.getSize(contentSize);
        if (parent instanceof LayoutBox) {
            LayoutBox box    = (LayoutBox)parent;
            if ((box.getAlignment() & 0x1000) != 0)                         { contentSize = box.getPreferredSize(); }
            else                                                            { getSize(contentSize); }
        } else {
            Widget grandparent   = parent.parent;
            if (grandparent != null && (grandparent instanceof LayoutBox)) {
                LayoutBox box    = (LayoutBox) grandparent;
                if ((box.getAlignment() & 0x1000) != 0)                     { contentSize = box.getPreferredSize(); }
            }
        }
        return contentSize;
    }
    final void markDirty() {
        // Forwards to the nearest LayoutBox one or two levels up, checking the parent first; no
        // higher ancestors are checked.
        dirty = true;
        if (parent != null && (parent instanceof LayoutBox)) {
            ((LayoutBox) parent).markDirty();
        } else if (parent != null && parent.parent != null && (parent.parent instanceof LayoutBox)) {
            ((LayoutBox) parent.parent).markDirty();
        }
    }
    abstract public GuiSize computeSize();
    final void setFitMode(int fitMode) {
        this.fitMode = fitMode;
    }
    public final void setActive(boolean enabled, boolean visible) {
        // Enabling marks only this container dirty, without notifying a LayoutBox, so the next
        // layout() call redoes it; disabling keeps the flag as it was.
        if (enabled) {
            dirty = true;
        }
        super.setActive(enabled, visible);
    }
    // Virtual child enumeration across the three child vectors.
    static int countChildren(Widget widget) {
        return widget.getChildren(0).size() + widget.getChildren(1).size() + widget.getChildren(2).size();
    }
    // Returns the idx-th child across child lists 0, 1, then 2.
    static Widget getChild(Widget widget, int idx) {
        // Valid indexes run from 0 to the total minus 1; e.g. with list sizes 2, 3 and 1, index 4
        // becomes 2 after list 0 and returns element 2 of list 1.
        if ((idx < 0) || (idx >= countChildren(widget))) {
            throw new IllegalArgumentException();
        }
        Vector layoutBox  = widget.getChildren(0);
        if (idx < layoutBox.size()) {                                                         return (Widget) layoutBox.elementAt(idx); }
        idx             -= layoutBox.size();

        Vector normal  = widget.getChildren(1);
        if (idx < normal.size()) {                                                      return (Widget) normal.elementAt(idx); }
        idx             -= normal.size();

        Vector animatorBox  = widget.getChildren(2);                                                     return (Widget) animatorBox.elementAt(idx);
    }
}
