/*
 * Loads a sprite atlas: one image, plus a binary table of rectangular regions and of sprites whose
 * frames are lists of parts that point at regions, plus a text index mapping names to sprite
 * indices. load reads name.bin, the image and name.txt; loadFromBytes reads from arrays and leaves
 * the text index empty. drawFrameSequence draws one frame part by part, turning each part's 2x2
 * matrix into a drawRegion transform, and advances the animation. The clip rectangle and the draw
 * fields are scratch state, written only while holding the lock on clip.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Image;

import lombok.SneakyThrows;

public final class SpriteSheet {
	private Region[] regions = null;

	private Sprite[] sprites = null;

	private final ConfigLoader textIndex = new ConfigLoader();

	private Image image;

	private String name = null;

	/**
	 * Each array lists the matrix values m0, m1, m3, m4 for one rotation or mirror.
	 */
	private static final int[] xformRot90 = {0, -1, 1, 0};

	private static final int[] xformRot180 = {-1, 0, 0, -1};

	private static final int[] xformRot270 = {0, 1, -1, 0};

	private static final int[] xformMirror = {-1, 0, 0, 1};

	private static final int[] xformMirrorRot180 = {1, 0, 0, -1};

	private static final int[][] xforms = {xformRot90, xformRot180, xformRot270, xformMirror, xformMirrorRot180};

	/**
	 * Parallel to xforms; the values match the Sprite TRANS_ROT90, ROT180, ROT270, MIRROR and
	 * MIRROR_ROT180 constants.
	 */
	private static final int[] xformCodes = {5, 3, 6, 2, 1};

	private final Rect clip = new Rect();

	private int drawX;

	private int drawY;

	private int drawTransform;

	public final String getName() {
		return this.name;
	}

	public final void load(String name) {
		this.load(name, null);
	}

	/**
	 * sequenceBytes is not read, name stays null, and the text index stays empty, so lookups
	 * return -1.
	 */
	public final void loadFromBytes(byte[] textBytes, byte[] imageBytes, byte[] sequenceBytes, BitmapFont font) {
		this.reset();

		this.readData(new DataInputStream(new ByteArrayInputStream(textBytes)), font);

		this.image = Image.createImage(imageBytes, 0, imageBytes.length);
		this.image.getWidth();
		this.image.getHeight();
	}

	/**
	 * If the text index file fails to load, the sheet still loads, and lookups return -1.
	 */
	public final void load(String name, BitmapFont font) {
		this.reset();
		this.name = name;
		DataInputStream reader = null;

		try {
			reader = new DataInputStream(Browser.openResource(name + ".bin"));
			this.readData(reader, font);
			Browser.closeQuietly(reader);

			this.image = IndexedActionHandler.loadImage(name);
			this.image.getWidth();
			this.image.getHeight();

			try {
				this.textIndex.load(name + ".txt", 2, true, false);
			} catch (Exception e) {
			}
		} finally {
			Browser.closeQuietly(reader);
		}
	}

	/**
	 * Reads a short region count with four shorts per region, then a short sprite count with each
	 * sprite reading itself. For a font it then reads a UTF charset and an int spacing.
	 * SneakyThrows rethrows other checked IOExceptions undeclared.
	 */
	@SneakyThrows
	private final void readData(DataInputStream reader, BitmapFont font) {
		int regionCount = reader.readShort();

		this.regions = new Region[regionCount];
		for (int i = 0; i < regionCount; ++i) {
			this.regions[i] = new Region();
			this.regions[i].left = reader.readShort();
			this.regions[i].top = reader.readShort();
			this.regions[i].width = reader.readShort();
			this.regions[i].height = reader.readShort();
		}

		// End of stream from here on stops reading quietly; if it comes before the sprite count,
		// sprites stays null.
		try {
			int spriteCount = reader.readShort();
			this.sprites = new Sprite[spriteCount];

			for (int i = 0; i < spriteCount; ++i) {
				this.sprites[i] = new Sprite();
				this.sprites[i].load(reader, this.regions);
			}

			if (font != null) {
				font.charset = reader.readUTF();
				// Throws StringIndexOutOfBoundsException on an empty charset, which the EOF
				// handler does not catch.
				font.charset.charAt(0);
				font.charset.charAt(font.charset.length() - 1);
				font.letterSpacing = reader.readInt();
			}
		} catch (EOFException e) {
			// the remaining data is optional
		}
	}

	/**
	 * Returns the sprite index stored under the key, or -1 if the key is absent.
	 */
	public final int indexOf(String key) {
		return this.textIndex.getInt(key, -1);
	}

	public final int findIndex(String key) {
		return this.textIndex.getInt(key, -1);
	}

	/**
	 * colorIndex and flipX are not used; only parts with no flags are drawn.
	 */
	public final int drawFrame(PlaceholderScreen screen, int spriteIndex, int x, int y, int frameIndex, int colorIndex, boolean flipX) {
		return this.drawFrameSequence(screen, this.sprites[spriteIndex], x, y, frameIndex, 0);
	}

	public final int drawFrameSequence(PlaceholderScreen screen, Sprite sprite, int x, int y, int seqIndex, int flags) {
		// Normalises the index, e.g. -2 gives 0, and 7 with 3 frames gives 1.
		if (seqIndex < 0) {
			seqIndex = 0;
		}

		if (seqIndex >= sprite.frames.length) {
			seqIndex %= sprite.frames.length;
		}

		Frame frame = sprite.frames[seqIndex];
		int partCount = (frame.parts == null) ? 0 : frame.parts.length;

		for (int i = 0; i < partCount; ++i) {
			SpriteData data = (frame.parts == null) ? null : frame.parts[i];
			// The top bit of the region index is masked off before lookup.
			Region region = this.regions[data.regionIndex & 32767];

			// A part is drawn if it has no flags or shares a bit with the requested flags.
			if (data.flags == 0 || (data.flags & flags) != 0) {
				float[] matrix = data.matrix;

				synchronized (this.clip) {
					this.clip.setBounds(region.left, region.top, region.width, region.height);
					Image mainImage = this.image;
					Rect clipRect = this.clip;
					// Matrix elements 2 and 5 are the translation added to the anchor.
					this.drawX = x + (int)matrix[2];
					this.drawY = y + (int)matrix[5];
					this.drawTransform = 0;

					if (matrix[0] != 1.0F || matrix[4] != 1.0F || matrix[1] != 0.0F || matrix[3] != 0.0F) {
						for (int idx = 0; idx < xforms.length; ++idx) {
							if (xforms[idx][0] == (int)matrix[0] && xforms[idx][1] == (int)matrix[1]
									&& xforms[idx][2] == (int)matrix[3] && xforms[idx][3] == (int)matrix[4]) {
								this.drawTransform = xformCodes[idx];
								break;
							}
						}

						// Rotated images would extend left or up of the anchor, so the region size
						// shifts them back, e.g. a 10x20 region rotated 90 degrees moves left by
						// 20.
						if (this.drawTransform == 5) {
							this.drawX -= clipRect.size.height;
						} else if (this.drawTransform == 3) {
							this.drawX -= clipRect.size.width;
							this.drawY -= clipRect.size.height;
						} else if (this.drawTransform == 6) {
							this.drawY -= clipRect.size.width;
						} else if (this.drawTransform == 2) {
							this.drawX -= clipRect.size.width;
						} else if (this.drawTransform == 2) {
							this.drawX -= clipRect.size.width;
						} else if (this.drawTransform == 7) {
							this.drawX -= clipRect.size.height;
							this.drawY -= clipRect.size.width;
						} else if (this.drawTransform == 1) {
							this.drawY -= clipRect.size.height;
						}
					}

					// Anchor 0 puts the region's top-left corner at drawX, drawY.
					screen.graphics.drawRegion(mainImage, clipRect.origin.x, clipRect.origin.y, clipRect.size.width, clipRect.size.height, this.drawTransform, this.drawX, this.drawY, 0);
				}
			}
		}

		// elapsed lives on the shared Frame, so every caller drawing this frame advances the same
		// counter. With duration 3, the third call returns the next index, wrapping to 0 after the
		// last frame.
		++frame.elapsed;
		if (frame.elapsed >= frame.duration) {
			frame.elapsed = 0;
			++seqIndex;
			if (seqIndex >= sprite.frames.length) {
				seqIndex = 0;
			}
		}

		return seqIndex;
	}

	public final Sprite getSprite(int index) {
		return this.sprites[index];
	}

	public final int spriteCount() {
		return this.sprites.length;
	}

	/**
	 * Clears everything, including the text index, so a failed load leaves no stale data.
	 */
	private void reset() {
		this.name = null;
		this.regions = null;
		this.image = null;
		this.sprites = null;
		this.textIndex.values.clear();
	}
}
