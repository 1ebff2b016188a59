final class ComponentPair {

  Widget first = null, second = null;
  TextFieldSpec info = null;

  public ComponentPair(Widget a, Widget b, Widget c, TextFieldSpec t) {
    first = b;
    second = c;
    info = t;
  }
}
