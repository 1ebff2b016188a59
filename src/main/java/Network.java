import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * The list of player profiles, kept in record stores: the list itself in one store and each profile in a store of its own.
 */
final class Network {

    /** Guards the current profile. */
    static final Object lock = new Object();

    /** The most profiles the list keeps. */
    private static final int MAX_PROFILES = 20;

    /**
     * Retrieves the current profile.
     *
     * @return the profile, or NULL.
     */
    static ErrorMessages getActive() {
        return GameHolder.current;
    }

    /**
     * Counts the profiles.
     *
     * @return the count.
     */
    static int getCount() {
        return load().size();
    }

    /**
     * Retrieves the name of a profile.
     *
     * @param index the index of the profile.
     * @return the name.
     */
    static String profileName(int index) {
        // Each call reads the list again from the store. An index out of range throws.
        return ((Object[])load().elementAt(index))[0].toString();
    }

    /**
     * Creates a profile and selects it.
     *
     * @param name the name of the profile.
     * @return the index of the new profile, or -1 if it was not created.
     */
    static int findProfile(String name) {
        synchronized (lock) {
            Vector list = load();

            // A full list or a name already taken returns -1, and nothing is written.
            if (list.size() >= MAX_PROFILES) {
                return -1;
            }
            for (int i = 0; i < list.size(); ++i) {
                if (name.equals(((Object[])list.elementAt(i))[0])) {
                    return -1;
                }
            }

            // The unsigned shift clears the sign bit, so the identifier is never negative. For
            // example, nextInt -1 gives 2147483647.
            int id = new Random().nextInt() >>> 1;

            // The profile's store is written before the list names it.
            new GameHolder(name, id).save();
            list.addElement(new Object[]{name, new Integer(id)});
            store(list);
            // select saves the previous current profile first, then loads the new one from the
            // store just written.
            select(list.size() - 1);
            return list.size() - 1;
        }
    }

    /**
     * Selects a profile: saves the current one and loads the selected one into <code>GameHolder.current</code>.
     *
     * @param index the index of the profile.
     */
    static void select(int index) {
        synchronized (lock) {
            if (GameHolder.current != null) {
                // Saving first keeps the outgoing profile's changes. The selected profile is a new
                // object read from its own store.
                GameHolder.current.save();
            }
            Object[] entry = (Object[])load().elementAt(index);
            GameHolder profile = new GameHolder((String)entry[0], ((Integer)entry[1]).intValue());

            profile.load();
            GameHolder.current = profile;
        }
    }

    /**
     * Selects the first profile, if there is one.
     */
    static void selectFirst() {
        if (getCount() > 0) {
            select(0);
        }
    }

    /**
     * Retrieves the index of the current profile.
     *
     * @return the index, or -1 if no profile is current.
     */
    static int getCurrentIndex() {
        synchronized (lock) {
            Vector list = load();

            // Profiles are matched by identifier, not by name. With no current profile, the loop
            // is skipped and -1 is returned.
            for (int i = 0; GameHolder.current != null && i < list.size(); ++i) {
                if (((Integer)((Object[])list.elementAt(i))[1]).intValue() == GameHolder.current.getId()) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Removes the current profile and its store.
     */
    static void removeCurrent() {
        synchronized (lock) {
            // Java monitors are reentrant, so getCurrentIndex can take lock again inside this
            // block.
            int index = getCurrentIndex();

            if (index >= 0) {
                Vector list = load();

                list.removeElementAt(index);
                store(list);
                Browser.deleteRecord(GameHolder.current.storeName);
            }
            // current is cleared even when it was not found in the list; in that case its store is
            // left in place.
            GameHolder.current = null;
        }
    }

    /**
     * Reads the list of profiles.
     *
     * @return the entries: name and identifier.
     */
    private static Vector load() {
        Vector list = new Vector();

        try {
            // A missing or damaged list reads as empty, or as the entries read before the failure.
            ExtendedDataInputStream in = Browser.openRecord(Settings.getPrefix() + "PRF");

            // Layout: an int count, then for each entry a UTF name and an int identifier. store
            // writes the same layout.
            for (int n = in.readInt(); n > 0; --n) {
                list.addElement(new Object[]{in.readUTF(), new Integer(in.readInt())});
            }
            Browser.closeQuietly(in);
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Writes the list of profiles.
     *
     * @param list the entries: name and identifier.
     */
    private static void store(Vector list) {
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataWriter out = new DataWriter(bs);

            out.writeInt(list.size());
            for (int i = 0; i < list.size(); ++i) {
                Object[] entry = (Object[])list.elementAt(i);

                out.writeUTF((String)entry[0]);
                out.writeInt(((Integer)entry[1]).intValue());
            }
            // An IOException before writeRecord leaves the stored list unchanged.
            Browser.closeQuietly(out);
            Browser.writeRecord(Settings.getPrefix() + "PRF", bs.toByteArray());
        } catch (IOException ignored) {
        }
    }
}
