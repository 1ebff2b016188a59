/*
 * Reads a sprite's frames from a binary stream and builds a transform matrix for each part from
 * its region size and stored fields. load reads each frame's duration, parts and extra shorts in
 * turn. For each part it maps the region's corners through the part's matrix and grows the frame's
 * bounds. Frame bounds then widen sprite-wide min and max extents, which the getters report.
 * regions must hold every part's masked region index, and the getters only mean something after
 * load.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Sprite {
	
	Frame[] frames = null;

	private int reservedB = 0; // not used
	private int reservedC = 0; // not used
	private int maxWidth  = 0;
	private int maxHeight = 0;
	private int minX = 0;
	private int minY = 0;
	private int maxX = 0;
	private int maxY = 0;

	/**
	 * Stream layout: an unsigned short frame count, then per frame an int duration, a short part
	 * count, each part's fields, a byte extra count and five shorts per extra. minX and minY start
	 * at Integer.MAX_VALUE so the first frame sets them, while maxX and maxY start at 0 and so
	 * never end below zero.
	 */
	public final void load(final DataInputStream in, final Region[] regions) throws IOException {
		this.minX = Integer.MAX_VALUE;
		this.minY = Integer.MAX_VALUE;
		this.maxX = 0;
		this.maxY = 0;
		this.maxWidth  = Integer.MIN_VALUE;
		this.maxHeight = Integer.MIN_VALUE;
		final int frameCount = in.readUnsignedShort();
		this.frames = new Frame[frameCount];
		final Rect rect = new Rect();
		for (int i = 0; i < frameCount; ++i) {
			this.frames[i] = new Frame();
			final Frame frame = this.frames[i];
			int visualLeft = Integer.MAX_VALUE;
			int visualTop = Integer.MAX_VALUE;
			int visualRight = Integer.MIN_VALUE;
			int visualBottom = Integer.MIN_VALUE;
			frame.duration = in.readInt();
			frame.elapsed = 0;
			// readShort is signed, so a negative stored count makes the array allocation throw
			// NegativeArraySizeException.
			final int partCount = in.readShort();
			frame.parts = new SpriteData[partCount];
			for (int j = 0; j < partCount; ++j) {
				frame.parts[j] = new SpriteData();
				frame.parts[j].position.x = in.readShort();
				frame.parts[j].position.y = in.readShort();
				frame.parts[j].regionIndex = in.readShort();
				// Masked so the byte reads unsigned, 0 to 255.
				frame.parts[j].flags = (short)(in.readByte() & 0xFF);
				frame.parts[j].orientation = in.readShort();
				// Scales are stored as hundredths: a stored 150 becomes 1.5f.
				frame.parts[j].scaleX = in.readShort() / 100.0f;
				frame.parts[j].scaleY = in.readShort() / 100.0f;
				frame.parts[j].frameIndex = in.readShort();
				frame.parts[j].rotation = in.readShort();
				frame.parts[j].rotationCenter.x = in.readShort();
				frame.parts[j].rotationCenter.y = in.readShort();
				// The top bit is masked off before indexing regions, so 0x8003 selects region 3.
				final int regionIndex = frame.parts[j].regionIndex & 0x7FFF;
				final SpriteData part = frame.parts[j];
				final Region region = regions[regionIndex];
				final float noRotation = 0.0f;
				Point mirror = new Point(1, 1);
				// Half sizes use a shift: a region 33 wide gives halfWidth 16.
				final int halfWidth = region.width >> 1;
				final int halfHeight = region.height >> 1;
				int pivotX = halfWidth;
				int pivotY = halfHeight;
				float angle = noRotation;
				// orientation mode: mirroring and quarter turns, swapping the pivot for 90/270 degrees
				switch (part.orientation) {
					// Any orientation not listed, including 0, keeps angle zero, no mirror and the
					// centre pivot.
					case 2: {
						angle = noRotation;
						mirror = new Point(-1, 1);
						pivotY = halfHeight;
						pivotX = halfWidth;
						break;
					}
					case 1: {
						angle = (float)Math.toRadians(180.0);
						pivotY = halfHeight;
						pivotX = halfWidth;
						mirror = new Point(-1, 1);
						break;
					}
					case 3: {
						angle = (float)Math.toRadians(180.0);
						pivotY = halfHeight;
						pivotX = halfWidth;
						break;
					}
					case 4: {
						angle = (float)Math.toRadians(270.0);
						pivotY = halfWidth;
						pivotX = halfHeight;
						mirror = new Point(1, -1);
						break;
					}
					case 5: {
						angle = (float)Math.toRadians(90.0);
						pivotY = halfWidth;
						pivotX = halfHeight;
						break;
					}
					case 6: {
						angle = (float)Math.toRadians(270.0);
						pivotY = halfWidth;
						pivotX = halfHeight;
						break;
					}
					case 7: {
						angle = (float)Math.toRadians(90.0);
						pivotY = halfWidth;
						pivotX = halfHeight;
						mirror = new Point(1, -1);
						break;
					}
				}
				// The nested multiplies compose, in order: centre to origin, orientation rotate
				// and mirror, move to pivot, scale, rotate by part.rotation degrees about
				// rotationCenter, then translate to position.
				final float[] translationMatrix = Matrix3.translationMatrix(-halfWidth, -halfHeight);
				part.matrix = Matrix3.multiply(Matrix3.multiply(Matrix3.multiply(Matrix3.multiply(Matrix3.multiply(Matrix3.multiply(Matrix3.multiply(Matrix3.multiply(translationMatrix, Matrix3.rotationMatrix(angle)), Matrix3.scaleMatrix(mirror.x, mirror.y)), Matrix3.translationMatrix(pivotX, pivotY)), Matrix3.scaleMatrix(part.scaleX, part.scaleY)), Matrix3.translationMatrix(-part.rotationCenter.x, -part.rotationCenter.y)), Matrix3.rotationMatrix((float)Math.toRadians(part.rotation))), Matrix3.translationMatrix(part.rotationCenter.x, part.rotationCenter.y)), Matrix3.translationMatrix(part.position.x, part.position.y));
				// region corners: four x values, four y values, four homogeneous 1s
				final float[] corners = new float[12];
				// Corner order is (0,0), (w,0), (w,h), (0,h).
				corners[0] = 0.0f;
				final int width = region.width;
				corners[1] = width;
				corners[2] = width;
				final float zero = 0.0f;
				corners[3] = zero;
				corners[4] = zero;
				corners[5] = zero;
				final int height = region.height;
				corners[6] = height;
				corners[7] = height;
				corners[8] = 1.0f;
				corners[9] = 1.0f;
				corners[10] = 1.0f;
				corners[11] = 1.0f;
				// The result keeps the same layout, so corner c's x is at index c and its y at c +
				// 4.
				final float[] transformed = Matrix3.multiply(corners, part.matrix);
				for (int corner = 0; corner < 4; ++corner) {
					// Values are truncated to int before comparing, so 2.7 counts as 2 and -2.7 as
					// -2.
					if (visualLeft > (int)transformed[corner]) {
						visualLeft = (int)transformed[corner];
					}
					if (visualTop > (int)transformed[corner + 4]) {
						visualTop = (int)transformed[corner + 4];
					}
					if (visualRight < (int)transformed[corner]) {
						visualRight = (int)transformed[corner];
					}
					if (visualBottom < (int)transformed[corner + 4]) {
						visualBottom = (int)transformed[corner + 4];
					}
				}
				if (part.rotation != 0) {}
			}
			// Without parts the MAX and MIN starting values would remain, so the frame gets an
			// empty rect at the origin.
			if (partCount == 0) {
				visualLeft = visualTop = visualRight = visualBottom = 0;
			}
			// Width is right minus left: left -5 and right 20 give width 25.
			frame.bounds.setBounds(visualLeft, visualTop, visualRight - visualLeft, visualBottom - visualTop);
			final int extraCount;
			// readByte is signed, so a stored count above 127 reads negative, no shorts are read
			// and extras stays null.
			if ((extraCount = in.readByte()) > 0) {
				frame.extras = new short[extraCount * 5];
				for (int k = 0; k < extraCount * 5; ++k) {
					frame.extras[k] = in.readShort();
				}
			}
			// Folds this frame's bounds into the sprite-wide extents.
			rect.copyFrom(this.frames[i].bounds);
			if (this.minX > rect.origin.x) {
				this.minX = rect.origin.x;
			}
			if (this.minY > rect.origin.y) {
				this.minY = rect.origin.y;
			}
			if (rect.origin.x + rect.size.width > this.maxX) {
				this.maxX = rect.origin.x + rect.size.width;
			}
			if (rect.origin.y + rect.size.height > this.maxY) {
				this.maxY = rect.origin.y + rect.size.height;
			}
			// The extents only grow, so after the last frame maxWidth equals maxX - minX over all
			// frames, not the widest single frame.
			if (this.maxWidth < this.maxX - this.minX) {
				this.maxWidth = this.maxX - this.minX;
			}
			if (this.maxHeight < this.maxY - this.minY) {
				this.maxHeight = this.maxY - this.minY;
			}
		}
		new Rect(this.minX, this.minY, this.maxWidth, this.maxHeight);
	}

	/**
	 * Stays Integer.MIN_VALUE if load read zero frames, as does getMaxHeight.
	 */
	public final int getMaxWidth() {
		return this.maxWidth;
	}

	public final int getMaxHeight() {
		return this.maxHeight;
	}

	/**
	 * Writes into the caller's point rather than returning a new one, and likewise for
	 * getMaxOffset.
	 */
	public final void getMinOffset(final Point point) {
		point.setXY(this.minX, this.minY);
	}

	public final void getMaxOffset(final Point point) {
		point.setXY(this.maxX, this.maxY);
	}
}
