/*
 * Container widget holding at most one child and placing it by an alignment bit field plus a
 * margin. attachTo configures the child, installs handlers on it that refer back to the box, and
 * recomputes the box's minimum size as the child's minimum size plus the margin on each enabled
 * side. layout does work only after markDirty or activation; it derives the child's offset and
 * anchor from the alignment bits, can stretch the child to the box's inner size, and sets the
 * child's bounds. markDirty propagates up the parent chain, and borderMode 1 makes paint outline
 * the box and child.
 */
import javax.microedition.lcdui.Graphics;

public final class LayoutBox extends Widget
{
    public LayoutBox()
    {
        this(-1);
    }

    /**
     * Starts dirty with no margin, alignment 0 and no border outline; handler 19 is routed to this
     * box through an EventFilterAdapter.
     */
    private LayoutBox(int i)
    {
        super(-1);
        isContainer = true;
        clipChildren = true;
        borderMode = 0;
        margin = 0;
        alignment = 0;
        layoutDirty = true;
        addHandler(19, 0, 0, null, new EventFilterAdapter(this));
    }

    /**
     * The box is the event's widget if it is a LayoutBox, otherwise that widget's parent; with no
     * box it still returns true, and no layout is marked.
     */
    public static boolean refreshFromParent(EventNode event)
    {
        LayoutBox box;
        if(event.widget instanceof LayoutBox)
            box = (LayoutBox)event.widget;
        else
            box = (LayoutBox)event.widget.parent;
        if(box == null)
            return true;
        box.markDirty();
        return true;
    }

    public final void setBorderMode(int i)
    {
        borderMode = i;
    }

    public final Widget attachTo(Widget child)
    {
        // Anchor 10 and flag 1 are set before attaching. updateSize runs after super.attachTo so
        // the child is counted and the box's minimum size includes it; the method returns null,
        // not the child.
        child.setAnchor(10);
        child.setFlag(1);
        cachedSize = child.getMinimumSize();
        super.attachTo(child);
        updateSize();
        child.insertHandler(19, 0, 0, null, new ForwardingEventFilter(this));
        child.addHandler(20, 0, 0, null, new EventFilterAdapter(this));
        child.addHandler(52, 0, 0, null, new ForwardingEventFilter(this));
        return null;
    }

    private GuiSize getChildSize()
    {
        // More than one child is rejected. With none the size defaults to 20x20, and a child
        // without flag 1 contributes a freshly constructed GuiSize.
        int i = getChildren(1).size();
        if(i > 1)
            throw new IllegalStateException();
        if(i == 1)
        {
            GuiSize size = new GuiSize();
            Widget child = getChild();
            if(child.hasFlag(1))
                size = child.getMinimumSize();
            return size;
        } else
        {
            return new GuiSize(20, 20);
        }
    }

    /**
     * Inner area: the box size minus the margin for each enabled side, clamped at 0. For example,
     * width 100, margin 8 and bits 0x100 and 0x200 give 84.
     */
    public final GuiSize getPreferredSize()
    {
        GuiSize size = new GuiSize();
        getSize(size);
        if((alignment & 0x100) != 0)
            size.width -= margin;
        if((alignment & 0x200) != 0)
            size.width -= margin;
        if((alignment & 0x400) != 0)
            size.height -= margin;
        if((alignment & 0x800) != 0)
            size.height -= margin;
        if(size.width < 0)
            size.width = 0;
        if(size.height < 0)
            size.height = 0;
        return size;
    }

    /**
     * The reverse of getPreferredSize: the margin is added per enabled side and the result becomes
     * the box size.
     */
    public final void addPadding(GuiSize size)
    {
        if((alignment & 0x100) != 0)
            size.width += margin;
        if((alignment & 0x200) != 0)
            size.width += margin;
        if((alignment & 0x400) != 0)
            size.height += margin;
        if((alignment & 0x800) != 0)
            size.height += margin;
        setSize(size);
    }

    /**
     * Changing the margin recomputes the minimum size but leaves layoutDirty as it is.
     */
    public final void setMargin(int i)
    {
        margin = i;
        updateSize();
    }

    public final void setAlignment(int i)
    {
        alignment = i;
        updateSize();
    }

    public final int getAlignment()
    {
        return alignment;
    }

    public final Widget getChild()
    {
        if(getChildren(1).size() > 0)
            return (Widget)getChildren(1).elementAt(0);
        else
            return null;
    }

    public final void layout()
    {
        // The dirty flag is cleared before the child check, so a childless box also counts as laid
        // out.
        if(!layoutDirty)
            return;
        layoutDirty = false;
        Widget child;
        if((child = getChild()) == null)
            return;
        // The pooled point is released at the end; both early returns happen before it is
        // acquired.
        Point offset = Point.getPool().acquire();
        // horizontal (bits 0-1) and vertical (bits 2-3) anchor of the child
        int anchor = alignment & 3 | alignment & 0xc;
        // bits 0x100-0x800 enable the margin on each side
        if((alignment & 0x100) != 0)
            if((alignment & 3) == 0)
                offset.x += margin;
            else
            if((alignment & 3) == 2)
                offset.x += margin / 2;
        // With margin 10 and alignment 0x302 (centred, both side margins) x becomes +5 then back
        // to 0; with 0x102 it stays at 5.
        if((alignment & 0x200) != 0)
            if((alignment & 3) == 1)
                offset.x -= margin;
            else
            if((alignment & 3) == 2)
                offset.x -= margin / 2;
        if((alignment & 0x400) != 0)
            if((alignment & 0xc) == 0)
                offset.y += margin;
            else
            if((alignment & 0xc) == 8)
                offset.y += margin / 2;
        if((alignment & 0x800) != 0)
            if((alignment & 0xc) == 4)
                offset.y -= margin;
            else
            if((alignment & 0xc) == 8)
                offset.y -= margin / 2;
        child.setAnchor(anchor);
        GuiSize size = new GuiSize();
        child.getSize(size);
        // 0x1000 stretches the child to fill the box
        if(!(child instanceof ContainerWidget) && (alignment & 0x1000) != 0)
        {
            // A stretched child gets the box's inner size but never less than its own minimum;
            // ContainerWidget children are never stretched.
            size.copyFrom(getPreferredSize());
            cachedSize = getChildSize();
            if(size.width < cachedSize.width)
                size.width = cachedSize.width;
            if(size.height < cachedSize.height)
                size.height = cachedSize.height;
            if(child.isAutoSize())
                child.setAutoSize(false);
        }
        child.setBounds(new Rect(offset, size));
        Point.getPool().release(offset);
    }

    public final void paint(PlaceholderScreen context, Rect clip)
    {
        Graphics graphics = context.graphics;
        super.paint(context, clip);
        // Debug outline: green around the box, and around the child red when stretching is on,
        // otherwise blue.
        if(borderMode == 1)
        {
            Point position = Point.getPool().acquire();
            Point origin = Point.getPool().acquire();
            graphics.setColor(65280);
            translatePoint(origin, true, position);
            GuiSize size = new GuiSize();
            getSize(size);
            graphics.drawRect(position.x, position.y, size.width - 1, size.height - 1);
            if(getChild() != null)
            {
                if((alignment & 0x1000) != 0)
                    graphics.setColor(0xff0000);
                else
                    graphics.setColor(255);
                getChild().translatePoint(new Point(0, 0), true, position);
                getChild().getSize(size);
                graphics.drawRect(position.x, position.y, size.width - 1, size.height - 1);
            }
            Point.getPool().release(origin);
            Point.getPool().release(position);
        }
    }

    /**
     * Minimum size is the child's size, or a fresh GuiSize with no child, plus the margin on each
     * enabled side.
     */
    private void updateSize()
    {
        int i = getChildren(1).size();
        GuiSize size = new GuiSize();
        if(i == 1)
            size = getChildSize();
        if((alignment & 0x100) != 0)
            size.width += margin;
        if((alignment & 0x200) != 0)
            size.width += margin;
        if((alignment & 0x400) != 0)
            size.height += margin;
        if((alignment & 0x800) != 0)
            size.height += margin;
        setMinimumSize(size);
    }

    /**
     * Measures a ContainerWidget child by computeSize, or its single inner child when that is a
     * ContainerWidget, else by minimum size, then adds the margins. Without a flagged child it
     * returns an unpadded fresh GuiSize.
     */
    public final GuiSize getChildBounds()
    {
        int i = getChildren(1).size();
        GuiSize size = new GuiSize();
        Widget child;
        if(i == 1 && (child = getChild()).hasFlag(1))
        {
            if(child instanceof ContainerWidget)
                size = ((ContainerWidget)child).computeSize();
            else if(ContainerWidget.countChildren(child) == 1)
            {
                Widget inner;
                if((inner = ContainerWidget.getChild(child, 0)) instanceof ContainerWidget)
                    size = ((ContainerWidget)inner).computeSize();
                else
                    size = child.getMinimumSize();
            } else
            {
                size = child.getMinimumSize();
            }
            if((alignment & 0x100) != 0)
                size.width += margin;
            if((alignment & 0x200) != 0)
                size.width += margin;
            if((alignment & 0x400) != 0)
                size.height += margin;
            if((alignment & 0x800) != 0)
                size.height += margin;
        }
        return size;
    }

    /**
     * The parent must be a ContainerWidget, since markDirty is forwarded up through that cast.
     */
    public final void markDirty()
    {
        layoutDirty = true;
        ContainerWidget owner = (ContainerWidget)parent;
        if(owner != null)
            owner.markDirty();
    }

    /**
     * Only activation marks layout dirty; deactivation leaves the flag unchanged.
     */
    public final void setActive(boolean active, boolean deep)
    {
        if(active)
            layoutDirty = true;
        super.setActive(active, deep);
    }

    /**
     * Pixels added on each side enabled by alignment bits 0x100 through 0x800.
     */
    private int margin;
    private int alignment;
    private int borderMode;
    private GuiSize cachedSize;
    /**
     * Set by markDirty, activation and construction, and cleared by layout.
     */
    private boolean layoutDirty;
}
