// Stand-in for the app's content CDN and its two POST servers: serves a data folder laid out as the CDN on 127.0.0.1 and keeps every request it gets.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * One loopback HTTP server standing in for every host the app names. With
 * -Dphotocollage.server=<base URL> (CdnUrl, HttpManager, PostMan) the app asks it for:
 * <ul>
 * <li>GET /dispatch/&lt;path&gt; — the CDN's dispatch host, from &lt;data&gt;/dispatch/&lt;path&gt;</li>
 * <li>GET /res/&lt;path&gt; — the CDN's resource host, from &lt;data&gt;/res/&lt;path&gt;; a request for
 * /res/&lt;gzy&gt;/opencv/&lt;armeabi-v7a|arm64-v8a&gt;/libopencv_java4.so that the data folder lacks is
 * served from the optional native folder (maven-dependency-plugin's unpack of
 * org.openpnp:opencv into target/opencv-native), picking this machine's architecture</li>
 * <li>POST /user/token/sign, /user/delete (push-token server) and /bugtrace/report (bug-report
 * server) — answered 200 with an empty body</li>
 * </ul>
 * Query strings are ignored, runs of '/' count as one, every file goes out with its
 * Content-Length, a missing file or any other request gets 404. Every request is kept in
 * {@link #received()}.
 */
public class CdnServer {

    public static final String DISPATCH = "/dispatch/";
    public static final String RES = "/res/";

    private static final Pattern OPENCV_PATH =
            Pattern.compile("/res/[^/]+/opencv/(armeabi-v7a|arm64-v8a)/libopencv_java4\\.so");
    private static final String[] POST_PATHS = {"/user/token/sign", "/user/delete", "/bugtrace/report"};

    /** One request as the server got it. */
    public static class Request {
        public final String method;
        /** Path with runs of '/' collapsed, without the query string. */
        public final String path;
        /** Raw query string, or null. */
        public final String query;
        public final String contentType;
        public final byte[] body;

        Request(String method, String path, String query, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.contentType = contentType;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " (" + body.length + " bytes)";
        }
    }

    private HttpServer server;
    private File dataDir;
    private File nativeDir;
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

    /** Starts on any free port of 127.0.0.1. Returns the base URL, e.g. "http://127.0.0.1:43210/". */
    public String start(File dataDir) throws IOException {
        return start(dataDir, null, 0);
    }

    /** As {@link #start(File)}, with the folder holding nu/pattern/opencv/linux/&lt;arch&gt;/ (may be null). */
    public String start(File dataDir, File nativeDir) throws IOException {
        return start(dataDir, nativeDir, 0);
    }

    public synchronized String start(File dataDir, File nativeDir, int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        this.dataDir = dataDir.getCanonicalFile();
        this.nativeDir = nativeDir == null ? null : nativeDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "CdnServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Every request so far, oldest first (a copy). */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            received.add(new Request(method, path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body));

            if ("POST".equals(method)) {
                for (String p : POST_PATHS) {
                    if (p.equals(path)) {
                        exchange.sendResponseHeaders(200, -1);
                        return;
                    }
                }
            } else if ("GET".equals(method)) {
                File file = fileFor(path);
                if (file != null && file.isFile()) {
                    sendFile(exchange, file);
                    return;
                }
            }
            exchange.sendResponseHeaders(404, -1);
        } finally {
            exchange.close();
        }
    }

    /** The file a GET path names, or null when it names none (or leaves the served folders). */
    private File fileFor(String path) throws IOException {
        if (!path.startsWith(DISPATCH) && !path.startsWith(RES)) {
            return null;
        }
        File file = inside(dataDir, path.substring(1));
        if ((file == null || !file.isFile()) && nativeDir != null && OPENCV_PATH.matcher(path).matches()) {
            String arch = System.getProperty("os.arch");
            String folder = "aarch64".equals(arch) || "arm64".equals(arch) ? "ARMv8" : "x86_64";
            file = inside(nativeDir, "nu/pattern/opencv/linux/" + folder + "/libopencv_java490.so");
        }
        return file;
    }

    private static File inside(File root, String relative) throws IOException {
        File file = new File(root, relative).getCanonicalFile();
        return file.toPath().startsWith(root.toPath()) ? file : null;
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        // 0 would mean a chunked body: an empty file is sent as "no body" (Content-Length: 0).
        exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        if (length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".ttf")) return "font/ttf";
        if (n.endsWith(".otf")) return "font/otf";
        return "application/octet-stream";
    }

    /**
     * Runs the server by hand: {@code java server.CdnServer [port] [dataDir] [nativeDir]}
     * (defaults: 0 = any free port, stubs/server/data, target/opencv-native). Prints the base
     * URL to give the app as -Dphotocollage.server=<URL>, then serves until killed.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        File nativeDir = new File(args.length > 2 ? args[2] : "target/opencv-native");
        if (!data.isDirectory()) {
            System.err.println("no data folder: " + data.getAbsolutePath());
            System.exit(2);
        }
        CdnServer server = new CdnServer();
        String url = server.start(data, nativeDir.isDirectory() ? nativeDir : null, port);
        System.out.println(url);
        System.out.flush();
        Thread.currentThread().join();
    }
}
