/*
 * Turns requests for titled screens, choice dialogs and text-input boxes into LCDUI Forms with
 * Commands, and wraps each one in a Screen2 that Screen2.show displays. Image panels are kept in
 * the screens list: paint draws them, and onPointer hands them taps starting from the most
 * recently added. Each paint then draws a translucent dimming layer over the panels when dimmed is
 * set, and a spinner on top while busyCount is above zero. Static fields (current screen, busy
 * count, hit region, pending callbacks, lock) are shared by every instance and reached through the
 * package accessors at the end.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class DisplayManager implements ScreenFactory {
  private MIDlet midlet = null;
  /**
   * Shared object handed out by getLock; it is static, so every manager returns the same instance.
   */
  private static final Object lock = new Object();
  /**
   * The screen set through setCurrentScreen. onKey marks it consumed, and onPointer checks its
   * kind.
   */
  private static Screen2 current = null;
  /**
   * Image panels from buildImagePanel, in insertion order. paint, onPointer, onKey and
   * removeScreen all touch it only while holding its monitor.
   */
  private final Vector screens = new Vector();
  /**
   * A 10x10 translucent tile that paint creates on first need and then reuses for every dimmed
   * frame.
   */
  private static Image overlayImage = null;
  private int width = 0;
  private int height = 0;
  private boolean dimmed = false;
  /**
   * Raised by acquireBusy and lowered by releaseBusy; the spinner is drawn only while it is above
   * zero.
   */
  private static int busyCount = 0;

  // Hit region checked by onPointer: {minX, maxX, minY, maxY}
  private static final int[] clipBounds = {0, 0, 0, 0};
  /**
   * -1 turns the hit region off. At 0 or above, onPointer only reports whether the point lies
   * inside clipBounds and skips the panels.
   */
  private static int clipDepth = -1;

  private static Callback pendingCallbackA = null;
  private static Callback pendingCallbackB = null;

  /**
   * Spinner rotation in degrees, kept in 0..359 and advanced by 18 on each busy paint.
   */
  private int spinnerAngle = 0;

  public DisplayManager(MIDlet root) {
    this.midlet = root;
  }

  /**
   * Both captions may be null. Each action becomes a Command whose priority is its position plus
   * one, so menus keep the caller's order. The action at defaultAction gets type CANCEL and all
   * others get OK. Example: 3 actions with defaultAction 1 give OK/1, CANCEL/2, OK/3, and -1
   * leaves all three OK.
   */
  public final Interactive buildScreen(Caption title, Caption subtitle,
      NamedRef[] actions, int defaultAction, Callback onResult) {
    String titleStr = (title == null) ? null : title.text;
    String subStr = (subtitle == null) ? null : subtitle.text;
    Form form = new Form(titleStr);
    if (subStr != null) {
      form.append(new StringItem(null, subStr));
    }
    Command[] commands = null;
    if (actions != null && actions.length > 0) {
      commands = new Command[actions.length];
      for (int i = 0; i < actions.length; i++) {
        int prio = (i == defaultAction) ? Command.CANCEL : Command.OK;
        commands[i] = new Command(actions[i].name, prio, i + 1);
        form.addCommand(commands[i]);
      }
    }
    Screen2 screen;
    // The screen is shown before it is returned, so the caller receives one that is already on
    // display.
    Screen2.show(screen = new Screen2(this, 1, form, commands, null, onResult));
    return screen;
  }

  public final Interactive newDefaultCommandScreen(Caption title, Caption subtitle,
      NamedRef[] actions, Callback onResult) {
    // A lone action becomes the default. Otherwise -1 matches no index, so every command stays OK.
    int def = (actions != null && actions.length == 1) ? 0 : -1;
    return buildScreen(title, subtitle, actions, def, onResult);
  }

  public final Interactive buildDialog(Caption title, Caption subtitle,
      NamedRef[] options, boolean allowMultiple,
      NamedRef confirmAction, NamedRef cancelAction, Callback onResult) {
    String titleStr = (title == null) ? null : title.text;
    String subStr = (subtitle == null) ? null : subtitle.text;
    Form form = new Form(titleStr);
    if (subStr != null) {
      form.append(new StringItem(null, subStr));
    }
    ChoiceGroup optGroup = null;
    if (options != null && options.length > 0) {
      optGroup = new ChoiceGroup(null, allowMultiple ? Choice.MULTIPLE : Choice.EXCLUSIVE);
      form.append(optGroup);
      for (int i = 0; i < options.length; i++) {
        optGroup.append(options[i].name, null);
      }
      // The first option starts selected. The call sits inside the branch because an empty
      // ChoiceGroup has no index 0.
      optGroup.setSelectedIndex(0, true);
    }
    Command[] actions = null;
    // Confirm always goes to slot 0 and cancel to the last slot. When only cancel is given, the
    // array has length 1, so cancel also lands in slot 0.
    int actionCount = (confirmAction != null ? 1 : 0) + (cancelAction != null ? 1 : 0);
    if (actionCount > 0) {
      actions = new Command[actionCount];
    }
    if (actions != null) {
      if (confirmAction != null) {
        actions[0] = new Command(confirmAction.name, Command.OK, 1);
      }
      if (cancelAction != null) {
        actions[actions.length - 1] = new Command(cancelAction.name, Command.CANCEL, 2);
      }
      for (int i = 0; i < actions.length; i++) {
        form.addCommand(actions[i]);
      }
    }
    Screen2 dlg;
    // The choice group, or null when there are no options, travels with the dialog as kind 2.
    Screen2.show(dlg = new Screen2(this, 2, form, actions, optGroup, onResult));
    return dlg;
  }

  public final Interactive buildInputBox(Caption title, Caption subtitle,
      TextFieldSpec[] fields, NamedRef confirmAction,
      NamedRef cancelAction, Callback onResult) {
    String titleStr = (title == null) ? null : title.text;
    Form form = new Form(titleStr);
    if (fields != null && fields.length > 0) {
      for (int i = 0; i < fields.length; i++) {
        // Every field is SENSITIVE and NON_PREDICTIVE. UNEDITABLE and PASSWORD are added according
        // to the spec's flags. The TextField constructor rejects a maxSize of zero or less, and a
        // starting text longer than maxSize.
        int editFlag = fields[i].editable ? 0 : TextField.UNEDITABLE;
        int secFlag = fields[i].password ? TextField.PASSWORD : 0;
        int flags = TextField.SENSITIVE | TextField.NON_PREDICTIVE | editFlag | secFlag;
        TextField tf = new TextField(fields[i].label, fields[i].text, fields[i].maxSize, flags);
        tf.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_LEFT);
        form.append(tf);
      }
    }
    Command[] actions = null;
    int actionCount = (confirmAction != null ? 1 : 0) + (cancelAction != null ? 1 : 0);
    if (actionCount > 0) {
      actions = new Command[actionCount];
    }
    if (actions != null) {
      if (confirmAction != null) {
        actions[0] = new Command(confirmAction.name, Command.OK, 1);
      }
      if (cancelAction != null) {
        actions[actions.length - 1] = new Command(cancelAction.name, Command.CANCEL, 2);
      }
      for (int i = 0; i < actions.length; i++) {
        form.addCommand(actions[i]);
      }
    }
    Screen2 dlg;
    // Kind 3 carries the original field specs as its content.
    Screen2.show(dlg = new Screen2(this, 3, form, actions, fields, onResult));
    return dlg;
  }

  public final Interactive buildList(SaveEntry[] entries, Callback onResult) {
    return null;
  }

  public final Interactive buildNewsButton(int feed, int x, int y, int anchor,
      int unread, Callback onClick, Callback onClose) {
    return null;
  }

  public final Interactive buildWaitScreen(Caption title, Callback onResult) {
    Screen2 root = new Screen2(this, 7, null, null, null, null);
    return root;
  }

  public final Interactive buildImagePanel(CachedResource panelImage, int x, int y,
      int anchor, boolean modal, Callback onSelect, Callback onDismiss) {
    // Kind 8 keeps the image resource as its content. Adding it to screens is what makes paint
    // draw it and onPointer reach it.
    Screen2 holder = new Screen2(this, 8, null, null, panelImage, onSelect);
    synchronized (screens) {
      screens.addElement(holder);
    }
    return holder;
  }

  /**
   * These dimensions bound the dimming tiles and place the spinner.
   */
  public final void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public final void tick() {
  }

  /**
   * Layers are drawn in a fixed order: panels first, then the dimming layer over them, then the
   * spinner on top, so the spinner is never darkened.
   */
  public final void paint(PlaceholderScreen ctrl) {
    if (ctrl == null) {
      return;
    }
    // The size test outside the lock is only a quick skip. The loop itself reads the size again
    // under the lock.
    if (screens.size() > 0) {
      synchronized (screens) {
        for (int i = 0; i < screens.size(); i++) {
          Screen2 s = (Screen2) screens.elementAt(i);
          Graphics g = ctrl.graphics;
          switch (s.kind) {
            case 8: {
              try {
                CachedResource ci = (CachedResource) s.content;
                // A panel is drawn only after its resource has loaded. bounds holds x, y and
                // anchor, and is locked so that all three are read as one set.
                if (ci != null && ci.isLoaded() && ci.getImage() != null) {
                  synchronized (s.bounds) {
                    g.drawImage(ci.getImage(), s.bounds[0], s.bounds[1], s.bounds[2]);
                  }
                }
              } catch (Exception exc) {
                exc.printStackTrace();
              }
              break;
            }
          }
        }
      }
    }
    if (dimmed) {
      Graphics g = ctrl.graphics;
      try {
        if (overlayImage == null) {
          int[] tile = new int[100];
          for (int i = 0; i < tile.length; i++) {
            // Black with alpha 0x70, about 44% darkening over whatever lies beneath.
            tile[i] = 0x70000000;
          }
          overlayImage = Image.createRGBImage(tile, 10, 10, true);
        }
        // Tiles run to width+1 and height+1 so edges that are not a multiple of 10 are still
        // covered. Example: width 176 places its last tile at x 170, covering up to 180.
        for (int oY = 0; oY <= height + 1; oY += overlayImage.getHeight()) {
          for (int oX = 0; oX <= width + 1; oX += overlayImage.getWidth()) {
            g.drawImage(overlayImage, oX, oY, Graphics.TOP | Graphics.LEFT);
          }
        }
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
    if (busyCount > 0) {
      Graphics g = ctrl.graphics;
      try {
        // fillArc takes the top-left corner of the bounding box, so the spinner's box starts at
        // the screen centre. Example: 240x320 gives length 12 and a 24x24 box at (120,160).
        int length = Math.min(width, height) / 20;
        int cX = width / 2;
        int cY = height / 2;
        g.setColor(0xFFFFFF);
        // Resets the clip so that a clip left by earlier drawing cannot cut off the spinner.
        g.setClip(0, 0, width, height);
        // Two 42-degree wedges, 180 degrees apart. The start angle is negated, so a growing
        // spinnerAngle turns them clockwise.
        g.fillArc(cX, cY, length << 1, length << 1, -spinnerAngle, 42);
        g.fillArc(cX, cY, length << 1, length << 1, -spinnerAngle + 180, 42);
        spinnerAngle += 18;
        if (spinnerAngle >= 360) {
          spinnerAngle %= 360;
        }
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
  }

  /**
   * A true result means the manager took the pointer event. Panels are walked from last to first,
   * so the most recently added one hears about the tap first.
   */
  public final boolean onPointer(int type, int x, int y) {
    try {
      if (clipDepth >= 0) {
        if (x >= clipBounds[0] && x <= clipBounds[1]
            && y >= clipBounds[2] && y <= clipBounds[3]) {
          return true;
        }
        return false;
      }
      if (screens.size() > 0) {
        synchronized (screens) {
          for (int i = screens.size() - 1; i >= 0; i--) {
            Screen2 s = (Screen2) screens.elementAt(i);
            s.handlePointer(x, y);
          }
        }
      }
      return isActive() && current.kind != 5;
    } catch (Exception exc) {
    }
    return false;
  }

  public final boolean onKey(int type, int keyCode) {
    // Only event type 1 with key code 7 is taken, and only while a current screen exists. Every
    // other key returns false.
    if (current != null && type == 1 && keyCode == 7) {
      try {
        current.consumed = true;
        return true;
      } catch (Exception exc) {
        return false;
      }
    } else {
      if (screens.size() > 0) {
        synchronized (screens) {
          for (int i = screens.size() - 1; i >= 0; i--) {
            screens.elementAt(i);
          }
        }
      }
      return false;
    }
  }

  /**
   * Counts as active when any of these is present: a current screen, an enabled hit region,
   * dimming, or a registered panel.
   */
  public final boolean isActive() {
    if (current == null && clipDepth < 0 && !dimmed && screens.size() <= 0) {
      return false;
    }
    return true;
  }

  public final boolean isCoveringScreen() {
    return false;
  }

  public final void setDimmed(boolean cfg) {
    dimmed = cfg;
  }

  public final boolean isDimmed() {
    return dimmed;
  }

  // ---- package accessors ----

  static MIDlet getMidlet(DisplayManager mgr) {
    return mgr.midlet;
  }

  /**
   * Returns the count before the increment. releaseBusy likewise returns the count before the
   * decrement.
   */
  static int acquireBusy() {
    return busyCount++;
  }

  static int clearClip() {
    clipDepth = -1;
    return -1;
  }

  static Callback emptyCallback() {
    return null;
  }

  static Callback clearCallbackB() {
    pendingCallbackB = null;
    return null;
  }

  static Callback clearCallbackA() {
    pendingCallbackA = null;
    return null;
  }

  static int releaseBusy() {
    return busyCount--;
  }

  static Object getLock() {
    return lock;
  }

  static Screen2 getCurrentScreen() {
    return current;
  }

  static void removeScreen(DisplayManager mgr, Screen2 s) {
    // Uses the same monitor as paint and onPointer, so a panel cannot be removed while they
    // iterate.
    synchronized (mgr.screens) {
      mgr.screens.removeElement(s);
    }
  }

  static Screen2 setCurrentScreen(Screen2 s) {
    // Returns the screen it stored, so the call can be used inline.
    return current = s;
  }
}
