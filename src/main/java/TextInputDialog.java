/*
 * Shows a MIDP Form holding one TextField plus OK and Cancel commands. It then blocks the calling
 * thread in a sleep loop until commandAction ends it, and returns the entered text.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class TextInputDialog implements CommandListener {
  private volatile boolean waiting;
  private Form form;
  private TextField textField = null;
  private Command okCommand, cancelCommand;
  private MIDlet midlet;
  private String initialText, result="";
  private String []labels;

  public final String showInput(String text, String title, int length, 
      boolean passwordField) {
    // Clamps the size to 1..255: 0 or 300 become 255, while 40 stays 40.
    if(length <= 0 || length > 0xff) 
      length = 0xff;
    midlet = Settings.getMidlet();
    labels = new String[4];
    
    labels[0] = title;
    labels[1] = title;
    labels[2] = Localization.get(Localization.OK_KEY);
    labels[3] = Localization.get(Localization.CANCEL_KEY);

    form = new Form(labels[0]);

    initialText = text;
    int constraints = passwordField? TextField.PASSWORD: 0;
    textField = new TextField("", initialText, length, constraints);

    okCommand = new Command(labels[2], Command.OK, 1);
    cancelCommand = new Command(labels[3], Command.CANCEL, 2);
    try {
      form.append(textField);

      form.addCommand(okCommand);
      form.addCommand(cancelCommand);
      form.setCommandListener(this);
    } catch(Exception e) {}
    runModal();
    return result;
  }

  // shows the form and blocks until a command is chosen
  private void runModal() {
    if (form == null) {
      return;
    }
    waiting = true;
    // The current displayable must be a Canvas; it is put back once input ends.
    Canvas canvas = (Canvas) Display.getDisplay(midlet).getCurrent();
    Display.getDisplay(midlet).setCurrent(form);
    long sleepInterval = 30;
    // waiting is volatile, so clearing it in commandAction is seen here; the loop polls every 30
    // ms.
    while (waiting) {
      if (sleepInterval <= 0) {
        Thread.yield();
      } else {
        try {
          Thread.sleep(sleepInterval);
        } catch (InterruptedException ex) { }
      }
    }
    Display.getDisplay(midlet).setCurrent(canvas);
    // With form cleared, a later runModal call returns at once.
    form = null;
    cancelCommand = okCommand = null;
  }
  
  public final void commandAction(Command c, Displayable s) {
    if(c == okCommand) {
      result = textField.getString();
      waiting = false;
    } else if(c == cancelCommand) {
      // Cancel returns the initial text, so the caller cannot tell it apart from an OK with the
      // text unchanged.
      result = initialText;
      waiting = false;
    }
  }
}
