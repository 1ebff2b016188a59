/**
 * Groups a text field's spec with the widgets that show its value and its error.
 */
final class ComponentPair {

  Widget valueWidget = null, errorWidget = null;
  TextFieldSpec info = null;

  public ComponentPair(Widget box, Widget value, Widget error, TextFieldSpec spec) {
    valueWidget = value;
    errorWidget = error;
    info = spec;
  }
}
