/*
 * Runs an in-memory HTTP backend on the loopback address, where serve routes each request by its
 * path. Under /api/ it merges the query string and the body (a URL-encoded form, or multipart
 * whose parts with a filename become uploads) into one parameter map for Api.call and sends the
 * reply as JSON, turning a null reply into a 404. Other paths get class-path resources, stored
 * uploads or pages from Api.webPage. A fixed pool of four threads handles requests, so Api may be
 * called from several threads at once.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small working replacement of the app's backend, for tests and local runs only: an HTTP server on
 * 127.0.0.1 that answers every /api/v1/... path the app sends (see {@link Api}) and serves the
 * images, sounds and pages its replies point at:
 * <ul>
 * <li>/res/...: files under backend/ on the class path (img/*.png, audio/*.wav, question.html);</li>
 * <li>/upload/&lt;name&gt;: files stored by /api/v1/sys/upload;</li>
 * <li>/share/article/&lt;id&gt;, /share/goods/&lt;id&gt;, /view/hall/&lt;id&gt;: share pages and a hall's view.</li>
 * </ul>
 * A query string (such as the thumbnail suffix the app appends) is ignored. State lives in memory,
 * one store per server. Run alone: {@code java backend.BackendServer <port>}; the app then gets
 * {@code -Dapi.base=http://127.0.0.1:<port>}.
 */
public class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Api api = new Api(Data.load());

    /** Binds 127.0.0.1:port (0 = any free port); {@link #start()} begins serving. */
    public BackendServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::serve);
        server.setExecutor(pool);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the value for the app's api.base. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for this mobile (what the console prints), or null. */
    public String lastCode(String mobile) {
        return api.lastCode(mobile);
    }

    /** The feedback texts received so far, oldest first. */
    public List<String> getFeedback() {
        return api.feedback();
    }

    public static void main(String[] args) {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("backend listening on " + s.getBaseUrl() + " (run the app with -Dapi.base=" + s.getBaseUrl() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                    ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + getPort());
            if (path.startsWith("/api/")) {
                Map<String, String> params = new HashMap<>();
                Map<String, Api.Upload> files = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase().startsWith("multipart/")) {
                    parseMultipart(body, type, params, files);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                Map<String, Object> reply = api.call(path, new Api.Req(params, files, base));
                if (reply == null) reply = Api.obj("statusCode", 404, "statusMsg", "没有这个接口: " + path, "data", null);
                System.out.println(ex.getRequestMethod() + " " + path + " -> " + reply.get("statusCode"));
                send(ex, reply.get("statusCode").equals(404) ? 404 : 200, "application/json; charset=utf-8",
                        GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/res/[\\w/-]+\\.\\w+")) {
                InputStream in = BackendServer.class.getResourceAsStream("/backend/" + path.substring(5));
                if (in == null) notFound(ex);
                else send(ex, 200, contentType(path), readAll(in));
            } else if (path.startsWith("/upload/")) {
                Api.Upload file = api.upload(path.substring(8));
                if (file == null) notFound(ex);
                else send(ex, 200, file.type, file.bytes);
            } else {
                String page = api.webPage(path, base);
                if (page == null) notFound(ex);
                else send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".wav")) return "audio/wav";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = input.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** a=1&b=2 (URL-encoded) into params. */
    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    /** multipart/form-data or multipart/mixed: parts with a filename become files, the others fields. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, Api.Upload> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) return;
        byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;          // past the delimiter and its CRLF ("--" ends it)
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                Matcher name = NAME.matcher(head), filename = FILENAME.matcher(head), partType = PART_TYPE.matcher(head);
                if (name.find()) {
                    if (filename.find()) {
                        files.put(name.group(1), new Api.Upload(partType.find() ? partType.group(1) : "application/octet-stream", content));
                    } else {
                        params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
