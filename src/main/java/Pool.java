/*
 * Keeps a synchronized stack of reusable objects. obtain pops the most recently recycled one, or
 * calls create when the stack is empty. recycle pushes an object back unless an equal one is
 * already held.
 */
import java.util.Vector;

public abstract class Pool {
	private final Vector pool;
	
	public Pool() {
		this.pool = new Vector();
	}
	
	public final synchronized void clear() {
		this.pool.removeAllElements();
	}
	
	protected abstract Object create();
	
	protected final synchronized Object obtain() {
		Object item;
		if (this.pool.size() > 0) {
			item = this.pool.lastElement();
			this.pool.removeElementAt(this.pool.size() - 1);
		}
		else {
			item = this.create();
		}
		return item;
	}
	
	protected final synchronized void recycle(final Object o) {
		if (!this.pool.contains(o)) {
			this.pool.addElement(o);
		}
	}
}
