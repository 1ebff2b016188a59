final class SliderFilterListener implements EventFilter {
	private final Slider owner;

	SliderFilterListener(Slider p) {
		owner = p;
	}

	public final boolean accept(EventNode le) {
		return Slider.handleEvent(le);
	}
}
