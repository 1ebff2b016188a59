final class SpriteData {
    public final Point transform = new Point();
    public int offsetX = 0;
    public int offsetY = 0;
    public short flags = 0;
    public float scaleX = 0.0F;
    public float scaleY = 0.0F;
    public int frameIndex = 0;
    public int stateIndex = 0;
    public final Point cachedTransform = new Point();
    public float[] vertices = null;
}
