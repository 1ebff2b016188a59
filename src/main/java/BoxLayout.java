import java.util.Vector;

/**
 * Aligns display items in one row or column.
 */
 
public final class BoxLayout extends ContainerWidget
{
	private int orientation;
	
	BoxLayout(int i)
	{
		super(i);
		orientation = 0;
	}
	
	public final void applyLayout()
	{
		if(orientation == 0)
		{
			Vector vector = getChildren(0);
			int i = vector.size();
			GuiSize guisize = computeMinSize();
			int j = 0;
			
			for(int k = 0; k < i; k++)
			{
				LayoutBox layoutbox = (LayoutBox)vector.elementAt(k);
				Widget widget = layoutbox.getChild();
				if(widget.hasFlag(1))
				{
					layoutbox.setPosition(new Point(j, 0));
					layoutbox.setSize(guisize);
					j += guisize.width;
				}
			}
			
			GuiSize guisize1 = getMinSize();
			setSize(new GuiSize(j >= guisize1.width ? j : guisize1.width, guisize.height >= guisize1.height ? guisize.height : guisize1.height));
			return;
		}
		
		Vector vector = getChildren(0);
		int i = vector.size();
		GuiSize guisize = computeMinSize();
		int j = 0;
		
		for(int k = 0; k < i; k++)
		{
			LayoutBox layoutbox = (LayoutBox)vector.elementAt(k);
			Widget widget = layoutbox.getChild();
			if(widget.hasFlag(1))
			{
				layoutbox.setPosition(new Point(0, j));
				layoutbox.setSize(guisize);
				j += guisize.height;
			}
		}
		
		GuiSize guisize1 = getMinSize();
		int l = guisize.width >= guisize1.width ? guisize.width : guisize1.width;
		int i1 = j >= guisize1.height ? j : guisize1.height;
		setSize(new GuiSize(l, i1));
	}

	private GuiSize computeMinSize()
	{
		GuiSize guisize = getChildrenMaxSize();
		GuiSize guisize1 = getMinSize();
		Vector vector = getChildren(0);
		int i = vector.size();
		if(i == 0)
			return guisize1;
		if(orientation == 0)
		{
			if(guisize.width * i < guisize1.width)
				guisize.width = guisize1.width / i;
			if(guisize.height < guisize1.height)
				guisize.height = guisize1.height;
		} else
		{
			if(guisize.width < guisize1.width)
				guisize.width = guisize1.width;
			if(guisize.height * i < guisize1.height)
				guisize.height = guisize1.height / i;
		}
		return guisize;
	}

	public final GuiSize computeSize()
	{
		GuiSize guisize = getChildrenMaxSize();
		Vector vector = getChildren(0);
		int i = vector.size();
		if(orientation == 0)
			guisize.width *= i;
		else
			guisize.height *= i;
		GuiSize guisize1 = getMinimumSize();
		if(guisize.width < guisize1.width)
			guisize.width = guisize1.width;
		if(guisize.height < guisize1.height)
			guisize.height = guisize1.height;
		return guisize;
	}

	final void setOrientation(int i)
	{
		orientation = i;
	}
}
