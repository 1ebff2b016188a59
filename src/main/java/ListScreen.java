/*
 * Builds the panel from two layouts: the list layout supplies the content container, and the
 * element layout is loaded once per article and added to it. Each article's image is asked to load
 * while the panel is built, and onTick fills the image widgets as the loads finish. Button presses
 * come back through handleEvent with the codes set in the handler tables, while the back keys go
 * straight to closeList through handleKey.
 */
import java.util.Hashtable;

/**
 * The news list (listWidget.wxs) with one listElement.wxs per article: title, description, image and a button for
 * the article's first link. Closing it reports the articles shown to the callback.
 */
public final class ListScreen extends WxsPanel {
    private final SaveEntry[] items;
    private final Callback callback;
    /**
     * One image widget per article, kept non-null only while its image still waits to be shown.
     */
    private final Widget[] images;

    public ListScreen(UiManager ui, SaveEntry[] items, Callback callback) {
        super(ui);
        this.items = items;
        this.callback = callback;
        images = new Widget[items.length];
        setPosition(0, 0, 20);
    }

    protected final Widget createPanel() {
        UiManager ui = getApp();
        Hashtable handlers = new Hashtable();
        handlers.put("OnCloseBtnClick", new IntPair(65538));
        handlers.put("OnPageUp", new IntPair(21));
        handlers.put("OnPageDown", new IntPair(22));
        handlers.put("OnListClick", new IntPair(27));
        LayoutLoader loader = LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/listWidget.wxs"));
        Widget root = loader.load(handlers, ui.getFontStore(), ui.getImageStore());
        ContainerWidget list = (ContainerWidget) lookupWidget(root, loader.getVariables(), "contentContainer");
        LayoutLoader element = LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/listElement.wxs"));
        for (int i = 0; i < items.length; i++) {
            Hashtable itemHandlers = new Hashtable();
            // The article index travels with the action code; handleEvent reads it back as
            // event.code to pick the article whose first link it opens.
            itemHandlers.put("OnActionBtnClick", new IntPair(65540, i));
            Widget item = element.load(itemHandlers, ui.getFontStore(), ui.getImageStore());
            Hashtable ids = element.getVariables();
            lookupWidget(item, ids, "titleLabel").setText(items[i].title);
            lookupWidget(item, ids, "descriptionLabel").setText(items[i].description);
            NamedRef[] links = items[i].links;
            // Without links the label is empty and the button is hidden, so a visible button
            // always belongs to an article with at least one link.
            lookupWidget(item, ids, "actionBtnText").setText(links != null && links.length > 0 ? links[0].name : "");
            lookupWidget(item, ids, "actionBtn").setVisible(links != null && links.length > 0);
            images[i] = lookupWidget(item, ids, "itemImage");
            if (items[i].image != null) {
                items[i].image.load();
            }
            list.addWidget(item, 6146, 3);
        }
        return root;
    }

    public final void show(boolean modal) {
        super.show(modal);
        refresh();
    }

    // shows each article's image once it is loaded
    public final void onTick(long delta) {
        // The panel check ends the loop once the screen has been closed and its panel dropped.
        for (int i = 0; i < items.length && panel != null; i++) {
            if (images[i] != null && items[i].image != null && items[i].image.isLoaded()) {
                images[i].setImage(8, items[i].image.getImage());
                // Clearing the slot makes each image be set and refreshed only once.
                images[i] = null;
                refresh();
            }
        }
        super.onTick(delta);
    }

    protected final void handleEvent(EventNode event) {
        if (event.kind == 65538) {
            closeList();
        } else if (event.kind == 65540) {
            Browser.openUrl(items[event.code].links[0].url);
        }
    }

    private void closeList() {
        close();
        if (callback != null) {
            callback.onEvent(items);
        }
    }

    public final boolean handleKey(int action, int key) {
        if (key == 7 || key == 6) { // back, or the right soft key (back in the game's menus)
            if (action == 1) {
                closeList();
            }
            // Press and release of these keys are both consumed so neither reaches the base class;
            // only the release closes the list.
            return true;
        }
        return super.handleKey(action, key);
    }

    public final boolean coversScreen() {
        return true;
    }
}
