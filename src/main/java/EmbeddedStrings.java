/** The table of the library's embedded strings; their bytes did not survive in this build, so it is empty. */
final class EmbeddedStrings {
    private static final byte[][] bytes = {};

    static byte[][] getBytes() {
        return bytes;
    }
}
