/**
 * Constant table of three short values read by index.
 */
final class ShortTable {
    static final short[] VALUES = {
        1210, 1215, 1220
    };
}
