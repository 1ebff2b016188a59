/**
 * Calls increment on the event's widget, cast to Slider, when present. Always returns false.
 */
final class SliderStartListener implements EventFilter {
  private final Slider owner;

  SliderStartListener(Slider slider) {
    owner = slider;
  }

  public final boolean accept(EventNode event) {
    Slider slider;
    if ((slider = (Slider) event.widget) != null) {
      slider.increment();
    }
    return false;
  }
}
