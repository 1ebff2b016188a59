/*
 * Mutable holder pairing a MIDP Image with an integer delay.
 */
import javax.microedition.lcdui.Image;

final class ImageEntry {
  public Image image;
  public int delay;

  public ImageEntry(Image image, int delay) {
    this.image = image; this.delay = delay;
  }
}
