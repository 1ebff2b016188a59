/*
 * Shows a full-screen list with one row per NamedRef, built from the selectBoxItem layout. Each
 * row's click carries its index to toggleItem, which flips that row's flag; in single-select mode
 * that first toggle also submits. submit reports the chosen index (or -1), or one boolean per row
 * in multi-select, while cancel reports null; both close the dialog before calling the listener.
 */
import java.util.Hashtable;
import java.util.Vector;

// single and multi selection widget
public final class MultiSelectPanel
  extends AbstractDialog {

  // list of select box items
  private NamedRef[] items = null;

  // listener
  private Callback listener = null;

  // controls of items
  private Vector entries = null;

  // if true, choosing an item closes the dialog and reports its index
  private boolean singleSelect = false;

  public MultiSelectPanel(UiManager app, int id, Caption title, Caption text,
      NamedRef[] items, boolean singleSelect, String okButton, String cancelButton,
      Callback cb, Object completionMsg, int defaultChoice) {
    // Single-select passes no OK text, and no callback goes to the superclass; cancel and submit
    // call listener themselves.
    super(app, id, title, text,
          singleSelect ? null : okButton, null, cancelButton, null, defaultChoice);
    this.items = items;
    this.singleSelect = singleSelect;
    this.listener = cb;
  }

  /** Updates screen state. */
  public final void show(boolean modal) {
    super.show(modal);

    // update content
    Widget scroller = WxsPanel.lookupWidget(panel, getWidgets(), "scrollerPanel");
    scroller.setVisible(true);

    // load layout
    entries = new Vector();
    UiManager app = getApp();
    KeyedRegistry sprites = app.getImageStore();
    NamedRegistry fonts = app.getFontStore();
    TableLayout content = (TableLayout) WxsPanel.lookupWidget(
      panel, getWidgets(), "contentContainer");
    content.addSpacer(new GuiSize(), 0, 0);
    LayoutLoader loader = LayoutLoader.getLayout(
      ResourcePaths.prefixPath("/gui/selectBoxItem.wxs"));
    for (int i = 0; i < items.length; i++) {
      Hashtable events = new Hashtable();
      // Each row gets its own table, whose click event carries the row index i; toggleItem reads
      // it back as event.code.
      events.put("OnSelectBoxItemClick", new IntPair(65540, i));
      Widget item = loader.load(events, fonts, sprites);
      Widget title = WxsPanel.lookupWidget(item, loader.getVariables(), "titleTextField");
      title.setText(items[i].name);
      content.addWidget(item, 6146, 3);
      SelectItem e = new SelectItem(item);
      entries.addElement(e);
    }
    content.addSpacer(new GuiSize(), 0, 0);
    int rowCount = content.childCount();
    // first and last row to fill-in dialog area
    content.setStretchRows(new int[] { 0, rowCount-1 });

    panel.relayout(true, true);
    refresh();
  }

  // Dialog panel size
  protected final void layoutDialog() {
    // dialog size
    boolean isSmallScreen = Math.max(UiManager.screenWidth,
      UiManager.screenHeight) <= 500;
    if (isSmallScreen) {
      panel.setSize(new GuiSize(UiManager.screenWidth, UiManager.screenHeight));
      panel.updateBounds();
      panel.relayout(true, true);
      SceneManager.getInstance().processEvents();
      setScrollState(hasScroller());
      fullScreen = true;
      return;
    }
    super.layoutDialog();
  }

  // closes the dialog without a selection
  private void cancel() {
    close();
    if (listener != null) {
      listener.onEvent(null);
    }
  }

  public final void handleEvent(EventNode event) {
    int command = event.kind;
    // Kind 65540 is the row click set up in show; 65538 cancels, 65537 submits, and any other kind
    // is ignored.
    switch (command) {
      case 65538:
        cancel();
        break;

      case 65540:
        toggleItem(event);
        break;

      case 65537:
        submit();
        break;
    }
  }

  // flips the selection state of the item given by the event argument
  private final void toggleItem(EventNode event) {
    int itemId = event.code;
    // elementAt throws if the index is outside entries.
    SelectItem e = (SelectItem) entries.elementAt(itemId);
    e.selected = !e.selected;
    e.component.setFlag(32768, e.selected);
    if (singleSelect) {
      submit();
    }
  }

  // closes the dialog and reports the selection to the listener
  private void submit() {
    // fetch all item states
    boolean[] states = new boolean[entries.size()];
    int selectedItem = -1;
    for (int i = 0; i < states.length; i++) {
      SelectItem e = (SelectItem) entries.elementAt(i);
      states[i] = e.selected;
      // Keeps the last selected index, so -1 is reported when nothing is selected.
      if (singleSelect && states[i]) {
        selectedItem = i;
      }
    }

    // The dialog closes before the callback, so it is already gone when the listener runs.
    close();
    if (listener != null) {
      listener.onEvent(singleSelect ? new Integer(selectedItem) : (Object) states);
    }
  }

  /** Places the dialog over the whole screen. */
  public final void onInit() {
    panel.setPosition(new Point(0, 0));
    panel.setSize(new GuiSize(UiManager.screenWidth, UiManager.screenHeight));
  }

  public final boolean handleKey(int msgType, int navCode) {
    // Key 7 is consumed whenever the dialog is open, but only msgType 1 acts. With defaultChoice
    // -1 and a cancel button it cancels; with a valid index, such as 2 of 5 rows, it toggles that
    // row, which in single-select also submits.
    if (!finished && navCode == 7) {
      if (msgType == 1) {
        if (defaultChoice == -1 && cancelText != null) {
          cancel();
        } else if (entries != null &&
          defaultChoice >= 0 && defaultChoice < entries.size()) {
          toggleItem(new EventNode(-1, defaultChoice));
        }
      }
      return true;
    }
    return super.handleKey(msgType, navCode);
  }
}
