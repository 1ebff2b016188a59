public final class PointPool extends ObjectPool2 {
  PointPool() {
  }

  public final synchronized Point obtain2() {
    Point p;
    return p = (Point) obtain();
  }

  public final synchronized void recycle(Point p) {
    p.setXY(0, 0);
    recycle((Object) p);
  }

  protected final Object create() {
    return new Point();
  }
}
