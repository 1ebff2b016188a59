/*
 * Base for message-style dialogs with a title, a message and up to two buttons, built from the
 * dialogPanel layout. createPanel loads the layout and keeps its named widget table, which show,
 * refresh, setScrollState and onInit use to find widgets by name, so createPanel must have run
 * before them. show fills the labels and hides any button whose text is null; refresh rewrites the
 * text and reruns layoutDialog, which widens the panel until nothing scrolls. Button clicks, soft
 * keys and the default key all end in onOkClick or onCancelClick, which close the dialog and then
 * report 0 or 1 to the matching callback.
 */
import java.util.Hashtable;

public abstract class AbstractDialog extends WxsPanel {
    private Caption titleText;
    protected Caption messageText;
    private String okText;
    protected String cancelText;
    private Callback okListener;
    private Callback cancelListener;
    private Widget titleLabel;
    protected Widget messageLabel;
    /**
     * Named widgets from the loaded layout, set only by createPanel; null until then.
     */
    protected Hashtable widgets;
    /**
     * 0 selects OK and 1 selects cancel in triggerDefault; -1, or any other value, selects
     * nothing.
     */
    protected int defaultChoice;
    /**
     * Returned by coversScreen; nothing in this class sets it to true.
     */
    protected boolean fullScreen;

    protected final void layoutWith(final Rect n) {
        panel.getBounds(n);
    }

    public final boolean coversScreen() {
        return this.fullScreen;
    }

    /**
     * Always true, so UiManager's pointer hit test stops at this dialog, and screens beneath it
     * get no presses while it is open.
     */
    public final boolean blocksPointer() {
        return true;
    }

    public AbstractDialog(final UiManager app, final int id, final Caption titleText, final Caption messageText, final String okText, final Callback okListener, final String cancelText, final Callback cancelListener, final int defaultChoice) {
        super(app);
        this.titleText = null;
        this.messageText = null;
        this.okText = null;
        this.cancelText = null;
        this.okListener = null;
        this.cancelListener = null;
        this.defaultChoice = -1;
        this.fullScreen = false;
        this.titleText = titleText;
        this.messageText = messageText;
        this.okText = okText;
        this.okListener = okListener;
        this.cancelText = cancelText;
        this.cancelListener = cancelListener;
        this.defaultChoice = defaultChoice;
        // Centres the dialog: the shifts halve the screen size, so 240x320 gives (120, 160).
        this.setPosition(UiManager.screenWidth >> 1, UiManager.screenHeight >> 1, 3);
    }

    public void show(final boolean modal) {
        super.show(modal);
        // The margin is one sixty-fourth of the screen width, so 320 >> 6 gives 5 pixels, spread
        // through the main layout.
        propagateMargin((ContainerWidget) this.lookupWidget(panel, this.widgets, "mainLayout"), UiManager.screenWidth >> 6);
        this.titleLabel = this.lookupWidget(panel, this.widgets, "titleLabel");
        this.messageLabel = this.lookupWidget(panel, this.widgets, "messageLabel");
        // Unlike refresh, a missing caption here passes null rather than an empty string.
        titleLabel.setText((titleText == null) ? null : titleText.text);
        messageLabel.setText((messageText == null) ? null : messageText.text);
        this.applyScale(this.messageLabel, 1.0f);
        final boolean hasOk = this.okText != null;
        // A missing label gets an empty string, and hasOk and hasCancel hide that button just
        // below.
        this.lookupWidget(panel, this.widgets, "okBtnText").setText((this.okText != null) ? this.okText : "");
        final boolean hasCancel = this.cancelText != null;
        this.lookupWidget(panel, this.widgets, "cancelBtnTxt").setText((this.cancelText != null) ? this.cancelText : "");
        this.lookupWidget(panel, this.widgets, "okBtn").setVisible(hasOk);
        this.lookupWidget(panel, this.widgets, "cancelBtn").setVisible(hasCancel);
        // Layout runs after all text and visibility changes so that it sees their final state.
        panel.invalidate();
        panel.doLayout();
    }

    /**
     * Drops the label references first; refresh dereferences them, so it must not run after close.
     */
    public final void close() {
        this.titleLabel = null;
        this.messageLabel = null;
        super.close();
    }

    /**
     * Treats a null caption or null caption text as empty, refits the size with layoutDialog, then
     * lets the scene process events before the parent refresh; it needs the labels that show
     * looked up.
     */
    public final synchronized void refresh() {
        String title;
        if (titleText == null || titleText.text == null) {
            title = "";
        } else {
            title = titleText.text;
        }
        this.titleLabel.setText(title);
        String message;
        if (messageText == null || messageText.text == null) {
            message = "";
        } else {
            message = messageText.text;
        }
        this.messageLabel.setText(message);
        this.layoutDialog();
        SceneManager.getInstance().processEvents();
        super.refresh();
    }

    /** Grows the dialog in steps (golden ratio) until its content no longer needs scrolling. */
    protected void layoutDialog() {
        // The margin is 1% of the smaller scene side; with a 240x320 scene that is 2, so maxWidth
        // = 240 - 20 - 2 = 218.
        final int margin = Math.min(SceneManager.getInstance().getHeight(), SceneManager.getInstance().getWidth()) / 100;
        final int maxWidth = UiManager.screenWidth - 20 - margin;
        final int maxHeight = UiManager.screenHeight - 20 - margin;
        final GuiSize size = new GuiSize();
        int lastWidth = 0;
        int lastHeight = 0;
        // Widths start at a third of the maximum and grow by a sixth: for 218 that is 72, 108,
        // 144, 180, 216, then 252, which is clamped to 218 and ends the loop.
        final int step = maxWidth / 6;
        int width = maxWidth / 3;
        boolean scrolling;
        while (true) {
            // Height is the width divided by the golden ratio, capped at maxHeight; a width of 72
            // gives 44.
            size.setSize(Math.min(width, maxWidth), Math.min((int)((1.0f * width) / 1.618f), maxHeight));
            panel.setMaxSize(size);
            panel.doLayout();
            panel.setAutoSize(true, true);
            // Events are processed before the scroller check so that the check runs after the
            // scene has handled the new layout.
            SceneManager.getInstance().processEvents();
            scrolling = this.hasScroller();
            // Stops once nothing scrolls, once the full width has been tried, or when clamping
            // gave the same size as the last pass, which would only repeat the same layout.
            if (!scrolling || width > maxWidth || (size.width == lastWidth && size.height == lastHeight)) {
                break;
            }
            lastWidth = size.width;
            lastHeight = size.height;
            width += step;
        }
        // The last pass's result sets the scroller state, so a dialog still too small at full size
        // keeps its scroller.
        this.setScrollState(scrolling);
    }

    protected final boolean hasScroller() {
        // A non-null scrollbar on the scroller panel, found by name anywhere in the panel tree,
        // means the content overflows.
        return this.panel.findChild(-1, "scrollerPanel", true).getScrollbar(false) != null;
    }

    public final Widget createPanel() {
        final Hashtable commands = new Hashtable();
        // These command codes are the event kinds handleEvent switches on, tying the layout's
        // button handlers to onOkClick and onCancelClick.
        commands.put("OnOkBtnClick", new IntPair(65537));
        commands.put("OnCancelBtnClick", new IntPair(65538));
        final KeyedRegistry imageStore = app.getImageStore();
        final NamedRegistry fontStore = app.getFontStore();
        final LayoutLoader layout = LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/dialogPanel.wxs"));
        final Widget panel = layout.load(commands, fontStore, imageStore);
        this.widgets = layout.getVariables();
        // The scroller starts hidden; setScrollState later sets it from the layout result.
        this.lookupWidget(panel, this.widgets, "scrollerPanel").setVisible(false);
        return panel;
    }

    @Override
    public void handleEvent(final EventNode eventNode) {
        // Any other event kind is ignored.
        switch (eventNode.kind) {
            case 65537: {
                this.onOkClick();
                break;
            }
            case 65538: {
                this.onCancelClick();
                break;
            }
        }
    }

    private void onOkClick() {
        // Closes before notifying, so the callback runs with the dialog already closed; 0 means
        // OK, as in defaultChoice.
        this.close();
        if (this.okListener != null) {
            this.okListener.onEvent(new Integer(0));
        }
    }

    private void onCancelClick() {
        // Same order as onOkClick; 1 reports cancel.
        this.close();
        if (this.cancelListener != null) {
            this.cancelListener.onEvent(new Integer(1));
        }
    }

    public final void setScrollState(final boolean scrolling) {
        final SpriteSheet animation = app.getAnimation();
        final int index = animation.findIndex("white_to_gray");
        // Without the white_to_gray animation frame, the scroller is left as it is.
        if (index != -1) {
            final Widget widget = this.lookupWidget(this.panel, this.widgets, "scrollerPanel");
            final Sprite frame = animation.getSprite(index);
            // When scrolling, the padding and minimum height take the frame's full height,
            // reserving room for it; otherwise both collapse to zero.
            final GuiSize sd = new GuiSize(0, scrolling ? frame.getMaxHeight() : 0);
            widget.padding.copyFrom(sd);
            widget.setMinimumSize(sd);
            widget.updateBounds();
            widget.setFlag(32768, !scrolling);
            if (scrolling) {
                // Scrolled content restarts from its origin.
                widget.resetScroll();
                widget.setOffset(widget.getOrigin());
            }
        }
    }

    public void onInit() {
        // Width is half the longer screen side, capped at the screen width; for 240x320 that is
        // 160, the height is 160 / 1.618 = 98, and the position is ((240 - 160) >> 1, (320 - 98)
        // >> 1) = (40, 111).
        int dialogWidth = ((UiManager.screenWidth > UiManager.screenHeight) ? UiManager.screenWidth : UiManager.screenHeight) >> 1;
        if (dialogWidth > UiManager.screenWidth) {
            dialogWidth = UiManager.screenWidth;
        }
        final int dialogHeight = (int)(dialogWidth / 1.618f);
        panel.setSize(new GuiSize(dialogWidth, dialogHeight));
        panel.setPosition(new Point(UiManager.screenWidth - dialogWidth >> 1, UiManager.screenHeight - dialogHeight >> 1));
        final Widget okButton = this.lookupWidget(panel, this.widgets, "okBtn");
        okButton.setAutoSize(true, true);
        okButton.setExpandable(false);
        // Each button gets a quarter of the dialog width, 40 pixels in that example, and keeps its
        // own height.
        okButton.setSize(new GuiSize(dialogWidth >> 2, okButton.getSize().height));
        final Widget cancelButton = this.lookupWidget(panel, this.widgets, "cancelBtn");
        cancelButton.setAutoSize(true, true);
        cancelButton.setExpandable(false);
        cancelButton.setSize(new GuiSize(dialogWidth >> 2, cancelButton.getSize().height));
    }

    @Override
    public boolean handleKey(final int type, final int keyCode) {
        // in a message dialog the soft keys press the buttons above them: left the OK button, right the cancel button
        if (!this.finished && this instanceof ScrollDialog
                && (keyCode == 5 && this.okText != null || keyCode == 6 && this.cancelText != null)) {
            // Only type 1 fires the button, but every type of these keys is consumed so it goes no
            // further.
            if (type == 1) {
                if (keyCode == 5) {
                    this.onOkClick();
                } else {
                    this.onCancelClick();
                }
            }
            return true;
        }
        // Key 7 applies defaultChoice in any dialog subclass, with the same rule that every key
        // type is consumed.
        if (!this.finished && keyCode == 7) {
            if (type == 1) {
                this.triggerDefault();
            }
            return true;
        }
        return super.handleKey(type, keyCode);
    }

    protected void triggerDefault() {
        // A default whose button has no text does nothing, so a key never triggers a hidden
        // button.
        if (this.defaultChoice == 0 && this.okText != null) {
            this.onOkClick();
        } else if (this.defaultChoice == 1 && this.cancelText != null) {
            this.onCancelClick();
        }
    }

    /**
     * Null until createPanel runs.
     */
    protected final Hashtable getWidgets() {
        return this.widgets;
    }
}
