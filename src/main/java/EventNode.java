/**
 * Describes an event by kind, code and payload, and can be chained through next into a list.
 * dispatch walks that chain and enqueues a standalone copy of each node with SceneManager. Before
 * enqueueing, it fills in the target widget, filter and data from its arguments. Copies drop the
 * link, and only the copies are changed, so the template chain stays as it was and can be
 * dispatched again.
 */
public final class EventNode {

    int kind;

    int code;

    private Object payload;

    EventFilter filter;

    Widget widget;

    int spot;

    Object data;

    int order;

    private int flagBits;

    private boolean consumed;

    int depth;

    EventNode next;

    public EventNode(int kind,
                int code, Object payload, EventFilter filter) {
        this.kind = kind;
        this.code = code;
        this.payload = payload;
        this.filter = filter;
        spot = 0;
        data = null;
        order = -1;
        flagBits = 0;
        consumed = false;
        depth = 0;
    }

    public EventNode(int kind, int code) {
        this.kind = kind;
        this.code = code;
        payload = null;
        filter = null;
        spot = 0;
        data = null;
        order = -1;
        flagBits = 0;
        consumed = false;
        depth = 0;
    }

    /**
     * Copies every field except next, which is set to null so an enqueued copy never carries the
     * rest of the template chain with it.
     */
    private EventNode(EventNode original) {
        kind = original.kind;
        code = original.code;
        payload = original.payload;
        filter = original.filter;
        widget = original.widget;
        spot = original.spot;
        data = original.data;
        order = original.order;
        flagBits = original.flagBits;
        consumed = original.consumed;
        depth = original.depth;
        next = null;
    }

    /**
     * Enqueues one copy per node, starting at this node and following next until it is null. The
     * widget and filter arguments apply only where that node left them null. data replaces the
     * node's value only when non-null. spot always overrides.
     */
    final void dispatch(Widget widget, int spot, Object data,
                        EventFilter filter) {
        EventNode node = this;
        do {
            EventNode copy;
            if ((copy = new EventNode(node)).widget == null) {
                copy.widget = widget;
            }
            if (data != null) {
                copy.data = data;
            }
            // Unlike the other arguments, spot is written unconditionally, so a node's own spot
            // never reaches the queue.
            copy.spot = spot;
            if (copy.filter == null) {
                copy.filter = filter;
            }
            SceneManager.getInstance().enqueueEvent(copy);
        } while (node.next != null
                && (node = node.next) != null);
    }

    public final int getKind() {
        return this.kind;
    }

    public final int getCode() {
        return this.code;
    }

    public final Object getPayload() {
        return this.payload;
    }

    public final Widget getWidget() {
        return this.widget;
    }

    public final int getSpot() {
        return this.spot;
    }

    public final Object getData() {
        return this.data;
    }
}
