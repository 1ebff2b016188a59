public final class EventNode {

    int kind;

    int code;

    private Object payload;

    EventFilter filter;

    Widget handler;

    int mode;

    Object result;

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
        mode = 0;
        result = null;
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
        mode = 0;
        result = null;
        order = -1;
        flagBits = 0;
        consumed = false;
        depth = 0;
    }

    private EventNode(EventNode original) {
        kind = original.kind;
        code = original.code;
        payload = original.payload;
        filter = original.filter;
        handler = original.handler;
        mode = original.mode;
        result = original.result;
        order = original.order;
        flagBits = original.flagBits;
        consumed = original.consumed;
        depth = original.depth;
        next = null;
    }

    final void dispatch(Widget handler, int mode, Object result,
                        EventFilter filter) {
        EventNode node = this;
        do {
            EventNode copy;
            if ((copy = new EventNode(node)).handler == null) {
                copy.handler = handler;
            }
            if (result != null) {
                copy.result = result;
            }
            copy.mode = mode;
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

    public final Widget getHandler() {
        return this.handler;
    }

    public final int getMode() {
        return this.mode;
    }

    public final Object getResult() {
        return this.result;
    }
}
