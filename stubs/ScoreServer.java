import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the online score server (YourCraft) that Online talks to: keeps the best submitted score of each
 * player per table in memory and ranks them. Listens on 127.0.0.1.
 * Start: java stubs/ScoreServer.java [port]   (port 8766 unless given; text-table key YC_URL points at it)
 * Requests (GET, answers in UTF-8 text):
 *   submit?table&id&name&score  -> OK
 *   rank?table&id               -> "score rank players best"
 *   list?table&id&start&top&before&after -> lines "rank TAB name TAB score TAB mark" (mark "*" for the player, else "-")
 *   quit?id                     -> OK
 */
final class ScoreServer implements HttpHandler {

    /** Per table: the players' entries {id, name, score}. */
    private final Map<String, List<Object[]>> tables = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
    }

    static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

        server.createContext("/", new ScoreServer());
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();

        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String answer;

        try {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), query);
        } catch (RuntimeException e) {
            answer = null;
        }
        byte[] body = (answer == null ? "bad request" : answer).getBytes("UTF-8");

        exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String command, Map<String, String> q) {
        if (command.equals("quit")) {
            return "OK";
        }
        List<Object[]> table = tables.computeIfAbsent(q.get("table"), k -> new ArrayList<>());
        String id = q.get("id");
        Object[] own = null;

        for (Object[] entry : table) {
            if (entry[0].equals(id)) {
                own = entry;
            }
        }
        if (command.equals("submit")) {
            int score = Integer.parseInt(q.get("score"));
            if (own == null) {
                table.add(new Object[]{id, q.get("name"), score});
            } else {
                own[1] = q.get("name");
                own[2] = Math.max((Integer) own[2], score);
            }
            table.sort((a, b) -> (Integer) b[2] - (Integer) a[2]);
            return "OK";
        }
        int rank = table.indexOf(own);
        if (command.equals("rank")) {
            return (own == null ? 0 : own[2]) + " " + (rank + 1) + " " + table.size() + " "
                    + (table.isEmpty() ? 0 : table.get(0)[2]);
        }
        if (command.equals("list")) {
            int start = Integer.parseInt(q.get("start"));
            int top = Integer.parseInt(q.get("top"));
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < table.size(); i++) {
                boolean near = rank >= 0 && i >= rank - Integer.parseInt(q.get("before"))
                        && i <= rank + Integer.parseInt(q.get("after"));
                if ((i >= start && i < start + top) || near) {
                    Object[] e = table.get(i);
                    rows.append(i + 1).append('\t').append(e[1]).append('\t').append(e[2]).append('\t')
                            .append(e == own ? "*" : "-").append('\n');
                }
            }
            return rows.toString();
        }
        return null;
    }
}
