import java.util.Vector;

public abstract class ObjectPool2 {
	private final Vector pool;
	
	public ObjectPool2() {
		this.pool = new Vector();
	}
	
	public final synchronized void clear() {
		this.pool.removeAllElements();
	}
	
	protected abstract Object create();
	
	protected final synchronized Object obtain() {
		Object lastElement;
		if (this.pool.size() > 0) {
			lastElement = this.pool.lastElement();
			this.pool.removeElementAt(this.pool.size() - 1);
		}
		else {
			lastElement = this.create();
		}
		return lastElement;
	}
	
	protected final synchronized void recycle(final Object o) {
		if (!this.pool.contains(o)) {
			this.pool.addElement(o);
		}
	}
}
