import java.io.IOException;

/**
 * Holds a cached image, a list of entries and a name.
 */
final class SaveData
{
    public CachedImage header = null;
    public Entry[] entries = null;
    public String name = null;

    public SaveData()
    {
    }

    public SaveData(CachedImage header, Entry[] entries, String name)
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
            CachedImage img = header;

            img.writeTo(outputStream);
        }

        outputStream.writeBoolean(entries != null);

        if (entries != null)
        {
            outputStream.writeInt(entries.length);

            for (int i = 0; i < entries.length; i++)
            {
                Entry entry = entries[i];

                outputStream.writeString(entry.key);

                outputStream.writeInt(entry.x);
                outputStream.writeInt(entry.y);

                outputStream.writeInt(entry.width);
                outputStream.writeInt(entry.height);

                outputStream.writeString(entry.value);
            }
        }

        outputStream.writeString(name);
    }

    public final void read(ExtendedDataInputStream inputStream) throws IOException
    {
        boolean isHeaderNotNull;

        if (isHeaderNotNull = inputStream.readBoolean())
        {
            header = CachedImage.readFrom(inputStream);
        }

        boolean isEntriesNotNull;

        if (isEntriesNotNull = inputStream.readBoolean())
        {
            entries = new Entry[inputStream.readInt()];

            for (int i = 0; i < entries.length; i++)
            {
                entries[i] = new Entry();

                Entry entry = entries[i];

                entry.key = inputStream.readString();

                entry.x = inputStream.readInt();
                entry.y = inputStream.readInt();

                entry.width = inputStream.readInt();
                entry.height = inputStream.readInt();

                entry.value = inputStream.readString();
            }
        }

        name = inputStream.readString();
    }

    public final String toString()
    {
        return super.toString();
    }
}
