import java.util.Hashtable;

public final class AsyncImagePanel extends WxsPanel {

    /** The image receiving asynchronous load. */
    private CachedResource image = null;

    /** The callback for click handling. */
    private Callback clickHandler = null;

    /** The close handler. */
    private Callback closeHandler = null;

    /** Widget ID table for the panel. */
    private Hashtable widgetIds = null;

    /**
     * Constructs a new asynchronous image panel.
     *
     * @param ui the UI manager.
     * @param img the image to load.
     * @param x the horizontal position.
     * @param y the vertical position.
     * @param anchor the anchor flags.
     * @param onClick the click handler.
     * @param onClose the close handler.
     */
    public AsyncImagePanel(UiManager ui, CachedResource img,
            int x, int y, int anchor, Callback onClick, Callback onClose) {
        super(ui);
        image = img;
        posX = x;
        posY = y;
        this.anchor = anchor;
        clickHandler = onClick;
        closeHandler = onClose;
    }

    // >> base screen overrides
    public final synchronized void show(boolean modal) {
        super.show(modal);

        // start loading after panel is pushed
        if (image != null) {
            image.load();
            showImage();
        }

        setPosition(posX, posY, anchor);
        refresh();
    }

    public final synchronized void close() {
        super.close();

        widgetIds = null;
        if (closeHandler != null) {
            closeHandler.onEvent(null);
        }
    }

    protected final Widget createPanel() {
        Hashtable handlers = new Hashtable();
        IntPair eventArg;

        // setup the event handlers
        eventArg = new IntPair(65537);
        handlers.put("OnAsyncImageClick", eventArg);

        UiManager uiMgr = getApp();
        LayoutLoader loader;
        KeyedRegistry sprites;
        NamedRegistry fonts;
        Widget panel;

        // get the registries and the layout
        sprites = uiMgr.getImageStore();
        fonts = uiMgr.getFontStore();
        loader = LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/asyncImagePanel.wxs"));

        // parse the control and get the widgets
        panel = loader.load(handlers, fonts, sprites);
        widgetIds = loader.getVariables();

        return panel;
    }

    protected final void handleEvent(EventNode arg) {
        // process incoming event
        switch (arg.kind) {
        case 65537:
            if (clickHandler != null) {
                try {
                    IntPairHolder holder = (IntPairHolder)arg.data;
                    clickHandler.onEvent(new
                            int[] { holder.value.x, holder.value.y });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            break;

        default:
        }
    }

    public final boolean coversScreen() {
        return false;
    }

    public final synchronized void onTick(long delta) {
        // display image once loaded
        if (!finished && image != null) {
            showImage();
        }

        // handle closing transition
        super.onTick(delta);
    }

    /**
     * Adds the image to the layout.
     */
    private final void showImage() {
        // create image widget when the image is loaded or failed
        if (image.isLoaded()) {
            // get the image from the cache and add it to the panel

            try {
                Widget imageWidget = lookupWidget(panel, widgetIds,
                        "AsyncImage");
                if (image.isSpriteSheet()) {
                    SpriteSheet sheet;
                    byte[][] data;

                    data = image.getData();
                    sheet = new SpriteSheet();
                    sheet.loadFromBytes(data[1], data[0],
                            null, null);
                    imageWidget.setSprite(8, sheet, 0, true);
                } else {
                    imageWidget.setImage(8, image.getImage());
                }
                imageWidget.invalidate();
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // the dialog is now showing an image on the canvas
            image = null;
            refresh();
        } else if (image.isFailed()) {
            image = null;
        }
    }
}
