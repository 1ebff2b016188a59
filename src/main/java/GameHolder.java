import java.io.IOException;

/**
 * A player profile with the game's data: progress and best scores per level and campaign, tallies, records of the
 * mini-games, awards, purchased modes and lives. <code>current</code> is the selected profile.
 */
final class GameHolder extends ErrorMessages {

    /** The selected profile, or NULL. */
    static GameHolder current;

    /** The number of campaign levels. */
    private static final int LEVELS = 18;

    /** The lives kept between levels. */
    int lives;

    /** The next level of the nightmare run. */
    int nightmareLevel;

    /** The best score per level: normal, demolition and nightmare campaign. */
    final Score[] scores = new Score[LEVELS];
    final Score[] hardScores = new Score[LEVELS];
    final Score[] nightmareScores = new Score[LEVELS];

    /** The record of the tunnel (ticks) and of the paratrooper (score). */
    final Score timeRecord = new Score();
    final Score scoreRecord = new Score();

    /** The goal bits per level. */
    final int[] itemBits = new int[LEVELS];

    /** The purchased or unlocked modes. */
    int flagBits;

    /** The gained awards, and the awards already announced. */
    long achievementBits;
    private long shownBits;

    /** The best tallies. */
    byte bestRestarts;
    byte thirdTallyBest;
    byte fourthTallyBest;
    byte fifthTallyBest;
    /**
     * These arrays are one byte per level and are copied whole by writeData and readData, so their
     * length must stay LEVELS.
     */
    final byte[] firstTallyBests = new byte[LEVELS];
    final byte[] secondTallyBests = new byte[LEVELS];

    /**
     * Constructs a profile.
     *
     * @param name the name.
     * @param id the identifier.
     */
    GameHolder(String name, int id) {
        super(name, id);
        // Every slot gets its own Score object, so readData, set and submit never meet a null.
        for (int i = 0; i < LEVELS; ++i) {
            scores[i] = new Score();
            hardScores[i] = new Score();
            nightmareScores[i] = new Score();
        }
    }

    /**
     * Retrieves the name of the profile.
     *
     * @return the name.
     */
    String getTitle() {
        return name;
    }

    /**
     * Checks if an award was announced.
     *
     * @param index the award.
     * @return <code>true</code> if it was.
     */
    boolean isAchieved(int index) {
        // index must be 0 to 63. Java uses only the low six bits of a long shift, so index 64 acts
        // as 0.
        return (shownBits & 1L << index) != 0L;
    }

    /**
     * Marks an award announced.
     *
     * @param index the award.
     */
    void markAchieved(int index) {
        shownBits |= 1L << index;
    }

    /**
     * Starts the purchase of a product.
     *
     * @param item the product.
     * @return <code>true</code> if a payment method took the purchase.
     */
    boolean canBuy(int item) {
        return display(item);
    }

    /**
     * Forwards the result of a purchase to the game.
     *
     * @param id the product.
     * @param action the result: 0 delivered, 1 or 2 failed, 3 error.
     */
    protected void onEvent(int id, int action) {
        // Only the result reaches the game; the product id is not passed on.
        Game.dispatchScreen(22, 0, action);
    }

    /**
     * Checks if the "more games" link is set.
     *
     * @return <code>true</code> if it is.
     */
    boolean hasMoreGames() {
        return Localization.getOrDefault("MGURL", "").length() > 0;
    }

    /**
     * Opens the "more games" link.
     */
    void openMoreGames() {
        Browser.openUrl(Localization.get("MGURL"));
    }

    /**
     * Stores the local score of a table.
     *
     * @param table the score table.
     * @param score the score.
     */
    void setInt(String table, int score) {
        putInt(table, score, true);
    }

    /**
     * Checks if the local score of a table has reached the score server.
     *
     * @param table the score table.
     * @return <code>true</code> if it has.
     */
    boolean keysWithPrefix(String table) {
        // The "#" key holds the last score the server accepted, since Online.submitScore writes it
        // only after the request returns. Equal values mean nothing waits. Two absent keys both
        // read 0 and count as sent.
        return getIntValue(table, 0) == getIntValue(table + "#", 0);
    }

    /**
     * Sends the local score of a table to the score server.
     *
     * @param table the score table.
     */
    void clearKey(String table) throws ErrorCodeException {
        // Sends the stored value. On failure the "#" key keeps its old value, so the table stays
        // unsent.
        Online.instance.submitScore(table, getIntValue(table, 0));
    }

    /**
     * Retrieves rows of a score table.
     *
     * @return the rows: rank, name, score, and "*" on the row of this profile.
     */
    String[][] getPrefixes(String table, int start, int top, int before, int after) throws ErrorCodeException {
        return Online.instance.loadTable(table, start, top, before, after);
    }

    /**
     * Shows rows of a score table in a library dialog.
     */
    void writeTable(String table, int start, int top, int before, int after) {
        StringBuffer text = new StringBuffer();

        try {
            String[][] rows = getPrefixes(table, start, top, before, after);

            for (int i = 0; i < rows.length; ++i) {
                // Each row must have at least three columns. The "*" column of the profile's own
                // row is not shown.
                text.append(rows[i][0]).append(". ").append(rows[i][1]).append(' ').append(rows[i][2]).append('\n');
            }
        } catch (ErrorCodeException e) {
            // If the request fails, the dialog shows the error's message instead of rows.
            text.append(e.getMessage());
        }
        Browser.showDialog(Localization.get("SCORES_GLOBAL"), text.toString(), Localization.get("ok"));
    }

    /**
     * Saves the profile when the program ends.
     */
    void shutdown() {
        save();
    }

    /**
     * The order and sizes here are the stored format, and readData must read them in the same
     * order. This part takes 8 + 18 * 16 + 8 + 4 + 16 + 4 + 36 = 364 bytes.
     */
    void writeData(DataWriter out) throws IOException {
        out.writeInt(lives);
        out.writeInt(nightmareLevel);
        for (int i = 0; i < LEVELS; ++i) {
            out.writeInt(scores[i].get());
            out.writeInt(hardScores[i].get());
            out.writeInt(nightmareScores[i].get());
            out.writeInt(itemBits[i]);
        }
        out.writeInt(timeRecord.get());
        out.writeInt(scoreRecord.get());
        out.writeInt(flagBits);
        out.writeLong(achievementBits);
        out.writeLong(shownBits);
        out.writeByte(bestRestarts);
        out.writeByte(thirdTallyBest);
        out.writeByte(fourthTallyBest);
        out.writeByte(fifthTallyBest);
        out.write(firstTallyBests);
        out.write(secondTallyBests);
    }

    /**
     * Must mirror writeData field for field; any change to the order or a size must be made in
     * both.
     */
    void readData(ExtendedDataInputStream in) throws IOException {
        lives = in.readInt();
        nightmareLevel = in.readInt();
        for (int i = 0; i < LEVELS; ++i) {
            scores[i].set(in.readInt());
            hardScores[i].set(in.readInt());
            nightmareScores[i].set(in.readInt());
            itemBits[i] = in.readInt();
        }
        timeRecord.set(in.readInt());
        scoreRecord.set(in.readInt());
        flagBits = in.readInt();
        achievementBits = in.readLong();
        shownBits = in.readLong();
        bestRestarts = in.readByte();
        thirdTallyBest = in.readByte();
        fourthTallyBest = in.readByte();
        fifthTallyBest = in.readByte();
        in.readFully(firstTallyBests);
        in.readFully(secondTallyBests);
    }

    /**
     * A best score or record of the profile.
     */
    static final class Score {

        /** The score. */
        private int value;

        int get() {
            return value;
        }

        void set(int value) {
            this.value = value;
        }

        /**
         * Keeps the higher of the stored and the offered value. set, used when loading, overwrites
         * even with a lower value.
         */
        void submit(int value) {
            this.value = Math.max(this.value, value);
        }
    }
}
