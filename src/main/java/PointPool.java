/**
 * Synchronized pool of Points; release zeroes a point before handing it back for reuse.
 */
public final class PointPool extends Pool {
  PointPool() {
  }

  public final synchronized Point acquire() {
    return (Point) obtain();
  }

  public final synchronized void release(Point p) {
    p.setXY(0, 0);
    recycle(p);
  }

  protected final Object create() {
    return new Point();
  }
}
