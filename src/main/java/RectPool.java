/**
 * Synchronized borrow and return of Rect objects on top of Pool; released rectangles are reset to
 * all-zero bounds.
 */
public final class RectPool extends Pool {

   RectPool() {
   }

   public final synchronized Rect acquire() {
      return (Rect) obtain();
   }

   public final synchronized void release(Rect rect) {
      rect.setBounds(0, 0, 0, 0);
      recycle(rect);
   }

   protected final Object create() {
      return new Rect();
   }

}
