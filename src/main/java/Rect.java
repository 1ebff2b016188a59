/**
 * A rectangle made of an origin Point and a GuiSize, where right is x + width and bottom is y +
 * height. setLeft and setTop move one edge while keeping the opposite edge still: setLeft(5) on x
 * 10, width 20 gives x 5, width 25, right 30. setRight and setBottom only change the size.
 * containsPoint, containsRect and intersects count shared edges as inside or touching. union grows
 * this rectangle in place to cover the other one and returns this, leaving it unchanged when the
 * other is empty. getPool returns one static RectPool shared by all callers.
 */
public final class Rect {
  public final Point origin = new Point();
  public final GuiSize size = new GuiSize();
  private static final RectPool pool = new RectPool();

  public Rect() {
  }

  public Rect(Rect o) {
    copyFrom(o);
  }

  public Rect(Point p, GuiSize s) {
    setFrom(p, s);
  }

  public Rect(int x, int y, int w, int h) {
    setBounds(x, y, w, h);
  }

  public final void copyFrom(Rect o) {
    setFrom(o.origin, o.size);
  }

  private void setFrom(Point p, GuiSize s) {
    origin.set(p);
    size.copyFrom(s);
  }

  public final void setBounds(int x, int y, int w, int h) {
    origin.setXY(x, y);
    size.setSize(w, h);
  }

  public final void setOrigin(Point p) {
    origin.set(p);
  }

  public final boolean isEmpty() {
    return size.isEmpty();
  }

  public final void setLeft(int v) {
    size.width += origin.x - v;
    origin.x = v;
  }

  public final int getLeft() {
    return origin.x;
  }

  public final boolean equalsRect(Rect other) {
    return other.origin.x == origin.x
        && other.origin.y == origin.y
        && other.size.width == size.width
        && other.size.height == size.height;
  }

  public final void setTop(int v) {
    size.height += origin.y - v;
    origin.y = v;
  }

  public final int getTop() {
    return origin.y;
  }

  public final void setRight(int v) {
    size.width = v - origin.x;
  }

  public final int getRight() {
    return origin.x + size.width;
  }

  public final void setBottom(int v) {
    size.height = v - origin.y;
  }

  public final int getBottom() {
    return origin.y + size.height;
  }

  public final int getCenterX() {
    return origin.x + (size.width >> 1);
  }

  public final int getCenterY() {
    return origin.y + (size.height >> 1);
  }

  public final boolean containsPoint(Point p) {
    return p.x >= origin.x && p.y >= origin.y
        && p.x <= getRight() && p.y <= getBottom();
  }

  public final boolean containsRect(Rect other) {
    return other.origin.x >= origin.x
        && other.origin.y >= origin.y
        && other.getRight() <= getRight()
        && other.getBottom() <= getBottom();
  }

  public final boolean intersects(Rect other) {
    if (getRight() < other.origin.x) {
      return false;
    }
    if (origin.x > other.getRight()) {
      return false;
    }
    if (getBottom() < other.origin.y) {
      return false;
    }
    if (origin.y > other.getBottom()) {
      return false;
    }
    return true;
  }

  public final Rect union(Rect other) {
    Rect result = this;
    if (other.size.isEmpty()) {
      return result;
    }
    if (result.origin.x > other.origin.x) {
      result.setLeft(other.origin.x);
    }
    if (result.getRight() < other.getRight()) {
      result.setRight(other.getRight());
    }
    if (result.origin.y > other.origin.y) {
      result.setTop(other.origin.y);
    }
    if (result.getBottom() < other.getBottom()) {
      result.setBottom(other.getBottom());
    }
    return result;
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("{RECT:(");
    sb.append(origin.x).append(",").append(origin.y);
    sb.append(",");
    sb.append(size.width).append(",").append(size.height);
    sb.append(")}");
    return sb.toString();
  }

  public static final RectPool getPool() {
    return pool;
  }
}
