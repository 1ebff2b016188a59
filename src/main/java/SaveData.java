import java.io.IOException;

/**
 * Holds a cached image, a list of entries and a name.
 */
final class SaveData
{
    public CachedResource header = null;
    public Entry[] entries = null;
    public String name = null;

    public SaveData()
    {
    }

    public SaveData(CachedResource header, Entry[] entries, String name)
    {
        this.header = header;
        this.entries = entries;
        this.name = name;
    }

    public final void write(DataWriter outputStream) throws IOException
    {
        outputStream.writeBoolean(header != null);

        if (header != null)
        {
            CachedResource img = header;

            img.writeTo(outputStream);
        }

        outputStream.writeBoolean(entries != null);

        if (entries != null)
        {
            outputStream.writeInt(entries.length);

            for (int i = 0; i < entries.length; i++)
            {
                Entry entry = entries[i];

                outputStream.writeString(entry.link);

                outputStream.writeInt(entry.left);
                outputStream.writeInt(entry.top);

                outputStream.writeInt(entry.right);
                outputStream.writeInt(entry.bottom);

                outputStream.writeString(entry.param);
            }
        }

        outputStream.writeString(name);
    }

    public final void read(ExtendedDataInputStream inputStream) throws IOException
    {
        boolean isHeaderNotNull;

        if (isHeaderNotNull = inputStream.readBoolean())
        {
            header = CachedResource.readFrom(inputStream);
        }

        boolean isEntriesNotNull;

        if (isEntriesNotNull = inputStream.readBoolean())
        {
            entries = new Entry[inputStream.readInt()];

            for (int i = 0; i < entries.length; i++)
            {
                entries[i] = new Entry();

                Entry entry = entries[i];

                entry.link = inputStream.readString();

                entry.left = inputStream.readInt();
                entry.top = inputStream.readInt();

                entry.right = inputStream.readInt();
                entry.bottom = inputStream.readInt();

                entry.param = inputStream.readString();
            }
        }

        name = inputStream.readString();
    }

    public final String toString()
    {
        return super.toString();
    }
}
