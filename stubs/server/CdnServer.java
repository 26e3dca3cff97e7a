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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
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
 * <li>POST /feedback/send, /feedback/messages, /feedback/bout_end — the feedback chat
 * (prilaren MessageManager): send keeps each object of the body's "messages" array under the
 * body's deviceId, numbers it (msgId = 1, 2, … across all devices) and answers {"msgIds": […]};
 * messages answers that device's kept objects below "beforeMsgId" (all when 0), the newest
 * "size" of them, as {"hasMore": …, "messages": […]}; bout_end is answered 200 with an empty
 * body</li>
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
    private static final String[] POST_PATHS = {"/user/token/sign", "/user/delete", "/bugtrace/report", "/feedback/bout_end"};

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
    /** Feedback messages kept by /feedback/send: {deviceId, JSON object with its msgId}; msgId = index + 1. */
    private final List<String[]> feedback = new ArrayList<>();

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
                byte[] answer = feedback(path, new String(body, StandardCharsets.UTF_8));
                if (answer != null) {
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, answer.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(answer);
                    }
                    return;
                }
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

    /** The answer to a feedback send or messages POST, or null for any other path. */
    private byte[] feedback(String path, String body) {
        Matcher device = Pattern.compile("\"deviceId\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        String deviceId = device.find() ? device.group(1) : "";
        StringBuilder answer = new StringBuilder();
        synchronized (feedback) {
            if ("/feedback/send".equals(path)) {
                for (String object : arrayObjects(body, "messages")) {
                    feedback.add(new String[]{deviceId, "{\"msgId\":" + (feedback.size() + 1)
                            + (object.substring(1).trim().equals("}") ? "" : ",") + object.substring(1)});
                    answer.append(answer.length() == 0 ? "" : ",").append(feedback.size());
                }
                return ("{\"msgIds\":[" + answer + "]}").getBytes(StandardCharsets.UTF_8);
            } else if ("/feedback/messages".equals(path)) {
                long before = number(body, "beforeMsgId");
                List<String> page = new ArrayList<>();
                for (int i = 0; i < feedback.size(); i++) {
                    if (feedback.get(i)[0].equals(deviceId) && (before <= 0 || i + 1 < before)) {
                        page.add(feedback.get(i)[1]);
                    }
                }
                int from = (int) Math.max(0, page.size() - number(body, "size"));
                return ("{\"hasMore\":" + (from > 0) + ",\"messages\":[" + String.join(",", page.subList(from, page.size()))
                        + "]}").getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static long number(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(json);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    /** The top-level objects of the array named key, as their JSON text. */
    private static List<String> arrayObjects(String json, String key) {
        List<String> objects = new ArrayList<>();
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[").matcher(json);
        if (!m.find()) {
            return objects;
        }
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = m.end(); i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (depth++ == 0) start = i;
            } else if (c == '}' || c == ']') {
                if (depth-- == 0) break;
                if (depth == 0 && c == '}') objects.add(json.substring(start, i + 1));
            }
        }
        return objects;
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
