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

	public final void load(final DataInputStream in, final Region[] regions) throws IOException {
		this.minX = 0x7FFFFFFF;
		this.minY = 0x7FFFFFFF;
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
			final Region[] regionTable = regions;
			final DataInputStream input = in;
			final Frame target = frame;
			int visualLeft = 0x7FFFFFFF;
			int visualTop = 0x7FFFFFFF;
			int visualRight = -2147483648;
			int visualBottom = -2147483648;
			target.duration = input.readInt();
			target.elapsed = 0;
			final int partCount = input.readShort();
			target.parts = new SpriteData[partCount];
			for (int j = 0; j < partCount; ++j) {
				target.parts[j] = new SpriteData();
				target.parts[j].transform.x = input.readShort();
				target.parts[j].transform.y = input.readShort();
				target.parts[j].offsetY = input.readShort();
				target.parts[j].flags = (short)(input.readByte() & 0xFF);
				target.parts[j].offsetX = input.readShort();
				target.parts[j].scaleX = input.readShort() / 100.0f;
				target.parts[j].scaleY = input.readShort() / 100.0f;
				target.parts[j].frameIndex = input.readShort();
				target.parts[j].stateIndex = input.readShort();
				target.parts[j].cachedTransform.x = input.readShort();
				target.parts[j].cachedTransform.y = input.readShort();
				final int regionIndex = target.parts[j].offsetY & 0x7FFF;
				final SpriteData part = target.parts[j];
				final SpriteData source = target.parts[j];
				final Region region = regionTable[regionIndex];
				final SpriteData data = source;
				final float noRotation = 0.0f;
				Point point = new Point(1, 1);
				final int halfWidth = region.width >> 1;
				final int halfHeight = region.height >> 1;
				int pivotX = halfWidth;
				int pivotY = halfHeight;
				float angle = noRotation;
				// orientation mode: mirroring and quarter turns, swapping the pivot for 90/270 degrees
				switch (data.offsetX) {
					case 2: {
						angle = noRotation;
						point = new Point(-1, 1);
						pivotY = halfHeight;
						pivotX = halfWidth;
						break;
					}
					case 1: {
						angle = (float)Math.toRadians(180.0);
						pivotY = halfHeight;
						pivotX = halfWidth;
						point = new Point(-1, 1);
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
						point = new Point(1, -1);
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
						point = new Point(1, -1);
						break;
					}
				}
				final float[] translationMatrix = Matrix3.translationMatrix(-halfWidth, -halfHeight);
				part.vertices = Matrix3.multiply(Matrix3.multiply(Matrix3.multiply(Matrix3.multiply(Matrix3.multiply(Matrix3.multiply(Matrix3.multiply(Matrix3.multiply(translationMatrix, Matrix3.rotationMatrix(angle)), Matrix3.scaleMatrix(point.x, point.y)), Matrix3.translationMatrix(pivotX, pivotY)), Matrix3.scaleMatrix(data.scaleX, data.scaleY)), Matrix3.translationMatrix(-data.cachedTransform.x, -data.cachedTransform.y)), Matrix3.rotationMatrix((float)Math.toRadians((float)data.stateIndex))), Matrix3.translationMatrix(data.cachedTransform.x, data.cachedTransform.y)), Matrix3.translationMatrix(data.transform.x, data.transform.y));
				// region corners: four x values, four y values, four homogeneous 1s
				final float[] corners;
				final float[] cornerMatrix = corners = new float[12];
				corners[0] = 0.0f;
				final int regionWidth;
				final int width = regionWidth = region.width;
				corners[1] = regionWidth;
				corners[2] = width;
				final float zero = 0.0f;
				corners[3] = zero;
				corners[4] = zero;
				corners[5] = zero;
				final int regionHeight;
				final int height = regionHeight = region.height;
				corners[6] = regionHeight;
				corners[7] = height;
				corners[8] = 1.0f;
				corners[9] = 1.0f;
				corners[10] = 1.0f;
				corners[11] = 1.0f;
				final float[] transformed = Matrix3.multiply(cornerMatrix, data.vertices);
				for (int corner = 0; corner < 4; ++corner) {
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
				if (source.stateIndex != 0) {}
			}
			if (partCount == 0) {
				visualLeft = visualTop = visualRight = visualBottom = 0;
			}
			target.bounds.setBounds(visualLeft, visualTop, visualRight - visualLeft, visualBottom - visualTop);
			final int extraCount;
			if ((extraCount = input.readByte()) > 0) {
				target.extras = new short[extraCount * 5];
				for (int k = 0; k < extraCount * 5; ++k) {
					target.extras[k] = input.readShort();
				}
			}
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
			if (this.maxWidth < this.maxX - this.minX) {
				this.maxWidth = this.maxX - this.minX;
			}
			if (this.maxHeight < this.maxY - this.minY) {
				this.maxHeight = this.maxY - this.minY;
			}
		}
		new Rect(this.minX, this.minY, this.maxWidth, this.maxHeight);
	}

	public final int getMaxWidth() {
		return this.maxWidth;
	}

	public final int getMaxHeight() {
		return this.maxHeight;
	}

	public final void getMinOffset(final Point point) {
		point.setXY(this.minX, this.minY);
	}

	public final void getMaxOffset(final Point point) {
		point.setXY(this.maxX, this.maxY);
	}
}
