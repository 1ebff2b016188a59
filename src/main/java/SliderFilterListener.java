/**
 * An event filter that delegates to Slider.handleEvent and returns its answer.
 */
final class SliderFilterListener implements EventFilter {
	private final Slider owner;

	SliderFilterListener(Slider slider) {
		owner = slider;
	}

	public final boolean accept(EventNode event) {
		return Slider.handleEvent(event);
	}
}
