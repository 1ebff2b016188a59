import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents the generic ad display module. Subclasses supply
 * the handling of ad events.
 */
abstract class AdManager extends SettingsStore {

    /** Guards the stored operation counters. */
    private static Object adLock = new Object();

    /** Stores the click relay queue (a list of record arrays). */
    private static final Vector queue = new Vector();

    /** The click relay queue lock object. */
    private static final Object queueLock = new Object();

    /** The click relay queue loaded flag. */
    private static boolean loaded = false;

    /** The hashtable of displayed ads, based on their IDs. */
    private static final Hashtable activeAds = new Hashtable();

    /** The lock held while an ad is being shown. */
    private static final Object countLock = new Object();

    /** Ads registered for the 9999 location, based on their IDs. */
    private static final Hashtable shownAds = new Hashtable();

    /**
     * Displays the ads at the specified location.
     *
     * @param loc the location.
     * @return <code>true</code> if an ad was displayed.
     */
    public final boolean display(int loc) {
        // show the ad meant for the specified location
        return showAd(loc, false, null);
    }

    /**
     * Checks if there are offers to display.
     *
     * @return <code>true</code> if there are.
     */
    public static final boolean hasOffers() {
        if (listAds(-1, false).length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if there are offers to display at a location.
     *
     * @param loc the location.
     * @return <code>true</code> if there are.
     */
    public static final boolean hasOffersFor(int loc) {
        if (loc >= 0 && listAds(loc, false).length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Constructs a new Ad Manager.
     */
    protected AdManager() {
        // no action necessary
    }

    /**
     * Registers a displayed ad.
     *
     * @param pid the ad ID.
     * @param msg the dialog to register.
     */
    static final void register(int pid, MessageDialog msg) {
        try {
            // register as an active ad
            if (msg.isShowing()) {
                activeAds.put(pid + "", msg);
            }

            // register as an ad for the 9999 location
            if (msg.onKey(9999)) {
                shownAds.put(pid + "", msg);
            }       
            msg.close();
        } catch (Exception e) {
        }
    }

    /**
     * Finds an active ad by identifier.
     *
     * @param id the ad identifier.
     * @return the dialog, or NULL.
     */
    private static MessageDialog findActive(int id) {
        return (MessageDialog)activeAds.get(id + "");
    }

    /**
     * Shows the ads at a location.
     *
     * @param loc the location.
     * @param rotate not used.
     * @param prefix not used.
     * @return <code>true</code> if any ad was shown.
     */
    private boolean showAd(int loc, boolean rotate, String prefix) {
        synchronized (countLock) {
            boolean pgLb = (loc == 9999);
            MessageDialog[] candidates;

            // retrieve all 9999-location ads or just the expected kind
            if (pgLb) {
                Vector c = new Vector();
                Enumeration keys = shownAds.elements();

                while (keys.hasMoreElements()) {
                    c.addElement(keys.nextElement());
                }
                candidates = new MessageDialog[c.size()];
                for (int i = 0; i < candidates.length; ++i) {
                    candidates[i] = (MessageDialog)c.elementAt(i);
                }
            } else {
                candidates = listAds(loc, false);
            }

            if ((loc < 0 && !pgLb) ||
                         candidates == null || candidates.length <= 0) {
                return false;
            }

            // compute the candidate
            int candidate = 0;
            MessageDialog msg = null;

            if (candidates.length > 1) {
                String[] actions = new String[candidates.length];

                // create action list for the candidate ads
                for (int i = 0; i < actions.length; ++i) {
                    actions[i] = candidates[i].getMessage();
                }

                // let the user pick from all those ads
                candidate = Browser.choose(Localization.getText(Localization.chooseTitle),
                                           null, actions, Localization.getText(Localization.confirmLabel), Localization.getText(Localization.cancelLabel));

                // cancel - do nothing
                if (candidate < 0 || candidate >= candidates.length) {
                    msg = null;
                } else {
                    msg = candidates[candidate];
                }
            } else {
                msg = candidates[0];
            }

            // something was selected and we're ready to go
            String message = null;
            boolean success = false;

            if (msg != null) {
                Interactive ia = null;

                try {
                    // begin an interactive session when requested
                    if (!pgLb && Localization.getBoolean(MessageDialog.propertyKey, false)) {
                        ia = Browser.beginInteractive();
                    }

                    // get the ad ID and log the event
                    int aid = pgLb ? keyOfPending(msg) : keyOf(msg);
                    logEvent(aid, loc, false);
                    success = msg.handleResult(loc, (ErrorMessages)this);
                    message = msg.getTitle();
                } catch (Exception ex) {
                    message = Localization.getText(Localization.errorLabel) + ": " + 188;
                } finally {
                    // restore the interactive session
                    Browser.endInteractive(ia);
                }
            }

            // open the message indicated by the event
            if (message != null) {
                if (pgLb) {
                    Browser.showMessage(message, true);
                } else {
                    Browser.showDialog((msg == null) ? null : msg.getMessage(),
                                       message, Localization.getText(Localization.confirmLabel));
                }
            }

            // indicate if the action was successful
            return success;
        }
    }

    /**
     * Retrieves all ads for a specific place.
     *
     * @param loc the location, or -1 for all.
     * @param keyOnly when <code>true</code>, no ads are selected.
     * @return the ads.
     */
    private static MessageDialog[] listAds(int loc, boolean keyOnly) {
        Vector result = new Vector();
        Enumeration e = activeAds.elements();
        boolean me = !keyOnly;

        while (e.hasMoreElements()) {
            MessageDialog ad = (MessageDialog)e.nextElement();

            if ((me) && (loc == -1 || ad.onKey(loc))) {
                result.addElement(ad);
            }
        }

        // return all ads
        MessageDialog[] list = new MessageDialog[result.size()];

        for (int i = 0; i < list.length; ++i) {
            list[i] = (MessageDialog)result.elementAt(i);

        }
        return list;
    }

    /**
     * Retrieves an ad's identifier.
     *
     * @param msg the dialog to identify.
     * @return the identifier or -1.
     */
    private static int keyOf(MessageDialog msg) {
        for (Enumeration e = activeAds.keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();

            if (((MessageDialog)activeAds.get(key)) == msg) {
                return Browser.parseInt(key, -1);
            }
        }
        return -1;
    }

    /**
     * Retrieves a pending ad's identifier.
     *
     * @param msg the dialog to identify.
     * @return the identifier or -1.
     */
    private static int keyOfPending(MessageDialog msg) {
        for (Enumeration e = shownAds.keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();

            if (((MessageDialog)shownAds.get(key)) == msg) {
                return Browser.parseInt(key, -1);
            }
        }
        return -1;
    }

    /**
     * Rotates the currently displayed offers.
     */
    static final void rotateOffers() {
        // make sure the pending ads are loaded
        loadQueue();

        // rotate the offers - different ad per event if desired
        if (Localization.getBoolean("lib.random_offer", false)) {
            MessageDialog[] ads = listAds(-1, false);

            // do nothing if there's only a single offer
            if (ads != null && ads.length > 1) {
                int elem = Browser.randomInt(0, ads.length - 1);

                // eliminate each ad but the chosen one
                for (int i = 0; i < ads.length; ++i) {
                    if (i == elem) {
                        continue;
                    }

                    MessageDialog m = ads[i];
                    try {
                        // drop it from the active ads
                        for (Enumeration ke = activeAds.keys(); ke.hasMoreElements();) {
                                try {
                                    String key = (String)ke.nextElement();
                                    if (activeAds.get(key) != m) {
                                        continue;
                                    }
                                    activeAds.remove(key); break;
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }

                        // drop it from the 9999-location ads as well
                        for (Enumeration ke = shownAds.keys(); ke.hasMoreElements();) {
                            try {
                                String key = (String)ke.nextElement();
                                if (shownAds.get(key) == m) {
                                    shownAds.remove(key); break;
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    } catch (Exception ignored) { }
                }
            }
        }

        RegistryTable regs = SettingsStore.getRegistry();
        regs.slots[3].set(Settings.unpack(
                    ((byte[][])Localization.cache)[4]));
    }

    /**
     * Relays the queued ad actions to the active window.
     */
    static final void processQueue() {
        // only relay when there is data and the service is available
        if (queue.size() > 0 && Settings.isEnabled() && Settings.isOnline()) {
            synchronized (queueLock) {
                // keep notifying as long as there is data in the relay queue
                while (true) {
                    if (!Settings.isEnabled() || !Settings.isOnline() ||
                            Network.getActive() == null) {
                        break;
                    }
                    Object[] ad;

                    // get the first ad from the list
                    synchronized (queue) {
                        if (queue.size() <= 0) {
                            break;
                        }
                        ad = (Object[])queue.elementAt(0);
                    }

                    if (ad == null) {
                        continue;
                    }

                    Record recAction = (Record)ad[0];
                    Record recId = (Record)ad[1];
                    Record recKey = (Record)ad[3];

                    AdManager mgr;
                    int pValue = recAction.getValue();
                    int visibility = pValue >>> 16 & 0xffff;
                    int action = pValue & 0xffff;
                    int id = recId.getValue() & 0xffff;
                    String message = null;
                    int nextVisibility = visibility - 1;
                    MessageDialog targetDialog = findActive(recKey.getValue());

                    // visibility failure
                    if (!isImmediate(action) && nextVisibility >= 0
                            && Localization.getBoolean(MessageDialog.optionKey, true)) {
                        message = describeAd(recKey.getValue(), Localization.get(Localization.errorLabel) + " " + nextVisibility);
                    }

                    // no active dialog for the ad
                    if (id < 0 || targetDialog == null) {
                        synchronized (queue) {
                            queue.removeElement(ad);
                            saveQueue();
                        }
                    } else {
                        // get the window handling the event
                        ErrorMessages ew = currentWindow(action, id);

                        if (ew != null) {
                            if (isImmediate(action) && Localization.getBoolean(MessageDialog.settingKey, true)) {
                                message = describeAd(recKey.getValue(), Localization.get(Localization.successLabel));
                            }

                            // update the counter and dispatch the event
                            mgr = (AdManager)ew;
                            mgr.setOpCount(id, action, recKey.getValue());

                            // remove it from the queue
                            synchronized (queue) {
                                queue.removeElement(ad);
                                saveQueue();
                            }

                            if (ew != Network.getActive()) {
                                Browser.flush();
                            }
                        }
                    }

                    // display the message if it was set
                    if (message != null) {
                        Browser.showMessage(message, false);
                    }
                }
            }
        }
    }

    /**
     * Collects all the ads loaded into the manager.
     */
    static final void collectAds() {
        // collect all active and pending ads
        Vector all = new Vector();
        Enumeration e = activeAds.elements();

        while (e.hasMoreElements()) {
            try {
                all.addElement(e.nextElement());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        e = shownAds.elements();
        while (e.hasMoreElements()) {
            try {
                all.contains(e.nextElement());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Retrieves the operation counter for the specified ad identifier.
     *
     * @param id the ad identifier.
     * @return the count.
     */
    private int getCounter(int id) {
        synchronized (adLock) {
            return getIntValue(id + "", 0xf75aca7b) ^ 0xf75aca7b;
        }
    }

    /**
     * Updates the operation counter for the specified ad identifier and
     * dispatches the action.
     *
     * @param id the ad identifier.
     * @param prev the action code.
     * @param current the ad key (not used).
     */
    private void setOpCount(int id, int prev, int current) {
        synchronized (adLock) {
            // get the initial operation count
            int count = getCounter(id);

            // increment for action 0, decrement for action 2
            if (prev == 0) {
                count++;
            } else if (prev == 2) {
                count = Math.max(count - 1, 0);
            }

            // store the new counter
            putInt(id + "", count ^ 0xf75aca7b, false);

            try {
                onEvent(id, prev);
            } finally {
                // save all new settings to disk
                save();
            }
        }
    }

    /**
     * Adds an action to the relay queue.
     *
     * @param before the action code.
     * @param after the ad location.
     * @param failure an extra value stored with the record.
     * @param former the ad identifier.
     * @param action the visibility count, negative for none.
     */
    static final void enqueue(int before, int after, int failure, int former, int action) {
        synchronized (queue) {
            // log a click
            if (before == 0) {
                int rid = (after == 9999) ? keyOfPending(findActive(former)) :
                        keyOf(findActive(former));

                logEvent(rid, after, true);
            }

            // the 9999 location only reports a status
            if (after == 9999) {
                Settings.setStatus((before == 0) ? (true + "") :
                                ((before == 2) ? (false + "") :
                                (before + ((action >= 0) ? ("/" + action) : ""))));

                Thread.yield();
            } else {
                // make sure the queue is loaded when saving
                if (!loaded) {
                    loadQueue();
                }

                // store the visibility count in the upper bits
                if (!(isImmediate(before)) && action >= 0) {
                    before = ((action + 1) << 16 & ~0xffff) | (before & 0xffff);
                }

                // queue the action
                queue.addElement(new Object[]{
                            new Record(before), new Record(after), new Record(failure), new Record(former)
                        });
                saveQueue();
            }
        }
    }

    /**
     * Saves the click relay queue to storage.
     */
    private static final void saveQueue() {
        synchronized (queue) {
            try {
                // write all records from the relay queue to the stream
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                DataWriter out = new DataWriter(bs);

                out.writeInt(queue.size());
                for (int i = 0; i < queue.size(); ++i) {
                    Object[] ad = (Object[])queue.elementAt(i);

                    // write all records for an ad
                    ((Record)ad[0]).write(out);
                    ((Record)ad[1]).write(out);
                    ((Record)ad[2]).write(out);
                    ((Record)ad[3]).write(out);
                }

                // save the stream
                Browser.closeQuietly(out);
                Browser.writeRecord(Settings.getPrefix() + "AMPSL", bs.toByteArray());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Loads the click relay queue from storage.
     */
    private static final void loadQueue() {
        synchronized (queue) {
            // ad click relay queue already loaded - do nothing
            if (loaded) {
                return;
            } else {
                loaded = true;
            }

            try {
                // open the stored queue
                ExtendedDataInputStream handle = Browser.openRecord(Settings.getPrefix() + "AMPSL");

                queue.removeAllElements();

                // read the queue size
                int length = handle.readInt();

                // store all records as arrays in the click queue
                for (int i = 0; i < length; ++i) {
                    queue.addElement(new Object[]{
                                handle.readRecord(), handle.readRecord(),
                                handle.readRecord(), handle.readRecord()
                            });
                }

                // close the store
                Browser.closeQuietly(handle);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Discerns actions which are handled immediately.
     *
     * @return <code>true</code> for actions 0 and 4.
     */
    private static final boolean isImmediate(int action) {
        return (action == 0 || action == 4) ? true : false;
    }

    /**
     * Describes an ad by its active dialog.
     *
     * @param key the ad identifier.
     * @param state the status of the ad action.
     */
    private static final String describeAd(int key, String state) {
        String result = null;

        try {
            // prepend the message of the ad to the state
            MessageDialog msg = findActive(key);
            String id = (msg == null) ? null : msg.getMessage();

            result = (((id == null || id.length() <= 0) ? "" : (id + ": ")) + state);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // return the description string
        return result;
    }

    /**
     * Discerns the current active window.
     *
     * @param type the ad type.
     * @param id the ad identifier.
     * @return the active window.
     */
    private static final ErrorMessages currentWindow(int type, int id) {
        synchronized (Network.lock) {
            Object w = null;
            ErrorMessages ew;

            // get the active window
            if ((ew = Network.getActive()) == null) {
                return null;
            } else {
                return (w == null ? ew : ew);
            }
        }
    }

    /**
     * Performs a bookkeeping log.
     *
     * @param activePos the ID of the ad.
     * @param id the location of the ad.
     * @param relay the relay flag.
     */
    private static final void logEvent(int activePos, int id, boolean relay) {
        String name;

        switch (activePos) {
        case 0x01:
            name = "";
            break;

        case 0x02:
            name = "";
            break;

        case 0x03:
            name = "";
            break;

        case 0x04:
            name = "";
            break;

        case 0x05:
            return;

        default:
            name = "unknown_" + activePos;
        }

        String tag = new String((relay ? new byte[]{} : new byte[]{}));

        Browser.trackEvent(tag, name + "," + id);
    }

    /**
     * Handles an ad action.
     *
     * @param id the ad identifier.
     * @param action the action code.
     */
    protected abstract void onEvent(int id, int action);
}
