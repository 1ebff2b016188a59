/**
 * The library side of a player profile: its name and identifier, and the billing and online questions the game
 * asks (offers of the payment methods, the full-version licence, the online score service).
 */
abstract class ErrorMessages extends AdManager {

    /** The location of the full-version purchase. */
    private static final int FULL_VERSION = 9999;

    /** The name of the profile. */
    final String name;

    /** The identifier of the profile. */
    private final int id;

    /**
     * Constructs a profile.
     *
     * @param name the name.
     * @param id the identifier.
     */
    ErrorMessages(String name, int id) {
        this.name = name;
        this.id = id;
        // The store name is built from the prefix and the identifier, so each identifier has
        // exactly one profile store.
        storeName = Settings.getPrefix() + "PRF" + id;
    }

    /**
     * Retrieves the identifier of the profile.
     *
     * @return the identifier.
     */
    final int getId() {
        return id;
    }

    /**
     * Reads the profile again from its record store.
     */
    final void refresh() {
        load();
    }

    /**
     * Retrieves the text for an error code.
     *
     * @param code the code.
     * @return the text, or NULL.
     */
    static String messageFor(int code) {
        // The text-table key is "YCE-" followed by the code. For example, code 1001 looks up
        // "YCE-1001".
        return Localization.get("YCE-" + code);
    }

    /**
     * Checks if the online score service is configured.
     *
     * @return <code>true</code> if it is.
     */
    static boolean isOnline() {
        // An empty or absent YC_URL counts as offline. Online reads the server address from the
        // same key.
        return Localization.getOrDefault("YC_URL", "").length() > 0;
    }

    /**
     * Checks if scores can be sent to the online score service.
     *
     * @return <code>true</code> if they can.
     */
    static boolean hasOptions() {
        return isOnline();
    }

    /**
     * Checks if purchases can be made: a payment method is registered.
     *
     * @return <code>true</code> if they can.
     */
    static boolean isReady() {
        return hasOffers();
    }

    /**
     * Checks if a product is offered by a payment method.
     *
     * @param product the product.
     * @return <code>true</code> if it is.
     */
    static boolean isOffered(int product) {
        return hasOffersFor(product);
    }

    /**
     * Retrieves the leaderboard mode: 0 for the library's own view, 1 for the game's view.
     *
     * @return the mode.
     */
    static int getMode() {
        // Always 1, so the game's own leaderboard view is used.
        return 1;
    }

    /**
     * Checks if purchase confirmations wait to be delivered.
     *
     * @return <code>true</code> if they do.
     */
    static boolean hasPending() {
        try {
            // A missing or unreadable store, or any failure while reading it, counts as nothing
            // pending.
            ExtendedDataInputStream in = Browser.openRecord(Settings.getPrefix() + "AMPSL");
            int count = in.readInt();

            Browser.closeQuietly(in);
            return count > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Drops the purchase confirmations that wait to be delivered.
     */
    static void clearPending() {
        Browser.deleteRecord(Settings.getPrefix() + "AMPSL");
    }

    /**
     * Checks if the full version is purchased.
     *
     * @return <code>true</code> if it is.
     */
    static boolean isFullVersion() {
        try {
            // A missing or unreadable store counts as not purchased.
            ExtendedDataInputStream in = Browser.openRecord(Settings.getPrefix() + "AMPFV");
            boolean full = in.readBoolean();

            Browser.closeQuietly(in);
            return full;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Buys the full version through the payment methods of its location.
     *
     * @return <code>true</code> if the full version is purchased.
     */
    static boolean buyFullVersion() {
        ErrorMessages profile = Network.getActive();

        // Nothing is written without a current profile or when display returns false. The flag is
        // the single byte 1, which isFullVersion reads with readBoolean.
        if (profile != null && profile.display(FULL_VERSION)) {
            Browser.writeRecord(Settings.getPrefix() + "AMPFV", new byte[]{1});
        }
        // The store is read back rather than the display result returned, so a purchase made
        // earlier still gives true.
        return isFullVersion();
    }
}
