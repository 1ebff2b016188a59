import java.util.Hashtable;
import java.util.Vector;

/**
 * Stores items both in order and by unique string key; a repeated key throws
 * IllegalArgumentException. add uses the next counter value as the key.
 */
public abstract class Registry {
	private Vector items = new Vector();
	private Hashtable keyed = new Hashtable();
	private int lastIndex = -1;

	public final int register(String key, Object item) {
		if (keyed.containsKey(key)) {
			throw new IllegalArgumentException();
		}
		items.addElement(item);
		keyed.put(key, item);
		lastIndex++;
		return items.size() - 1;
	}

	public int add(Object item) {
		return register("" + (lastIndex + 1), item);
	}

	public final Object get(String key) {
		return keyed.get(key);
	}
}
