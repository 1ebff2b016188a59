public final class IntPair {
	int first = 0;
	int second = 0;
	Object tag = null;

	public IntPair() {
	}

	public IntPair(int count) {
		this(count, 0, null);
	}

	public IntPair(int count, int max) {
		this(count, max, null);
	}

	private IntPair(int count, int max, Object label) {
		first = count;
		second = max;
		tag = null;
	}
}
