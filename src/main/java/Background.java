/*
 * Wraps one drawable background of three kinds, chosen at construction: a frame sequence from a
 * SpriteSheet, an Image, or a rectangle filled and/or outlined in color. getSize, getSizeInto and
 * getBounds report the picture's extent, with zero for fills and missing sources. paintAt and
 * paintChecked draw one copy at a point, while paintRegion clips to a rectangle and repeats the
 * picture across it, or fills it, then puts the previous clip back. For sprites, each draw passes
 * the stored sequence index to the sheet and sets the idle flag from the result. paintChecked and
 * paintRegion also store that result as the next sequence index, and mark the SceneManager dirty,
 * when it is nonzero or alwaysActive is set. Several Point, Rect and GuiSize fields are scratch
 * objects that each call overwrites.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Background drawable wrapper for an image, a color fill, or a sprite frame. */
public final class Background {                  // background - manages one of 3 types: sprite frame, color fill, image
    public static final int TYPE_SPRITE = 0;                 // mode: graphics object is sprite index
    public static final int TYPE_FILL   = 1;                 // mode: filled and/or outlined rectangle
    public static final int TYPE_IMAGE  = 2;                 // mode: graphics object is an image
    private int type;                                       // graphic type as listed above
    private SpriteSheet source;                             // source sprite
    private Image image;                                       // source bitmap
    private int fillColor;                                         // optional fill color value, -1 for none
    private int outlineColor;                                        // optional outline color value, -1 for none
    private GuiSize size;                                           // size of fill area
    private int index;                                          // sprite frame index
    private int seqIndex;                                         // last sprite draw result, passed back to the next draw
    /**
     * When true, a sprite is never marked idle after a draw, and paintChecked and paintRegion mark
     * the scene dirty and store the draw result even when it is 0.
     */
    private boolean alwaysActive;
    /**
     * Set by each sprite draw: true when the draw returned 0 and alwaysActive is false; isActive
     * reports its inverse for sprites.
     */
    private boolean idle;
    /**
     * Set true by every constructor; isVisible returns it and no method in this class changes it.
     */
    private boolean visible;
    private int offsetX;
    private int offsetY;
    /**
     * Scratch points that getSizeInto fills with the sprite's min and max offsets; the frame size
     * is max minus min.
     */
    private final Point minCorner     = new Point();          // sprite frame bounds
    private final Point maxCorner     = new Point();          // sprite frame bounds
    /**
     * Scratch point that paintPart fills with the sprite's min offset before shifting the draw
     * position.
     */
    private final Point tempPoint        = new Point();
    /**
     * Holds the clip that was active when paintRegion started so it can be restored at the end;
     * inside paintRegion the parameter of the same name hides this field.
     */
    private final Rect clipRect         = new Rect();
    /**
     * Tile size for paintRegion, filled by getSizeInto.
     */
    private final GuiSize cellSize        = new GuiSize();
    private final Point scratchPoint        = new Point();

    private int drawResult;                                                             // return value from paintAt()
    private int clipEndY;                                                           // local clip bottom point
    private int clipEndX;                                                             // local clip right  point
    private int tileOffsetX;                                                       // leftover area at the end (width)
    private int tileOffsetY;                                                      // leftover area at the end (height)
    private int tileStartX;
    private int tileStartY;
    /**
     * Image background drawn with its top-left corner at the paint point; a null image is
     * accepted, then draws nothing and sizes as 0 x 0.
     */
    Background(Image image) {
        this.type      = TYPE_IMAGE;
        this.image     = image;
        this.fillColor       = 0;
        this.visible     = true;
        this.offsetX   = 0;
        this.offsetY   = 0;
    }
    /**
     * Color rectangle whose size starts as a new GuiSize; paintAt draws at that size, while
     * paintRegion swaps in the clip size for its draw.
     */
    Background(int fill, int outline) {
        this.type      = TYPE_FILL;
        this.size      = new GuiSize();
        this.fillColor       = fill;
        this.outlineColor      = outline;
        this.visible     = true;
        this.offsetX   = 0;
        this.offsetY   = 0;
    }
    Background(SpriteSheet source, int index, boolean alwaysActive) {                          // build background with initial sprite information
        this.type        = TYPE_SPRITE;
        this.source      = source;
        this.fillColor         = 0;
        this.index       = (index);
        this.seqIndex       = 0;
        this.alwaysActive = (alwaysActive);
        this.idle       = false;
        this.visible     = true;
        this.offsetX     = 0;
        this.offsetY     = 0;
        // The check runs after the fields are set, so a null source throws NullPointerException
        // and the object is never handed out.
        if (source == null)                                                        { throw new NullPointerException(); }
    }
    Background() {                                                                                        // build an empty sprite background
        type            = TYPE_SPRITE;
        source          = null;
        fillColor             = 0;
        // Index -1 with a null source makes getSprite return null, so this background sizes as 0 x
        // 0 and paints nothing.
        index           = -1;
        seqIndex           = 0;
        alwaysActive    = false;
        idle            = false;
        visible         = true;
        offsetX         = 0;
        offsetY         = 0;
    }

    /**
     * Sprite size comes from the sprite's max width and height, image size from the bitmap; a
     * fill, a null image or a missing sprite give 0 x 0. Each call allocates a new GuiSize.
     */
    final GuiSize getSize() {
        switch (type) {
            case TYPE_SPRITE:
                Sprite sprite     = getSprite();
                if (sprite != null) {
                    return new GuiSize(sprite.getMaxWidth(), sprite.getMaxHeight());
                }
                break;
            case TYPE_IMAGE:
                if (image != null) {
                    return new GuiSize(image.getWidth(), image.getHeight());
                }
        }
        return new GuiSize(0,0);
    }
    /**
     * Writes into outSize instead of allocating; for sprites it uses the span between min and max
     * offsets, e.g. min (-4, -2) and max (12, 10) give 16 x 12, which can differ from getSize.
     */
    public final void getSizeInto(GuiSize outSize) {
        switch (type) {
            case TYPE_SPRITE:
                Sprite spriteData     = getSprite();
                if (spriteData != null) {
                    spriteData.getMinOffset(minCorner);
                    spriteData.getMaxOffset(maxCorner);
                    outSize.setSize(maxCorner.x - minCorner.x, maxCorner.y - minCorner.y);
                    return;
                }
                break;
            case TYPE_IMAGE:
                if (image != null) {
                    outSize.setSize(image.getWidth(), image.getHeight());
                    return;
                }
        }
        outSize.setSize(0,0);
    }
    /**
     * Returns null for non-sprite types and for a null source; otherwise looks the frame index up
     * in the sheet.
     */
    private Sprite getSprite() {
        if (type != TYPE_SPRITE)                        { return null; }
        if (source == null)                             { return null; }
        return source.getSprite(index);
    }
    /**
     * Ignored for non-sprite types; the value is handed to drawFrameSequence on the next sprite
     * draw.
     */
    final void setSeqIndex(int seqIndex) {
        if (type != TYPE_SPRITE)                        { return; }
        this.seqIndex       = seqIndex;
    }
    final void setIdle(boolean idle) {
        if (type != TYPE_SPRITE)                        { return; }
        this.idle = idle;
    }
    /**
     * Non-sprite backgrounds always count as active; a sprite is active until a draw or setIdle
     * marks it idle.
     */
    final boolean isActive() {
        if (type != TYPE_SPRITE)                        { return true; }
        return !idle;
    }

    // region within the sprite picture bounds with origin at (0,0) and the full size of the frame
    public final void getBounds(Rect outRect) {
        // Non-sprite types and a missing sprite report an all-zero rect.
        if (type != TYPE_SPRITE) { outRect.setBounds(0, 0, 0, 0); return; }

        Sprite sprite = getSprite();
        if (sprite == null) { outRect.setBounds(0, 0, 0, 0); return; }
        Sprite s = sprite;
        Rect  rect  = outRect;
        // Tries frames in order and returns the first whose extras can be read; a frame with null
        // extras ends the search with an all-zero rect.
        for (int i = 0; i < s.frames.length; i++) {
            try {
                Frame frame = sprite.frames[i];
                if (frame.extras == null) { rect.setBounds(0, 0, 0, 0); return; }
                // off is always 0, so entries 1 to 4 of extras supply the four setBounds
                // arguments.
                int off = 0 * 5;
                rect.setBounds(frame.extras[off + 1], frame.extras[off + 2], frame.extras[off + 3], frame.extras[off + 4]);
                return;
            } catch (IndexOutOfBoundsException ex) {}
        }
        // Reached when the sprite has no frames or no frame's extras could be read.
        throw new IndexOutOfBoundsException();
    }

    final int paintAt(PlaceholderScreen g, int x, int y) {           // render this background at the given position
        // Unlike paintChecked, this leaves seqIndex unchanged; for sprites only the idle flag is
        // updated.
        return paintPart(g, x, y, false, 0, false);
    }
    private int paintPart(PlaceholderScreen g, int x1, int y1, boolean z, int partFlags, boolean fill) {                          // render this background; for sprites returns the sprite draw result and updates the idle flag
        Graphics gfx    = g.graphics;
        switch (type) {
            case TYPE_SPRITE:
                if (source == null)                             { return 0; }
                Sprite sprite = source.getSprite(index);
                int    dstX   = x1;
                int    dstY   = y1;
                if (z) {                                                      // callers always pass false
                    Point o = tempPoint;
                    o.setXY(0, 0);
                    dstX += tempPoint.x;
                    dstY += tempPoint.y;
                }
                // Subtracting the min offset puts the frame's top-left extent at (x1, y1); e.g. a
                // min offset of (-3, -5) with x1 = 10, y1 = 20 draws at (13, 25).
                sprite.getMinOffset(tempPoint);
                dstX -= tempPoint.x;
                dstY -= tempPoint.y;
                // The stored seqIndex tells the sheet where to resume; the caller decides whether
                // to keep the returned value.
                int result = source.drawFrameSequence(g, sprite, dstX, dstY, this.seqIndex, partFlags);
                if (!alwaysActive && result == 0) { idle = true; } else { idle = false; }
                return result;
            case TYPE_IMAGE:
                if (image != null) {
                   // MIDP treats anchor 0 as TOP | LEFT, so the image's top-left corner lands at
                   // (x1, y1).
                   gfx.drawImage(image, x1, y1, 0);
                }
                break;
            case TYPE_FILL:
                if (!size.isEmpty()) {
                    gfx.getColor();
                    if (fillColor != -1) {
                        gfx.setColor(fillColor);
                        gfx.fillRect(x1, y1, size.width, size.height);
                    }
                    if (outlineColor != -1) {
                        gfx.setColor(outlineColor);
                        // drawRect covers width + 1 by height + 1 pixels, so subtracting 1 keeps
                        // the outline on the filled area; a 10 x 4 size outlines exactly 10 x 4
                        // pixels.
                        gfx.drawRect(x1, y1, size.width - 1, size.height - 1);
                    }
                }
                break;
        }
        return 0;
    }

    final void paintSimple(PlaceholderScreen g, int x, int y) {
        paintChecked(g, x, y, false);
    }
    final void paintChecked(PlaceholderScreen g, int x, int y, boolean includeFx) {                                   // render at a position and update the idle flag and draw result for sprite types
        // paintPart has already set idle from the result; this block repeats the test and, on a
        // nonzero result or alwaysActive, also saves the result as the next seqIndex and marks the
        // SceneManager dirty.
        int ret         = paintPart(g, x, y, false, 0, false);
        if (type == TYPE_SPRITE) {
            if (alwaysActive || ret != 0) {
                SceneManager.getInstance().markDirty();
                idle = false;
                seqIndex = ret;
            } else {
                idle = true;
            }
        }
    }

    public final void paintClip(PlaceholderScreen g, Rect rect) {
        paintRegion(g, rect, false);
    }
    public final void paintRegion(PlaceholderScreen g, Rect clipRect, boolean fill) {                                 // paints the background over the given rectangle, tiling images and sprites
        // With no screen nothing is drawn and the clip is left untouched.
        if (g == null) { return; }
        Graphics gfx    = g.graphics;
        // The outer clip is saved before narrowing and restored by the method's last line, so
        // every branch must reach the end rather than return.
        SceneManager.getClip(gfx, this.clipRect);                       // current clip region
        SceneManager.clipRect(gfx, clipRect);             // and its our new clip region
        switch (type) {
            case TYPE_SPRITE:
            case TYPE_IMAGE:
                this.getSizeInto(cellSize);
                // An empty cell stops here, which also keeps the % below from dividing by zero.
                if (cellSize.isEmpty())                     { break; }
                drawResult = 0;
                clipEndY = clipRect.origin.y + clipRect.size.height;
                clipEndX = clipRect.origin.x + clipRect.size.width;
                tileOffsetX = clipRect.size.width % cellSize.width;
                tileOffsetY = clipRect.size.height % cellSize.height;
                tileStartX = 0;
                tileStartY = 0;
                // Tiles start at the clip origin and step by the cell size until they pass the
                // clip end, so the last tile is cut by the clip; e.g. origin x 5, width 25, cell
                // width 10 paint at x = 5, 15 and 25.
                for (int y = clipRect.origin.y + tileStartY; y < clipEndY; y += cellSize.height) {
                    for (int x = clipRect.origin.x + tileStartX; x < clipEndX; x += cellSize.width) {
                        // Only the last tile's result survives, and every sprite tile draws with
                        // the same seqIndex because it changes only after the loops.
                        drawResult = paintAt(g, x, y);
                    }
                }
                // The stored seqIndex becomes the last tile's result, which is 0 when only
                // alwaysActive holds.
                if (drawResult != 0 || (type == TYPE_SPRITE ? this.alwaysActive : false) ) {
                    SceneManager.getInstance().markDirty();
                    this.setSeqIndex(drawResult);
                }
                break;
            case TYPE_FILL:                                                  // fill the clip area by temporarily using its size
                // paintAt reads size, so it holds the clip size during the call and is restored
                // afterwards for later paintAt calls.
                GuiSize o = this.size;
                size = clipRect.size;
                paintAt(g, clipRect.origin.x, clipRect.origin.y);
                this.size = o;
                break;
        }
        SceneManager.setClip(gfx, this.clipRect);
    }


    public final boolean isVisible() {
        return visible;
    }
}
