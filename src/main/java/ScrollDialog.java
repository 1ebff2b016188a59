// This screen shows a scrollable item
public final class ScrollDialog extends AbstractDialog {

  /** Instantiates new object. */
  public ScrollDialog(UiManager app, int id, Caption title, Caption text,
      String okText, String cancelText, Callback cb, int defaultChoice) {
    super(app, id, title, text,
      okText, cb, cancelText, cb, defaultChoice);
    setPosition(UiManager.screenWidth >> 1, UiManager.screenHeight >> 1, 3);
  }

  /** Updates screen state. */
  public final void show(boolean modal) {
    super.show(modal);

    // update content
    Widget sp = WxsPanel.lookupWidget(panel, getWidgets(), "scrollerPanel");
    sp.setVisible(true);

    refresh();
  }

  /** Computes size of dialog panel. */
  protected final void layoutDialog() {
    Widget p = panel;
    int buttonHeight = WxsPanel.lookupWidget(panel, widgets, "okBtn")
      .getPreferredSize().height;
    // Example for a 240-pixel-wide screen: maxW 230, innerW 224, wrap starts at 74 and grows by 37
    // per step.
    int maxW = UiManager.screenWidth - 10;
    int maxH = UiManager.screenHeight - 10;
    int innerW = maxW - 6;

    String msg = (messageText != null && messageText.text.length() != 0) ? messageText.text : "";
    TextBuffer ts = messageLabel.getTextBuffer();
    ts.setText(msg);

    // Optimal size is calculated by widening the text until the dialog
    // reaches golden-ratio proportions, the screen width, or stops changing
    int lastW = 0;
    int lastH = 0;
    int dw = innerW / 6;
    int wrap = innerW / 3;
    int w;
    int h;
    while (true) {
      w = ts.getWidth(wrap) + 6;                   // insets
      h = ts.getHeight(wrap) + buttonHeight * 3;   // buttons and margin
      // The loop stops once the height is below width/1.618 + 5, the width exceeds the limit, or
      // widening no longer changes the size. Once wrap is past the text width, the size stops
      // changing.
      if (h < (int) (w / 1.618f) + 5 || w > maxW || w == lastW && h == lastH) {
        break;
      }
      lastW = w;
      lastH = h;
      wrap += dw;
    }

    // The panel is clamped to the screen minus 10 pixels, and scrolling is enabled when the text
    // did not fit.
    boolean needScrolling = w > maxW || h > maxH;
    setScrollState(needScrolling);

    Rect bounds = new Rect(0, 0, Math.min(w, maxW), Math.min(h, maxH));
    p.setPreferredSize(bounds.size);
    p.setBounds(bounds);
    p.doLayout();
    p.updateBounds();
    p.relayout(true, true);
  }
}
