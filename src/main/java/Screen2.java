/*
 * Presents one screen of the display manager and hands its outcome back. The constructor registers
 * the screen as its form's command listener and, for kind 7, takes a busy count that close gives
 * back. show and close run under the DisplayManager lock: show remembers the displayable that was
 * current and makes the form current, and close restores that displayable only while this screen
 * is still the current one, then removes the screen from the manager. commandAction turns the
 * pressed command into a result for kinds 1 to 3, closes, then calls the callback, while
 * handlePointer reports presses on a kind 8 image placed by setPosition.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A screen of DisplayManager: a native Form with commands (kind 1 message, 2 choice list, 3 text form), the busy
 * spinner (kind 7) or an image drawn over the game (kind 8). A command answers the callback and brings the game back.
 */
final class Screen2 implements Interactive, CommandListener {
    /**
     * Chooses the behaviour: 7 takes and releases the busy count, 1 to 3 shape the result of
     * commandAction, and 8 enables handlePointer.
     */
    final int kind;
    final Object content;
    /**
     * x, y and a MIDP anchor, written together by setPosition; the default 20 is TOP | LEFT, so
     * the image's corner sits on the point.
     */
    final int[] bounds = {0, 0, 20};
    boolean consumed = false;
    private final DisplayManager manager;
    private final Form form;
    final Command[] commands;
    private final Callback callback;
    /**
     * Captured by show and made current again by close.
     */
    private Displayable previous = null;

    Screen2(DisplayManager manager, int kind, Form form, Command[] commands, Object content, Callback callback) {
        this.manager = manager;
        this.kind = kind;
        this.form = form;
        this.commands = commands;
        this.content = content;
        this.callback = callback;
        // Paired with releaseBusy in close, so each spinner screen holds the busy count from
        // creation until it is closed.
        if (kind == 7) {
            DisplayManager.acquireBusy();
        }
        // Screens without a form get no listener and never reach commandAction.
        if (form != null) {
            form.setCommandListener(this);
        }
    }

    static void show(Screen2 screen) {
        // The same lock as close, so the current screen record and the shown displayable change
        // together.
        synchronized (DisplayManager.getLock()) {
            Display display = Display.getDisplay(DisplayManager.getMidlet(screen.manager));
            screen.previous = display.getCurrent();
            DisplayManager.setCurrentScreen(screen);
            display.setCurrent(screen.form);
        }
    }

    // the result: the command's index (kind 1), the chosen index or, for a multiple choice, the chosen flags (kind 2),
    // the fields with their texts (kind 3); null for a cancel command
    public final void commandAction(Command command, Displayable displayable) {
        int index = 0;
        // Finds the command by identity; the index it reaches is the result for kind 1.
        while (commands[index] != command) {
            index++;
        }
        Object result = new Integer(index);
        // Kind 1 reports the index even for a cancel command, while the other kinds report cancel
        // as null.
        if (kind != 1 && command.getCommandType() == Command.CANCEL) {
            result = null;
        } else if (kind == 2) {
            ChoiceGroup group = (ChoiceGroup) content;
            // A MULTIPLE ChoiceGroup has no single selection and returns -1, so its flags are
            // reported instead.
            int chosen = group.getSelectedIndex();
            if (chosen >= 0) {
                result = new Integer(chosen);
            } else {
                boolean[] flags = new boolean[group.size()];
                group.getSelectedFlags(flags);
                result = flags;
            }
        } else if (kind == 3) {
            TextFieldSpec[] fields = (TextFieldSpec[]) content;
            for (int i = 0; i < fields.length; i++) {
                // Form item i must be the text field for spec i, in the same order.
                TextField field = (TextField) form.get(i);
                String error = fields[i].style == null ? null : fields[i].style.apply(field.getString());
                // A failed check shows the error as the field's label and returns without closing
                // or calling back, so the user can correct it; fields before it already have their
                // texts stored.
                if (error != null) {
                    field.setLabel(error);
                    return;
                }
                fields[i].text = field.getString();
            }
            result = fields;
        }
        // Closing first restores the previous displayable, so a screen the callback shows then
        // replaces it.
        close();
        if (callback != null) {
            callback.onEvent(result);
        }
    }

    public final void close() {
        synchronized (DisplayManager.getLock()) {
            if (kind == 7) {
                DisplayManager.releaseBusy();
            }
            // If another screen became current meanwhile, its display is left alone.
            if (DisplayManager.getCurrentScreen() == this) {
                DisplayManager.setCurrentScreen(null);
                Display.getDisplay(DisplayManager.getMidlet(manager)).setCurrent(previous);
            }
            DisplayManager.removeScreen(manager, this);
        }
    }

    public final void refresh() {
    }

    public final void setPosition(int x, int y, int anchor) {
        // Locked so a reader of the three values never sees half of an update.
        synchronized (bounds) {
            bounds[0] = x;
            bounds[1] = y;
            bounds[2] = anchor;
        }
    }

    public final int getX() {
        return bounds[0];
    }

    public final int getY() {
        return bounds[1];
    }

    // kind 8: a press on the image reports the point inside it
    final void handlePointer(int x, int y) {
        CachedResource image;
        if (kind == 8 && callback != null && (image = (CachedResource) content) != null && image.isLoaded()) {
            // Turns the anchor into the image's left edge: at x 100 with width 40, HCENTER (1)
            // gives 80, RIGHT (8) gives 60, otherwise 100; the top edge is found the same way with
            // VCENTER (2) and BOTTOM (32).
            int left = bounds[0] - ((bounds[2] & 1) != 0 ? image.getWidth() >> 1 : (bounds[2] & 8) != 0 ? image.getWidth() : 0);
            int top = bounds[1] - ((bounds[2] & 2) != 0 ? image.getHeight() >> 1 : (bounds[2] & 32) != 0 ? image.getHeight() : 0);
            // The test is half-open, and the point is sent relative to the image: a press at 90
            // with left 80 reports 10.
            if (x >= left && y >= top && x < left + image.getWidth() && y < top + image.getHeight()) {
                callback.onEvent(new int[] {x - left, y - top});
            }
        }
    }
}
