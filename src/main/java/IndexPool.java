/*
 * A first-in, first-out queue of IndexPair objects: pop removes and returns the oldest entry, or
 * null when empty, and clear empties it, both locking the shared vector.
 */
import java.util.Vector;

public final class IndexPool {
    final Vector queue = new Vector(10);

    public final IndexPair pop() {
        if (queue.size() > 0) {
            synchronized (queue) {
                try {
                    Object obj = queue.elementAt(0);

                    queue.removeElementAt(0);

                    return (IndexPair) obj;
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public final void clear() {
        synchronized (queue) {
            queue.removeAllElements();
        }
    }
}
