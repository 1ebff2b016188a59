/**
 * Arranges the container's children in a table whose column widths and row heights follow the
 * widest and tallest child in each column and row. Any content space left over is split equally
 * among the columns and rows listed as stretchable. computeGrid maps the child count to columns,
 * rows and index steps, which columnWidths, rowHeights and applyLayout all read. The cached width
 * and height arrays are reused between calls, so the stretch that applyLayout adds to them holds
 * only until they are next recomputed.
 */
public final class TableLayout extends ContainerWidget {

	private int columns = 0;
	private int rows = 0;
	private int[] stretchColumns;
	private int[] stretchRows;
	private int[] columnWidths;
	private int[] rowHeights;
	private int hGap = 0;
	private int vGap = 0;

	TableLayout(int id) {
		super(id);
	}

	final void setColumns(int c) {
		columns = c;
	}

	final void setRows(int r) {
		rows = r;
	}

	final void setStretchColumns(int[] cols) {
		stretchColumns = cols; 
	}

	public final void setStretchRows(int[] rows) {
		stretchRows = rows;
	}

	final void setHGap(int gap) {
		hGap = gap;
	}

	final void setVGap(int gap) {
		vGap = gap;
	}

	/**
	 * Fills grid with column count, row count, index step between columns and index step between
	 * rows; with columns set, children fill rows left to right, otherwise they fill columns top to
	 * bottom.
	 */
	private void computeGrid(int[] grid) {
		int count = getChildren(0).size();

		if (columns > 0) {
			if (count <= columns) {
				grid[3] = count;
				grid[0] = count;
				grid[2] = 1;
				grid[1] = 1;
			}
			else {
				grid[0] = grid[3] = columns;
				grid[2] = 1;
				grid[1] = count / grid[0];
				if (grid[1] * grid[0] < count)
					++grid[1];
			}
		}

		else {
			if (rows <= 0 || count <= rows) {
				grid[2] = count;
				grid[1] = count;
				grid[3] = 1;
				grid[0] = 1;
			}
			else {
				grid[1] = grid[2] = rows;
				grid[3] = 1;
				grid[0] = count / grid[1];
				if (grid[1] * grid[0] < count)
					++grid[0];
			}
		}
	}

	/**
	 * Each column's width is the largest bounds width of its children, scanned in the same order
	 * applyLayout places them; the cached array is replaced only when the column count changes.
	 */
	private int[] columnWidths() {
		int[] grid = {0,0,0,0};
		computeGrid(grid);
		int count = getChildren(0).size();

		if (columnWidths == null || columnWidths.length != grid[0]) {
			columnWidths = new int[grid[0]];
		}

		for (int i=0; i<grid[0]; ++i) { // columns
			int r = i * grid[2];
			int width = 0;
			for (int j=0; j<grid[1] && r<count; ++j) { // rows
				LayoutBox child = (LayoutBox)getChildren(0).elementAt(r);
				GuiSize cbs = child.getChildBounds();
				if (width < cbs.width)
					width = cbs.width;
				r += grid[3];
			}
			columnWidths[i] = width;
		}
		return columnWidths;
	}

	/**
	 * Mirrors columnWidths for rows: a row starts at index i times the row step and moves by the
	 * column step.
	 */
	private int[] rowHeights() {
		int[] grid = {0,0,0,0};
		computeGrid(grid);
		int count = getChildren(0).size();

		if (rowHeights == null || rowHeights.length != grid[1]) {
			rowHeights = new int[grid[1]];
		}

		for (int i=0; i<grid[1]; ++i) { // rows
			int c = i * grid[3];
			int height = 0;
			for (int j=0; j<grid[0] && c<count; ++j) { // columns
				LayoutBox child = (LayoutBox)getChildren(0).elementAt(c);
				GuiSize cbs = child.getChildBounds();
				if (height < cbs.height)
					height = cbs.height;
				c += grid[2];
			}
			rowHeights[i] = height;
		}
		return rowHeights;
	}

	public final void applyLayout() {
		// get column widths
		int[] cw = columnWidths();
		int width = 0;
		for (int i=0; i<cw.length; ++i) {
			width += cw[i] + hGap;
		}
		// Removes the gap added after the last column; an empty table keeps a width of 0.
		if (cw.length > 0) {
			width -= hGap;
		}

		// stretch columns for fill action
		GuiSize bs = getContentSize();
		// Spare width is shared among stretch columns; e.g. widths 50 and 60, hGap 10, content
		// width 200 leave 80, all added to column 1 if it is the only stretch column.
		if (width < bs.width) {
			int dx = bs.width - width;
			if (stretchColumns != null) {
				int stretchCount = 0;
				for (int i=stretchColumns.length; i>0;) {
					--i;
					if (cw.length > stretchColumns[i])
						++stretchCount;
				}
				// Stretch indices past the last column are skipped, and the integer division drops
				// any remainder.
				for (int i=stretchColumns.length; i>0 && stretchCount>0;) {
					--i;
					if (cw.length > stretchColumns[i])
						cw[stretchColumns[i]] += dx / stretchCount;
				}
			}
		}

		// get row heights
		int[] rh = rowHeights();

		// stretch rows for fill action
		int height = 0;
		for (int i=0; i<rh.length; ++i) {
			height += rh[i] + vGap;
		}
		if (rh.length > 0) {
			height -= vGap;
		}
		bs = getContentSize();
		// Rows stretch the same way as columns, using the content height.
		if (height < bs.height) {
			int dy = bs.height - height;
			if (stretchRows != null) {
				int stretchCount = 0;
				for (int i=stretchRows.length; i>0;) {
					--i;
					if (rh.length > stretchRows[i])
						++stretchCount;
				}
				for (int i=stretchRows.length; i>0 && stretchCount>0;) {
					--i;
					if (rh.length > stretchRows[i])
						rh[stretchRows[i]] += dy / stretchCount;
				}
			}
		}

		// align grid to top-left
		int grid[] = {0,0,0,0};
		computeGrid(grid);

		// layout children
		int count = getChildren(0).size();
		int x = 0;
		for (int i=0; i<grid[0]; ++i) { // columns
			int r = i * grid[2];
			int y = 0;
			for (int j=0; j<grid[1] && r<count; ++j) { // rows
				LayoutBox child = (LayoutBox)getChildren(0).elementAt(r);
				// Every child fills its whole cell, including any stretch.
				child.setBounds(new Rect(x, y, cw[i], rh[j]));
				r += grid[3];
				y += rh[j] + vGap;
			}
			x += cw[i] + hGap;
		}

		// Totals are recomputed because stretching changed the column widths and row heights.
		width = 0;
		for (int i=0; i<cw.length; ++i) {
			width += cw[i] + hGap;
		}
		if (cw.length > 0) {
			width -= hGap;
		}
		height = 0;
		for (int i=0; i<rh.length; ++i) {
			height += rh[i] + vGap;
		}
		if (rh.length > 0) {
			height -= vGap;
		}

		GuiSize defaultSize = getMinSize();
		if (width < defaultSize.width)
			width = defaultSize.width;
		if (height < defaultSize.height)
			height = defaultSize.height;
		setSize(new GuiSize(width, height));
	}

	public final GuiSize computeSize() {
		int[] cw = columnWidths();
		int[] rh = rowHeights();
		GuiSize cbs = new GuiSize();

		// bit 2: size horizontally, bit 1: size vertically
		if ((fitMode & 2) != 0) {
			for (int i=0; i<cw.length; ++i) {
				cbs.width += cw[i] + hGap;
			}
			if (cw.length != 0) {
				cbs.width -= hGap;
			}
		}
		if ((fitMode & 1) != 0) {
			for (int i=0; i<rh.length; ++i) {
				cbs.height += rh[i] + vGap;
			}
			if (rh.length != 0) {
				cbs.height -= vGap;
			}
		}
		GuiSize defaultSize = getMinimumSize();
		if (cbs.width < defaultSize.width)
			cbs.width = defaultSize.width;
		if (cbs.height < defaultSize.height)
			cbs.height = defaultSize.height;
		return cbs;
	}

}
