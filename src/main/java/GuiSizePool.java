public final class GuiSizePool extends ObjectPool2 {

   GuiSizePool() {
   }

   public final synchronized GuiSize acquire() {
      GuiSize size;
      return size = (GuiSize) obtain();
   }

   public final synchronized void release(GuiSize size) {
      size.setSize(0, 0);
      recycle(size);
   }

   protected final Object create() {
      return new GuiSize();
   }

}
