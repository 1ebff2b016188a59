/*
 * Holds a scene tree packed into one static short array and draws it, with the images its nodes
 * use, through Screen.graphics. Each node starts with a header word whose low three bits pick its
 * kind, then a sibling link, visibility and position. Many fields may instead point to keyframe
 * tracks read by interpolate. Callers queue per-node overrides in a command buffer, and
 * drawChildren then walks the tree recursively, applying overrides, clips and a transform that
 * Screen.applyTransform updates. Images are marked by preloadNode, decoded one per loadNextImage
 * call after resetLoadIndex, and released by flushUnusedImages.
 */
import javax.microedition.lcdui.Image;

final class NodeTree
{
	/**
	 * Flat node storage; a node is its offset here, node + 1 holds the next sibling's offset, and
	 * a link of 0 ends a sibling chain.
	 */
	private static short[] nodeData = new short[21085];
	/** Исходные PNG-изображения. */
	private static Image[] images = new Image[719];
	/** Битовые флаги изображений, которые не выгружаются (по 32 на элемент). */
	private static int[] flags = new int[23];
	/** Повёрнутые версии изображений для ориентаций 1..7. */
	private static Image[] imagesRot1 = new Image[719];
	/**
	 * Slot k of each rotated array holds image k made with the Image.createImage transform chosen
	 * in loadNextImage; renderNode picks the array by the final transform.
	 */
	private static Image[] imagesRot2 = new Image[719];
	private static Image[] imagesRot3 = new Image[719];
	private static Image[] imagesRot4 = new Image[719];
	private static Image[] imagesRot5 = new Image[719];
	private static Image[] imagesRot6 = new Image[719];
	private static Image[] imagesRot7 = new Image[719];
	
	// переменные для всяких графических нужд
	/** Текущие флаги трансформаций изображений. */
	private static int transform = 0;
	/** Текущие координаты вывода изображений. */
	private static int offsetX = 0;
	private static int offsetY = 0;
	/** Стек трансформаций изображений. */
	private static byte[] stackTransform = new byte[3];
	/** Стек координат вывода изображений. */
	private static int[] stackOffsetX = new int[3];
	private static int[] stackOffsetY = new int[3];
	/**
	 * Number of saved entries; the stacks hold three, so at most three pushes may be open at once.
	 */
	private static int stackDepth = 0;
	/** Буфер изменения параметров узлов для дальнейшего рендеринга. */
	private static short[] commands = new short[150];
	/**
	 * Start of the commands visible to scans; a special-anim node raises it to hide outer
	 * commands, and resetCommands cuts back only to it.
	 */
	private static int commandBase = 0;
	/**
	 * One past the last used short; each command takes three shorts (kind, node, value), giving
	 * room for 50 commands.
	 */
	private static int commandEnd = 0;
	/** Индикаторы наличия команд в буфере. */
	private static boolean hasFrameCommand = false;
	private static boolean hasSwitchCommand = false;
	private static boolean hasShiftXCommand = false;
	private static boolean hasShiftYCommand = false;
	/** Путь от корневого узла к искомому элементу. */
	private static short[] pathIds = new short[10];
	/**
	 * Count of valid entries in pathIds, set by findPath when it reaches the target.
	 */
	private static int pathLength;
	// нужны для запоминания clipRect
	private static int savedClipX;
	private static int savedClipY;
	private static int savedClipWidth;
	private static int savedClipHeight;
	/** Если 0, впервые запрошенные изображения помечаются как невыгружаемые. */
	static int loadingImages;

	/** Загружает данные узлов из ресурса /a.bin. */
	static void loadNodeData()
	{
		// Fills all of nodeData from the resource; finally closes it even when reading throws.
		Screen.openResource("/a.bin");

		try
		{
			Screen.readShorts(nodeData, 0, nodeData.length);
		} finally
		{
			Screen.close();
		}
	}
	/** Передаются начальные значения для дальнейших вычислений. */
	static void setOrigin(int pX, int pY)
	{
		// Clears any transform so the origin is a plain offset.
		transform = 0;
		offsetX = pX;
		offsetY = pY;
	}
	/** Копирует текущее смещение в Screen.posX/posY. */
	static void applyOffset()
	{
		Screen.posX = offsetX;
		Screen.posY = offsetY;
	}
	/** Накладывает трансформацию и смещение на текущее состояние. */
	private static void applyTransform(int tran, int pX, int pY)
	{
		// Screen.applyTransform returns its result in three shared fields, read back here as the
		// new transform, offsetX and offsetY before any other Screen call can overwrite them.
		Screen.applyTransform(transform, offsetX, offsetY, tran, pX, pY);
		transform = Screen.posX;
		offsetX = Screen.posY;
		offsetY = Screen.boundsTop;
	}
	static void translate(int pX, int pY)
	{
		applyTransform(0, pX, pY);
	}
	static void setTransformMode(int tran)
	{
		// Only the low two bits of tran are combined.
		applyTransform(tran & 3, 0, 0);
	}
	static void resetTransform()
	{
		applyTransform(4, 0, 0);
	}
	static void transformPoint(int pX, int pY)
	{
		Screen.applyPoint(transform, offsetX, offsetY, pX, pY);
	}
	static void transformRect(int p1, int p2, int p3, int p4)
	{
		// Results come back in Screen.posX, posY, boundsTop and boundsBottom, which callers read
		// as left, right, bottom and top.
		Screen.applyBox(transform, offsetX, offsetY, p1, p2, p3, p4);
	}
	static void pushTransform()
	{
		stackTransform[stackDepth] = (byte) transform;
		stackOffsetX[stackDepth] = offsetX;
		stackOffsetY[stackDepth] = offsetY;
		++stackDepth;
	}
	static void popTransform()
	{
		restoreTransform();
		--stackDepth;
	}
	static void restoreTransform()
	{
		// Reapplies the top saved state without popping it, so one push can be restored several
		// times; stackDepth must be at least 1.
		transform = stackTransform[stackDepth - 1];
		offsetX = stackOffsetX[stackDepth - 1];
		offsetY = stackOffsetY[stackDepth - 1];
	}
	static void addFrameCommand(int node, int pX)
	{
		// A frame command replaces the frame used for node, and renderNode passes that frame on to
		// the node's descendants.
		commands[commandEnd] = 0;
		commands[commandEnd + 1] = (short) node;
		commands[commandEnd + 2] = (short) pX;
		commandEnd += 3;
		hasFrameCommand = true;
	}
	static void addSwitchCommand(int flag, boolean pX)
	{
		// A switch command forces the node's visibility value; only 1 draws, so false hides the
		// node and true shows it whatever its stored value.
		commands[commandEnd] = 1;
		commands[commandEnd + 1] = (short) flag;
		commands[commandEnd + 2] = (short) (pX ? 1 : 0);
		commandEnd += 3;
		hasSwitchCommand = true;
	}
	static void addShiftXCommand(int node, int pX)
	{
		// The X shift is added to the node's x in computePosition.
		commands[commandEnd] = 2;
		commands[commandEnd + 1] = (short) node;
		commands[commandEnd + 2] = (short) pX;
		commandEnd += 3;
		hasShiftXCommand = true;
	}
	static void addShiftYCommand(int node, int pX)
	{
		// The Y shift is subtracted from the node's y in computePosition.
		commands[commandEnd] = 3;
		commands[commandEnd + 1] = (short) node;
		commands[commandEnd + 2] = (short) pX;
		commandEnd += 3;
		hasShiftYCommand = true;
	}
	static void resetCommands()
	{
		// Commands below commandBase are kept, so a reset during a special-anim paint leaves the
		// outer commands intact.
		commandEnd = commandBase;
		hasFrameCommand = false;
		hasSwitchCommand = false;
		hasShiftXCommand = false;
		hasShiftYCommand = false;
	}
	private static int lookupOverride(int n, int value)
	{
		// Only the first frame command for n in the current range counts; with none, the inherited
		// frame value is returned unchanged.
		if(hasFrameCommand)
		for(int s1 = commandBase; s1 < commandEnd;)
		{
			switch(commands[s1])
			{
				case 0:
					if(commands[s1 + 1] == n)
						return commands[s1 + 2];

					s1 += 3;
					break;
				case 1:
					s1 += 3;
					break;
				case 2:
					s1 += 3;
					break;
				case 3:
					s1 += 3;
					break;
			}
		}

		return value;
	}
	static void locateNode(int offs, int node, int value)
	{
		buildPath(offs, node, value);
		// buildPath leaves the summed offset in Screen.posX/posY; y is negated before
		// transforming, as renderNode does for node positions.
		transformPoint(Screen.posX, -Screen.posY);
	}
	/** Вычисляет экранный прямоугольник узла (Screen.posX, posY, boundsTop, boundsBottom). */
	static void locateNodeRect(int node, int offset, int value)
	{
		buildPath(node, offset, value);
		// Saved because computeSize overwrites Screen.posX/posY; boundsTop still holds the frame
		// buildPath found, so the size is read at that frame.
		int s1 = Screen.posX;
		int y1 = Screen.posY;
		computeSize(offset, Screen.boundsTop);
		// The rectangle spans x from s1 to s1 + width and negated y from -y1 - height to -y1.
		transformRect(s1, s1 + Screen.posX, -y1 - Screen.posY, -y1);
	}
	static void drawChildren(int node, int value)
	{
		// Children start after the root's header word and its clip table of nodeData[node] pairs;
		// a count of 2 puts the first child at node + 5.
		for(int n = node + 1 + (nodeData[node] << 1); n != 0;)
		{
			// Each top-level child is drawn from origin 0,0 with the root's frame value.
			renderNode(n, 0, 0, value, node, value);
			n = nodeData[n + 1];
		}
	}
	/**
	 * Рендерит узел и его показываемые дочерние.
	 */
	private static void renderNode(int node, int x, int y, int value, int root, int rootValue)
	{
		// The frame may be overridden per node, and the result is passed down so children use the
		// same frame.
		int frame = lookupOverride(node, value);
		int visible;

		found:
		{
			// A switch command for this node wins over its stored visibility; the labelled block
			// is left as soon as one is found.
			if(hasSwitchCommand)
			{
				int cmd = commandBase;

				while(cmd < commandEnd)
				{
					switch(commands[cmd])
					{
						case 0:
							cmd += 3;
							continue;
						case 1:
							if(commands[cmd + 1] == node)
							{
								visible = commands[cmd + 2];
								break found;
							}

							cmd += 3;
							continue;
						case 2:
							cmd += 3;
							continue;
						case 3:
							cmd += 3;
							continue;
						default:
							continue;
					}
				}
			}

			// Bit 0x40 marks the visibility word as a track offset rather than a literal value.
			if((nodeData[node] & 0x40) == 0)
			{
				visible = nodeData[node + 2];
			}
			else
			{
				visible = interpolate(nodeData[node + 2], frame);
			}
		}

		// Only a value of exactly 1 draws the node; otherwise its whole subtree is skipped as
		// well.
		if(visible != 1)
			return;

		short header = nodeData[node];

		// A clipped node looks up its clip node in the root's table of (node, clip node) pairs;
		// with no match, clipNode stays 0.
		if((header & 0x10) != 0)
		{
			short clipNode = 0;
			short count = nodeData[root];
			int entry = root + 1;

			for(int k = 0; k < count; ++k)
			{
				if(nodeData[entry] == node)
				{
					clipNode = nodeData[entry + 1];
					break;
				}

				entry += 2;
			}

			// The current clip is saved so it can be restored once the subtree has been drawn.
			savedClipX = Screen.graphics.getClipX();
			savedClipY = Screen.graphics.getClipY();
			savedClipWidth = Screen.graphics.getClipWidth();
			savedClipHeight = Screen.graphics.getClipHeight();
			locateNodeRect(root, clipNode, rootValue);
			int left = Screen.posX;
			int right = Screen.posY;
			int bottom = Screen.boundsTop;
			int top = Screen.boundsBottom;
			// clipRect intersects with the current clip; screen y is Screen.height minus node y,
			// so the node's top maps to the upper edge.
			Screen.graphics.clipRect(left, Screen.height - top, right - left, top - bottom);
		}

		computePosition(node, frame);
		// Positions are relative to the parent: px and py add this node's offset to the one passed
		// in.
		int px = x + Screen.posX;
		int py = y + Screen.posY;
		int next;

		switch(header & 7)
		{
		case 0:
		{
			short imageId = nodeData[node + 5];
			Image image = images[imageId];
			int width = image.getWidth();
			int height = image.getHeight();
			// Bits 9 and up of the header select one of eight image orientations.
			int rotation = header >>> 9;
			int anchorX;
			int anchorY;

			// Угол изображения, который после поворота станет левым верхним
			switch(rotation)
			{
				case 0:
					anchorX = px;
					anchorY = -py - height;
					break;
				case 1:
					anchorX = px + height;
					anchorY = -py - width;
					break;
				case 2:
					anchorX = px + width;
					anchorY = -py;
					break;
				case 3:
					anchorX = px;
					anchorY = -py;
					break;
				case 4:
					anchorX = px + width;
					anchorY = -py - height;
					break;
				case 5:
					anchorX = px + height;
					anchorY = -py;
					break;
				case 6:
					anchorX = px;
					anchorY = -py;
					break;
				case 7:
					anchorX = px;
					anchorY = -py - width;
					break;
				default:
					anchorX = 0;
					anchorY = 0;
					break;
			}

			// The node orientation is combined with the current transform, giving the transform to
			// draw with and the anchor's transformed position.
			Screen.applyTransform(transform, offsetX, offsetY, rotation, anchorX, anchorY);
			int drawTransform = Screen.posX;
			int drawX = Screen.posY;
			int drawY = Screen.boundsTop;

			// Each final transform uses its pre-rotated copy, shifted back by the rotated width or
			// height; anchor 20 is Graphics.TOP | LEFT.
			switch(drawTransform)
			{
				case 0:
					// Y is flipped: Screen.height - (drawY + height) is the image's top edge on
					// screen.
					Screen.graphics.drawImage(image, drawX, Screen.height - (drawY + height), 20);
					break;
				case 1:
					Screen.graphics.drawImage(imagesRot1[imageId], drawX - height, Screen.height - (drawY + width), 20);
					break;
				case 2:
					Screen.graphics.drawImage(imagesRot2[imageId], drawX - width, Screen.height - drawY, 20);
					break;
				case 3:
					Screen.graphics.drawImage(imagesRot3[imageId], drawX, Screen.height - drawY, 20);
					break;
				case 4:
					Screen.graphics.drawImage(imagesRot4[imageId], drawX - width, Screen.height - (drawY + height), 20);
					break;
				case 5:
					Screen.graphics.drawImage(imagesRot5[imageId], drawX - height, Screen.height - drawY, 20);
					break;
				case 6:
					Screen.graphics.drawImage(imagesRot6[imageId], drawX, Screen.height - drawY, 20);
					break;
				case 7:
					Screen.graphics.drawImage(imagesRot7[imageId], drawX, Screen.height - (drawY + width), 20);
					break;
				default:
					break;
			}

			next = node + 6;
			break;
		}
		case 1:
		{
			computeSize(node, frame);
			// Width and height from computeSize give a rectangle from px to px + width and from
			// -py - height to -py, transformed as in locateNodeRect.
			transformRect(px, px + Screen.posX, -py - Screen.posY, -py);
			int left = Screen.posX;
			int right = Screen.posY;
			int bottom = Screen.boundsTop;
			int top = Screen.boundsBottom;
			short flagsRect = nodeData[node];
			int red;

			// Bits 0x800, 0x1000 and 0x2000 mark red, green and blue as tracks.
			if((flagsRect & 0x800) == 0)
			{
				red = nodeData[node + 7];
			}
			else
			{
				red = interpolate(nodeData[node + 7], frame);
			}

			int green;

			if((flagsRect & 0x1000) == 0)
			{
				green = nodeData[node + 8];
			}
			else
			{
				green = interpolate(nodeData[node + 8], frame);
			}

			int blue;

			if((flagsRect & 0x2000) == 0)
			{
				blue = nodeData[node + 9];
			}
			else
			{
				blue = interpolate(nodeData[node + 9], frame);
			}

			Screen.graphics.setColor(red, green, blue);
			Screen.graphics.fillRect(left, Screen.height - top, right - left, top - bottom);
			next = node + 10;
			break;
		}
		case 2:
		{
			// Kind 2 draws nothing itself; its children start two words after the position fields.
			next = node + 7;
			break;
		}
		case 3:
		{
			// Bit 0x20 hands the node to Game.paintSpecialAnimNode; the visible command range and
			// flags are emptied first and restored afterwards, so outer commands stay hidden
			// during that call.
			if((header & 0x20) != 0)
			{
				// Команды, добавленные анимацией, не смешиваются с текущими
				int savedBase = commandBase;
				commandBase = commandEnd;
				boolean savedFrame = hasFrameCommand;
				hasFrameCommand = false;
				boolean savedSwitch = hasSwitchCommand;
				hasSwitchCommand = false;
				boolean savedShiftX = hasShiftXCommand;
				hasShiftXCommand = false;
				boolean savedShiftY = hasShiftYCommand;
				hasShiftYCommand = false;
				Game.paintSpecialAnimNode(root, node);
				hasShiftYCommand = savedShiftY;
				hasShiftXCommand = savedShiftX;
				hasSwitchCommand = savedSwitch;
				hasFrameCommand = savedFrame;
				commandBase = savedBase;
			}

			next = node + 5;
			break;
		}
		case 4:
		{
			// Kind 4 draws the node whose offset is stored at node + 5 at this node's position and
			// frame, then goes on to its own children.
			renderNode(nodeData[node + 5], px, py, frame, root, rootValue);
			next = node + 6;
			break;
		}
		default:
		{
			next = 0;
			break;
		}
		}

		// Bit 8 means children follow the kind's fields, linked through their sibling words until
		// a 0 link.
		if((header & 8) != 0)
		{
			for(int i = next; i != 0; i = nodeData[i + 1])
			{
				renderNode(i, px, py, frame, root, rootValue);
			}
		}

		if((header & 0x10) != 0)
		{
			// Restores the saved clip so later siblings are not clipped.
			Screen.graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
		}
	}
	/**
	 * Вычисляет позицию узла для кадра с учётом команд смещения.
	 */
	private static void computePosition(int offset, int value)
	{
		short header = nodeData[offset];
		int posX;

		// Bit 0x80 marks x as a track and 0x100 marks y; only the first shift command for this
		// node is applied.
		if((header & 0x80) == 0)
		{
			posX = nodeData[offset + 3];
		}
		else
		{
			posX = interpolate(nodeData[offset + 3], value);
		}

		if(hasShiftXCommand)
		{
			int cmd = commandBase;

			scanX:
			while(cmd < commandEnd)
			{
				switch(commands[cmd])
				{
					case 0:
						cmd += 3;
						continue;
					case 1:
						cmd += 3;
						continue;
					case 2:
						if(commands[cmd + 1] == offset)
						{
							posX += commands[cmd + 2];
							break scanX;
						}

						cmd += 3;
						continue;
					case 3:
						cmd += 3;
						continue;
					default:
						continue;
				}
			}
		}

		int posY;

		if((header & 0x100) == 0)
		{
			posY = nodeData[offset + 4];
		}
		else
		{
			posY = interpolate(nodeData[offset + 4], value);
		}

		if(hasShiftYCommand)
		{
			int cmd = commandBase;

			scanY:
			while(cmd < commandEnd)
			{
				switch(commands[cmd])
				{
					case 0:
						cmd += 3;
						continue;
					case 1:
						cmd += 3;
						continue;
					case 2:
						cmd += 3;
						continue;
					case 3:
						if(commands[cmd + 1] == offset)
						{
							// Y shifts are subtracted while X shifts are added.
							posY -= commands[cmd + 2];
							break scanY;
						}

						cmd += 3;
						continue;
					default:
						continue;
				}
			}
		}

		// Results go out through Screen.posX/posY, so callers must read them before the next
		// Screen call.
		Screen.posX = posX;
		Screen.posY = posY;
	}
	/**
	 * Читает размеры узла для кадра в Screen.posX/posY.
	 */
	private static void computeSize(int offset, int value)
	{
		short header = nodeData[offset];
		int x1;

		// Width is at offset + 5 and height at offset + 6, each a literal or, with bit 0x200 or
		// 0x400, a track offset.
		if((header & 0x200) == 0)
		{
			x1 = nodeData[offset + 5];
		}
		else
		{
			x1 = interpolate(nodeData[offset + 5], value);
		}

		int y1;

		if((header & 0x400) == 0)
		{
			y1 = nodeData[offset + 6];
		}
		else
		{
			y1 = interpolate(nodeData[offset + 6], value);
		}

		Screen.posX = x1;
		Screen.posY = y1;
	}
	/**
	 * Линейная интерполяция промежуточного значения.
	 */
	private static int interpolate(int offset, int value)
	{
		// A track's header word gives the keyframe count in bits 2 and up, looping in bit 0 and
		// stepped values in bit 1; count (key, value) pairs sorted by key follow it.
		short header = nodeData[offset];
		int count = header >>> 2;
		int first = offset + 1;
		short firstKey = nodeData[first];
		int last = first + ((count - 1) << 1);
		short lastKey = nodeData[last];

		// Outside the key range a non-looping track holds its end value, while a looping one
		// wraps: keys 0 and 10 with value 15 give 0 + 15 % 11 = 4, and value -3 gives 10 - 13 % 11
		// = 8.
		if(value > lastKey)
		{
			if((header & 1) == 0)
			{
				return nodeData[last + 1];
			}

			value = firstKey + (value - firstKey) % (lastKey - firstKey + 1);
		} else
		if(value < firstKey)
		{
			if((header & 1) == 0)
			{
				return nodeData[first + 1];
			}

			value = lastKey - (lastKey - value) % (lastKey - firstKey + 1);
		}

		int current = first;
		short nextKey;

		// Walks the pairs until value equals a key or lies before the next key; value is within
		// range by now.
		for(short key = firstKey; value != key; key = nextKey)
		{
			int nextEntry = current + 2;
			nextKey = nodeData[nextEntry];

			if(value < nextKey)
			{
				switch(header >>> 1 & 1)
				{
					case 0:
					{
						short from = nodeData[current + 1];
						// Linear case: keys 0 and 10 with values 0 and 100 give 0 + 100 * 5 / 10 =
						// 50 at value 5; integer division truncates.
						return from + (nodeData[nextEntry + 1] - from) * (value - key) / (nextKey - key);
					}
					case 1:
						return nodeData[current + 1];
					default:
						return 0;
				}
			}

			current = nextEntry;
		}

		// Reached when value equals a key exactly, so that key's value is returned.
		return nodeData[current + 1];
	}
	/** 
		Строит путь от корневого узла к искомому,
	 * заполняя общий массив узлов для рисования.
	 */
	private static void buildPath(int n, int target, int value)
	{
		// Searches each top-level child in turn, skipping the root's clip table as drawChildren
		// does; pathIds then holds the chain from that child down to target.
		for(int i = n + 1 + (nodeData[n] << 1); i != 0; i = nodeData[i + 1])
		{
			if(findPath(i, 0, target))
				break;
		}

		int sumY = 0;
		int sumX = 0;
		int pathFrame = value;

		for(int i = 0; i < pathLength; ++i)
		{
			int pathNode = pathIds[i];
			// Frames pass down the path as they do in renderNode, so a frame command on an
			// ancestor affects the nodes below it.
			int nodeFrame = lookupOverride(pathNode, pathFrame);
			computePosition(pathNode, nodeFrame);
			int x = Screen.posX;
			int y = Screen.posY;
			sumX += x;
			sumY += y;
			pathFrame = nodeFrame;
		}

		// Outputs the summed offset in Screen.posX/posY and the target's frame in
		// Screen.boundsTop.
		Screen.posX = sumX;
		Screen.posY = sumY;
		Screen.boundsTop = pathFrame;
	}
	/** 
		Рекурсивно ищет узел в дереве, сохраняя путь.
	 */
	private static boolean findPath(int n, int pos, int target)
	{
		// pathLength is set only at the target; the ancestors then fill pathIds on the way back
		// out of the recursion.
		if(n == target)
		{
			pathIds[pos] = (short) n;
			pathLength = pos + 1;
			return true;
		}

		if((nodeData[n] & 8) != 0)
		{
			int child;

			// Child offsets per kind match renderNode; pos is the depth, limited by the ten
			// entries of pathIds.
			switch(nodeData[n] & 7)
			{
				case 0:
					child = n + 6;
					break;
				case 1:
					child = n + 10;
					break;
				case 2:
					child = n + 7;
					break;
				case 3:
					child = n + 5;
					break;
				case 4:
					child = n + 6;
					break;
				default:
					child = 0;
					break;
			}

			for(int posi = child; posi != 0; posi = nodeData[posi + 1])
			{
				if(findPath(posi, pos + 1, target))
				{
					pathIds[pos] = (short) n;
					return true;
				}
			}
		}

		return false;
	}
	/** 
		Рекурсивно обходит дерево узлов,
	 * отмечая используемые изображения для загрузки.
	 */
	static void preloadNode(int offs, int mask)
	{
		// Skips the clip table as drawChildren does; each set bit k of mask later calls
		// assignImage with k for every image node.
		for(int n = offs + 1 + (nodeData[offs] << 1); n != 0; n = nodeData[n + 1])
		{
			loadNodeImages(n, mask);
		}
	}
	/**
	 * Отмечает изображения данного узла и его дочерних для загрузки.
	 */
	private static void loadNodeImages(int offs, int mask)
	{
		// Offsets outside nodeData are reported and skipped instead of being followed.
		if(offs > nodeData.length || offs < 0)
		{
			System.out.println("NodeOffset=" + offs + ", Node_Header=" + 0);
			System.out.println("!!!!!! Error");
			return;
		}

		int n2;
		short h1 = nodeData[offs];

		switch(h1 & 7)
		{
			case 0:
			{
				short s1 = nodeData[offs + 5];

				/** Изображение ещё не запрошено */
				if(images[s1] == null)
				{
					// The placeholder marks the image as wanted; loadNextImage later replaces it
					// with the decoded image.
					images[s1] = Screen.placeholderImage;

					if(loadingImages == 0)
					{
						// While loadingImages is 0, a first request sets bit s1 & 31 of word s1 >>
						// 5, so image 37 sets bit 5 of flags[1] and flushUnusedImages keeps it.
						flags[s1 >> 5] |= 1 << (s1 & 0x1f);
					}
					// Counted once per image, on its first request.
					++Game.loadTotal;
				}

				int rotation = h1 >>> 9;

				if((mask & 1) != 0)
				{
					assignImage(s1, 0, rotation);
				}

				if((mask & 2) != 0)
				{
					assignImage(s1, 1, rotation);
				}

				if((mask & 4) != 0)
				{
					assignImage(s1, 2, rotation);
				}

				if((mask & 8) != 0)
				{
					assignImage(s1, 3, rotation);
				}

				if((mask & 0x10) != 0)
				{
					assignImage(s1, 4, rotation);
				}

				if((mask & 0x20) != 0)
				{
					assignImage(s1, 5, rotation);
				}

				if((mask & 0x40) != 0)
				{
					assignImage(s1, 6, rotation);
				}

				if((mask & 0x80) != 0)
				{
					assignImage(s1, 7, rotation);
				}

				n2 = offs + 6;
				break;
			}
			case 1:
			{
				n2 = offs + 10;
				break;
			}
			case 2:
			{
				n2 = offs + 7;
				break;
			}
			case 3:
			{
				n2 = offs + 5;
				break;
			}
			case 4:
			{
				n2 = offs + 6;
				break;
			}
			default:
			{
				n2 = 0;
				break;
			}
		}

		if((h1 & 8) != 0)
		{
			for(int i = n2; i != 0; i = nodeData[i + 1])
			{
				loadNodeImages(i, mask);
			}
		}
	}
	/**
	 * Отмечает нужную повёрнутую версию изображения для загрузки.
	 */
	private static void assignImage(int id, int orientation, int nodeTransform)
	{
		// Screen.pickSlot picks the rotated array needed; slot 0 is the base image itself, which
		// is already marked.
		switch(Screen.pickSlot(orientation, nodeTransform))
		{
			case 0:
				return;
			case 1:
				imagesRot1[id] = Screen.placeholderImage;
				return;
			case 2:
				imagesRot2[id] = Screen.placeholderImage;
				return;
			case 3:
				imagesRot3[id] = Screen.placeholderImage;
				return;
			case 4:
				imagesRot4[id] = Screen.placeholderImage;
				return;
			case 5:
				imagesRot5[id] = Screen.placeholderImage;
				return;
			case 6:
				imagesRot6[id] = Screen.placeholderImage;
				return;
			case 7:
				imagesRot7[id] = Screen.placeholderImage;
				break;
			default:
				break;
		}
	}
	/** Сбрасывает счётчик для {@link #loadNextImage}. */
	static void resetLoadIndex()
	{
		loadIndex = 0;
	}
	/**
	 * Starts at Integer.MIN_VALUE, so resetLoadIndex must be called before loadNextImage.
	 */
	private static int loadIndex = Integer.MIN_VALUE;
	/**
	 * Загружает следующее отмеченное PNG-изображение за один вызов.
	 * Возвращает 1, когда все изображения обработаны.
	 */
	static int loadNextImage()
	{
		try
		{
			while(true)
			{
				// Scans forward to the next image still holding the placeholder; at the end
				// loadIndex returns to its unset value, so each new pass needs resetLoadIndex.
				if(loadIndex == 719)
				{
					loadIndex = Integer.MIN_VALUE;
					return 1;
				}

				if(images[loadIndex] == Screen.placeholderImage)
					break;

				++loadIndex;
			}

			// Rotated copies are built from the decoded base image, so they can only be made after
			// it has loaded.
			images[loadIndex] = Screen.loadImage("/pngs/a" + loadIndex + ".png");
			fillOrientedImage(loadIndex, imagesRot1, 6);
			fillOrientedImage(loadIndex, imagesRot2, 3);
			fillOrientedImage(loadIndex, imagesRot3, 5);
			fillOrientedImage(loadIndex, imagesRot4, 2);
			fillOrientedImage(loadIndex, imagesRot5, 4);
			fillOrientedImage(loadIndex, imagesRot6, 1);
			fillOrientedImage(loadIndex, imagesRot7, 7);
		}
		catch(Exception _ex)
		{
		}

		// The count and the index advance even when loading throws, so the next call moves on to
		// the following image.
		++Game.loadCount;
		loadIndex++;
		return 0;
	}
	private static void fillOrientedImage(int i, Image array[], int rotation)
	{
		// Only slots marked with the placeholder are filled.
		if(array[i] == Screen.placeholderImage)
		{
			Image png = images[i];
			array[i] = Image.createImage(png, 0, 0, png.getWidth(), png.getHeight(), rotation);
		}
	}
	/** Выгружает изображения, не отмеченные как невыгружаемые. */
	static void flushUnusedImages()
	{
		for(int i = 0; i < 719; ++i)
		{
			// Skips images never requested and those marked as kept; every other image and its
			// rotated copies go to Screen.releaseImage.
			if(images[i] == null || (flags[i >> 5] & 1 << (i & 0x1f)) != 0)
				continue;
				
				Screen.releaseImage(images, i);
				Screen.releaseImage(imagesRot1, i);
				Screen.releaseImage(imagesRot2, i);
				Screen.releaseImage(imagesRot3, i);
				Screen.releaseImage(imagesRot4, i);
				Screen.releaseImage(imagesRot5, i);
				Screen.releaseImage(imagesRot6, i);
				Screen.releaseImage(imagesRot7, i);
		}

	}

}
