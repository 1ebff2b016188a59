// Integer key wrapper
public final class IntKey {
	public int value = 0;

	public IntKey() {
	}

	public IntKey(int value) {
		this.value = value;
	}

	/**
	 * Equal when both wrap the same int, and hashCode is that int, so equal keys hash alike.
	 */
	public final boolean equals(Object obj) {
		return obj instanceof IntKey
				? ((IntKey)obj).value == this.value
				: false;
	}

	public final int hashCode() {
		return this.value;
	}
}
