/*
 * Lays out a container's children as equal-sized cells, side by side in a row when orientation is
 * 0 and stacked in a column otherwise. computeCellSize starts from the largest child size and
 * stretches the cell until the cells together reach the minimum size. applyLayout then places each
 * shown child's box at a running offset and sizes the container to the larger of the used extent
 * and the minimum. computeSize gives a preferred size from the same largest child size, times the
 * child count.
 */
import java.util.Vector;

/**
 * Aligns display items in one row or column.
 */
 
public final class BoxLayout extends ContainerWidget
{
	/**
	 * 0 selects a horizontal row; any other value selects a vertical column.
	 */
	private int orientation;
	
	BoxLayout(int id)
	{
		super(id);
		orientation = 0;
	}
	
	public final void applyLayout()
	{
		if(orientation == 0)
		{
			Vector vector = getChildren(0);
			int count = vector.size();
			GuiSize cellSize = computeCellSize();
			int offset = 0;
			
			for(int k = 0; k < count; k++)
			{
				LayoutBox layoutbox = (LayoutBox)vector.elementAt(k);
				Widget widget = layoutbox.getChild();
				// Children whose widget lacks flag 1 get no position or size and take no space, so
				// later cells close up.
				if(widget.hasFlag(1))
				{
					layoutbox.setPosition(new Point(offset, 0));
					layoutbox.setSize(cellSize);
					offset += cellSize.width;
				}
			}
			
			GuiSize minSize = getMinSize();
			setSize(new GuiSize(offset >= minSize.width ? offset : minSize.width, cellSize.height >= minSize.height ? cellSize.height : minSize.height));
			return;
		}
		
		Vector vector = getChildren(0);
		int count = vector.size();
		GuiSize cellSize = computeCellSize();
		int offset = 0;
		
		for(int k = 0; k < count; k++)
		{
			LayoutBox layoutbox = (LayoutBox)vector.elementAt(k);
			Widget widget = layoutbox.getChild();
			if(widget.hasFlag(1))
			{
				layoutbox.setPosition(new Point(0, offset));
				layoutbox.setSize(cellSize);
				offset += cellSize.height;
			}
		}
		
		GuiSize minSize = getMinSize();
		int width = cellSize.width >= minSize.width ? cellSize.width : minSize.width;
		int height = offset >= minSize.height ? offset : minSize.height;
		setSize(new GuiSize(width, height));
	}

	private GuiSize computeCellSize()
	{
		GuiSize cellSize = getChildrenMaxSize();
		GuiSize minSize = getMinSize();
		Vector vector = getChildren(0);
		int count = vector.size();
		// With no children the cell is just the minimum size, which also keeps the divisions below
		// from dividing by zero.
		if(count == 0)
			return minSize;
		if(orientation == 0)
		{
			// The stretch is split over all children, shown or not: min width 60 and three
			// children of max width 10 give 30 < 60, so each cell becomes 20.
			if(cellSize.width * count < minSize.width)
				cellSize.width = minSize.width / count;
			if(cellSize.height < minSize.height)
				cellSize.height = minSize.height;
		} else
		{
			if(cellSize.width < minSize.width)
				cellSize.width = minSize.width;
			if(cellSize.height * count < minSize.height)
				cellSize.height = minSize.height / count;
		}
		return cellSize;
	}

	public final GuiSize computeSize()
	{
		GuiSize size = getChildrenMaxSize();
		Vector vector = getChildren(0);
		int count = vector.size();
		// Unlike applyLayout, every child is counted here, whatever its flags.
		if(orientation == 0)
			size.width *= count;
		else
			size.height *= count;
		GuiSize minSize = getMinimumSize();
		if(size.width < minSize.width)
			size.width = minSize.width;
		if(size.height < minSize.height)
			size.height = minSize.height;
		return size;
	}

	final void setOrientation(int value)
	{
		orientation = value;
	}
}
