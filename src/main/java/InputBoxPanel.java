import java.util.Hashtable;
import java.util.Vector;

public final class InputBoxPanel extends AbstractDialog {

    /** The input field specifications. */
    private TextFieldSpec[] items = null;

    /** Widget ID table for the panel. */
    private Hashtable widgetIds = null;

    /** The input dialog result handler. */
    private Callback resultHandler = null;

    /** Input rows. */
    private Vector rows = null;

    /**
     * Constructs a new input box panel.
     *
     * @param ui the UI manager.
     * @param id the dialog identifier.
     * @param title the dialog title.
     * @param text the dialog message text.
     * @param spec the input field specifications.
     * @param okBtn the label for the OK button.
     * @param cancelBtn the label for the cancel button.
     * @param onResult the result handler.
     * @param info extra data, not used.
     */
    public InputBoxPanel(UiManager ui, int id, Caption title, Caption text,
            TextFieldSpec[] spec, String okBtn, String cancelBtn,
            Callback onResult, Object info) {
        super(ui, id, title, text, okBtn, null, cancelBtn, null,
                (cancelBtn == null) ? -1 : 1);
        items = spec;
        resultHandler = onResult;
    }

    // >> base screen overrides
    public final void show(boolean modal) {
        super.show(modal);

        InputBoxPanel dlg = this;
        Widget content = WxsPanel.lookupWidget(panel, dlg.getWidgets(),
                "scrollerPanel");

        content.setVisible(true); // always enabled
        dlg = this;

        // reset current components
        dlg.rows = new Vector();

        // add scroller items
        ContainerWidget parent = (ContainerWidget)WxsPanel.lookupWidget(
                dlg.panel, dlg.getWidgets(), "contentContainer");
        UiManager uiMgr = dlg.getApp();
        KeyedRegistry sprites = uiMgr.getImageStore();
        NamedRegistry fonts = uiMgr.getFontStore();
        LayoutLoader loader = LayoutLoader.getLayout(
                ResourcePaths.prefixPath("/gui/inputBoxItem.wxs"));

        for (int i = 0; i < dlg.items.length; ++i) {
            Hashtable ids = new Hashtable();
            IntPair click = new IntPair(65540, i);

            ids.put("OnInputBoxItemClick", click);
            Widget item = loader.load(ids, fonts, sprites);

            if (dlg.widgetIds == null) {
                dlg.widgetIds = loader.getVariables();
            }

            // apply the item title
            Widget w = WxsPanel.lookupWidget(item, dlg.widgetIds,
                    "inputBoxLabel");

            w.setText(dlg.items[i].label);
            WxsPanel.applyScale(w, 1.1F);

            // apply the item text
            Widget valueWidget = WxsPanel.lookupWidget(item, dlg.widgetIds,
                    "inputBoxText");
            if (!dlg.items[i].password) {
                valueWidget.setText(dlg.items[i].text);
            } else {
                String pw = (dlg.items[i].text == null) ? null
                        : (Integer.toString(dlg.items[i].text.length()) +
                                " CHARS");
                            valueWidget.setText(pw);
            }

            // hide validation errors by default
            w = WxsPanel.lookupWidget(item, dlg.widgetIds, "inputBoxError");
            w.setText("");
            w.setVisible(false);
            WxsPanel.applyScale(w, 1.1F);

            // add the item
            parent.addWidget(item, 6146, 3);

            // store item info
            Widget inputBox = WxsPanel.lookupWidget(item, dlg.widgetIds,
                    "inputBox");
            ComponentPair pair = new ComponentPair(inputBox, valueWidget, w, dlg.items[i]);

            dlg.rows.addElement(pair);
        }

        panel.relayout(true, true);
        refresh();
    }

    protected final void layoutDialog() {
        boolean small = (Math.max(UiManager.screenWidth, UiManager.screenHeight) <= 500);

        // use the full screen on small screens
        if (small) {
            // resize to full screen
            panel.setSize(new GuiSize(UiManager.screenWidth, UiManager.screenHeight));
            panel.invalidate();
            panel.relayout(true, true);

            // force scroll state layout
            SceneManager.getInstance().processEvents();
            setScrollState(hasScroller());
            fullScreen = true;
        } else {
            super.layoutDialog();
        }
    }

    private void cancel() {
        // finished
        close();

        // raise the result callback
        if (resultHandler != null) {
            resultHandler.onEvent(null);
        }
    }

    public final void handleEvent(EventNode arg) {
        // process incoming event
        switch (arg.kind) {
        case 65540:
            int index = arg.code;
            ComponentPair pair = (ComponentPair)rows.elementAt(index);

            // leave read-only items as-is
            if (items[index].editable) {
                // popup the text editor
                (new Thread(new InputTask(this, items[index], pair))).start();

                // let the editor receive focus
                Thread.yield();
            }
            break;

        case 65537:
            boolean ok = true;
            String[] answers = new String[rows.size()];

            // validate all input
            for (int i = 0; i < answers.length; ++i) {
                pair = (ComponentPair)rows.elementAt(i);
                TextFieldSpec info = pair.info;
                String text;

                if (info.style != null) {
                    text = info.style.apply(info.text);

                    // set the error or validation rules as text
                    if (text != null) {
                        Widget w = pair.errorWidget;

                        w.setText(text);
                        w.setVisible(true);
                        ok = false;

                        // compute the height of the error message again
                        panel.invalidate();
                        SceneManager.getInstance().processEvents();
                        setScrollState(hasScroller());
                    }
                }

                // add the input to the answers
                answers[i] = info.text;
            }

            // invoke the callback on success
            if (ok) {
                close();
                if (resultHandler != null) {
                    resultHandler.onEvent(items);
                }
            }
            break;

        case 65538:
            // cancel the dialog
            cancel();
            break;

        default:
        }
    }

    public final void updateRow(String text, Object context) {
        ComponentPair pair = (ComponentPair)context;
        TextFieldSpec info = pair.info;

        // update the field texts
        info.text = text;

        // validate the text, if possible
        String error = null;

        if (info.style != null) {
            error = info.style.apply(text);
        }

        Widget errorWidget = pair.errorWidget;
        Widget valueWidget = pair.valueWidget;

        // update the text component
        if (error == null) {
            if (!info.password) {
                valueWidget.setText(text);
            } else {
                valueWidget.setText(Integer.toString(text.length()) +
                    " CHARS");
            }

            // hide the error message
            errorWidget.setText("");
            errorWidget.setVisible(false);
        } else {
            // display the error message
            errorWidget.setVisible(true);
            errorWidget.setText(error);

            // compute the height of the error message again
            panel.invalidate();
            SceneManager.getInstance().processEvents();
            setScrollState(hasScroller());
        }
    }

    public final void onInit() {
        Widget w = panel;

        // setup full screen
        w.setPosition(new Point(0, 0));
        w.setSize(new GuiSize(UiManager.screenWidth, UiManager.screenHeight));
    }

    protected final void triggerDefault() {
        // cancel if possible
        if (cancelText != null) {
            cancel();
        }
    }
}
