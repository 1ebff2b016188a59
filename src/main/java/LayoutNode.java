/*
 * Tree node holding an id, flags, free data, an owning TextMetrics, and its own rectangle, size
 * and minimum size; children are kept in a Vector created on the first addChild.
 */
import java.util.Vector;

public final class LayoutNode {

   public int id;

   public int flags;

   public final Rect rect;

   public Object data;

   public TextMetrics owner;

   public final GuiSize size;

   public final GuiSize minSize;

   public Vector children;

   public LayoutNode(int id0) {
      id = -1;
      flags = -1;
      rect = new Rect();
      data = null;
      owner = null;
      size = new GuiSize();
      minSize = new GuiSize();
      children = null;
      id = id0;
      flags = 0;
   }

   public final void addChild(LayoutNode node) {
      // A null children field means no child was ever added.
      if (children == null) {
         children = new Vector();
      }
      children.addElement(node);
   }
}
