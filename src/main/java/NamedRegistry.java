/**
 * Registers a BitmapFont under its fontName, adding a leading slash when the name lacks one, and
 * returns the register call's result.
 */
public final class NamedRegistry extends Registry {
	public final int add(final Object o) {
		final BitmapFont bitmapFont = (BitmapFont)o;
		String fontName;
		if ((fontName = bitmapFont.fontName).charAt(0) != '/') {
			fontName = "/" + fontName;
		}
		return this.register(fontName, bitmapFont);
	}
}
