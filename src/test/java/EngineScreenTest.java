/*
 * Checks Screen's static helpers one call at a time: fixed-point conversion and multiplication,
 * composing and applying the eight transforms, interpolation, clamping, random ranges, rectangle
 * overlap and the text buffer. The transform calls leave their results in Screen's static fields
 * posX, posY, boundsTop and boundsBottom, so each assertion reads them right after the call that
 * set them.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Screen: 16.16 fixed point, the 8 transforms (mirror x, then quarter turns counter-clockwise, y-up), text buffer. */
public class EngineScreenTest {

    @Test
    public void fixedPoint() {
        assertEquals(0x30000, Screen.toFixed(3));
        // -0x18000 is -1.5, and the expected -2 shows the conversion rounds toward negative
        // infinity, as an arithmetic shift right by 16 does.
        assertEquals(-2, Screen.toPixels(-0x18000));
        assertEquals(0x30000, Screen.mulFixed(0x20000, 0x18000));
        assertEquals(-0x8000, Screen.mulFixed(-0x10000, 0x8000));
        assertEquals(0x38000, Screen.readInt(new short[] {-0x8000, 3}, 0));
        // The low short is taken unsigned: -1 becomes 0xffff and does not spread its sign into the
        // high half 0x5678.
        assertEquals(0x5678ffff, Screen.readInt(new short[] {-1, 0x5678}, 0));
    }

    @Test
    public void transformsCompose() {
        assertEquals(2, Screen.pickSlot(1, 1));
        assertEquals(0, Screen.pickSlot(3, 1));
        // A mirror and a quarter turn do not commute, so composing slot 4 with 1 gives 7 (mirror
        // plus three turns), not 5.
        assertEquals(7, Screen.pickSlot(4, 1));
        // Slot 5 is a mirror plus one turn, a reflection, and any reflection done twice is the
        // identity.
        assertEquals(0, Screen.pickSlot(5, 5));
        Screen.applyTransform(1, 100, 200, 4, 10, 3);
        assertEquals(5, Screen.posX);
        assertEquals(97, Screen.posY);
        assertEquals(210, Screen.boundsTop);
    }

    @Test
    public void boxIsTransformedToItsBounds() {
        // A quarter turn maps the box x 0..30, y 0..10 to x -10..0 and y 0..30, so about (100,
        // 200) it spans 90..100 across and 200..230 in y.
        Screen.applyBox(1, 100, 200, 0, 30, 0, 10);
        assertEquals(90, Screen.posX);
        assertEquals(100, Screen.posY);
        assertEquals(200, Screen.boundsTop);
        assertEquals(230, Screen.boundsBottom);
        // Slot 6 mirrors (5, 7) to (-5, 7), and two quarter turns then give (5, -7); added to
        // (100, 200), that is (105, 193).
        Screen.applyPoint(6, 100, 200, 5, 7);
        assertEquals(105, Screen.posX);
        assertEquals(193, Screen.posY);
    }

    @Test
    public void rangesAndInterpolation() {
        assertEquals(15, Screen.lerp(10, 20, 1, 2));
        assertEquals(-3, Screen.clamp(-7, -3, 3));
        boolean low = false;
        boolean high = false;
        for (int i = 0; i < 200; i++) {
            int v = Screen.randomRange(0, 3);
            assertTrue(v >= 0 && v <= 3);
            low |= v == 0;
            high |= v == 3;
        }
        assertTrue(low && high);
        assertTrue(Screen.rectsOverlap(0, 10, 0, 10, 9, 20, 9, 20));
        // These rectangles only share the edge x = 10, and a shared edge does not count as
        // overlap.
        assertFalse(Screen.rectsOverlap(0, 10, 0, 10, 10, 20, 0, 10));
    }

    @Test
    public void textBufferKeepsItsLength() {
        Screen.resetText();
        Screen.appendNumber(12);
        Screen.drawText("/");
        // 1625 must print as 1:05, that is 65 seconds, so the expected text counts 25 time units
        // per second.
        Screen.appendTime(25 * 65);
        assertEquals("12/1:05", Screen.text.toString());
        assertEquals(7, Screen.textLength);
        Screen.nameBuffer = "AB   ";
        Screen.setChar(2, 'C');
        assertEquals("ABC  ", Screen.nameBuffer);
    }
}
