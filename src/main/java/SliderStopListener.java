final class SliderStopListener implements EventFilter {
	private final Slider owner;

	SliderStopListener(Slider p) {
		owner = p;
	}

	public final boolean accept(EventNode ln) {
		EventNode n = ln;
		EventNode le = ln;
		Slider slider;
		if ((slider = (Slider) ln.handler) != null) {
			slider.decrement();
		}
		return false;
	}
}
