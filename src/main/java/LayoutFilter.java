/**
 * Passes each event node to the wrapped container and returns its handleEvent result as the
 * decision.
 */
final class LayoutFilter
	implements EventFilter
{

	LayoutFilter(ContainerWidget containerwidget)
	{
		container = containerwidget;
	}

	public final boolean accept(EventNode eventnode)
	{
		return container.handleEvent(eventnode);
	}

	private final ContainerWidget container;
}
