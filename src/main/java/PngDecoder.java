/*
 * Decodes indexed-colour PNG bytes into an LCDUI Image, returning null whenever the input is
 * rejected. decode checks the signature and header, then walks the chunks, filling the palette,
 * optional per-entry alpha and joined compressed data into static fields. inflatePixels
 * decompresses those bytes, undoes each row's filter and maps indices to ARGB. reset clears the
 * buffers before and after each run, and because all this state is static, calls to decode must
 * not overlap.
 */
import java.io.ByteArrayInputStream;
import java.util.zip.InflaterInputStream;

import javax.microedition.lcdui.Image;

public final class PngDecoder {
  private static byte[] data = null;
  /**
   * Read cursor into data. Every reader below advances it.
   */
  private static int position = 0;
  private static int width;
  private static int height;
  private static int[] palette;
  private static byte[] compressed;

  private static void reset() {
    palette = null;
    compressed = null;
    data = null;
    position = 0;
  }

  /**
   * Reads a big-endian int; for example the bytes 00 00 01 02 give 258.
   */
  private static int readInt() {
    int value = (data[position] & 0xFF) << 24 |
        (data[position + 1] & 0xFF) << 16 |
        (data[position + 2] & 0xFF) << 8 |
        (data[position + 3] & 0xFF);
    position += 4;
    return value;
  }

  private static byte readByte() {
    return data[position++];
  }

  private static void skip(int count) {
    position += count;
  }

  private static int[] inflatePixels() {
    try {
      ByteArrayInputStream compInput = new ByteArrayInputStream(compressed);
      InflaterInputStream inflater = new InflaterInputStream(compInput);
      // Each row carries one leading filter byte ahead of its width index bytes. Example: width 3,
      // height 2 needs 8 bytes.
      byte[] raw = new byte[(width + 1) * height];
      int rawPos = 0;
      // read may return fewer bytes than asked for, so it loops until the buffer is full. A
      // negative count means the data ended early, and the image is dropped.
      while (rawPos < raw.length) {
        int n = inflater.read(raw, rawPos, raw.length - rawPos);
        if (n < 0) {
          inflater.close();
          return null;
        }
        rawPos += n;
      }
      inflater.close();
      // undo each row's filter (Sub, Up, Average, Paeth; one byte a pixel)
      for (int row = 0; row < height; row++) {
        int start = row * (width + 1);
        int filter = raw[start];
        for (int i = start + 1; i <= start + width; i++) {
          // The left and up neighbours count as 0 at the start of a row and on the first row. Byte
          // addition wraps modulo 256.
          int left = i > start + 1 ? raw[i - 1] & 0xFF : 0;
          int up = row > 0 ? raw[i - width - 1] & 0xFF : 0;
          switch (filter) {
            case 1: raw[i] += left; break;
            case 2: raw[i] += up; break;
            // Example: left 10 and up 20 add 15.
            case 3: raw[i] += (left + up) >> 1; break;
            case 4:
              int upLeft = row > 0 && i > start + 1 ? raw[i - width - 2] & 0xFF : 0;
              int pa = Math.abs(up - upLeft);
              int pb = Math.abs(left - upLeft);
              int pc = Math.abs(left + up - 2 * upLeft);
              // Adds whichever of left, up and upLeft is nearest to left + up - upLeft. Ties go to
              // left first, then up.
              raw[i] += pa <= pb && pa <= pc ? left : pb <= pc ? up : upLeft;
              break;
          }
        }
      }
      int[] pixels = new int[width * height];
      rawPos = 0;
      int pixPos = 0;
      for (int row = 0; row < height; row++) {
        // Skips the row's filter byte.
        rawPos++;
        int col = 0;
        while (col < width) {
          int index = raw[rawPos] & 0xFF;
          // An index outside the palette rejects the whole image.
          if (index >= palette.length) {
            return null;
          }
          pixels[pixPos] = palette[index];
          rawPos++;
          pixPos++;
          col++;
        }
      }
      return pixels;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public static Image decode(byte[] pngData) {
    Image resultImage = null;
    reset();
    data = pngData;
    // PNG signature check
    boolean valid = true;
    int sigPart1 = readInt();
    int sigPart2 = readInt();
    if (sigPart1 != 0x89504E47 || sigPart2 != 0x0D0A1A0A) {
      valid = false;
    } else {
      // IHDR chunk
      readInt();
      int chunkType = readInt();
      if (chunkType != 0x49484452) {
        valid = false;
      } else {
        width = readInt();
        height = readInt();
        // The bound keeps (width + 1) * height, and so every buffer built from it, within an int.
        if (width <= 0 || height <= 0 || width >= Integer.MAX_VALUE / height) valid = false;
        else if (readByte() != 8) valid = false;
        else if (readByte() != 3) valid = false;
        else if (readByte() != 0) valid = false;
        else if (readByte() != 0) valid = false;
        else if (readByte() != 0) valid = false;
        else {
          // Skips the 4-byte checksum after the header body.
          skip(4);
          // Loops until the terminating chunk type has been read. That chunk's body and checksum
          // are still skipped before the test runs again.
          while (chunkType != 1229278788) {
            // At least 8 bytes must remain for the next length and type.
            if (position > data.length - 8) {
              valid = false;
              break;
            }
            int chunkLen = readInt();
            chunkType = readInt();
            if (chunkLen < 0 || chunkLen > data.length - position) {
              valid = false;
              break;
            }
            if (chunkType == 1347179589) {
              // Three bytes per entry. Each entry starts fully opaque until an alpha chunk
              // overrides it.
              palette = new int[chunkLen / 3];
              for (int i = 0; i < palette.length; i++) {
                palette[i] = 0xFF000000;
                palette[i] = palette[i] | (readByte() & 0xFF) << 16;
                palette[i] = palette[i] | (readByte() & 0xFF) << 8;
                palette[i] = palette[i] | (readByte() & 0xFF);
              }
            } else if (chunkType == 1951551059) {
              // Alpha needs a palette read earlier and no more values than it has entries. Entries
              // beyond chunkLen stay opaque.
              if (palette == null || chunkLen > palette.length) {
                valid = false;
                break;
              }
              boolean opaque = true;
              for (int i = 0; i < chunkLen; i++) {
                palette[i] &= 0x00FFFFFF;
                int alpha = readByte() & 0xFF;
                palette[i] |= (alpha & 0xFF) << 24;
                if (alpha < 0xFF && alpha > 0) {
                  opaque = false;
                }
              }
              // The image is rejected unless at least one alpha value lies strictly between 0 and
              // 255.
              if (opaque) {
                valid = false;
                break;
              }
            } else {
              if (chunkType == 1229209940) {
                byte[] earlier = compressed;
                compressed = new byte[chunkLen];
                System.arraycopy(data, position, compressed, 0, chunkLen);
                // the pixel data may be split over several chunks: join them
                if (earlier != null) {
                  byte[] joined = new byte[earlier.length + chunkLen];
                  System.arraycopy(earlier, 0, joined, 0, earlier.length);
                  System.arraycopy(compressed, 0, joined, earlier.length, chunkLen);
                  compressed = joined;
                }
              }
              // Palette and alpha bodies were consumed by readByte; every other body is skipped
              // here.
              skip(chunkLen);
            }
            skip(4);
          }
        }
      }
    }
    if (valid) {
      int[] pixels = inflatePixels();
      if (pixels != null) {
        // With processAlpha set, the palette's alpha bytes take effect.
        resultImage = Image.createRGBImage(pixels, width, height, true);
      }
    }
    reset();
    return resultImage;
  }
}
