/**
 * Holds two points.
 */
public final class DualState {
    public final Point first = new Point();
    public final Point second = new Point();
}
