import static org.junit.Assert.*;

import java.util.Hashtable;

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
        functions.put("OnOkBtnClick", new IntPair(65537));
        functions.put("OnCancelBtnClick", new IntPair(65538));
        LayoutLoader loader = LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/dialogPanel.wxs"));
        Widget root = loader.load(functions, ui.getTextureStore(), ui.getImageStore());
        Hashtable ids = loader.getVariables();
        assertTrue(WxsPanel.lookupWidget(root, ids, "mainLayout") instanceof TableLayout);
        Widget ok = WxsPanel.lookupWidget(root, ids, "okBtn");
        assertSame(ok, WxsPanel.lookupWidget(root, ids, "okBtnText").getParent().getParent().getParent());
        assertSame(WxsPanel.lookupWidget(root, ids, "scrollerPanel"), root.findChild(-1, "scrollerPanel", true));
        assertNotNull(WxsPanel.lookupWidget(root, ids, "titleLabel").getTextBuffer());
    }

    @Test(expected = IllegalStateException.class)
    public void aHandlerTheScreenDoesNotGiveIsRefused() {
        LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/dialogPanel.wxs"))
                .load(new Hashtable(), ui.getTextureStore(), ui.getImageStore());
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
        assertEquals(new Point(24, 0).toString(), at(cells[1]).toString());
        assertEquals(new Point(0, 12).toString(), at(cells[2]).toString());
        assertEquals("{GUISize (44, 22)}", grid.getSize().toString());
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
