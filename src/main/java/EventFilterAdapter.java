/**
 * An event filter whose accept delegates to LayoutBox.refreshFromParent and returns its result.
 */
final class EventFilterAdapter implements EventFilter {
	private final LayoutBox owner;

	EventFilterAdapter(LayoutBox p) {
		owner = p;
	}

	public final boolean accept(EventNode l) {
		return LayoutBox.refreshFromParent(l);
	}
}
