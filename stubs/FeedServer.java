import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the news feed server (NewsFeedSync) and the slideshow banner server (SlideshowBanner):
 * serves the files of one folder over HTTP on 127.0.0.1 (news.xml, slideshow.xml, slideshow1.xml, their
 * images, and games.html, the more-games page that the ad stand-in ImageStore links to as well). The news
 * items that the query names as read (read=guid, as NewsFeedSync reports them) answer <read>1</read>; the
 * rest of the query is ignored.
 * Start: java stubs/FeedServer.java [folder] [port]   (folder stubs/feeds and port 8765 unless given)
 */
final class FeedServer implements HttpHandler {

    private final File folder;

    private FeedServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "stubs/feeds", args.length > 1 ? Integer.parseInt(args[1]) : 8765);
    }

    static HttpServer start(String folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

        server.createContext("/", new FeedServer(new File(folder)));
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath();
        File file = new File(folder, name.substring(name.lastIndexOf('/') + 1));
        byte[] body = null;

        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                body = new byte[(int) file.length()];
                int n = 0;
                while (n < body.length) {
                    n += in.read(body, n, body.length - n);
                }
            } finally {
                in.close();
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (body != null && name.endsWith(".xml") && query != null) {
            body = markRead(new String(body, "UTF-8"), query).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type",
                body == null ? "text/plain" : name.endsWith(".png") ? "image/png"
                        : name.endsWith(".html") ? "text/html; charset=UTF-8" : "text/xml; charset=UTF-8");
        if (body == null) {
            body = "not found".getBytes("UTF-8");
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String markRead(String xml, String query) {
        String[] items = xml.split("<item>", -1);
        for (String pair : query.split("&")) {
            for (int i = 1; i < items.length; i++) {
                if (pair.startsWith("read=") && items[i].contains("<guid>" + pair.substring(5) + "</guid>")) {
                    items[i] = items[i].replace("<read>0</read>", "<read>1</read>");
                }
            }
        }
        return String.join("<item>", items);
    }
}
