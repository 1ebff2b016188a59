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
    protected Hashtable widgets;
    protected int resultCode;
    protected boolean closed;

    protected final void layoutWith(final Rect n) {
        panel.getBounds(n);
    }

    public final boolean isModal() {
        return this.closed;
    }

    public final boolean isDone() {
        return true;
    }

    public AbstractDialog(final UiManager app, final int n, final Caption titleText, final Caption messageText, final String okText, final Callback okListener, final String cancelText, final Callback cancelListener, final int resultCode) {
        super(app);
        this.titleText = null;
        this.messageText = null;
        this.okText = null;
        this.cancelText = null;
        this.okListener = null;
        this.cancelListener = null;
        this.resultCode = -1;
        this.closed = false;
        this.titleText = titleText;
        this.messageText = messageText;
        this.okText = okText;
        this.okListener = okListener;
        this.cancelText = cancelText;
        this.cancelListener = cancelListener;
        this.resultCode = resultCode;
        this.update(UiManager.screenWidth >> 1, UiManager.screenHeight >> 1, 3);
    }

    public void show(final boolean b) {
        super.show(b);
        final Widget panel = this.panel;
        propagateFlags((ContainerWidget) this.lookupWidget(panel, this.widgets, "mainLayout"), UiManager.screenWidth >> 6);
        this.titleLabel = this.lookupWidget(panel, this.widgets, "titleLabel");
        this.messageLabel = this.lookupWidget(panel, this.widgets, "messageLabel");
        final Widget titleLabel = this.titleLabel;
        final Caption titleText = this.titleText;
        titleLabel.setText((titleText == null) ? null : titleText.text);
        final Widget messageLabel = this.messageLabel;
        final Caption messageText = this.messageText;
        messageLabel.setText((messageText == null) ? null : messageText.text);
        this.applyScale(this.messageLabel, 1.0f);
        final boolean ok = this.okText != null;
        this.lookupWidget(panel, this.widgets, "okBtnText").setText((this.okText != null) ? this.okText : "");
        final boolean c = this.cancelText != null;
        this.lookupWidget(panel, this.widgets, "cancelBtnTxt").setText((this.cancelText != null) ? this.cancelText : "");
        this.lookupWidget(panel, this.widgets, "okBtn").setVisible(ok);
        this.lookupWidget(panel, this.widgets, "cancelBtn").setVisible(c);
        panel.invalidate();
        panel.doLayout();
    }

    public final void close() {
        this.titleLabel = null;
        this.messageLabel = null;
        super.close();
    }

    public final synchronized void refresh() {
        final Caption titleText = this.titleText;
        String a;
        if (titleText == null || titleText.text == null) {
            a = "";
        } else {
            a = titleText.text;
        }
        this.titleLabel.setText(a);
        final Caption messageText = this.messageText;
        String a2;
        if (messageText == null || messageText.text == null) {
            a2 = "";
        } else {
            a2 = messageText.text;
        }
        this.messageLabel.setText(a2);
        this.layoutDialog();
        SceneManager.getInstance().processEvents();
        super.refresh();
    }

    /** Grows the dialog in steps (golden ratio) until its content no longer needs scrolling. */
    protected void layoutDialog() {
        final int min = Math.min(SceneManager.getInstance().getHeight(), SceneManager.getInstance().getWidth()) / 100;
        final int n = UiManager.screenWidth - 20 - min;
        final int n2 = UiManager.screenHeight - 20 - min;
        final Widget panel = this.panel;
        final GuiSize i = new GuiSize();
        int j = 0;
        int k = 0;
        final int n3 = n / 6;
        int n4 = n / 3;
        boolean b;
        while (true) {
            final int n5 = n4;
            i.setSize(Math.min(n5, n), Math.min((int)((1.0f * n4) / 1.618f), n2));
            panel.setMaxSize(i);
            panel.doLayout();
            panel.setAutoSize(true, true);
            SceneManager.getInstance().processEvents();
            b = this.hasScroller();
            if (!b || n5 > n || (i.width == j && i.height == k)) {
                break;
            }
            j = i.width;
            k = i.height;
            n4 += n3;
        }
        this.setScrollState(b);
    }

    protected final boolean hasScroller() {
        return this.panel.findChild(-1, "scrollerPanel", true).getScrollbar(false) != null;
    }

    public final Widget createPanel() {
        final Hashtable commands = new Hashtable();
        commands.put("OnOkBtnClick", new IntPair(65537));
        commands.put("OnCancelBtnClick", new IntPair(65538));
        final UiManager app = this.getApp();
        final KeyedRegistry imageStore = app.getImageStore();
        final NamedRegistry textureStore = app.getTextureStore();
        final LayoutLoader layout = LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/dialogPanel.wxs"));
        final Widget panel = layout.load(commands, textureStore, imageStore);
        this.widgets = layout.getVariables();
        this.lookupWidget(panel, this.widgets, "scrollerPanel").setVisible(false);
        return panel;
    }

    @Override
    public void handleEvent(final EventNode eventNode) {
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
        this.close();
        if (this.okListener != null) {
            this.okListener.onEvent(new Integer(0));
        }
    }

    private void onCancelClick() {
        this.close();
        if (this.cancelListener != null) {
            this.cancelListener.onEvent(new Integer(1));
        }
    }

    public final void setScrollState(final boolean b) {
        final UiManager app = this.getApp();
        final SpriteSheet animation = app.getAnimation();
        final int index = animation.findIndex("white_to_gray");
        if (index != -1) {
            final Widget widget = this.lookupWidget(this.panel, this.widgets, "scrollerPanel");
            final Sprite frame = animation.getFrame(index);
            final GuiSize sd = new GuiSize(0, b ? frame.getMaxHeight() : 0);
            widget.padding.copyFrom(sd);
            widget.setMinimumSize(sd);
            widget.updateBounds();
            widget.setFlag(32768, !b);
            if (b) {
                widget.resetScroll();
                widget.setOffset(widget.getOrigin());
            }
        }
    }

    public void onInit() {
        int screenWidth = ((UiManager.screenWidth > UiManager.screenHeight) ? UiManager.screenWidth : UiManager.screenHeight) >> 1;
        if (screenWidth > UiManager.screenWidth) {
            screenWidth = UiManager.screenWidth;
        }
        final int n3 = (int)(screenWidth / 1.618f);
        final Widget panel = this.panel;
        panel.setSize(new GuiSize(screenWidth, n3));
        panel.setPosition(new Point(UiManager.screenWidth - screenWidth >> 1, UiManager.screenHeight - n3 >> 1));
        final Widget widget = this.lookupWidget(panel, this.widgets, "okBtn");
        widget.setAutoSize(true, true);
        widget.setExpandable(false);
        widget.setSize(new GuiSize(screenWidth >> 2, widget.getSize().height));
        final Widget widget2 = this.lookupWidget(panel, this.widgets, "cancelBtn");
        widget2.setAutoSize(true, true);
        widget2.setExpandable(false);
        widget2.setSize(new GuiSize(screenWidth >> 2, widget2.getSize().height));
    }

    @Override
    public boolean handleKey(final int n, final int n2) {
        // in a message dialog the soft keys press the buttons above them: left the OK button, right the cancel button
        if (!this.finished && this instanceof ScrollDialog
                && (n2 == 5 && this.okText != null || n2 == 6 && this.cancelText != null)) {
            if (n == 1) {
                if (n2 == 5) {
                    this.onOkClick();
                } else {
                    this.onCancelClick();
                }
            }
            return true;
        }
        if (!this.finished && n2 == 7) {
            if (n == 1) {
                this.triggerDefault();
            }
            return true;
        }
        return super.handleKey(n, n2);
    }

    protected void triggerDefault() {
        if (this.resultCode == 0 && this.okText != null) {
            this.onOkClick();
        } else if (this.resultCode == 1 && this.cancelText != null) {
            this.onCancelClick();
        }
    }

    protected final Hashtable getWidgets() {
        return this.widgets;
    }
}
