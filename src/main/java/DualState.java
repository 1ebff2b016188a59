/**
 * Holds two points.
 */
public final class DualState {
    public final Point current = new Point();
    public final Point previous = new Point();
}
