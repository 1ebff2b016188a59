import javax.microedition.lcdui.Image;

final class ImageEntry {
  public Image image;
  public int index;

  public ImageEntry(Image img, int index) {
    this.image = img; this.index = index;
  }
}
