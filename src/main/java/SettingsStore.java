import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Key/value settings of one profile, kept in a record store.
 */
class SettingsStore {

    /** The library registry. */
    private static RegistryTable registry;

    /** The stored values, based on their keys. */
    private final Hashtable values = new Hashtable();

    /** The name of the record store. */
    String storeName;

    /**
     * Retrieves a stored integer.
     *
     * @param key the key.
     * @param def the value returned for a missing key.
     * @return the value.
     */
    final int getIntValue(String key, int def) {
        // Only putInt writes values, so every stored value is an Integer.
        Integer value = (Integer)values.get(key);

        return (value == null) ? def : value.intValue();
    }

    /**
     * Stores an integer.
     *
     * @param key the key.
     * @param value the value.
     * @param saveNow when <code>true</code>, the store is saved at once.
     */
    final void putInt(String key, int value, boolean saveNow) {
        values.put(key, new Integer(value));
        if (saveNow) {
            save();
        }
    }

    /**
     * Saves the settings to the record store.
     */
    synchronized void save() {
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataWriter out = new DataWriter(bs);

            // Record layout: the count, then a UTF key and an int per entry (in Hashtable order),
            // then the data from writeData.
            out.writeInt(values.size());
            for (Enumeration e = values.keys(); e.hasMoreElements();) {
                String key = (String)e.nextElement();

                out.writeUTF(key);
                out.writeInt(((Integer)values.get(key)).intValue());
            }
            writeData(out);
            Browser.closeQuietly(out);
            Browser.writeRecord(storeName, bs.toByteArray());
        } catch (IOException ignored) {
        }
    }

    /**
     * Loads the settings from the record store.
     */
    synchronized void load() {
        // Cleared first, so a missing record leaves the store empty. A read that fails part way
        // keeps the entries read so far.
        values.clear();
        try {
            ExtendedDataInputStream in = Browser.openRecord(storeName);

            for (int n = in.readInt(); n > 0; --n) {
                values.put(in.readUTF(), new Integer(in.readInt()));
            }
            // readData must read exactly what writeData wrote, in the same order.
            readData(in);
            Browser.closeQuietly(in);
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the data kept beside the settings.
     *
     * @param out the stream.
     */
    void writeData(DataWriter out) throws IOException {
    }

    /**
     * Reads the data kept beside the settings.
     *
     * @param in the stream.
     */
    void readData(ExtendedDataInputStream in) throws IOException {
    }

    /**
     * Retrieves the library registry.
     *
     * @return the registry.
     */
    static RegistryTable getRegistry() {
        // Created with 4 on first use.
        if (registry == null) {
            registry = new RegistryTable(4);
        }
        return registry;
    }
}
