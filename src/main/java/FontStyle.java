/**
 * Plain holder for bold and italic flags and four integer text metrics.
 */
public final class FontStyle {
	boolean bold;

	boolean italic;

	int ascent;

	int descent;

	int leading;

	int advance;
}
