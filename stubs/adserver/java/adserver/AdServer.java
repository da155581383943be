/*
 * Runs a local HTTP server that reads each request body as a URL-encoded form and logs it. Paths
 * under icons/ are served from the data folder. getad.php builds a JSON list from the ads.tsv rows
 * that match adtype. The two count scripts add to counters, which downloadCount and clickCount
 * read back.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ad server that the ads package talks to (an ad service is not rebuilt). It
 * answers the three scripts with the form fields the app sends:
 * getad.php (packagename, adtype) lists the apps of that adtype from ads.tsv,
 * updatedownloadcount.php (packagename) and updatecount.php (frompackagename, clickedpackagename)
 * count what they get. It also serves the icons it names, from icons/.
 * By hand: java -cp target/test-classes adserver.AdServer [port] [data folder]
 */
public class AdServer {
    private final HttpServer server;
    private final Path dataDir;
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public AdServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/adserver");
        AdServer adServer = new AdServer(port, dir);
        adServer.start();
        System.out.println("ad server stand-in on " + adServer.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app joins script names to, ending in '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Each request as "script {field=value, ...}", in the order they came. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** How often updatedownloadcount.php was posted for the package. */
    public int downloadCount(String packageName) {
        return counts.getOrDefault("download:" + packageName, 0);
    }

    /** How often updatecount.php was posted for a click from one package on another. */
    public int clickCount(String fromPackage, String clickedPackage) {
        return counts.getOrDefault("click:" + fromPackage + ">" + clickedPackage, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        // The TreeMap sorts the fields by name, so the logged line does not depend on HashMap
        // order.
        requests.add(path + " " + new TreeMap<>(form));
        if (path.startsWith("icons/") && !path.contains("..")) {
            Path icon = dataDir.resolve(path);
            if (Files.isRegularFile(icon)) {
                send(exchange, 200, "image/png", Files.readAllBytes(icon));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String answer;
        switch (path) {
            case "getad.php":
                answer = ads(form.get("adtype"));
                break;
            case "updatedownloadcount.php":
                counts.merge("download:" + form.get("packagename"), 1, Integer::sum);
                answer = "{\"success\":1}";
                break;
            case "updatecount.php":
                counts.merge("click:" + form.get("frompackagename") + ">" + form.get("clickedpackagename"),
                        1, Integer::sum);
                answer = "{\"success\":1}";
                break;
            default:
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** The apps of one adtype; an unknown adtype answers success 0. */
    private String ads(String adType) throws IOException {
        StringBuilder data = new StringBuilder();
        for (String line : Files.readAllLines(dataDir.resolve("ads.tsv"), StandardCharsets.UTF_8)) {
            String[] cols = line.split("\t");
            if (line.startsWith("#") || cols.length < 4 || !cols[0].equals(adType)) {
                continue;
            }
            if (data.length() > 0) {
                data.append(',');
            }
            data.append("{\"app_name\":").append(quote(cols[1]))
                    .append(",\"package_name\":").append(quote(cols[2]))
                    .append(",\"app_icon\":").append(quote(baseUrl() + "icons/" + cols[3])).append('}');
        }
        if (data.length() == 0) {
            return "{\"success\":0,\"data\":[]}";
        }
        return "{\"success\":1,\"data\":[" + data + "]}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
