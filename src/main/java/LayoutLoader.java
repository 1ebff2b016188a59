/*
 * Builds widget trees from parsed XML layout documents, with one cached loader per resource path.
 * getLayout parses a document once and caches it; load then walks the top-level "object" nodes.
 * parseWidget dispatches on the "class" attribute to the panel, slider and sizer parsers, which
 * call one another for nested objects. Those parsers share the nextId counter, the variables map
 * and the function, font and image registries. The registries are only set while load runs, so the
 * parsing methods are only meant to be reached through load.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class LayoutLoader {

	/**
	 * Parsed XML root, set once by getLayout and reused by every load call on this instance.
	 */
	private XmlNode document = null;
	/**
	 * Maps each "variable" attribute to the Integer id given to its widget; load replaces it on
	 * each call.
	 */
	private Hashtable variables = null;
	/**
	 * Id given to the next widget built; it only advances when a widget registers a variable name.
	 */
	private int nextId = 0;
	/**
	 * Loaders keyed by resource path, shared across all callers for the life of the class.
	 */
	private static final Hashtable cache = new Hashtable();
	
	private LayoutLoader() {
		nextId = 0;
	}
	
	/**
	 * Returns the map built by the most recent load, or null if load has not run yet.
	 */
	public final Hashtable getVariables() {
		return variables;
	}

	// Parsing
	
	private String[] split(XmlNode node, char separator){
		// Counts separators to size the array, then peels pieces off the end with lastIndexOf,
		// e.g. "1,2,3" gives pos 3, then values[2]="3", values[1]="2" and finally values[0]="1";
		// empty text gives one empty string and adjacent separators give empty pieces.
		String value = node.text;

		int pos = 1;
		for (int i = 0 ; i < value.length() ; i++)
			if (value.charAt(i) == separator)
				pos ++;
		
		int num = pos;
		String now = value;
		String []values = new String [num];
		while (--pos > 0) {
			String sub = now.substring(now.lastIndexOf(separator) + 1);
			values[pos] = sub;
			now = now.substring(0, now.lastIndexOf(separator));
		}
		values[0] = now;
		return values;
	}
	
	/**
	 * Each comma-separated piece goes to Integer.parseInt without trimming, so spaces or empty
	 * pieces throw NumberFormatException.
	 */
	private int[] parseIntList(XmlNode node){
		String list[] = split(node, ',');

		int values[] = new int[list.length];
		for (int i = 0 ; i < values.length ; i++)
			values[i] = Integer.parseInt(list[i]);
		return values;
	}
	
	/**
	 * Parses the whole node text as one decimal int; surrounding whitespace makes parseInt throw.
	 */
	private int parseIntValue(XmlNode node){
		String value = node.text;
		return Integer.parseInt(value);
	}
	
	/**
	 * Needs exactly two comma-separated values such as "10,20"; any other count throws
	 * IllegalStateException.
	 */
	private Point parsePoint(XmlNode node){
		int values[] = parseIntList(node);
		if (values.length != 2)
			throw new IllegalStateException();
		return new Point (values[0], values[1]);
	}
	
	/**
	 * Same two-value rule as parsePoint, building a width and height instead of a position.
	 */
	private GuiSize parseSize(XmlNode node){
		int values[] = parseIntList(node);
		if (values.length != 2)
			throw new IllegalStateException();
		return new GuiSize (values[0], values[1]);
	}
	
	/**
	 * Both "function" and "entry" attributes are required; the function name is looked up in the
	 * table passed to load, and the entry name is matched against column 0 of SPOT_TABLE to get
	 * its event number from column 1; a missing function or unknown entry throws
	 * IllegalStateException.
	 */
	private void applyHandler(XmlNode root, Widget widget) {
		String functionName = root.getAttribute("function");
		String actionName = root.getAttribute("entry");
		int event = -1;
		
		if ((functionName == null) || (actionName == null))
			throw new IllegalStateException();

		IntPair function = (IntPair) functions.get(functionName);
		
		if (function == null)
			throw new IllegalStateException();
			
		if (actionName != null) {
			for (int i = 0 ; i < GuiConstants.SPOT_TABLE.length ; i++)
				if (actionName.equals(GuiConstants.SPOT_TABLE[i][0])) {
					event = Integer.parseInt(GuiConstants.SPOT_TABLE[i][1]);
					break;
				}
		}
		
		if (event == -1)
			throw new IllegalStateException();
		
		widget.addHandler(event, function.kind, function.code, function.payload, null);
	}
	
	/**
	 * "default" returns -1, which callers treat as "no state flags"; "GUI_STATE_NONE" returns 0;
	 * otherwise each '|'-separated name is looked up in STATE_TABLE and its value ORed in, and
	 * unknown names add nothing.
	 */
	private int parseFlags(XmlNode node) {
		int flags = 0;
		String value = node.text;

		if (value.equalsIgnoreCase("default"))
			return -1;
		else if (value.equalsIgnoreCase("GUI_STATE_NONE"))
			return 0;
		
		String names[] = split(node, '|');
		for (int i = 0; i < names.length; i++) {
			for (int j = 0; j < GuiConstants.STATE_TABLE.length; j++) {
				if (names[i].equalsIgnoreCase(GuiConstants.STATE_TABLE[j][0])) {
					flags |= Integer.parseInt(GuiConstants.STATE_TABLE[j][1]);
					break;
				}
			}
		}

		return flags;
	}

	/**
	 * Each "state" child is read fully before anything is applied, so its sub-tags may come in any
	 * order; an image file wins over a sprite, and a sprite wins over colors.
	 */
	private void parseStates(int id, XmlNode root, Widget widget) {
		Enumeration states = root.children();
		while (states.hasMoreElements()) {
			XmlNode node = (XmlNode) states.nextElement();
			if (node.tag.equalsIgnoreCase("state")) {
				
				int flags = -1;
				String imageFile = null;
				String spriteFile = null;
				String imageName = null;
				int mask = -1;
				boolean loop = false;
				String colors[] = null;
				
				Enumeration flagList = node.children();
				while (flagList.hasMoreElements()) {
					XmlNode item = (XmlNode) flagList.nextElement();
					if (item.tag.equalsIgnoreCase("flags"))
						flags = parseFlags(item);
					else if (item.tag.equalsIgnoreCase("mask")) {
						// A mask that parses to 0 is treated as unset, so it falls back to the
						// flags value below.
						if ((mask = parseFlags(item)) == 0)
							mask = -1;
					}
					else if (item.tag.equalsIgnoreCase("iff"))
						imageFile = item.text;
					else if (item.tag.equalsIgnoreCase("cfr"))
						colors = split(item, ',');
					else if (item.tag.equalsIgnoreCase("ifim_file")) {
						spriteFile = item.text;
						// Sprite paths are made absolute with a leading slash before translation
						// and resolution.
						if (spriteFile.charAt(0) != '/') {
							spriteFile = "/" + spriteFile;
						}
					}
					else if (item.tag.equalsIgnoreCase("ifim_image"))
						imageName = item.text;
					else if (item.tag.equalsIgnoreCase("loop")) {
						String boolValue = item.text;
						loop = ((boolValue != null) &&  (("1".equals(boolValue)) || ("true".equalsIgnoreCase(boolValue))));
					}
				}
							
				// With no mask given, the state matches on exactly its own flags.
				if (mask == -1)
					mask = flags;
				
				if (imageFile != null) {
					// Drops the extension before loading, e.g. "bg.png" becomes "bg"; a name whose
					// only dot is the first character is kept whole because index must be above 0.
					int index = imageFile.lastIndexOf('.');
					if (index > 0)
						imageFile = imageFile.substring(0, index);

					String newFileName = translate(imageFile);
					if (newFileName != null) imageFile = newFileName;

					Image img = IndexedActionHandler.loadImage(imageFile);
				
					if (flags < 0)
						widget.setImage(id, img);
					else
						widget.setImage(id, img, flags, mask);
				}
				else if (imageName != null) {
					// The sprite branch is only reached when ifim_image is present; the frame name
					// is looked up in the sheet and a missing frame throws IllegalStateException.
					String newFileName = translate(spriteFile);
					if (newFileName != null) spriteFile = newFileName;
					
					SpriteSheet sprite = (SpriteSheet) imageSource.get(ResourcePaths.resolvePath(spriteFile));
					
					newFileName = translate(imageName);
					if (newFileName != null) imageName = newFileName;
					
					int frame = sprite.findIndex(imageName);
					if (frame >= 0) {
						if (flags < 0)
							widget.setSprite(id, sprite, frame, loop);
						else
							widget.setSpriteRegion(id, sprite, frame, loop, flags, mask);
					} else {
						throw new IllegalStateException();
					}
				} else if (colors != null) {
					if (colors.length == 2) {
						// Skips the first character, parses the rest as hex and forces full alpha,
						// e.g. a remainder of "336699" gives 0xff336699; only exactly two colors
						// are applied.
						long color0 = 0xff000000 | Integer.parseInt(colors[0].substring(1), 16);
						long color1 = 0xff000000 | Integer.parseInt(colors[1].substring(1), 16);
						
						if (flags < 0)
							widget.setColors(id, (int) color0, (int) color1, 0, 0);
						else
							widget.setColors(id, (int) color0, (int) color1, flags, mask);
					}
				}
			}
		}
	}
	
	/**
	 * Bits set: fit_back 1, fit_text_horz 2, fit_text_vert 4, fit_content_horz 8, fit_content_vert
	 * 16; unknown names are ignored.
	 */
	private void applySizeFlags(XmlNode root, Widget widget) {
		String flags[] = split(root, '|');
		
		for (int i = 0; i < flags.length; i++) {
			if (flags[i].equalsIgnoreCase("fit_back")) {
				widget.sizeFlags |= 1;
			}
			else if (flags[i].equalsIgnoreCase("fullscreen")) {
				// fullscreen clears any bits set by earlier names in the list and sizes the widget
				// to the screen bounds; names after it still add their bits.
				widget.sizeFlags = 0;
				
				// The Rect comes from a shared pool and must be released after use so it can be
				// reused.
				Rect rect = Rect.getPool().acquire();
					SceneManager.getInstance().getScreenBounds(rect);
					widget.setBounds(rect);
				Rect.getPool().release(rect);
			}
			else if (flags[i].equalsIgnoreCase("fit_text_vert"))
				widget.sizeFlags |= 4;
			else if (flags[i].equalsIgnoreCase("fit_text_horz"))
				widget.sizeFlags |= 2;
			else if (flags[i].equalsIgnoreCase("fit_content_vert"))
				widget.sizeFlags |= 16;
			else if (flags[i].equalsIgnoreCase("fit_content_horz"))
				widget.sizeFlags |= 8;
		}
	}

	/**
	 * Each recognised name only switches a behaviour on; unknown names are ignored.
	 */
	private void applyTouchFlags(XmlNode root, Widget widget) {
		String flags[] = split(root, '|');
		
		for (int i = 0; i < flags.length; i++) {
			if (flags[i].equalsIgnoreCase("transp_for_clicks")) {
				widget.transparentForClicks = true;
			}
			else if (flags[i].equalsIgnoreCase("transp_for_drag")) {
				widget.transparentForDrag = true;
			}
			else if (flags[i].equalsIgnoreCase("allow_drag")) {
				widget.allowDrag = true;
				// Dragging also needs a handler registered for event 17, so allow_drag adds both
				// the flag and that handler.
				widget.addHandler(17, 37, 0, null, null);
			}
			else if (flags[i].equalsIgnoreCase("touch_when_drag")) {
				widget.touchWhenDrag = true;
			}
		}
	}	
	
	/**
	 * Maps the three layer names to 0, 1 and 2; any other text throws IllegalStateException.
	 */
	private int parseLayer(XmlNode root) {
		int layer = -1;
		
		String value = root.text;
		if (value.equalsIgnoreCase("GUI_LAYER_NORMAL"))
			layer = 0;
		else if (value.equalsIgnoreCase("GUI_LAYER_OVER_BORDER"))
			layer = 1;
		else if (value.equalsIgnoreCase("GUI_LAYER_SCREEN_TOP"))
			layer = 2;
		
		if (layer < 0)
			throw new IllegalStateException();
		
		return layer;
	}

	/**
	 * With a null panel a new Widget is created; otherwise the given one (a slider, or an earlier
	 * root in load) is filled in. Children are parsed recursively, then finish runs and the
	 * resulting size becomes the minimum size.
	 */
	private Widget parsePanel(XmlNode root, Widget panel) {
		if (panel == null) {
			panel = new Widget(nextId);
			String variable = root.getAttribute("variable");
			if (variable != null) {
				panel.variableName = variable;
				// Only named widgets advance nextId, so a widget without a variable shares its id
				// with the next widget created.
				variables.put(variable, new Integer(nextId++));
			}
		}
		
		Enumeration items = root.children();

		while (items.hasMoreElements()) {
			XmlNode item = (XmlNode) items.nextElement();
			if (item.tag.equalsIgnoreCase("object")) {
				// load a child
				Widget child = parseWidget(item, null);
				child.name = item.getName();
				// Events of type 19 on the panel are forwarded to a child container's own event
				// handler.
				if (child instanceof ContainerWidget) {
					ContainerWidget container = (ContainerWidget) child;
					panel.addHandler(19, 0, 0, null, container.eventHandler);
				}
				
				panel.attachTo(child);
			} 
			else if (item.tag.equalsIgnoreCase("pos"))
				panel.setPosition(parsePoint(item));
			else if (item.tag.equalsIgnoreCase("size"))
				panel.setSize(parseSize(item));
			else if (item.tag.equalsIgnoreCase("handler"))
				applyHandler(item, panel);
			else if (item.tag.equalsIgnoreCase("size_flags"))
				applySizeFlags(item, panel);
			else if (item.tag.equalsIgnoreCase("touch_flags"))
				applyTouchFlags(item, panel);
			else if (item.tag.equalsIgnoreCase("label"))
				panel.setText(item.text);
			else if (item.tag.equalsIgnoreCase("label_align")) {
				TextBuffer label = panel.getTextBuffer();
				if (label == null) {
					panel.setText("");
					label = panel.getTextBuffer();
				}
								
				label.alignment = parseAlignment(item);
			}			
			else if (item.tag.equalsIgnoreCase("label_font")) {
				TextBuffer label = panel.getTextBuffer();
				if (label == null) {
					panel.setText("");
					label = panel.getTextBuffer();
				}

				String fontFile = item.text;
				if (fontFile.charAt(0) != '/')
					fontFile = "/" + fontFile;
				
				String fn = translate(fontFile);
				if (fn != null) fontFile = fn;
				
				BitmapFont font = (BitmapFont) fontSource.get(ResourcePaths.resolvePath(fontFile));
				if (font == null)
					throw new IllegalArgumentException("no f " + ResourcePaths.resolvePath(fontFile));
				
				label.setFont(font);
			}
			else if (item.tag.equalsIgnoreCase("label_layer"))
				panel.layer = parseLayer(item);
			else if (item.tag.equalsIgnoreCase("widget_binding")) 
				panel.bindingFlags = parseAlignment(item);
			else if (item.tag.equalsIgnoreCase("widget_alignment"))
				panel.alignment = parseAlignment(item);
			else if (item.tag.equalsIgnoreCase("widget_layer"))
				panel.setLayer(parseLayer(item));
			else if (item.tag.equalsIgnoreCase("hidden")) {
				boolean val = Integer.parseInt(item.text) == 1;
				panel.setVisible(val == false);
			}
			
			// Runs for every child, even after one of the tags above matched, so an animation tag
			// listed in ANIM_TABLE always gets its states parsed with the table's id.
			for (int id = 0 ; id < GuiConstants.ANIM_TABLE.length ; id++)
				if (item.tag.equalsIgnoreCase(GuiConstants.ANIM_TABLE[id][0])) {					
					parseStates(Integer.parseInt(GuiConstants.ANIM_TABLE[id][1]), item, panel);
					break;
				}
		}
		
		panel.finish();
		
		// The size after finish is recorded as the minimum, so later layout cannot shrink the
		// panel below what the XML gave.
		GuiSize size = new GuiSize ();
		panel.getSize(size);
		panel.setMinimumSize(size);
		
		return panel;
	}

	/**
	 * Slider children are read twice: parsePanel handles the common tags and nested objects, then
	 * the loop below handles range values and the three slider animation ids.
	 */
	private Slider parseSlider(XmlNode root) {
		Slider slider = new Slider(nextId);
		
		String variable = root.getAttribute("variable");
		if (variable != null)
			variables.put(variable, new Integer(nextId++));
		
		// Defaults of 0 to 100, step 1, value 0 apply when the XML omits those tags; the setters
		// then run in document order.
		slider.setMinValue(0);
		slider.setMaxValue(100);
		slider.setStep(1);
		slider.setValue(0);
		
		// parsePanel already calls finish and sets the minimum size; both run again at the end
		// once the slider values are known.
		parsePanel(root, slider);

		Enumeration items = root.children();
		
		while (items.hasMoreElements()) {
			XmlNode item = (XmlNode) items.nextElement();
			
			if (item.tag.equalsIgnoreCase("min"))
				slider.setMinValue(parseIntValue(item));
			else if (item.tag.equalsIgnoreCase("max"))
				slider.setMaxValue(parseIntValue(item));
			else if (item.tag.equalsIgnoreCase("step"))
				slider.setStep(parseIntValue(item));
			else if (item.tag.equalsIgnoreCase("value"))
				slider.setValue(parseIntValue(item));
			
			// Slider parts use fixed state ids 256 for the value bar, 257 for the dragger and 258
			// for the marker.
			if (item.tag.equalsIgnoreCase("GUI_ANIM_SLIDER_VALUE_BAR")) 
				parseStates(256, item, slider);
			else if (item.tag.equalsIgnoreCase("GUI_ANIM_SLIDER_DRAGGER")) 
				parseStates(257, item, slider);
			else if (item.tag.equalsIgnoreCase("GUI_ANIM_SLIDER_MARKER")) 
				parseStates(258, item, slider);
		}
		
		slider.finish();
		
		GuiSize size = new GuiSize ();
		slider.getSize(size);
		slider.setMinimumSize(size);
		
		return slider;
	}
	
	/**
	 * Left and top add 0 because they are the defaults; side names set bits 0x100 to 0x800 and
	 * wxALL sets all four, e.g. "wxALIGN_RIGHT|wxALL" gives 0xf01; unknown names are ignored.
	 */
	private int parseAlignment(XmlNode root) {
		int alignment = 0;
		String values[] = split(root, '|');
		
		for (int i = 0 ; i < values.length ; i++) {
			if (values[i].equalsIgnoreCase("wxALIGN_LEFT"))
				alignment |= 0;
			else if (values[i].equalsIgnoreCase("wxALIGN_RIGHT"))
				alignment |= 1;
			else if (values[i].equalsIgnoreCase("wxALIGN_CENTER_HORIZONTAL"))
				alignment |= 2;
			else if (values[i].equalsIgnoreCase("wxALIGN_TOP"))
				alignment |= 0;
			else if (values[i].equalsIgnoreCase("wxALIGN_BOTTOM"))
				alignment |= 4;
			else if (values[i].equalsIgnoreCase("wxALIGN_CENTER_VERTICAL"))
				alignment |= 8;
			else if (values[i].equalsIgnoreCase("wxLEFT"))
				alignment |= 0x100;
			else if (values[i].equalsIgnoreCase("wxRIGHT"))
				alignment |= 0x200;
			else if (values[i].equalsIgnoreCase("wxTOP"))
				alignment |= 0x400;
			else if (values[i].equalsIgnoreCase("wxBOTTOM"))
				alignment |= 0x800;
			else if (values[i].equalsIgnoreCase("wxALL"))
				alignment |= 0xf00;
			else if (values[i].equalsIgnoreCase("wxEXPAND"))
				alignment |= 0x1000;
			else if (values[i].equalsIgnoreCase("wxSHAPED"))
				alignment |= 0x2000;
		}
			
		return alignment;
	}
	
	/**
	 * Tags here are compared case-sensitively, unlike in most other parsers; the item is finished
	 * after all children are attached.
	 */
	private LayoutBox parseSizerItem(XmlNode root) {
		LayoutBox sizeItem = new LayoutBox();
		GuiSize minSize = new GuiSize();
		
		Enumeration items = root.children();
		
		while (items.hasMoreElements()) {
			XmlNode item = (XmlNode) items.nextElement();
			
			if (item.tag.equals("object"))
				sizeItem.attachTo(parseWidget(item, null));
			else if (item.tag.equals("flag"))
				sizeItem.setAlignment(parseAlignment(item));
			else if (item.tag.equals("border")) {
				// Adds 1% of the screen height to the XML border, e.g. a height of 320 and a
				// border of 5 give a margin of 8.
				int screenMargin = SceneManager.getInstance().getHeight() / 100;
				sizeItem.setMargin(parseIntValue(item) + screenMargin);
			}
			else if (item.tag.equals("size")) {
				// A "size" tag becomes an empty padding widget whose minimum size is the given
				// size, so a spacer keeps its room.
				Widget padding = new Widget();
				padding.setSize(parseSize(item));
				padding.getSize(minSize);
				padding.setMinimumSize(minSize);
				sizeItem.attachTo(padding);
			}
		}
		sizeItem.finish();
		
		return sizeItem;
	}

	/**
	 * none, fit_vert, fit_horz and fit_both map to 0 to 3; any other text throws
	 * IllegalStateException.
	 */
	private int parseFitMode(XmlNode root) {
		int mode = -1;
		
		String value = root.text;
		if (value.equalsIgnoreCase("none"))
			mode = 0;
		else if (value.equalsIgnoreCase("fit_vert"))
			mode = 1;
		else if (value.equalsIgnoreCase("fit_horz"))
			mode = 2;
		else if (value.equalsIgnoreCase("fit_both"))
			mode = 3;
		
		if (mode < 0)
			throw new IllegalStateException();
		return mode;
	}
	
	/**
	 * Every "object" child is parsed as a sizer item whatever its class, so the wrapped widget is
	 * reached through parseSizerItem.
	 */
	private BoxLayout parseBoxSizer(XmlNode root) {
		BoxLayout sizer = new BoxLayout(nextId);
		
		String variable = root.getAttribute("variable");
		if (variable != null)
			variables.put(variable, new Integer(nextId++));
		
		Enumeration items = root.children();
		
		while (items.hasMoreElements()) {
			XmlNode item = (XmlNode) items.nextElement();
			
			if (item.tag.equals("object"))
				sizer.addItem(parseSizerItem(item));
			else if (item.tag.equalsIgnoreCase("orient")) {
				String orient = item.text;
				// Only wxHORIZONTAL gives orientation 0; any other text, including a typo, gives
				// 1.
				if (orient.equalsIgnoreCase("wxHORIZONTAL"))
					sizer.setOrientation(0);
				else
					sizer.setOrientation(1);
			}
			else if (item.tag.equalsIgnoreCase("showborder"))
				sizer.setShowBorder(parseIntValue(item) == 1);
			else if (item.tag.equalsIgnoreCase("parent_fit"))
				sizer.setFitMode(parseFitMode(item));
			else if (item.tag.equalsIgnoreCase("widget_layer"))
				sizer.setLayer(parseLayer(item));
		}
		
		return sizer;
	}

	/**
	 * Same item handling as the box sizer, plus fixed column, row and gap counts.
	 */
	private GridLayout parseGridSizer(XmlNode root) {
		GridLayout sizer = new GridLayout(nextId);

		String variable = root.getAttribute("variable");
		if (variable != null)
			variables.put(variable, new Integer(nextId++));
		
		Enumeration items = root.children();
		
		while (items.hasMoreElements()) {
			XmlNode item = (XmlNode) items.nextElement();
			
			if (item.tag.equals("object"))
				sizer.addItem(parseSizerItem(item));
			else if (item.tag.equalsIgnoreCase("cols"))
				sizer.setColumns(parseIntValue(item));
			else if (item.tag.equalsIgnoreCase("rows"))
				sizer.setRows(parseIntValue(item));
			else if (item.tag.equalsIgnoreCase("hgap"))
				sizer.setHGap(parseIntValue(item));
			else if (item.tag.equalsIgnoreCase("vgap"))
				sizer.setVGap(parseIntValue(item));
			else if (item.tag.equalsIgnoreCase("showborder"))
				sizer.setShowBorder(parseIntValue(item) == 1);
			else if (item.tag.equalsIgnoreCase("parent_fit"))
				sizer.setFitMode(parseFitMode(item));
			else if (item.tag.equalsIgnoreCase("widget_layer"))
				sizer.setLayer(parseLayer(item));
		}
		
		return sizer;
	}
	
	/**
	 * Like the grid sizer, but growablecols and growablerows take comma-separated index lists for
	 * the columns and rows that stretch.
	 */
	private TableLayout parseFlexGridSizer(XmlNode root) {
		TableLayout sizer = new TableLayout(nextId);

		String variable = root.getAttribute("variable");
		if (variable != null)
			variables.put(variable, new Integer(nextId++));
		
		Enumeration items = root.children();
		
		while (items.hasMoreElements()) {
			XmlNode item = (XmlNode) items.nextElement();
			
			if (item.tag.equals("object"))
				sizer.addItem(parseSizerItem(item));
			else if (item.tag.equalsIgnoreCase("cols"))
				sizer.setColumns(parseIntValue(item));
			else if (item.tag.equalsIgnoreCase("rows"))
				sizer.setRows(parseIntValue(item));
			else if (item.tag.equalsIgnoreCase("growablecols"))
				sizer.setStretchColumns(parseIntList(item));
			else if (item.tag.equalsIgnoreCase("growablerows"))
				sizer.setStretchRows(parseIntList(item));
			else if (item.tag.equalsIgnoreCase("showborder"))
				sizer.setShowBorder(parseIntValue(item) == 1);
			else if (item.tag.equalsIgnoreCase("hgap"))
				sizer.setHGap(parseIntValue(item));
			else if (item.tag.equalsIgnoreCase("vgap"))
				sizer.setVGap(parseIntValue(item));
			else if (item.tag.equalsIgnoreCase("parent_fit"))
				sizer.setFitMode(parseFitMode(item));
			else if (item.tag.equalsIgnoreCase("widget_layer"))
				sizer.setLayer(parseLayer(item));
		}
		
		return sizer;
	}
	
	/**
	 * Only wxPanel reuses usedWidget; a slider with one throws, sizers and sizer items always
	 * build new objects, and an unknown class throws IllegalArgumentException.
	 */
	private Widget parseWidget(XmlNode node, Widget usedWidget) {
		String className = node.getAttribute("class");
		if (className.equalsIgnoreCase("wxPanel"))
			return parsePanel(node, usedWidget);
		if (className.equalsIgnoreCase("wxSlider")) {
			if (usedWidget != null)
				throw new IllegalArgumentException();
			return parseSlider(node);
		}
		if (className.equalsIgnoreCase("wxBoxSizer"))
			return parseBoxSizer(node);
		if (className.equalsIgnoreCase("wxGridSizer"))
			return parseGridSizer(node);
		if (className.equalsIgnoreCase("wxFlexGridSizer"))
			return parseFlexGridSizer(node);
		if (className.equalsIgnoreCase("sizeritem") || className.equalsIgnoreCase("spacer"))
			return parseSizerItem(node);
		
		throw new IllegalArgumentException();
	}
	
	// Loading

	public final Widget load (Hashtable functions, NamedRegistry fontSource, KeyedRegistry imageSource){
		
		// The registries are kept only for this call, and nextId and variables are reset, so each
		// load builds a fresh tree with ids starting at 0.
		Widget root = null;
		this.functions = functions;
		this.fontSource = fontSource;
		this.imageSource = imageSource;

		nextId = 0;			
		variables = new Hashtable();

		if (this.document != null) {
			Enumeration roots = this.document.children();
			while (roots.hasMoreElements()) {
				XmlNode subRoot = (XmlNode) roots.nextElement();
				
				if (subRoot.tag.equals("object")) {
					// The previous root is passed back in, so a later wxPanel object fills in the
					// same widget, while any other class replaces the root; the result is null
					// when no object node exists.
					root = parseWidget(subRoot, root);
				}
			}
		}		
		
		// Clearing the registries afterwards keeps this cached loader from holding them between
		// loads.
		this.functions = null;
		this.fontSource = null;
		this.imageSource = null;
		return root;
	}
		
	private NamedRegistry fontSource = null;
	private KeyedRegistry imageSource = null;
	private Hashtable functions = null;
	
	private Hashtable strings = null;
	
	/**
	 * Creates the lookup table on first use and returns null for names with no entry, in which
	 * case callers keep the original name.
	 */
	private String translate(String name){
		if (strings == null)
			strings = new Hashtable();
		return (String) strings.get(name);
	}
	
	/**
	 * The first request for a path opens and parses the resource; later requests return the same
	 * loader, so every load for that path works from one parsed document.
	 */
	public static LayoutLoader getLayout(String path){
		LayoutLoader layout = (LayoutLoader) cache.get(path);
		if (layout == null) {
			layout = new LayoutLoader();
			layout.document = XmlNode.parse(Browser.openResource(path));
			cache.put(path, layout);
		}
		
		return layout;
	}
	
}
