final class SliderStartListener implements EventFilter {
  private final Slider owner;

  SliderStartListener(Slider p) {
    owner = p;
  }

  public final boolean accept(EventNode le) {
    EventNode l = le;
    EventNode ln = le;
    Slider slider;
    if ((slider = (Slider) le.handler) != null) {
      slider.increment();
    }
    return false;
  }
}
