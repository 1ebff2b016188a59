/*
 * Builds the news button from its layout in createPanel and keeps the layout's variable table, so
 * show can find the counter label and write the unread count into it. A click comes to handleEvent
 * as the event number that the handler table registered and is passed to the click callback.
 * Closing notifies the close callback after the panel itself has closed.
 */
import java.util.Hashtable;

/** The floating news button (articlesButtonPanel.wxs) with the count of unread articles, placed at (x, y) by a Graphics anchor. */
public final class ArticlesButton extends WxsPanel {
    private final int unread;
    private final Callback clickHandler;
    private final Callback closeHandler;
    /**
     * Filled by createPanel and null until then; show reads it only after super.show has run.
     */
    private Hashtable widgetIds = null;

    public ArticlesButton(UiManager ui, int feed, int x, int y, int anchor, int unread, Callback onClick, Callback onClose) {
        super(ui);
        this.unread = unread;
        clickHandler = onClick;
        closeHandler = onClose;
        setPosition(x, y, anchor);
    }

    public final void show(boolean modal) {
        super.show(modal);
        Widget counter = lookupWidget(panel, widgetIds, "counterLabel");
        counter.setText(String.valueOf(unread));
        // A count of zero hides the label instead of showing 0.
        counter.setVisible(unread > 0);
        refresh();
    }

    protected final Widget createPanel() {
        Hashtable handlers = new Hashtable();
        // handleEvent matches this same number, so the two values must stay equal.
        handlers.put("OnNewsBtnClick", new IntPair(65537));
        LayoutLoader loader = LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/articlesButtonPanel.wxs"));
        Widget root = loader.load(handlers, getApp().getFontStore(), getApp().getImageStore());
        widgetIds = loader.getVariables();
        return root;
    }

    protected final void handleEvent(EventNode event) {
        if (event.kind == 65537 && clickHandler != null) {
            clickHandler.onEvent(null);
        }
    }

    public final void close() {
        super.close();
        if (closeHandler != null) {
            closeHandler.onEvent(null);
        }
    }

    public final boolean coversScreen() {
        return false;
    }
}
