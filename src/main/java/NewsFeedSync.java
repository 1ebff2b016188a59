/*
 * Keeps two news feeds in step between a remote XML service, a record cache keyed by feed and
 * language, and the display. requestRefresh starts feed slot 0, showButton places a feed's button,
 * and dispatch turns flags into display calls. A worker thread drains a task queue: it loads the
 * cache, fetches and parses the feed, saves the result and recomputes counts, one worker at a
 * time. Per-feed state sits in two-slot static arrays guarded by that feed's itemCounts array;
 * cache access is serialized on cachePrefix and the queue on itself.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each instance is either the queue worker (eventType -1) or a display callback, whose eventType
 * picks the branch in onEvent and whose index is the feed slot it serves.
 */
public final class NewsFeedSync extends Thread implements Callback {
    private static final byte[] defaultUrlBytes = {};
    private static final byte[] emptyHeader = {};
    private static final byte[] emptyPayload = {};
    /**
     * Gates both dispatch and the worker loop; it is set true when a feed is started.
     */
    private static boolean active = false;
    private static boolean loading;
    /**
     * Used as part of every cache record key and as the lock that serializes all cache loads,
     * saves, read-marking and deletes.
     */
    private static final String cachePrefix = new String(new byte[]{});
    /**
     * Per-feed flag set by requestRefresh; almost every other path does nothing for a feed until
     * it is set.
     */
    private static final boolean[] started = new boolean[2];
    /**
     * Set by a button callback (event 2) and consumed by dispatch, which then opens the item list.
     */
    private static final boolean[] listRequested = new boolean[2];
    private static final String[] enabledKeys = new String[2];
    /**
     * Language name the feed was last loaded for; compared in loadIfLanguageChanged so a reload is
     * queued only when it changes.
     */
    private static final String[] lastLanguage = new String[2];
    private static final int[] requestIds = new int[2];
    /**
     * True while a list built by dispatch is open, so a second button press cannot open another;
     * cleared by the list callback.
     */
    private static final boolean[] listShown = new boolean[2];
    private static final boolean[] buttonShown = new boolean[2];
    /**
     * Last x, y and anchor passed to showButton, kept so dispatch can rebuild the button in the
     * same place.
     */
    private static final int[][] lastParams = new int[2][];
    private static final Interactive[] requests = new Interactive[2];
    /**
     * Per feed {total items, unread items, highest id}, starting as {0, 0, -1}. The array objects
     * are never replaced, only their elements, so each one also serves as that feed's lock.
     */
    private static final int[][] itemCounts = new int[2][];
    /**
     * Set by updateStats when any count changes, and by showButton cleared; dispatch rebuilds a
     * shown button while it is set so the unread number stays current.
     */
    private static final boolean[] refreshPending = new boolean[2];
    /**
     * Held by run for its whole loop, so a newly started worker waits until an older one has left
     * it.
     */
    private static final Object queueLock = new Object();
    /**
     * Tasks are Object[]{Integer type, Integer feed, data}: type 0 loads and fetches, type 1 saves
     * read flags and reports them.
     */
    private static final Vector queue = new Vector();
    /**
     * Current worker thread, or null when none is draining the queue; read and written only while
     * holding the queue lock.
     */
    private static NewsFeedSync worker;
    private int eventType = -1;
    private int index = 0;

    static {
        loading = false;
        worker = null;
        for (int i = 0; i < enabledKeys.length; ++i) {
            // Keys read by isEnabled, giving "SARTEN0" and "SARTEN1" for the two slots.
            enabledKeys[i] = "SARTEN" + i;
        }

        for (int i = 0; i < requestIds.length; ++i) {
            requestIds[i] = -1;
        }

        for (int i = 0; i < itemCounts.length; ++i) {
            itemCounts[i] = new int[]{0, 0, -1};
        }

        for (int i = 0; i < lastParams.length; ++i) {
            lastParams[i] = new int[]{0, 0, 0};
        }

    }

    /**
     * Acts on feed slot 0 only. It runs only if news is enabled, the slot's key is on and the slot
     * has not yet started, so repeated calls after the first do nothing.
     */
    public static final void requestRefresh(int feed, int unused) {
        if (Settings.isNewsEnabled() && isEnabled(0) && !started[0]) {
            Localization.getBoolean("", false);
            loading = false;
            synchronized (itemCounts[0]) {
                requestIds[0] = -1;
                started[0] = true;
                // The flag is set before loadIfLanguageChanged because that method enqueues only
                // for started feeds, and the worker loop runs only while active.
                active = true;
                // The first call always enqueues a load, because lastLanguage is still null and
                // cannot equal the current language name.
                loadIfLanguageChanged(0);
            }

            Browser.sleep(5L);
            return;
        }
    }

    public static final boolean isEnabled(int feed) {
        return Localization.getBoolean(enabledKeys[feed], false);
    }

    /**
     * Reads the unread count under the feed lock, because the worker thread writes it in
     * updateStats.
     */
    private static int getUnreadCount(int feed, boolean unused) {
        int unread;
        synchronized (itemCounts[feed]) {
            unread = itemCounts[feed][1];
        }

        return unread;
    }

    /**
     * Does nothing for a feed that has not started. An existing button is closed first, so at most
     * one button request is kept per feed.
     */
    public static final void showButton(int feed, int x, int y, int anchor) {
        synchronized (itemCounts[feed]) {
            if (started[feed]) {
                if (isButtonShown(feed)) {
                    hideButton(feed);
                }

                lastParams[feed][0] = x;
                lastParams[feed][1] = y;
                lastParams[feed][2] = anchor;
                refreshPending[feed] = false;
                // Both callbacks are bound to this feed: onEvent with event 2 flags a list request
                // (ignored while the browser is suspended), and event 1 does nothing.
                requests[feed] = Settings.getDisplay().buildNewsButton(feed, x, y, anchor, getUnreadCount(feed, false), new NewsFeedSync(2, feed), new NewsFeedSync(1, feed));
                buttonShown[feed] = true;
            }

        }
    }

    /**
     * Closes the stored button request and forgets it; a feed that is not started or has no button
     * shown is left untouched.
     */
    public static final void hideButton(int feed) {
        synchronized (itemCounts[feed]) {
            if (started[feed] && isButtonShown(feed)) {
                if (requests[feed] != null) {
                    requests[feed].close();
                }

                requests[feed] = null;
                buttonShown[feed] = false;
            }

        }
    }

    public static final boolean isButtonShown(int feed) {
        synchronized (itemCounts[feed]) {
            return buttonShown[feed];
        }
    }

    private NewsFeedSync(int eventType, int index) {
        this.eventType = eventType;
        this.index = index;
    }

    /**
     * Meant to follow a language switch: each started feed queues a fresh load if its current
     * language differs from the one last loaded.
     */
    static final void refreshAll() {
        for (int feed = 0; feed < itemCounts.length; ++feed) {
            if (started[feed]) {
                loadIfLanguageChanged(feed);
            }
        }

    }

    private static final void loadIfLanguageChanged(int feed) {
        synchronized (itemCounts[feed]) {
            String language;
            // The current language is looked up by index in the name table; a null name skips the
            // check, so lastLanguage keeps its old value.
            if ((language = Localization.getLanguageNames()[Localization.getLanguageIndex()]) != null) {
                if (!language.equals(lastLanguage[feed])) {
                    lastLanguage[feed] = language;
                    if (Settings.isNewsEnabled() && started[feed]) {
                        enqueue(0, feed, null);
                    }

                }
            }
        }
    }

    /**
     * The task is added and the worker check is made under the same queue lock that run uses to
     * null the worker when it finds the queue empty. So a task is never left without a worker,
     * except when the loop stopped because news was disabled or inactive.
     */
    private static final void enqueue(int type, int feed, Object data) {
        synchronized (queue) {
            queue.addElement(new Object[]{new Integer(type), new Integer(feed), data});
            if (worker == null) {
                // The worker's own index plays no part in its work; each task carries its own
                // feed.
                worker = new NewsFeedSync(-1, feed);
                worker.start();
                Thread.yield();
            }

        }
    }

    /**
     * Turns the flags set by callbacks and the worker into display work: it opens a requested
     * list, and it rebuilds the button when counts changed.
     */
    static final void dispatch() {
        if (active) {
            for (int feed = 0; feed < itemCounts.length; ++feed) {
                if (started[feed]) {
                    if (listRequested[feed]) {
                        synchronized (itemCounts[feed]) {
                            int target = feed;
                            SaveEntry[] items;
                            // Re-entering the same feed lock is allowed because Java monitors are
                            // reentrant.
                            synchronized (itemCounts[target]) {
                                if (started[target] && !listShown[target]) {
                                    //get current lang id
                                    int langId = Localization.getLanguageIndex();
                                    String language = Localization.getLanguageNames()[langId];

                                    // The list always comes from the cache, not the network. Its
                                    // items are whatever the worker last saved for this language.
                                    items = loadItems(target, language);
                                    if (items != null) {
                                        // A missing record (null) or an empty list opens nothing,
                                        // but listRequested is still cleared below, so the press
                                        // is dropped.
                                        if (items.length > 0) {
                                            Settings.getDisplay().buildList(items, new NewsFeedSync(0, target));
                                            listShown[target] = true;
                                        }
                                    }
                                }
                            }

                            listRequested[feed] = false;
                        }
                    }

                    if (refreshPending[feed]) {
                        synchronized (itemCounts[feed]) {
                            if (isButtonShown(feed)) {
                                // Rebuilding through showButton reads the new unread count and
                                // clears refreshPending itself; the line below clears it again for
                                // the case where no button is shown.
                                showButton(feed, lastParams[feed][0], lastParams[feed][1], lastParams[feed][2]);
                            }

                            refreshPending[feed] = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies read marks from the list the user saw onto the stored list, matched by id; only
     * stored entries not yet read can change. It returns the updated stored array, or null when
     * nothing changed or either input is null. The run method uses that null to skip saving and
     * reporting.
     */
    private static final SaveEntry[] markReadItems(SaveEntry[] stored, SaveEntry[] shown) {
        synchronized (cachePrefix) {
            boolean changed = false;
            if (stored != null && shown != null) {
                for (int i = 0; i < stored.length; ++i) {
                    try {
                        if (stored[i] != null && !stored[i].read) {
                            for (int j = 0; j < shown.length; ++j) {
                                // The loop stops at the first shown entry that matches, so
                                // duplicate ids in the shown list give the same result as one.
                                if (shown[j] != null && shown[j].id == stored[i].id && shown[j].read) {
                                    stored[i].read = true;
                                    changed = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            return changed ? stored : null;
        }
    }

    /**
     * Merges cached and freshly fetched entries. Every non-null cached entry is kept. A fresh
     * entry is added only if its id is above the highest cached id, while an id -1 entry reuses a
     * cached id -1 placeholder (marking it unread) instead of adding a second one. Example: cached
     * ids 3, 5 and a read -1, and fresh ids 5, 6, -1, give 3, 5, -1 (now unread), 6. Cached input
     * with a null or empty fresh array gives null; null cached input gives fresh as it is, if it
     * is not empty.
     */
    private static final SaveEntry[] mergeItems(SaveEntry[] cached, SaveEntry[] fresh) {
        SaveEntry[] result = null;
        if (cached != null) {
            if (fresh != null) {
                if (fresh.length > 0) {
                    Vector merged = new Vector();
                    SaveEntry placeholder = null;
                    int maxId = -1;

                    for (int i = 0; i < cached.length; ++i) {
                        SaveEntry entry;
                        if ((entry = cached[i]) != null) {
                            merged.addElement(entry);
                            if (entry.id > maxId) {
                                maxId = entry.id;
                            }

                            if (entry.id == -1) {
                                placeholder = entry;
                            }
                        }
                    }

                    for (int i = 0; i < fresh.length; ++i) {
                        SaveEntry entry;
                        if ((entry = fresh[i]) != null && (entry.id > maxId || entry.id == -1)) {
                            if (entry.id == -1) {
                                if (placeholder != null) {
                                    placeholder.read = false;
                                } else {
                                    merged.addElement(entry);
                                }
                            } else if (entry.id > maxId) {
                                merged.addElement(entry);
                            }
                        }
                    }

                    int position = 0;

                    // drop already read entries while more than 15 are kept
                    while (merged.size() > 15 && position < merged.size()) {
                        SaveEntry entry;
                        if ((entry = (SaveEntry) merged.elementAt(position)).read) {
                            merged.removeElement(entry);
                        } else {
                            ++position;
                        }
                    }

                    result = new SaveEntry[merged.size()];

                    for (int i = 0; i < result.length; ++i) {
                        result[i] = (SaveEntry) merged.elementAt(i);
                    }
                }
            }
        } else if (fresh != null) {
            if (fresh.length > 0) {
                result = fresh;
            }
        }

        return result;
    }

    /**
     * Recomputes {total, unread, highest id} from items. A null array resets them to {0, 0, -1},
     * while null elements count towards the total but not towards unread or the highest id. A
     * snapshot taken first lets any change set refreshPending, for example when unread goes from 4
     * to 3.
     */
    private static final void updateStats(SaveEntry[] items, int feed) {
        synchronized (itemCounts[feed]) {
            int[] previous = new int[itemCounts[feed].length];
            System.arraycopy(itemCounts[feed], 0, previous, 0, itemCounts[feed].length);
            int unread;
            int maxId;
            if (items == null) {
                itemCounts[feed][0] = 0;
                itemCounts[feed][1] = 0;
                itemCounts[feed][2] = -1;
            } else {
                itemCounts[feed][0] = items.length;
                unread = 0;
                maxId = -1;

                for (int i = 0; i < items.length; ++i) {
                    if (items[i] != null) {
                        if (!items[i].read) {
                            ++unread;
                        }

                        if (items[i].id > maxId) {
                            maxId = items[i].id;
                        }
                    }
                }

                itemCounts[feed][1] = unread;
                itemCounts[feed][2] = maxId;
            }

            for (int i = 0; i < itemCounts[feed].length; ++i) {
                if (itemCounts[feed][i] != previous[i]) {
                    refreshPending[feed] = true;
                    break;
                }
            }

        }
    }

    /**
     * Record layout is an int count followed by each entry's writeTo output. It must stay in step
     * with the field order loadItems reads. Any failure is swallowed, leaving the previous record
     * in place or no record at all.
     */
    private static final void saveItems(SaveEntry[] items, int feed, String language) {
        synchronized (cachePrefix) {
            try {
                String key = cacheKey(feed, language);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataWriter writer;
                (writer = new DataWriter(bytes)).writeInt(items.length);

                for (int i = 0; i < items.length; ++i) {
                    items[i].writeTo(writer);
                }

                Browser.closeQuietly(writer);
                Browser.writeRecord(key, bytes.toByteArray());
            } catch (Exception e) {
            }

        }
    }

    private static final SaveEntry[] loadItems(int feed, String language) {
        synchronized (cachePrefix) {
            SaveEntry[] items;
            try {
                ExtendedDataInputStream input;
                // A missing or unreadable record throws here and the method returns null. The run
                // method treats that as having no cache for this feed and language.
                items = new SaveEntry[(input = Browser.openRecord(cacheKey(feed, language))).readInt()];

                for (int i = 0; i < items.length; ++i) {
                    SaveEntry entry;
                    items[i] = entry = new SaveEntry();
                    entry.id = input.readInt();
                    entry.date = input.readString();
                    entry.title = input.readString();
                    entry.description = input.readString();
                    // Each optional image or banner is preceded by a boolean saying whether it is
                    // present, and the same holds for each link's image below.
                    if (input.readBoolean()) {
                        entry.image = CachedResource.readFrom(input);
                    }

                    if (input.readBoolean()) {
                        entry.banner = CachedResource.readFrom(input);
                    }

                    int count;
                    if ((count = input.readInt()) > 0) {
                        entry.links = new NamedRef[count];

                        for (int j = 0; j < count; ++j) {
                            entry.links[j] = new NamedRef();
                            NamedRef ref = entry.links[j];
                            ref.name = input.readString();
                            if (input.readBoolean()) {
                                ref.image = CachedResource.readFrom(input);
                            }

                            ref.url = input.readString();
                            ref.kind = input.readString();
                        }
                    }

                    // The read flag is the last field of each entry, so adding a field anywhere
                    // above changes where every later entry starts.
                    entry.read = input.readBoolean();
                }

                Browser.closeQuietly(input);
                return items;
            } catch (Exception e) {
                items = null;
            }

            return items;
        }
    }

    /**
     * Deletes the records of both feeds for every known language name. An exception stops the
     * remaining languages of that feed, but the next feed is still tried.
     */
    static final void clearCache() {
        synchronized (cachePrefix) {
            for (int feed = 0; feed < 2; ++feed) {
                try {
                    String[] languages = Localization.getLanguageNames();

                    for (int i = 0; i < languages.length; ++i) {
                        Browser.deleteRecord(cacheKey(feed, languages[i]));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Key is the settings prefix, cachePrefix, the feed number and the language name joined, so
     * feed 1 ends in "1" followed by the language name.
     */
    private static final String cacheKey(int feed, String language) {
        return Settings.getPrefix() + cachePrefix + feed + language;
    }

    public final void run() {
        synchronized (queueLock) {
            // The loop also ends when news is disabled or inactive while tasks remain queued.
            // Those tasks wait for the next enqueue to start a worker.
            while (Settings.isNewsEnabled() && active) {
                try {
                    Object[] task;
                    synchronized (queue) {
                        if (queue.size() <= 0) {
                            // Clearing the worker while still holding the queue lock means any
                            // later enqueue sees null and starts a new thread.
                            if (worker == this) {
                                worker = null;
                            }

                            break;
                        }

                        task = (Object[]) queue.elementAt(0);
                        queue.removeElement(task);
                    }

                    int type = (Integer) task[0];
                    int feed = (Integer) task[1];
                    Object data = task[2];
                    // Tasks for a feed that has not started are dropped.
                    if (started[feed]) {
                        String language = Localization.getLanguageNames()[Localization.getLanguageIndex()];
                        SaveEntry[] cached;
                        SaveEntry[] fresh;
                        switch (type) {
                            case 0:
                                cached = loadItems(feed, language);
                                updateStats(cached, feed);
                                // The request reports the ids of cached entries already read. On a
                                // failed fetch or parse, an error entry with id -1 is merged into
                                // the cache, so it can appear only once per list.
                                if ((fresh = readItems(buildUrl(Localization.getOrDefault("SARTURL", new String(defaultUrlBytes)), cached, feed, language))) == null) {
                                    SaveEntry fallback = new SaveEntry(-1, null,
                                            Localization.get(Localization.newsErrorTitle),
                                            Localization.get(Localization.newsErrorText),
                                            null, null, null, false);
                                    fresh = mergeItems(cached, new SaveEntry[]{fallback});
                                }

                                // A successful fetch replaces the cached list outright and is not
                                // merged with it. An empty feed saves zero items and resets the
                                // counts to {0, 0, -1}.
                                if (fresh != null) {
                                    saveItems(fresh, feed, language);
                                    updateStats(fresh, feed);
                                }
                                break;
                            case 1:
                                // Event data is the list the user just closed. The merged read
                                // flags are saved and counted before the server is told, and the
                                // response of that request is not used.
                                if ((cached = markReadItems(loadItems(feed, language), (SaveEntry[]) data)) != null) {
                                    saveItems(cached, feed, language);
                                    updateStats(cached, feed);
                                    Thread.yield();
                                    readItems(buildUrl(Localization.getOrDefault("SARTURL", new String(defaultUrlBytes)), cached, feed, language));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }

            // the news were turned off or stopped: the next enqueue starts a new worker
            synchronized (queue) {
                if (worker == this) {
                    worker = null;
                }
            }
        }
    }

    /**
     * Returns null when there is no response, when parsing fails or when anything throws. A valid
     * feed with no items gives an empty array, not null.
     */
    private static final SaveEntry[] readItems(String url) {
        try {
            byte[] response;
            if ((response = Browser.request(url, "", null)) == null) {
                return null;
            } else {
                Vector parsed;
                if ((parsed = parseFeed(response)) == null) {
                    return null;
                } else {
                    SaveEntry[] items = new SaveEntry[parsed.size()];

                    for (int i = 0; i < items.length; ++i) {
                        items[i] = (SaveEntry) parsed.elementAt(i);
                    }

                    return items;
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds uid, platform and model parameters, with uid left blank when there is no active profile
     * or its id is negative. Then each read entry with id 0 or above is appended as "&read=id".
     * Example: read ids 4 and -1 with unread id 7 add only "&read=4".
     */
    private static final String buildUrl(String url, SaveEntry[] entries, int feed, String language) {
        ErrorMessages profile = Network.getActive();
        int profileId = profile != null ? profile.getId() : -1;
        String uid = profileId >= 0 ? "" + profileId : "";
        String platform = Browser.getPlatformName();
        platform = platform == null ? "" : Browser.urlEncode(platform);
        String model = Browser.getDeviceModel();
        model = model == null ? "" : Browser.urlEncode(model);

        //attach parameters to url
        String result = Browser.addQueryParams(url,
                new String[]{"uid", "platform", "model"},
                new String[]{uid, platform, model});

        if (entries != null) {
            for (int i = 0; i < entries.length; ++i) {
                if (entries[i] != null) {
                    if (entries[i].read && entries[i].id >= 0) {
                        result = result + "&read=" + entries[i].id;
                    }
                }
            }

        }
        return result;
    }

    /**
     * Walks the XML with a pull parser. An item start tag opens a new entry, the child tags fill
     * it, and the item end tag attaches its links and stores it. Any exception returns null for
     * the whole document, so a guid, title or similar tag outside an item fails the parse, because
     * current is still null.
     */
    private static final Vector parseFeed(byte[] data) {
        try {
            Vector items = new Vector();
            KXmlParser parser;
            (parser = new KXmlParser()).setInput(new ByteArrayInputStream(data), null);
            SaveEntry current = null;
            Vector refs = new Vector();

            int event;
            String tag;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("newsList".equals(tag)) {
                        continue;
                    }

                    if ("item".equals(tag)) {
                        current = new SaveEntry();
                        refs.removeAllElements();
                        continue;
                    }

                    if ("guid".equals(tag)) {
                        // A guid that is not a number becomes 0 instead of failing the parse.
                        current.id = Browser.parseInt(parser.nextText(), 0);
                        continue;
                    }

                    if ("date".equals(tag)) {
                        try {
                            String text;
                            if ((text = parser.nextText()) != null && text.length() > 0) {
                                // reverse the order of the dot separated parts
                                String[] parts = Browser.split(text, '.');
                                // Example: "x.y.z" becomes "z.y.x". Text with fewer than three
                                // parts throws here, is logged, and leaves the date unset without
                                // failing the item.
                                current.date = parts[2] + "." + parts[1] + "." + parts[0];
                            }
                            continue;
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                    if ("image".equals(tag)) {
                        current.image = readImage(parser);
                    } else {
                        String text;
                        if ("banner".equals(tag)) {
                            current.banner = readImage(parser);
                        } else if ("title".equals(tag)) {
                            current.title = parser.nextText();
                        } else if ("description".equals(tag)) {
                            current.description = parser.nextText();
                        } else {
                            NamedRef ref;
                            if ("download".equals(tag)) {
                                // A download or more tag adds a link only when both its text and
                                // action attributes are non-empty; otherwise it is skipped.
                                text = parser.getAttributeValue(null, "text");
                                String action = parser.getAttributeValue(null, "action");
                                if (text != null && text.length() > 0 && action != null && action.length() > 0) {
                                    ref = new NamedRef(text, null, action, "download");
                                    refs.addElement(ref);
                                }
                            } else if ("more".equals(tag)) {
                                text = parser.getAttributeValue(null, "text");
                                String action = parser.getAttributeValue(null, "action");
                                if (text != null && text.length() > 0 && action != null && action.length() > 0) {
                                    ref = new NamedRef(text, null, action, "more");
                                    refs.addElement(ref);
                                }
                            } else if ("read".equals(tag)) {
                                // Only the exact text "1" marks an item read; any other text
                                // leaves it unread.
                                current.read = "1".equals(parser.nextText());
                            }
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(tag) && current != null) {
                    // refs is cleared at each item start, and its contents are copied into a new
                    // array here, so one item's links never carry over to the next.
                    if (refs.size() > 0) {
                        current.links = new NamedRef[refs.size()];

                        for (int i = 0; i < current.links.length; ++i) {
                            current.links[i] = (NamedRef) refs.elementAt(i);
                        }
                    }

                    items.addElement(current);
                    current = null;
                }
            }

            return items;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A non-empty url attribute takes precedence. Otherwise src and the second attribute read here
     * must both be non-empty, or no image is made. Missing width or height become 0.
     */
    private static final CachedResource readImage(KXmlParser parser) {
        CachedResource image = null;
        String url = parser.getAttributeValue(null, "url");
        String cache = parser.getAttributeValue(null, "cache");
        int width = Browser.parseInt(parser.getAttributeValue(null, "width"), 0);
        int height = Browser.parseInt(parser.getAttributeValue(null, "height"), 0);
        String src = parser.getAttributeValue(null, "src");
        String extra = parser.getAttributeValue(null, "");
        if (url != null && url.length() > 0) {
            image = new CachedResource(url, width, height, cache);
        } else if (src != null && src.length() > 0 && extra != null && extra.length() > 0) {
            image = new CachedResource(src, extra, width, height, cache);
        }

        return image;
    }

    /**
     * Runs on whatever thread the display uses for its callbacks. It only sets flags or enqueues,
     * so network and cache work stay on the worker.
     */
    public final void onEvent(Object data) {
        try {
            switch (this.eventType) {
                case 0:
                    if (data != null) {
                        try {
                            // Closing the list marks every delivered item read, and that data then
                            // goes to a type 1 task, which copies the marks onto the cached list
                            // by id.
                            SaveEntry[] items = (SaveEntry[]) data;

                            for (int i = 0; i < items.length; ++i) {
                                items[i].read = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        enqueue(1, this.index, data);
                    }

                    // Cleared even when no data arrived, so the next button press can open the
                    // list again.
                    listShown[this.index] = false;
                    return;
                case 1:
                    return;
                case 2:
                    if (!Browser.isSuspended()) {
                        listRequested[this.index] = true;
                    }
                    return;
                case 3:
                    // Queues a full reload of this feed and frees the list slot.
                    enqueue(0, this.index, null);
                    listShown[this.index] = false;
                    return;
                default:
                    throw new RuntimeException("wrong event: " + this.eventType);
            }
        } catch (Exception e) {
        }
    }
}
