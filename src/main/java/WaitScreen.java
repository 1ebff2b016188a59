import java.util.Hashtable;

public final class WaitScreen
  extends WxsPanel {

  // caption to show
  private Caption titleText = null;

  // resources
  private Hashtable bindings;

  /** Instantiates new object. */
  public WaitScreen(UiManager ui, Caption titleText, String continueButton) {
    super(ui);
    this.titleText = titleText;
    setPosition(UiManager.screenWidth >> 1, UiManager.screenHeight >> 1, 3);
  }

  /** Updates screen state. */
  public final void show(boolean modal) {
    super.show(modal);

    TableLayout mainLayout = (TableLayout) WxsPanel.lookupWidget(
        panel, bindings, "mainLayout");

    // maximal image size 1/64 of screen width
    int halfWidth = UiManager.screenWidth >> 1;
    // Example: a 240-pixel-wide screen gives halfWidth 120 and a margin of 3.
    propagateMargin(mainLayout, halfWidth >> 5);
    refresh();

    panel.relayout(true, true);
  }

  /** Releases resources allocated by this screen. */
  public final void close() {
    bindings = null;
    super.close();
  }

  /** Creates main panel of screen. */
  public final Widget createPanel() {
    Hashtable events = new Hashtable();
    LayoutLoader loader = LayoutLoader.getLayout(
      ResourcePaths.prefixPath("/gui/waitDialogPanel.wxs"));
    KeyedRegistry sprites = app.getImageStore();
    NamedRegistry fonts = app.getFontStore();
    Widget panel = loader.load(events, fonts, sprites);
    // bindings is set only here, and show and refresh look up widgets through it, so createPanel
    // must run before either.
    bindings = loader.getVariables();
    return panel;
  }

  /** Ignores events. */
  public final void handleEvent(EventNode event) {
  }

  /** Sets dialog size. */
  public final void onInit() {
    // dialog size: minimum from width or height of screen
    int size = Math.min(
      SceneManager.getInstance().getWidth(),
      SceneManager.getInstance().getHeight());
    // Example: a 240x320 scene gives size 80 and a dialog of 80x49.
    size /= 3;
    int dlgW = size;
    int dlgH = (int) (dlgW / 1.618f);
    panel.setPreferredSize(new GuiSize(dlgW, dlgH));
  }

  /**
   * The screens below stay visible around the wait dialog.
   */
  public final boolean coversScreen() { return false; }

  /** Updates title label. */
  public final synchronized void refresh() {
    Widget caption = WxsPanel.lookupWidget(
      panel, bindings, "titleLabel");
    // A null caption sets null text on the label.
    caption.setText(titleText == null ? null : titleText.text);
    super.refresh();
  }
}
