/*
 * write emits a presence flag and the image, then a presence flag, the region count and each
 * region's link, left, top, right, bottom and param, and finally the banner id. read consumes
 * exactly the same sequence, so the two methods must change together.
 */
import java.io.IOException;

/**
 * A slide: its cached image, its click regions and its banner id.
 */
final class SaveData
{
    public CachedResource image = null;
    public Entry[] regions = null;
    public String bannerId = null;

    public SaveData()
    {
    }

    public SaveData(CachedResource image, Entry[] regions, String bannerId)
    {
        this.image = image;
        this.regions = regions;
        this.bannerId = bannerId;
    }

    public final void write(DataWriter outputStream) throws IOException
    {
        outputStream.writeBoolean(image != null);

        if (image != null)
        {
            image.writeTo(outputStream);
        }

        outputStream.writeBoolean(regions != null);

        if (regions != null)
        {
            outputStream.writeInt(regions.length);

            for (int i = 0; i < regions.length; i++)
            {
                Entry entry = regions[i];

                outputStream.writeString(entry.link);

                outputStream.writeInt(entry.left);
                outputStream.writeInt(entry.top);

                outputStream.writeInt(entry.right);
                outputStream.writeInt(entry.bottom);

                outputStream.writeString(entry.param);
            }
        }

        outputStream.writeString(bannerId);
    }

    public final void read(ExtendedDataInputStream inputStream) throws IOException
    {
        // Absent parts are skipped, so those fields keep whatever values they held before read.
        if (inputStream.readBoolean())
        {
            image = CachedResource.readFrom(inputStream);
        }

        if (inputStream.readBoolean())
        {
            // The count read here sizes the array; each entry is created before its fields are
            // filled.
            regions = new Entry[inputStream.readInt()];

            for (int i = 0; i < regions.length; i++)
            {
                regions[i] = new Entry();

                Entry entry = regions[i];

                // readString turns an empty decoded string into null, so link and param may read
                // back as null.
                entry.link = inputStream.readString();

                entry.left = inputStream.readInt();
                entry.top = inputStream.readInt();

                entry.right = inputStream.readInt();
                entry.bottom = inputStream.readInt();

                entry.param = inputStream.readString();
            }
        }

        bannerId = inputStream.readString();
    }

    /**
     * Delegates to Object's identity-based text.
     */
    public final String toString()
    {
        return super.toString();
    }
}
