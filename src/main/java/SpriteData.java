/**
 * Mutable bundle of one sprite's placement, scale, rotation, frame selection and flags, with an
 * optional matrix that starts out null.
 */
final class SpriteData {
    public final Point position = new Point();
    public int orientation = 0;
    public int regionIndex = 0;
    public short flags = 0;
    public float scaleX = 0.0F;
    public float scaleY = 0.0F;
    public int frameIndex = 0;
    public int rotation = 0;
    public final Point rotationCenter = new Point();
    public float[] matrix = null;
}
