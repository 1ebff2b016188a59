public final class IndexPair {
    public int col = -1, row = -1;

    public IndexPair(int row, int col, long lastMoveTime) {
        this.row = row;
        this.col = col;
    }
}
