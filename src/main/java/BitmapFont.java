/*
 * Loads a bitmap font from a sprite sheet and a text table of characters, then measures and draws
 * single-line strings with it. load builds a sorted charset with a parallel array of sprite
 * indices, which indexOf binary-searches. It also derives space width, letter spacing and line
 * height from the glyph sprites. measure and drawString advance by the same per-character rule, so
 * measured width matches drawn width; load must run before either.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public final class BitmapFont {
	private int spaceWidth = 0;

	int letterSpacing = 0;

	private SpriteSheet sprites = null;

	String charset = null;

	private int[] charIndices = null;

	int lineHeight = 0;

	String fontName = null;

	public final void load(String name) {
		letterSpacing = 0;
		lineHeight = 0;
		spaceWidth = 0;
		fontName = name;

		sprites = new SpriteSheet();
		// Passing this lets the sheet's reader set charset and letterSpacing; load replaces both
		// below.
		sprites.load(name, this);

		ConfigLoader cfg = new ConfigLoader();
		cfg.load(name + ".txt", 2, true, false);
		Hashtable table = cfg.getValues();

		// Insertion sort of each key's first character into ascending order, e.g. keys C, A, B
		// build "C", "AC", "ABC"; equal characters are both kept.
		StringBuffer charBuffer = new StringBuffer(table.size());
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			boolean inserted = false;
			char c = ((String)e.nextElement()).charAt(0);

			for (int i = 0; i < charBuffer.length(); ++i) {
				char existing = charBuffer.charAt(i);
				if (existing > c) {
					charBuffer.insert(i, c);
					inserted = true;
					break;
				}
			}

			if (!inserted) {
				charBuffer.append(c);
			}
		}

		charset = charBuffer.toString();
		charIndices = new int[table.size()];

		for (int i = 0; i < charset.length(); ++i) {
			char c = charset.charAt(i);
			// Gets the sprite from the sheet's own text index, or -1 if the character has no entry
			// there.
			charIndices[i] = sprites.indexOf(String.valueOf(c));
		}

		// The glyph for A sets the space width; if A is missing, sprite 0 is used instead.
		int metricIndex = this.indexOf('A');
		if (metricIndex < 0) {
			metricIndex = 0;
		}

		spaceWidth = sprites.getSprite(metricIndex).getMaxWidth();

		Point offset = new Point();
		int minY = -1;
		int maxY = -1;

		for (int i = 0, count = sprites.spriteCount(); i < count; ++i) {
			Sprite sprite = sprites.getSprite(i);

			sprite.getMinOffset(offset);
			if (offset.y < minY || minY == -1) {
				minY = offset.y;
			}

			sprite.getMaxOffset(offset);
			if (offset.y > maxY || maxY == -1) {
				maxY = offset.y;
			}
		}

		// Spans from the lowest negative offset to the largest one, e.g. minY -3 and maxY 10 give
		// 13, while minY 2 gives 10.
		lineHeight = maxY - (minY < 0 ? minY : 0);
		// One eighth of the space width, e.g. 16 gives 2.
		letterSpacing = spaceWidth >> 3;
	}

	// binary search in the sorted charset
	private int indexOf(char c) {
		int low = 0;
		int high = charset.length() - 1;
		int mid;
		char comparison;

		// For "ABC" and 'C': mid 1 is 'B', so low becomes 2; mid 2 matches, and the loop stops.
		do {
			mid = (low + high) >> 1;
			comparison = charset.charAt(mid);
			if (c < comparison) {
				high = mid - 1;
			} else {
				low = mid + 1;
			}
		} while ((c < comparison || comparison < c) && low <= high);

		return c == comparison ? charIndices[mid] : -1;
	}

	/**
	 * Spaces add spaceWidth plus spacing, known glyphs their widest frame plus spacing (including
	 * after the last), unknown characters nothing.
	 */
	public final int measure(String text) {
		int width = 0;
		int length = text.length();

		for (int i = 0; i < length; ++i) {
			char ch = text.charAt(i);

			if (ch == ' ') {
				width += this.spaceWidth + this.letterSpacing;
				continue;
			}

			int index = this.indexOf(ch);
			if (index >= 0) {
				width += this.sprites.getSprite(index).getMaxWidth() + this.letterSpacing;
			}
		}

		return width;
	}

	public final void drawString(PlaceholderScreen screen, String text, int x, int y, int flags) {
		int cursorX = x;
		// Flag 1 centres horizontally, 8 right-aligns, 64 centres vertically, and 32
		// bottom-aligns.
		if ((flags & 1) == 1) {
			cursorX -= this.measure(text) >> 1;
		}

		if ((flags & 8) == 8) {
			cursorX -= this.measure(text);
		}

		if ((flags & 64) == 64) {
			y -= this.lineHeight >> 1;
		}

		if ((flags & 32) == 32) {
			y -= this.lineHeight;
		}

		// A line lying wholly above the top edge is not drawn.
		if (y + this.lineHeight < 0) {
			return;
		}

		int length = text.length();

		for (int i = 0; i < length; ++i) {
			char ch = text.charAt(i);

			if (ch == ' ') {
				cursorX += this.spaceWidth + this.letterSpacing;
			} else {
				int index = this.indexOf(ch);
				if (index >= 0) {
					this.sprites.drawFrame(screen, index, cursorX, y, 0, 0, false);
					cursorX += this.sprites.getSprite(index).getMaxWidth() + this.letterSpacing;
				}
			}
		}
	}
}
