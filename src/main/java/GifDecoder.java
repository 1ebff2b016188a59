/*
 * Decodes a GIF stream into a list of full-canvas Images, each with a delay in milliseconds. read
 * resets state and parses the header and global colour table. readContents then loops over blocks:
 * a graphic control extension sets disposal, transparency and delay for the next image, and an
 * image descriptor is LZW-decoded into pixels. renderFrame composites those pixels over the
 * previous frame according to its disposal, and the result is stored as an ImageEntry. frameImage
 * and prevImage are static, so all decoder instances share them; the getters read what the last
 * read call produced.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class GifDecoder {
	private DataInputStream input;
	/**
	 * 0 means success, 1 a read or format error, 2 a null stream; any non-zero value stops
	 * parsing.
	 */
	private int status;

	private int width;
	private int height;

	private boolean hasGlobalColorTable;
	private int globalColorTableSize;
	private int[] globalColorTable;
	private int[] localColorTable;
	private int[] activeColorTable;

	private int backgroundColorIndex;
	private int backgroundColor;
	private int savedBackgroundColor;

	private boolean hasLocalColorTable;
	private boolean interlaced;
	private int localColorTableSize;

	private int frameLeft;
	private int frameTop;
	private int frameWidth;
	private int frameHeight;

	private int prevFrameLeft;
	private int prevFrameTop;
	private int prevFrameWidth;
	private int prevFrameHeight;

	private static Image frameImage;
	private static Image prevImage;

	/**
	 * Holds one data sub-block, whose length byte allows at most 255 bytes.
	 */
	private byte[] block;
	private int blockSize;

	private int disposalMethod;
	private int prevDisposalMethod;
	private boolean hasTransparency;
	private int delay;
	private int transparentIndex;

	/**
	 * LZW tables for up to 4096 codes; pixelStack holds one expanded string in reverse order, plus
	 * one extra pixel.
	 */
	private short[] prefixCodes;
	private byte[] suffixCodes;
	private byte[] pixelStack;
	private byte[] pixels;

	private int[] framePixels;
	private int[] prevPixels;

	private Vector frames;
	private int frameCount;

	/**
	 * Returns -1 for an index out of range, and also overwrites the delay field that parsing uses.
	 */
	protected final int getDelay(int index) {
		this.delay = -1;
		if (index >= 0 && index < this.frameCount) {
			this.delay = ((ImageEntry)this.frames.elementAt(index)).delay;
		}
		return this.delay;
	}

	protected final int getFrameCount() {
		return this.frameCount;
	}

	protected final Image getFrame() {
		return this.getFrame(0);
	}

	/**
	 * Starts from the blank canvas the caller just created. If the previous frame's disposal is
	 * non-zero, it copies in an earlier frame: disposal 3 restores the frame before the previous
	 * one, and disposal 2 also clears the previous frame's rectangle. The current frame's colours
	 * are then written on top.
	 */
	private void renderFrame() {
		try {
			this.framePixels = new int[this.width * this.height];
			frameImage.getRGB(this.framePixels, 0, this.width, 0, 0, this.width, this.height);
		}
		catch (Exception e) {}

		if (this.prevDisposalMethod > 0) {
			if (this.prevDisposalMethod == 3) {
				// frameCount already includes the current frame, so for the third frame this gives
				// 1 and restores frame 0.
				int frameIndex = this.frameCount - 2;
				if (frameIndex > 0) {
					prevImage = this.getFrame(frameIndex - 1);
				} else {
					prevImage = null;
				}
			}

			// For disposal 1 or 2, prevImage is the last stored frame, set at the end of each
			// decoded image.
			if (prevImage != null) {
				try {
					this.prevPixels = new int[this.width * this.height];
					prevImage.getRGB(this.prevPixels, 0, this.width, 0, 0, this.width, this.height);
				}
				catch (Exception e) {}

				System.arraycopy(this.prevPixels, 0, this.framePixels, 0, this.width * this.height);

				if (this.prevDisposalMethod == 2) {
					int fillColor = 0;
					if (!this.hasTransparency) {
						// With transparency the cleared area becomes 0, otherwise the background
						// colour in effect for the previous frame.
						fillColor = this.savedBackgroundColor;
					}

					for (int y = 0; y < this.prevFrameHeight; y++) {
						int start = (this.prevFrameTop + y) * this.width + this.prevFrameLeft;
						int end = start + this.prevFrameWidth;
						for (int px = start; px < end; px++) {
							this.framePixels[px] = fillColor;
						}
					}
				}
			}
		}

		// interlaced passes start at rows 0, 4, 2, 1 with steps 8, 8, 4, 2
		int pass = 1;
		// For height 10 the rows come out as 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
		int rowStep = 8;
		int currentRow = 0;

		for (int row = 0; row < this.frameHeight; row++) {
			int sourceRow = row;

			if (this.interlaced) {
				if (currentRow >= this.frameHeight) {
					pass++;
					switch (pass) {
						case 2:
							currentRow = 4;
							break;
						case 3:
							currentRow = 2;
							rowStep = 4;
							break;
						case 4:
							currentRow = 1;
							rowStep = 2;
					}
				}
				sourceRow = currentRow;
				currentRow += rowStep;
			}

			int destRow = sourceRow + this.frameTop;
			if (destRow < this.height) {
				int lineStart = destRow * this.width;
				int rowStart = lineStart + this.frameLeft;
				int rowEnd = rowStart + this.frameWidth;

				// Clips the row at the canvas's right edge.
				if (lineStart + this.width < rowEnd) {
					rowEnd = lineStart + this.width;
				}

				for (int destX = rowStart; destX < rowEnd; destX++) {
					// Pixels are stored in decode order, so the nth decoded row supplies the row
					// mapped to sourceRow.
					int colorIndex = this.pixels[row * this.frameWidth + (destX - rowStart)] & 0xFF;
					int pixelColor = this.activeColorTable[colorIndex];
					// Colour 0 marks the transparent entry or an unfilled table slot, and leaves
					// the pixel below in place.
					if (pixelColor != 0) {
						this.framePixels[destX] = pixelColor;
					}
				}
			}
		}

		// processAlpha is false, so the stored alpha values are ignored.
		frameImage = Image.createRGBImage(this.framePixels, this.width, this.height, false);
	}

	protected final Image getFrame(int index) {
		Image img = null;
		if (index >= 0 && index < this.frameCount) {
			img = ((ImageEntry)this.frames.elementAt(index)).image;
		}
		return img;
	}

	protected final int read(DataInputStream data) {
		this.status = 0;
		this.frameCount = 0;
		this.frames = new Vector();
		this.globalColorTable = null;
		this.localColorTable = null;

		if (data != null) {
			this.input = data;
			this.readHeader();
			if (!this.hasError()) {
				this.readContents();
				if (this.frameCount < 0) {
					this.status = 1;
				}
			}
		} else {
			this.status = 2;
		}

		// The stream is closed whether or not decoding succeeded.
		try {
			if (data != null) {
				data.close();
			}
		} catch (IOException e) {}

		return this.status;
	}

	private boolean hasError() {
		return this.status != 0;
	}

	/**
	 * Gives -1 at end of stream, or 0 with status 1 when an IOException occurs.
	 */
	private int readByte() {
		int ch = 0;
		try {
			ch = this.input.read();
		} catch (IOException e) {
			this.status = 1;
		}
		return ch;
	}

	/**
	 * Reads a length byte, then that many bytes into block. A short read sets status 1, and end of
	 * stream yields 0 bytes.
	 */
	private int readBlock() {
		this.blockSize = this.readByte();
		int bytesRead = 0;

		if (this.blockSize > 0) {
			try {
				int remaining = this.blockSize;
				int position = 0;

				while (remaining > 0) {
					int read = this.input.read(this.block, position, remaining);
					if (read == -1) {
						break;
					}
					bytesRead += read;
					position += read;
					remaining = this.blockSize - bytesRead;
				}
			} catch (IOException e) {}

			if (bytesRead < this.blockSize) {
				this.status = 1;
			}
		}

		return bytesRead;
	}

	/**
	 * Always returns 256 entries, so any byte index stays in range; entries past numColors stay 0.
	 * Each entry is opaque, e.g. r 255, g 128, b 0 give 0xFFFF8000.
	 */
	private int[] readColorTable(int numColors) {
		int byteCount = 3 * numColors;
		byte[] buffer = new byte[byteCount];
		int bytesRead = 0;

		try {
			for (bytesRead = 0; bytesRead < byteCount; ++bytesRead) {
				buffer[bytesRead] = this.input.readByte();
			}
		} catch (IOException e) {}

		int[] colors = null;

		if (bytesRead < byteCount) {
			this.status = 1;
		} else {
			colors = new int[256];
			int colorIndex = 0;
			int byteIndex = 0;
			while (colorIndex < numColors) {
				int r = buffer[byteIndex++] & 0xFF;
				int g = buffer[byteIndex++] & 0xFF;
				int b = buffer[byteIndex++] & 0xFF;
				int color = 0xFF000000 | r << 16 | g << 8 | b;
				colors[colorIndex++] = color;
			}
		}

		return colors;
	}

	private void readContents() {
		boolean done = false;
		while (!done && !this.hasError()) {
			// GIF block codes: 33 starts an extension, 44 an image descriptor, 59 is the trailer
			// and 0 is skipped.
			int control = this.readByte();

			switch (control) {
				case 0:
					break;
				case 33:
					int subtype = this.readByte();
					switch (subtype) {
						case 249:
							// Skips the block size; bits 2 to 4 of the packed byte hold disposal,
							// with 0 treated as 1.
							this.readByte();
							int packed = this.readByte();
							this.disposalMethod = (packed & 0x1C) >> 2;
							if (this.disposalMethod == 0) {
								this.disposalMethod = 1;
							}
							this.hasTransparency = (packed & 1) != 0;
							// The delay is stored in hundredths of a second, so it is multiplied
							// by 10 to give milliseconds.
							this.delay = this.readShort() * 10;
							this.transparentIndex = this.readByte();
							this.readByte();
							break;
						case 255:
							this.readBlock();
							// Compares the 11-byte application identifier; both branches skip the
							// rest the same way, sub-block by sub-block.
							String signature = "";
							for (int i = 0; i < 11; ++i) {
								signature = signature + (char)this.block[i];
							}
							if (signature.equals("NETSCAPE2.0")) {
								this.skipData();
							} else {
								this.skipBlocks();
							}
							break;
						default:
							this.skipBlocks();
					}
					break;
				case 44:
					this.frameLeft = this.readShort();
					this.frameTop = this.readShort();
					this.frameWidth = this.readShort();
					this.frameHeight = this.readShort();

					int localPacked = this.readByte();
					this.hasLocalColorTable = (localPacked & 0x80) != 0;
					this.interlaced = (localPacked & 0x40) != 0;
					// Table size is 2 shifted by the low three bits, e.g. 7 gives 256 and 0 gives
					// 2.
					this.localColorTableSize = 2 << (localPacked & 7);

					if (this.hasLocalColorTable) {
						this.localColorTable = this.readColorTable(this.localColorTableSize);
						this.activeColorTable = this.localColorTable;
					} else {
						this.activeColorTable = this.globalColorTable;
						if (this.backgroundColorIndex == this.transparentIndex) {
							this.backgroundColor = 0;
						}
					}

					// Zeroes the transparent entry in the shared table so renderFrame skips it; it
					// is restored after rendering.
					int savedTransparentColor = 0;
					if (this.hasTransparency) {
						savedTransparentColor = this.activeColorTable[this.transparentIndex];
						this.activeColorTable[this.transparentIndex] = 0;
					}

					if (this.activeColorTable == null) {
						this.status = 1;
					}

					if (!this.hasError()) {
						int pixelCount = this.frameWidth * this.frameHeight;
						if (this.pixels == null || this.pixels.length < pixelCount) {
							this.pixels = new byte[pixelCount];
						}
						if (this.prefixCodes == null) {
							this.prefixCodes = new short[4096];
						}
						if (this.suffixCodes == null) {
							this.suffixCodes = new byte[4096];
						}
						if (this.pixelStack == null) {
							this.pixelStack = new byte[4097];
						}

						// LZW decoding of the image data
						int codeSize = this.readByte();
						// For code size 8: clear is 256, end is 257, the first free code is 258,
						// and codes start at 9 bits.
						int clearCode = 1 << codeSize;
						int eofCode = clearCode + 1;
						int nextCode = clearCode + 2;
						int oldCode = -1;
						int bitCount = codeSize + 1;
						int bitMask = (1 << bitCount) - 1;

						for (int idx = 0; idx < clearCode; ++idx) {
							this.prefixCodes[idx] = 0;
							this.suffixCodes[idx] = (byte)idx;
						}

						int blockPointer = 0;
						int stackPointer = 0;
						int firstPixel = 0;
						int decodedPixels = 0;
						int blockLen = 0;
						int bitsLeft = 0;
						int datum = 0;
						int i = 0;

						while (i < pixelCount) {
							if (stackPointer == 0) {
								if (bitsLeft < bitCount) {
									if (blockLen == 0) {
										blockLen = this.readBlock();
										if (blockLen <= 0) {
											break;
										}
										blockPointer = 0;
									}
									// Bytes are added above the bits already held, least
									// significant first.
									datum += (this.block[blockPointer] & 0xFF) << bitsLeft;
									bitsLeft += 8;
									++blockPointer;
									--blockLen;
									continue;
								} else {
									int code = datum & bitMask;
									datum >>= bitCount;
									bitsLeft -= bitCount;

									// A code beyond the next free slot cannot be valid, so
									// decoding stops.
									if (code > nextCode) {
										break;
									}
									if (code == eofCode) {
										break;
									}
									if (code == clearCode) {
										bitCount = codeSize + 1;
										bitMask = (1 << bitCount) - 1;
										nextCode = clearCode + 2;
										oldCode = -1;
										continue;
									} else {
										// The first code after a clear is emitted as a literal and
										// becomes the previous code.
										if (oldCode == -1) {
											this.pixelStack[stackPointer++] = this.suffixCodes[code];
											oldCode = code;
											firstPixel = code;
											continue;
										} else {
											int incomingCode = code;
											// A code not yet in the table expands to the previous
											// string followed by its own first pixel.
											if (code == nextCode) {
												this.pixelStack[stackPointer++] = (byte)firstPixel;
												code = oldCode;
											}
											// Follows the prefix chain, pushing suffixes so that
											// the pixels pop in forward order.
											for (; code > clearCode; code = this.prefixCodes[code]) {
												this.pixelStack[stackPointer++] = this.suffixCodes[code];
											}
											firstPixel = this.suffixCodes[code] & 0xFF;
											if (nextCode >= 4096) {
												break;
											}
											this.pixelStack[stackPointer++] = (byte)firstPixel;
											this.prefixCodes[nextCode] = (short)oldCode;
											this.suffixCodes[nextCode] = (byte)firstPixel;
											++nextCode;
											// Widens codes at each power of two, e.g. at 9 bits
											// nextCode 512 gives 512 & 511 == 0, so 10 bits with
											// mask 1023.
											if ((nextCode & bitMask) == 0 && nextCode < 4096) {
												++bitCount;
												bitMask += nextCode;
											}
											oldCode = incomingCode;
										}
									}
								}
							}

							// Pops one pixel per output step; a non-empty stack keeps emitting
							// before more codes are read.
							--stackPointer;
							this.pixels[decodedPixels++] = this.pixelStack[stackPointer];
							++i;
						}

						// Pixels left undecoded when the data ends early become index 0.
						for (int clear = decodedPixels; clear < pixelCount; ++clear) {
							this.pixels[clear] = 0;
						}

						this.skipBlocks();

						if (!this.hasError()) {
							++this.frameCount;
							// A blank canvas of full screen size for renderFrame to fill.
							frameImage = Image.createImage(this.width, this.height);
							this.renderFrame();
							this.frames.addElement(new ImageEntry(frameImage, this.delay));
							if (this.hasTransparency) {
								this.activeColorTable[this.transparentIndex] = savedTransparentColor;
							}
							// Remembers this frame's disposal and rectangle for compositing the
							// next frame.
							this.prevDisposalMethod = this.disposalMethod;
							this.prevFrameLeft = this.frameLeft;
							this.prevFrameTop = this.frameTop;
							this.prevFrameWidth = this.frameWidth;
							this.prevFrameHeight = this.frameHeight;
							prevImage = frameImage;
							this.savedBackgroundColor = this.backgroundColor;
							this.localColorTable = null;
							// a frame without a graphic control extension has none of these
							this.disposalMethod = 0;
							this.hasTransparency = false;
							this.delay = 0;
						}
					}
					break;
				case 59:
					done = true;
					break;
				default:
					this.status = 1;
			}
		}
	}

	private void readHeader() {
		String signature = "";
		for (int i = 0; i < 6; ++i) {
			signature = signature + (char)this.readByte();
		}

		// Only the first three of the six signature bytes are checked.
		if (!signature.startsWith("GIF")) {
			this.status = 1;
		} else {
			this.width = this.readShort();
			this.height = this.readShort();

			int packed = this.readByte();
			this.hasGlobalColorTable = (packed & 0x80) != 0;
			this.globalColorTableSize = 2 << (packed & 7);
			this.backgroundColorIndex = this.readByte();

			// Skips the pixel aspect ratio byte.
			this.readByte();

			if (this.hasGlobalColorTable && !this.hasError()) {
				this.globalColorTable = this.readColorTable(this.globalColorTableSize);
				this.backgroundColor = this.globalColorTable[this.backgroundColorIndex];
			}
		}
	}

	private void skipData() {
		do {
			this.readBlock();
		} while (this.blockSize > 0 && !this.hasError());
	}

	private int readShort() {
		// Little-endian, e.g. bytes 0x2C and 0x01 give 300.
		return this.readByte() | this.readByte() << 8;
	}

	private void skipBlocks() {
		do {
			this.readBlock();
		} while (this.blockSize > 0 && !this.hasError());
	}

	final void close() {
		try {
			if (this.input != null) {
				this.input.close();
				this.input = null;
			}
		}
		catch (Exception e) {
			return;
		}
	}

	GifDecoder() {
		this.block = new byte[256];
		this.blockSize = 0;
		this.disposalMethod = 0;
		this.prevDisposalMethod = 0;
		this.hasTransparency = false;
		this.delay = 0;
	}
}
