/*
 * readAllBytes drains the stream in 1024-byte chunks, readTextLine returns byte lines ending in
 * CR, LF or CRLF, readRecord fills a new Record from this stream, and readString reads a UTF
 * string and runs it through two Browser.decode passes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <code>ExtendedDataInputStream</code> is an input stream that also reads
 * whole streams, lines, records and encoded strings.
 * 
 */
public final class ExtendedDataInputStream extends DataInputStream
{
    public ExtendedDataInputStream(InputStream in)
    {
        super(in);
    }

    public final byte[] readAllBytes() throws IOException
    {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int read;

        while ((read = read(buffer)) != -1)
        {
            os.write(buffer, 0, read);
        }

        return os.toByteArray();
    }

    public final String readTextLine() throws IOException
    {
        StringBuffer sb = new StringBuffer();
        byte b;

        try
        {
            // CR or LF ends the line; after a CR one more byte is consumed as its LF, so CRLF
            // counts as a single ending.
            while ((b = readByte()) != 0x0D)
            {
                if (b == 0x0A)
                {
                    break;
                }

                sb.append((char)b);
            }

            if (b == 0x0D)
            {
                readByte();
            }
        }
        catch (EOFException e) { if (sb.length() == 0) return null; }

        // End of stream with nothing read returns null; otherwise the partial line is kept.
        if (sb.length() > 0)
        {
            return sb.toString();
        }

        return "";
    }

    public final Record readRecord() throws IOException
    {
        Record result = new Record(0);

        result.read(this);

        return result;
    }

    public final String readString() throws IOException
    {
        String result = null;

        String str = readUTF();
        // Decoded with the settings key first and then without it; an empty result becomes null.
        str = Browser.decode(str, Settings.key.getKey(), false);
        str = Browser.decode(str, false);

        if (!"".equals(str))
        {
            result = str;
        }

        return result;
    }
}
