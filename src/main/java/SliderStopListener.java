/**
 * Calls decrement on the event's widget, cast to Slider, when present. Always returns false.
 */
final class SliderStopListener implements EventFilter {
	private final Slider owner;

	SliderStopListener(Slider slider) {
		owner = slider;
	}

	public final boolean accept(EventNode event) {
		Slider slider;
		if ((slider = (Slider) event.widget) != null) {
			slider.decrement();
		}
		return false;
	}
}
