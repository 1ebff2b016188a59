/*
 * Checks Rect union and intersection; toString prints x, y, width and height.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RectTest {
    @Test
    public void unionCoversBothAndIgnoresEmpty() {
        Rect r = new Rect(10, 10, 20, 20);
        r.union(new Rect(0, 25, 5, 30));
        // The union spans x 0 to 30 and y 10 to 55 (the second rect ends at 25 + 30), which gives
        // width 30 and height 45.
        assertEquals("{RECT:(0,10,30,45)}", r.toString());
        r.union(new Rect(100, 100, 0, 0));
        assertEquals("{RECT:(0,10,30,45)}", r.toString());
    }

    @Test
    public void intersectsIncludesTouchingEdges() {
        Rect r = new Rect(0, 0, 10, 10);
        assertTrue(r.intersects(new Rect(10, 10, 5, 5)));
        assertFalse(r.intersects(new Rect(11, 0, 5, 5)));
        // Height 5 starting at -6 ends at -1, which leaves a one-pixel gap above y 0.
        assertFalse(r.intersects(new Rect(0, -6, 5, 5)));
    }
}
