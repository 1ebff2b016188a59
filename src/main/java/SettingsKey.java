/** The cipher key of the library's stored strings and of its string file, made from the two seeds of Settings.configure. */
final class SettingsKey {
    private final byte[] key;

    /**
     * Eight bytes, big-endian: first, then second. For example, first 0x01020304 gives 01 02 03
     * 04.
     */
    SettingsKey(int first, int second) {
        key = new byte[] {(byte)(first >>> 24), (byte)(first >>> 16), (byte)(first >>> 8), (byte)first,
                (byte)(second >>> 24), (byte)(second >>> 16), (byte)(second >>> 8), (byte)second};
    }

    /**
     * The array itself is returned, not a copy.
     */
    byte[] getKey() {
        return key;
    }
}
