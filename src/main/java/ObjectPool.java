import java.util.Vector;

public final class ObjectPool {
    final Vector v = new Vector(10);

    public final KeyEvent pop() {
        if (v.size() > 0) {
            synchronized (v) {
                try {
                    Object obj = v.elementAt(0);

                    v.removeElementAt(0);

                    return (KeyEvent) obj;
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public final void clear() {
        synchronized (v) {
            v.removeAllElements();
        }
    }
}
