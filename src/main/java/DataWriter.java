import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The output mirror of ExtendedDataInputStream: writeString is the exact inverse of its readString. */
final class DataWriter extends DataOutputStream {
    DataWriter(OutputStream out) {
        super(out);
    }

    final void writeString(String s) throws IOException {
        writeUTF(Browser.decode(Browser.decode(s == null ? "" : s, true), Settings.key.getKey(), true));
    }
}
