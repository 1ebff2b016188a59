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
    String title = source.label != null ? source.label : "";
    String def = source.text != null ? source.text : "";
    String text = new TextInputDialog().showInput(
      def, title, source.maxSize, source.password);
    sink.updateRow(text, holder);
  }
}
