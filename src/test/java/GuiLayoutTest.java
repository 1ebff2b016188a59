/*
 * Checks the widget GUI's layout code. LayoutLoader reads a .wxs layout into a widget tree plus a
 * table of ids that WxsPanel.lookupWidget resolves. Each sizer test gives widgets fixed sizes,
 * runs doLayout, and compares each position taken from translatePoint and the total size. The
 * Slider, Background and SpriteSheet tests paint into small lcdui images through PlaceholderScreen
 * and read single pixels back. One UiManager supplies the font and image stores for loading.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Layouts of the widget GUI: .wxs files parsed into named widgets, sizers placing their items. */
public class GuiLayoutTest {
    private static UiManager ui;

    @BeforeClass
    public static void start() {
        Emulator.start();
        ui = new UiManager();
        ui.setSize(480, 640);
    }

    @Test
    public void theDialogLayoutGivesItsNamedWidgets() {
        Hashtable functions = new Hashtable();
        // The loader looks up the layout's handlers by name in this table; the next test shows
        // loading fails without them.
        functions.put("OnOkBtnClick", new IntPair(65537));
        functions.put("OnCancelBtnClick", new IntPair(65538));
        LayoutLoader loader = LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/dialogPanel.wxs"));
        Widget root = loader.load(functions, ui.getFontStore(), ui.getImageStore());
        // After load, getVariables maps the layout's ids to their widgets, which lookupWidget
        // resolves against the root.
        Hashtable ids = loader.getVariables();
        assertTrue(WxsPanel.lookupWidget(root, ids, "mainLayout") instanceof TableLayout);
        Widget ok = WxsPanel.lookupWidget(root, ids, "okBtn");
        // The button's text label sits three levels below the button, so the button is the label's
        // third ancestor.
        assertSame(ok, WxsPanel.lookupWidget(root, ids, "okBtnText").getParent().getParent().getParent());
        // Looking a widget up by id gives the same widget as a deep search of the tree by name.
        assertSame(WxsPanel.lookupWidget(root, ids, "scrollerPanel"), root.findChild(-1, "scrollerPanel", true));
        assertNotNull(WxsPanel.lookupWidget(root, ids, "titleLabel").getTextBuffer());
    }

    @Test(expected = IllegalStateException.class)
    public void aHandlerTheScreenDoesNotGiveIsRefused() {
        // With an empty function table the layout's handlers cannot be found, so loading throws
        // instead of building the tree.
        LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/dialogPanel.wxs"))
                .load(new Hashtable(), ui.getFontStore(), ui.getImageStore());
    }

    @Test
    public void aBoxSizerGivesEveryItemTheCellOfTheLargest() {
        BoxLayout row = new BoxLayout(0);
        Widget small = sized(30, 10);
        Widget large = sized(50, 20);
        row.addWidget(small, 0, 0);
        row.addWidget(large, 0x100, 4);
        row.doLayout();
        assertEquals(new Point(0, 0).toString(), at(small).toString());
        // Both cells take the largest width, 50, and the second item's arguments put it 8 further
        // on, at 58; the row is 50 + 8 + 50 = 108 wide and as tall as its tallest item, 20.
        assertEquals(new Point(58, 0).toString(), at(large).toString());
        assertEquals("{GUISize (108, 20)}", row.getSize().toString());
    }

    @Test
    public void aGridSizerFillsItsColumnsRowByRowWithGaps() {
        GridLayout grid = new GridLayout(0);
        grid.setColumns(2);
        grid.setHGap(4);
        grid.setVGap(2);
        Widget[] cells = {sized(20, 10), sized(20, 10), sized(20, 10)};
        for (int i = 0; i < cells.length; i++) {
            grid.addWidget(cells[i], 0, 0);
        }
        grid.doLayout();
        // The second cell follows the first's width plus the gap: 20 + 4 = 24.
        assertEquals(new Point(24, 0).toString(), at(cells[1]).toString());
        // With two columns the third cell wraps to the next row, 10 high plus the gap of 2, at y
        // 12.
        assertEquals(new Point(0, 12).toString(), at(cells[2]).toString());
        // Two columns and a gap give 20 + 4 + 20 = 44; two rows and a gap give 10 + 2 + 10 = 22.
        assertEquals("{GUISize (44, 22)}", grid.getSize().toString());
    }

    @Test
    public void aTableWithoutColumnsOrRowsIsOneColumn() {
        TableLayout table = new TableLayout(0);
        Widget second = sized(30, 10);
        table.addWidget(sized(20, 10), 0, 0);
        table.addWidget(second, 0, 0);
        table.doLayout();
        assertEquals(new Point(0, 10).toString(), at(second).toString());
        // The single column is as wide as its widest item, 30, and its rows add up to 10 + 10 =
        // 20.
        assertEquals("{GUISize (30, 20)}", table.getSize().toString());
    }

    @Test
    public void aSliderFillsAndPlacesItsThumbFromItsMinimumAndAPressSetsTheValue() {
        Slider slider = new Slider();
        slider.setFlag(2, true);
        slider.setMaxValue(20);
        slider.setMinValue(10);
        // 15 lies halfway from the minimum 10 to the maximum 20, so on the 100-pixel image the
        // fill ends near the middle.
        slider.setValue(15);
        slider.setColors(256, 0xFF0000, -1, 0, 0);
        Image thumb = Image.createImage(4, 4);
        Graphics tg = thumb.getGraphics();
        tg.setColor(0x0000FF);
        tg.fillRect(0, 0, 4, 4);
        slider.setImage(258, thumb);
        Image track = paint(slider);
        // Left of the middle the red fill shows and to its right the image's white, while the blue
        // thumb sits at the fill's end, over x 49.
        assertEquals(0xFF0000, pixel(track, 45, 1));
        assertEquals(0xFFFFFF, pixel(track, 55, 1));
        assertEquals(0x0000FF, pixel(track, 49, 5));

        slider.setSize(new GuiSize(100, 10));
        EventNode press = new EventNode(0, 0);
        press.widget = slider;
        press.spot = 5;
        // A press at (80, 5) sets the value so that the next paint draws the thumb at x 80.
        press.data = new IntPairHolder(80, 5);
        Slider.handleEvent(press);
        assertEquals(0x0000FF, pixel(paint(slider), 80, 5));

        // With the maximum lowered to the minimum no range is left, and the thumb is drawn at the
        // track's start, x 0.
        slider.setMaxValue(10);
        assertEquals(0x0000FF, pixel(paint(slider), 0, 5));
    }

    private static Image paint(Slider slider) {
        Image image = Image.createImage(100, 10);
        // A new mutable image starts white, which is the colour the pixel checks expect where
        // nothing is drawn.
        slider.paint(new PlaceholderScreen(image.getGraphics()), new Rect(0, 0, 100, 10));
        return image;
    }

    @Test
    public void backgroundsWithoutASizeOrSourcePaintNothing() {
        PlaceholderScreen screen = new PlaceholderScreen(Image.createImage(10, 10).getGraphics());
        // These backgrounds have no size or image; painting them draws nothing and throws nothing.
        new Background(0xFF0000, -1).paintAt(screen, 0, 0);
        assertEquals("{GUISize (0, 0)}", new Background().getSize().toString());
        new Background().paintRegion(screen, new Rect(0, 0, 10, 10), false);
        new Background((Image) null).paintRegion(screen, new Rect(0, 0, 10, 10), false);
        // 0x01010F0F has 1 + 1 + 4 + 4 = 10 set bits.
        assertEquals(10, Hasher.bitCount(0x01010F0F));
    }

    /**
     * A sprite sheet read with its font's characters: a part turned by a quarter is drawn inside its frame's bounds,
     * the sprite's extents cover all its frames, and a frame without parts has empty bounds.
     */
    @Test
    public void aSpriteSheetDrawsATurnedPartWhereItsBoundsAreAndMeasuresAllFrames() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeShort(0); out.writeShort(0); out.writeShort(4); out.writeShort(2);
        out.writeShort(2);
        out.writeShort(1);
        // Part writes four frames: one part turned by a quarter at x 0, parts at x 20 and -10, and
        // one frame with no parts.
        part(out, 1, 0, 6);
        out.writeShort(3);
        part(out, 1, 20, 0);
        part(out, 1, -10, 0);
        part(out, 0, 0, 0);
        out.writeUTF("AB");
        out.writeInt(3);
        BufferedImage blue = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 8; i++) {
            // A 4 by 2 image, all blue, from which the frames' parts are drawn.
            blue.setRGB(i % 4, i / 4, 0x0000FF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(blue, "png", png);
        BitmapFont font = new BitmapFont();
        SpriteSheet sheet = new SpriteSheet();
        sheet.loadFromBytes(bytes.toByteArray(), png.toByteArray(), null, font);
        // The characters written with writeUTF end up in the font given to loadFromBytes.
        assertEquals("AB", font.charset);

        Image image = Image.createImage(20, 20);
        sheet.drawFrame(new PlaceholderScreen(image.getGraphics()), 0, 10, 10, 0, 0, false);
        // Turned by a quarter, the 4 by 2 region becomes 2 wide and 4 tall.
        assertEquals("{RECT:(0,0,2,4)}", sheet.getSprite(0).frames[0].bounds.toString());
        assertEquals(0x0000FF, pixel(image, 11, 10));
        // Drawn at (10, 10), the turned part covers y 10 to 13, so x 11 is blue at y 10 and white
        // at y 14.
        assertEquals(0xFFFFFF, pixel(image, 11, 14));

        // Across all frames the parts reach from x -10 to 20 + 4, a width of 34.
        assertEquals(34, sheet.getSprite(1).getMaxWidth());
        assertEquals("{RECT:(0,0,0,0)}", sheet.getSprite(1).frames[2].bounds.toString());
    }

    // a frame: none or one part of region 0 at (x, 0), turned by the orientation
    private static void part(DataOutputStream out, int parts, int x, int orientation) throws Exception {
        out.writeInt(1);
        out.writeShort(parts);
        for (int i = 0; i < parts; i++) {
            out.writeShort(x); out.writeShort(0); out.writeShort(0); out.writeByte(0); out.writeShort(orientation);
            out.writeShort(100); out.writeShort(100); out.writeShort(0); out.writeShort(0);
            out.writeShort(0); out.writeShort(0);
        }
        out.writeByte(0);
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off the alpha byte so the checks compare RGB only.
        return rgb[0] & 0xFFFFFF;
    }

    private static Widget sized(int w, int h) {
        Widget widget = new Widget();
        widget.setSize(new GuiSize(w, h));
        return widget;
    }

    private static Point at(Widget widget) {
        Point p = new Point();
        widget.translatePoint(new Point(), true, p);
        return p;
    }
}
