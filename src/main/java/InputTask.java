final class InputTask implements Runnable {

  private final TextFieldSpec source;
  private final ComponentPair holder;
  private final InputBoxPanel sink;

  InputTask(InputBoxPanel symbol, TextFieldSpec t, ComponentPair comp) {
    sink = symbol;
    source = t;
    holder = comp;
  }

  public final void run() {
    String title = source.title != null ? source.title : "";
    String def = source.defaultText != null ? source.defaultText : "";
    String text = new TextInputDialog().showInput(
      def, title, source.maxLength, source.password);
    sink.updateRow(text, holder);
  }
}
