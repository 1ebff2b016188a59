/**
 * Arranges the container's children in a uniform grid where every cell gets the same size: the
 * largest child size, enlarged when needed so the grid reaches the container's minimum size.
 * computeGrid turns the configured columns or rows and the child count into a four-slot
 * description of the grid. applyLayout uses it to place each child and then size the container.
 * computeSize uses it to report the grid's extent without moving anything.
 */
public final class GridLayout extends ContainerWidget {

	private int columns = 0;
	private int rows = 0;
	private int hGap = 0;
	private int vGap = 0;

	GridLayout(int id) {
		super(id);
	}

	final void setColumns(int c) {
		columns = c;
	}

	final void setRows(int r) {
		rows = r;
	}

	final void setHGap(int gap) {
		hGap = gap;
	}

	final void setVGap(int gap) {
		vGap = gap;
	}

	/**
	 * Fills grid with column count, row count, index step between columns and index step between
	 * rows; e.g. 5 children with 2 columns give {2,3,1,2}, so column 0 holds children 0,2,4. With
	 * neither columns nor rows set, all children form one column.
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

	public final void applyLayout() {
		GuiSize childSize = getChildrenMaxSize();
		GuiSize minSize = getMinSize();
		int[] grid = {0,0,0,0};

		// scale child size up to get best fit to minimum grid size
		computeGrid(grid);
		if (grid[0] > 0 && grid[1] > 0) {
			// Widens cells so the grid spans the minimum width; e.g. minimum 100, 3 columns, hGap
			// 5 give (100-10)/3 = 30 per cell.
			if (childSize.width * grid[0] + (grid[0]-1) * hGap < minSize.width)
				childSize.width = (minSize.width - (grid[0]-1) * hGap) / grid[0];
			if (childSize.height * grid[1] + (grid[1]-1) * vGap < minSize.height)
				childSize.height = (minSize.height - (grid[1]-1) * vGap) / grid[1];
		}
		if (childSize.width < 0)
			childSize.width = 0;
		if(childSize.height < 0)
			childSize.height = 0;

		// align grid to top-left
		grid[0] = grid[1] = grid[2] = grid[3] = 0;
		computeGrid(grid);

		int count = getChildren(0).size();
		int x = 0;
		// Walks column by column, stopping a column early once the child index passes the last
		// child.
		for (int i=0; i<grid[0]; ++i) { // columns
			int r = i * grid[2];
			int y = 0;
			for (int j=0; j<grid[1] && r<count; ++j) { // rows
				LayoutBox child = (LayoutBox)getChildren(0).elementAt(r);
				child.setPosition(new Point(x,y));
				child.setSize(childSize);
				r += grid[3];
				y += childSize.height + vGap;
			}
			x += childSize.width + hGap;
		}

		// The container becomes the grid's extent, but never smaller than its minimum size.
		minSize = getMinSize();
		GuiSize cbs = new GuiSize(
			grid[0] * childSize.width + (grid[0]-1) * hGap,
			grid[1] * childSize.height + (grid[1]-1) * vGap
		);
		if (cbs.width < minSize.width)
			cbs.width = minSize.width;
		if (cbs.height < minSize.height)
			cbs.height = minSize.height;
		setSize(cbs);
	}

	public final GuiSize computeSize() {
		int[] grid = {0,0,0,0};
		computeGrid(grid);
		getChildren(0).size();
		GuiSize childSize = getChildrenMaxSize();

		// With no children the column count is 0, so the width can go negative here until it is
		// raised to the minimum below.
		childSize.width *= grid[0];
		childSize.width += hGap * (grid[0]-1);
		childSize.height *= grid[1];
		childSize.height += vGap * (grid[1]-1);

		GuiSize defaultSize = getMinimumSize();
		if (childSize.width < defaultSize.width)
			childSize.width = defaultSize.width;
		if (childSize.height < defaultSize.height)
			childSize.height = defaultSize.height;
		return childSize;
	}

}
