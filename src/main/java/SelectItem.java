/**
 * Pairs one list row widget with its selection state, which starts unselected.
 */
final class SelectItem {

  Widget component = null;
  boolean selected = false;

  public SelectItem(Widget cmp) {
    this.selected = false;
    this.component = cmp;
  }
}
