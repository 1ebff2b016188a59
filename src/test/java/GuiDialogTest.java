/*
 * Drives dialogs from two screen factories and checks what each reports through this test's
 * onEvent. UiManager builds widget dialogs that click answers through pointer events at a named
 * widget and a tick. DisplayManager builds Screen2 forms on the platform display, which the tests
 * answer by calling commandAction with its first command. One UiManager, sized 480 by 640, is
 * shared by all tests, while result belongs to each test instance.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Screens of both ScreenFactory implementations, answered through their Callback. */
public class GuiDialogTest implements Callback {
    private static UiManager ui;
    /**
     * Starts as "none" so a dialog that has not answered can be told apart from one that has.
     */
    private Object result = "none";

    @BeforeClass
    public static void start() {
        Emulator.start();
        ui = new UiManager();
        ui.setSize(480, 640);
    }

    public void onEvent(Object data) {
        // Each screen built with this as its callback puts its answer here: a button index, the
        // field specs or the chosen flags.
        result = data;
    }

    @Test
    public void aMessageAnswersOkByItsButtonAndItsDefaultByTheBackKey() {
        AbstractDialog dialog = (AbstractDialog) ui.buildScreen(new Caption("Title"), new Caption("Text"),
                new NamedRef[] {button("OK"), button("Cancel")}, 1, this);
        assertTrue(ui.isActive());
        click(dialog, "okBtn");
        // OK is the first of the two buttons, so clicking it answers index 0 and closes the
        // dialog.
        assertEquals(new Integer(0), result);
        assertFalse(ui.isActive());

        ui.buildScreen(null, new Caption("Text"), new NamedRef[] {button("OK"), button("Cancel")}, 1, this);
        // The key event is consumed and answers 1, the default index passed to buildScreen,
        // without any button being clicked.
        assertTrue(ui.onKey(1, 7));
        assertEquals(new Integer(1), result);
    }

    @Test
    public void anInputFormRefusesAFieldItsStyleRejects() {
        TextFieldSpec name = new TextFieldSpec("Name", "", true, false, null, new TextStyle() {
            public String apply(String text) {
                // A null result accepts the text; any string is the reason for refusing it, here
                // for an empty name.
                return text.length() == 0 ? "Enter a name" : null;
            }
        }, 20);
        AbstractDialog form = (AbstractDialog) ui.buildInputBox(new Caption("Login"), null, new TextFieldSpec[] {name},
                button("OK"), button("Cancel"), this);
        click(form, "okBtn");
        assertEquals("none", result);
        name.text = "bob";
        click(form, "okBtn");
        // Once the text passes, the callback gets the spec array itself, holding the same spec
        // object.
        assertSame(name, ((TextFieldSpec[]) result)[0]);
    }

    @Test
    public void theNativeFormReportsItsFieldsAndKeepsARejectedOne() throws InterruptedException {
        Main midlet = new Main();
        Form game = new Form("game");
        Display.getDisplay(midlet).setCurrent(game);
        // Waits until the game form is shown, so the later wait for the input form starts from a
        // known screen.
        shown(midlet, null);
        TextFieldSpec name = new TextFieldSpec("Name", "", true, false, null, new TextStyle() {
            public String apply(String text) {
                return text.length() == 0 ? "Enter a name" : null;
            }
        }, 20);
        Screen2 screen = (Screen2) new DisplayManager(midlet).buildInputBox(new Caption("Login"), null,
                new TextFieldSpec[] {name}, button("OK"), button("Cancel"), this);
        Form form = (Form) shown(midlet, game);
        // With the field empty the form stays up, and the style's refusal text becomes the field's
        // label.
        screen.commandAction(screen.commands[0], form);
        assertEquals("Enter a name", form.get(0).getLabel());
        ((TextField) form.get(0)).setString("bob");
        screen.commandAction(screen.commands[0], form);
        assertEquals("bob", ((TextFieldSpec[]) result)[0].text);
        // After accepting, the display goes back to the screen that was current before the input
        // form.
        assertSame(game, shown(midlet, form));
    }

    @Test
    public void aChoiceOfSeveralReportsTheChosenFlagsOnBothScreens() throws InterruptedException {
        NamedRef[] options = {button("A"), button("B")};
        MultiSelectPanel panel = (MultiSelectPanel) ui.buildDialog(new Caption("Pick"), null, options, true,
                button("OK"), button("Cancel"), this);
        // This event, fired before OK, leaves the callback unanswered; the flags reported after
        // the click show the second option chosen.
        panel.handleEvent(new EventNode(65540, 1));
        assertEquals("none", result);
        click(panel, "okBtn");
        assertArrayEquals(new boolean[] {false, true}, (boolean[]) result);

        Main midlet = new Main();
        Screen2 screen = (Screen2) new DisplayManager(midlet).buildDialog(new Caption("Pick"), null, options, true,
                button("OK"), button("Cancel"), this);
        Form form = (Form) shown(midlet, null);
        ((ChoiceGroup) form.get(0)).setSelectedFlags(new boolean[] {false, true});
        screen.commandAction(screen.commands[0], form);
        assertArrayEquals(new boolean[] {false, true}, (boolean[]) result);
    }

    @Test
    public void theNativeCommandScreenAnswersItsCallback() throws InterruptedException {
        Main midlet = new Main();
        Screen2 screen = (Screen2) new DisplayManager(midlet).newDefaultCommandScreen(new Caption("Title"), null,
                new NamedRef[] {button("OK")}, this);
        screen.commandAction(screen.commands[0], shown(midlet, null));
        assertEquals(new Integer(0), result);
    }

    // the display changes its screen a moment after setCurrent
    private static Displayable shown(Main midlet, Displayable previous) throws InterruptedException {
        // Polls every 20 ms for up to 100 rounds, about two seconds, until the current screen
        // differs from previous, then returns whatever is current even if nothing changed.
        for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == previous; i++) {
            Thread.sleep(20);
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    private static NamedRef button(String label) {
        return new NamedRef(label, null, null, null);
    }

    private static void click(AbstractDialog dialog, String name) {
        Point p = new Point();
        // Turns the point (2, 2) inside the named widget into screen coordinates in p, so the
        // pointer lands just inside its corner.
        WxsPanel.lookupWidget(dialog.panel, dialog.getWidgets(), name).translatePoint(new Point(2, 2), true, p);
        // Two pointer events at the same spot, with 0 then 1 as the first argument, followed by
        // one tick, make the click that fires the button.
        ui.onPointer(0, p.x, p.y);
        ui.onPointer(1, p.x, p.y);
        ui.tick();
    }
}
