/**
 * Event filter passing every event to Slider.handleEvent and returning its result.
 */
final class SliderListener implements EventFilter {

   private final Slider slider;

   SliderListener(Slider slider) {
      this.slider = slider;
   }

   public final boolean accept(EventNode node) {
      return Slider.handleEvent(node);
   }
}
