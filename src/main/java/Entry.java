/** A link region of a slide: its link, its rectangle (left, top, right, bottom) and a parameter (the region name). */
final class Entry {
    String link = null;
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;
    String param = null;

    Entry() {
    }

    /**
     * Stores the values as given; nothing here checks that left is below right or top below
     * bottom.
     */
    Entry(String link, int left, int top, int right, int bottom, String param) {
        this.link = link;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.param = param;
    }
}
