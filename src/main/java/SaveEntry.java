import java.io.IOException;

public final class SaveEntry {
    public int type = 0;
    public String name = null;
    public String title = null;
    public String description = null;
    public CachedResource primaryPart = null;
    public CachedResource secondaryPart = null;
    public NamedRef[] entries = null;
    public boolean visible = false;

    public SaveEntry() {}

    public SaveEntry(int version, String name, String title,
                     String description, CachedResource primary,
                     CachedResource secondary, NamedRef[] entries,
                     boolean visible) {
        this.type = version;
        this.name = name;
        this.title = title;
        this.description = description;
        this.primaryPart = primary;
        this.secondaryPart = secondary;
        this.entries = entries;
        this.visible = visible;
    }

    public final void writeTo(DataWriter w) throws IOException {
        w.writeInt(type);
        w.writeString(name);
        w.writeString(title);
        w.writeString(description);

        w.writeBoolean(primaryPart != null);
        if (primaryPart != null) {
            primaryPart.writeTo(w);
        }

        w.writeBoolean(secondaryPart != null);
        if (secondaryPart != null) {
            secondaryPart.writeTo(w);
        }

        w.writeInt(entries == null ? 0 : entries.length);
        if (entries != null) {
            int i = 0;
            while (i < entries.length) {
                NamedRef ref = entries[i];
                DataWriter dw = w;
                NamedRef nr = ref;
                dw.writeString(nr.name);
                dw.writeBoolean(nr.parent != null);
                if (nr.parent != null) {
                    nr.parent.writeTo(dw);
                }
                dw.writeString(nr.path);
                dw.writeString(nr.title);
                i++;
            }
        }
        w.writeBoolean(visible);
    }

    public final String toString() {
        return super.toString();
    }
}
