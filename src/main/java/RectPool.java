public final class RectPool extends ObjectPool2 {

   RectPool() {
   }

   public final synchronized Rect acquire() {
      Rect rect;
      return rect = (Rect) obtain();
   }

   public final synchronized void release(Rect rect) {
      rect.setBounds(0, 0, 0, 0);
      recycle(rect);
   }

   protected final Object create() {
      return new Rect();
   }

}
