// Rectangular region definition
public final class Region {
	/**
	 * A pixel rectangle of the sheet image, read as four shorts.
	 */
	public int left = 0;
	public int top = 0;
	public int width = 0;
	public int height = 0;
}
