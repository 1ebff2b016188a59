import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/** The zlib stream that PngDecoder inflates the image data through. */
final class InflaterStream extends InflaterInputStream {
    InflaterStream(InputStream in) {
        super(in);
    }
}
