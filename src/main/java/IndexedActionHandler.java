import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** Loads the GUI's images by name (".png" added); palette images with partial transparency go through PngDecoder. */
public final class IndexedActionHandler {
    public static Image loadImage(String name) {
        InputStream in = Browser.openResource(name + ".png");
        if (in == null) {
            throw new IllegalArgumentException("no img " + name);
        }
        try {
            byte[] bytes = new ExtendedDataInputStream(in).readAllBytes();
            // decode returns null for images it does not handle. The same bytes then go to the
            // platform decoder.
            Image image = PngDecoder.decode(bytes);
            return image != null ? image : Image.createImage(bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new IllegalArgumentException("img err " + name);
        } finally {
            // Runs on success and on both failure paths, so the resource stream is always closed.
            Browser.closeQuietly(in);
        }
    }
}
