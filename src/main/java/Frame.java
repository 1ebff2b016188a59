/**
 * Holds one frame's parts, extra shorts, bounding rectangle, duration and elapsed counter.
 */
final class Frame {
	SpriteData[] parts = null;
	short[] extras = null;
	final Rect bounds = new Rect();
	int duration = 0;
	int elapsed = 0;
}
