/*
 * Checks NodeTree drawing and TextFont measuring against the shipped node data. Drawing goes into
 * the 480x640 image from Emulator.startScreen, and pixels are read back with y counted up from the
 * bottom. All tests share that image and NodeTree's static origin and switch commands, so each
 * clears the screen before drawing and calls resetCommands after adding a switch.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** NodeTree on the shipped /a.bin: nodes land where their x/y, the origin and the transform put them; fonts measure. */
public class EngineDrawTest {
    private static Image image;

    @BeforeClass
    public static void load() {
        image = Emulator.startScreen();
    }

    private static int pixel(int x, int yUp) {
        int[] rgb = new int[1];
        // Converts bottom-up y to the image row, e.g. yUp 20 reads row 619; the mask drops alpha
        // so results compare against plain RGB.
        image.getRGB(rgb, 0, 1, x, 639 - yUp, 1, 1);
        return rgb[0] & 0xffffff;
    }

    private static void clear() {
        Screen.graphics.setColor(0);
        Screen.graphics.fillRect(0, 0, 480, 640);
    }

    @Test
    public void switchedNodeIsDrawnAtItsPlace() {
        clear();
        NodeTree.setOrigin(0, 0);
        NodeTree.drawChildren(18000, 0);
        // Before the switch command is added, nothing is painted at this spot.
        assertEquals(0, pixel(458, 20));
        NodeTree.addSwitchCommand(18561, true);
        NodeTree.drawChildren(18000, 0);
        // Resetting here keeps the switch from leaking into later tests that draw the same parent.
        NodeTree.resetCommands();
        assertEquals(0xe6e6e6, pixel(458, 20));
        assertEquals(0, pixel(445, 20));
    }

    @Test
    public void mirrorFlipsAroundTheOrigin() {
        clear();
        // With origin x 480, the node that sat at x 458 is expected at 22, its reflection: 480 -
        // 458 = 22.
        NodeTree.setOrigin(480, 0);
        NodeTree.resetTransform();
        NodeTree.addSwitchCommand(18561, true);
        NodeTree.drawChildren(18000, 0);
        NodeTree.resetCommands();
        assertEquals(0xe6e6e6, pixel(22, 20));
        assertEquals(0, pixel(458, 20));
    }

    @Test
    public void measuredBoxIsReturnedYUp() {
        NodeTree.setOrigin(10, 20);
        // The result is not returned but left in Screen's static fields, read back below in y-up
        // terms.
        NodeTree.locateNodeRect(18000, 18260, 1005);
        assertEquals(110, Screen.posX);
        assertEquals(390, Screen.posY);
        assertEquals(310, Screen.boundsTop);
        assertEquals(370, Screen.boundsBottom);
    }

    @Test
    public void fontWrapsAtSpacesAndCarets() {
        TextFont font = new TextFont();
        font.load("/fonts/cf", 0, 0, 0, false, true);
        int h = font.getHeight();
        assertTrue(h > 0);
        String s = "one two^three";
        assertEquals(font.stringWidth("two"), font.stringWidth(s, 4, 3));
        // At width 1000 only the caret breaks the line, giving two lines; at the width of "one tw"
        // the space before "two" also breaks, giving three.
        assertEquals(2 * h, font.drawWrapped(null, s, 0, s.length(), 0, 0, 0, 1000, 0, Graphics.TOP | Graphics.LEFT));
        int narrow = font.stringWidth("one tw");
        assertEquals(3 * h, font.drawWrapped(null, s, 0, s.length(), 0, 0, 0, narrow, 0, Graphics.TOP | Graphics.LEFT));
        // Indexed placeholders are filled from the array; a placeholder that is not a number stays
        // as written.
        assertEquals("v1.2 t{x}", TextFont.format("v{0} t{x}", new Object[] {"1.2"}));
    }
}
