/*
 * Turns MIDP key codes into game action numbers from 0 to 7, checking soft keys and number keys
 * first and the current Canvas's game actions last.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet {

  /** Instantiates new object. */
  public GameMidlet() {
    // Registers the instance with Settings, where TextInputDialog later fetches it through
    // Settings.getMidlet().
    Settings.setMidlet(this);
  }

  protected abstract void redraw();

  // maps midp-keys to game actions; 2013265919 marks an unmapped key
  public final int mapKeyCode(int keyCode) {
    int ret = 2013265919;
    if (keyCode == Settings.leftSoftKey) {
      ret = 5;
    } else if (keyCode == Settings.rightSoftKey) {
      ret = 6;
    } else if (keyCode == '2') {
      ret = 0;
    } else if (keyCode == '8') {
      ret = 1;
    } else if (keyCode == '4') {
      ret = 2;
    } else if (keyCode == '6') {
      ret = 3;
    } else if (keyCode == '5') {
      ret = 4;
    } else if (keyCode == 2013265919) {
      ret = 7;
    } else try {
        switch (((Canvas) Display.getDisplay(this).getCurrent()).getGameAction(
          keyCode)) {
          case Canvas.UP:
            ret = 0;
            break;
          case Canvas.RIGHT:
            ret = 3;
            break;
          case Canvas.LEFT:
            ret = 2;
            break;
          case Canvas.DOWN:
            ret = 1;
            break;
          case Canvas.FIRE:
            ret = 4;
            break;
        }
    } catch (Exception e) {
    }
    return ret;
  }
}
