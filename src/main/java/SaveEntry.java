/*
 * Holds one entry's id, texts, optional image and banner resources, link list and read flag, and
 * serializes them in a fixed order through a DataWriter. A reader must consume the fields in
 * exactly the order writeTo emits them.
 */
import java.io.IOException;

public final class SaveEntry {
    public int id = 0;
    public String date = null;
    public String title = null;
    public String description = null;
    public CachedResource image = null;
    public CachedResource banner = null;
    public NamedRef[] links = null;
    public boolean read = false;

    public SaveEntry() {}

    public SaveEntry(int id, String date, String title,
                     String description, CachedResource image,
                     CachedResource banner, NamedRef[] links,
                     boolean read) {
        this.id = id;
        this.date = date;
        this.title = title;
        this.description = description;
        this.image = image;
        this.banner = banner;
        this.links = links;
        this.read = read;
    }

    /**
     * Each optional resource is preceded by a presence boolean and written only when present, so
     * the boolean tells a reader whether resource data follows.
     */
    public final void writeTo(DataWriter w) throws IOException {
        w.writeInt(id);
        w.writeString(date);
        w.writeString(title);
        w.writeString(description);

        w.writeBoolean(image != null);
        if (image != null) {
            image.writeTo(w);
        }

        w.writeBoolean(banner != null);
        if (banner != null) {
            banner.writeTo(w);
        }

        // A count is written first; a null array and an empty one produce the same output.
        w.writeInt(links == null ? 0 : links.length);
        if (links != null) {
            int i = 0;
            while (i < links.length) {
                // Each link writes name, image presence flag, optional image, url and kind. A null
                // element in links makes ref.name throw NullPointerException.
                NamedRef ref = links[i];
                w.writeString(ref.name);
                w.writeBoolean(ref.image != null);
                if (ref.image != null) {
                    ref.image.writeTo(w);
                }
                w.writeString(ref.url);
                w.writeString(ref.kind);
                i++;
            }
        }
        w.writeBoolean(read);
    }

    /**
     * Defers to Object.toString, so the result shows identity, not content.
     */
    public final String toString() {
        return super.toString();
    }
}
