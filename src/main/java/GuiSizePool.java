/**
 * Synchronized borrow and return of GuiSize objects on top of Pool; create supplies new zero-sized
 * instances.
 */
public final class GuiSizePool extends Pool {

   GuiSizePool() {
   }

   public final synchronized GuiSize acquire() {
      return (GuiSize) obtain();
   }

   public final synchronized void release(GuiSize size) {
      // Reset so a reused size starts at 0x0.
      size.setSize(0, 0);
      recycle(size);
   }

   protected final Object create() {
      return new GuiSize();
   }

}
