/**
 * Holds a command kind, a code and a payload object. The one- and two-argument constructors
 * default the code to 0, and every constructor leaves the payload null.
 */
public final class IntPair {
	int kind = 0;
	int code = 0;
	Object payload = null;

	public IntPair() {
	}

	public IntPair(int command) {
		this(command, 0, null);
	}

	public IntPair(int command, int index) {
		this(command, index, null);
	}

	private IntPair(int command, int index, Object arg) {
		kind = command;
		code = index;
		payload = null;
	}
}
