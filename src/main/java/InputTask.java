/**
 * Runs the blocking text entry for one field, then hands the typed string, or the initial text on
 * cancel, back to the panel with its row.
 */
final class InputTask implements Runnable {

  private final TextFieldSpec field;
  private final ComponentPair row;
  private final InputBoxPanel panel;

  InputTask(InputBoxPanel owner, TextFieldSpec spec, ComponentPair pair) {
    panel = owner;
    field = spec;
    row = pair;
  }

  public final void run() {
    String title = field.label != null ? field.label : "";
    String initialText = field.text != null ? field.text : "";
    String text = new TextInputDialog().showInput(
      initialText, title, field.maxSize, field.password);
    panel.updateRow(text, row);
  }
}
