/**
 * A mutable integer point: set, copy, shift and compare x,y, and print as "{POINT(x, y)}". getPool
 * returns one static PointPool shared by all callers.
 */
public final class Point {
  public int x = 0;
  public int y = 0;
  private static final PointPool pool = new PointPool();

  public Point() {
  }

  public Point(int px, int py) {
    setXY(px, py);
  }

  public final void setXY(int px, int py) {
    x = px;
    y = py;
  }

  public final void set(Point other) {
    x = other.x;
    y = other.y;
  }

  public final void offset(int dx, int dy) {
    x += dx;
    y += dy;
  }

  public final boolean isSamePoint(Point other) {
    if (x == other.x && y == other.y) {
      return true;
    }
    return false;
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("{POINT(").append(x).append(", ").append(y).append(")}");
    return sb.toString();
  }

  public static final PointPool getPool() {
    return pool;
  }
}
