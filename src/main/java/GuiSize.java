/**
 * Mutable width/height pair with emptiness and equality tests, plus one shared GuiSizePool created
 * at class load so callers can borrow and return instances instead of allocating.
 */
public final class GuiSize {
   public int width;
   public int height;

   private static final GuiSizePool POOL;

   public GuiSize() {
      width = 0;
      height = 0;
   }

   public GuiSize(int w, int h) {
      width = 0;
      height = 0;
      setSize(w, h);
   }

   public GuiSize(GuiSize other) {
      width = 0;
      height = 0;
      copyFrom(other);
   }

   public final void setSize(int w, int h) {
      width = w;
      height = h;
   }

   public final void copyFrom(GuiSize other) {
      width = other.width;
      height = other.height;
   }

   /**
    * True when either side is zero or negative, so (5, 0) counts as empty.
    */
   final boolean isEmpty() {
      return width <= 0 || height <= 0;
   }

   /**
    * Stricter than isEmpty: both sides must be exactly zero.
    */
   final boolean isZero() {
      return width == 0 && height == 0;
   }

   final boolean sameSizeAs(GuiSize other) {
      return width == other.width && height == other.height;
   }

   public final String toString() {
      return "{GUISize (" + width + ", " + height + ")}";
   }

   public static final GuiSizePool getPool() {
      return POOL;
   }

   static {
      POOL = new GuiSizePool();
   }
}
