import java.io.UnsupportedEncodingException;

/**
 * The online score service: sends the scores of the current profile to the score server named by the text-table
 * key YC_URL, and reads its rankings back. A failed request throws an ErrorCodeException.
 */
final class Online {

    /** The service. */
    static final Online instance = new Online();

    /** The score tables. */
    private static final String[] tables = {"scores1", "scores2", "scores3", "scores4", "scores5"};

    /** The code of a request that got no answer. */
    private static final int NO_ANSWER = 1001;

    /**
     * Sends a score of the current profile.
     *
     * @param table the score table.
     * @param score the score.
     */
    void submitScore(String table, int score) throws ErrorCodeException {
        GameHolder profile = GameHolder.current;

        // The local score is stored before the request. The "#" copy is written only after call
        // returns, so a failure leaves the two different and sync sends the score again later.
        profile.putInt(table, score, true);
        call("submit", new String[]{"table", "id", "name", "score"},
                new String[]{table, "" + profile.getId(), profile.getTitle(), "" + score});
        profile.putInt(table + "#", score, true);
    }

    /**
     * Retrieves the standing of the current profile in a table.
     *
     * @param table the score table.
     * @return its score, its rank, the number of players and the best score.
     */
    int[] loadScores(String table) throws ErrorCodeException {
        // The answer is four space-separated integers. For example, "120 3 57 980" gives score
        // 120, rank 3, 57 players and best score 980. 0 is the default for a value that does not
        // parse.
        String[] values = Browser.split(call("rank", new String[]{"table", "id"},
                new String[]{table, "" + GameHolder.current.getId()}), ' ');
        int[] result = new int[4];

        for (int i = 0; i < result.length; ++i) {
            result[i] = Browser.parseInt(values[i], 0);
        }
        return result;
    }

    /**
     * Retrieves rows of a table: the first rows and the rows around the current profile.
     *
     * @param table the score table.
     * @param start the first rank.
     * @param top the number of first rows.
     * @param before the number of rows above the profile.
     * @param after the number of rows below the profile.
     * @return the rows: rank, name, score, and "*" on the row of the profile.
     */
    String[][] loadTable(String table, int start, int top, int before, int after) throws ErrorCodeException {
        String[] lines = Browser.split(call("list", new String[]{"table", "id", "start", "top", "before", "after"},
                new String[]{table, "" + GameHolder.current.getId(), "" + start, "" + top, "" + before, "" + after}), '\n');
        int count = 0;

        // Empty lines are dropped by compacting the array in place; count is the number of lines
        // kept.
        for (int i = 0; i < lines.length; ++i) {
            if (lines[i].length() > 0) {
                lines[count++] = lines[i];
            }
        }

        String[][] rows = new String[count][];

        for (int i = 0; i < count; ++i) {
            // Columns are tab-separated: rank, name, score, and "*" on the profile's row.
            rows[i] = Browser.split(lines[i], '\t');
        }
        return rows;
    }

    /**
     * Checks if scores of the current profile have not reached the server.
     *
     * @return <code>true</code> if some have not.
     */
    boolean isSyncNeeded() {
        GameHolder profile = GameHolder.current;

        // Without a current profile, nothing is reported as waiting.
        for (int i = 0; profile != null && i < tables.length; ++i) {
            if (profile.getIntValue(tables[i], 0) != profile.getIntValue(tables[i] + "#", 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the scores of the current profile that have not reached the server.
     */
    void sync() throws ErrorCodeException {
        GameHolder profile = GameHolder.current;

        // A failed table throws out of the loop. The later tables stay unsent until the next sync.
        for (int i = 0; i < tables.length; ++i) {
            int score = profile.getIntValue(tables[i], 0);

            if (score != profile.getIntValue(tables[i] + "#", 0)) {
                submitScore(tables[i], score);
            }
        }
    }

    /**
     * Ends the session of the current profile.
     */
    void quit() throws ErrorCodeException {
        call("quit", new String[]{"id"}, new String[]{"" + GameHolder.current.getId()});
    }

    /**
     * Sends a request to the score server.
     *
     * @param command the command.
     * @param names the names of the parameters.
     * @param values the values of the parameters.
     * @return the answer.
     */
    private static String call(String command, String[] names, String[] values) throws ErrorCodeException {
        // Without YC_URL no request is made, and the call fails with NO_ANSWER, which messageFor
        // turns into "YCE-1001".
        String url = Localization.getOrDefault("YC_URL", "");
        byte[] answer = null;

        if (url.length() > 0) {
            // The command name is appended directly to YC_URL. For example, a base ending in "/"
            // gives base + "rank".
            answer = Browser.request(Browser.addQueryParams(url + command, names, values), "GET", null);
        }
        if (answer == null) {
            throw new ErrorCodeException(NO_ANSWER);
        }
        try {
            // The answer is decoded as UTF-8; the platform default is used only if UTF-8 is
            // unsupported.
            return new String(answer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(answer);
        }
    }
}
