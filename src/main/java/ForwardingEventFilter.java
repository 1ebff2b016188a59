/**
 * Event filter whose accept result is whatever the static LayoutBox.refreshFromParent check
 * returns for the given event.
 */
final class ForwardingEventFilter implements EventFilter
{

   private final LayoutBox source;


   ForwardingEventFilter(LayoutBox source) {
      this.source = source;
   }

   public final boolean accept(EventNode event) {
      return LayoutBox.refreshFromParent(event);
   }
}
