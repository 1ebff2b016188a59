/** A listener that a screen or a worker calls back with its result. */
interface Callback {
    void onEvent(Object data);
}
