// Stand-in for the app's API servers (every host the app calls), reached through the JVM proxy settings.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Plain http comes to {@link #http} as proxied requests (absolute URI); https comes to {@link #front}
 * as CONNECT and is relayed to {@link #https}, whose certificate names every API host and
 * maps.googleapis.com. Every host shares one store, loaded from /apistub/api-data.json.
 */
public class ApiServer {

    private static final String API = "/index.php/api/";
    private static final String PASS = "apistub";
    private static final String CARD_MSG = "رقم البطاقة غير صحيح أو غير مشترك";
    private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

    private static HttpServer http;
    private static HttpsServer https;
    private static ServerSocket front;
    private static JSONObject data;
    private static final Map<String, String> schemes = new ConcurrentHashMap<>();
    private static byte[] png;
    private static volatile boolean down;

    public static synchronized void start() {
        down = false;
        if (http != null) {
            return;
        }
        try {
            System.setProperty("java.awt.headless", "true");
            if (data == null) {
                reset();
            }
            http = HttpServer.create(new InetSocketAddress(LOCAL, 0), 0);
            https = HttpsServer.create(new InetSocketAddress(LOCAL, 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", ApiServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(ApiServer::daemon));
                server.start();
            }
            front = new ServerSocket(0, 50, LOCAL);
            ServerSocket listening = front;
            int httpsPort = https.getAddress().getPort();
            daemon(() -> accept(listening, httpsPort)).start();

            System.setProperty("http.proxyHost", LOCAL.getHostAddress());
            System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
            System.setProperty("https.proxyHost", LOCAL.getHostAddress());
            System.setProperty("https.proxyPort", String.valueOf(front.getLocalPort()));
        } catch (Exception e) {
            throw new IllegalStateException("API stand-in could not start", e);
        }
    }

    /** Takes the API down: every call gets 503 Service Unavailable and no body until start(). */
    public static synchronized void stop() {
        down = true;
    }

    public static synchronized void reset() {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apistub/api-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /apistub/api-data.json", e);
        }
    }

    /** The last row the API kept under a name (e.g. "suggestion"): what it was last sent there. */
    public static synchronized JSONObject last(String name) throws JSONException {
        JSONArray rows = data.getJSONArray(name);
        return rows.getJSONObject(rows.length() - 1);
    }

    /** The scheme ("http" or "https") of the last call to an API function (e.g. "complaint"). */
    public static String scheme(String function) {
        return schemes.get(function);
    }

    // ---- http ----

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        try {
            int at = path.indexOf(API);
            if (at >= 0) {
                String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
                schemes.put(path.substring(at + API.length()), exchange instanceof HttpsExchange ? "https" : "http");
                Object result = api(path.substring(at + API.length()), query(uri.getRawQuery()), body);
                int code = result instanceof JSONObject ? ((JSONObject) result).optInt("code", 200) : 200;
                send(exchange, code, "application/json; charset=utf-8", result.toString().getBytes(UTF_8));
            } else if (isImage(path)) {
                // The static map from maps.googleapis.com and every known icon all get the same
                // plain grey 64 by 64 PNG; unlike the Static Maps API, the center, zoom, size and
                // markers in the query are ignored.
                send(exchange, 200, "image/png", png());
            } else if (isFile(path)) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                send(exchange, 200, "application/octet-stream", ("Stand-in file " + name + "\n").getBytes(UTF_8));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            String refusal = String.valueOf(refuse(400, "طلب غير صحيح", e.toString()));
            send(exchange, 400, "application/json; charset=utf-8", refusal.getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), UTF_8));
                }
            }
        }
        return query;
    }

    // ---- the API ----

    private static synchronized Object api(String function, Map<String, String> q, String body) throws JSONException {
        JSONObject in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        switch (function) {
            case "app/check_update":
                return checkUpdate(q.getOrDefault("version", ""));
            case "provider_type/list":
                return list(rows("provider_type").stream());
            case "state/list":
                return list(rows("state").stream());
            case "city/list":
                return list(rows("city").stream());
            case "specialization/list":
                return list(rows("specialization").stream());
            case "provider/list":
                return list(rows("provider").stream().filter(p -> p.optString("provider_type_id").equals(q.get("type_id"))));
            case "provider":
                JSONObject provider = find("provider", "id", q.get("id"));
                return provider == null ? refuse(404, "مقدم الخدمة غير موجود", "unknown id") : out(provider);
            case "provider/filter":
                return list(rows("provider").stream().filter(p -> matches(p, q)));
            case "provider/search_map":
                return nearest(q.get("provider_type_id"), Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")));
            case "provider/rate":
                return rate(in);
            case "subscriber/check":
                return find("subscriber", "card_no", q.get("card_no")) == null
                        ? refuse(404, CARD_MSG, "unknown card_no") : ok("رقم البطاقة صحيح");
            case "subscriber/request":
                return keep("request", in, "name", "phone_no");
            case "device":
                return keep("device", in, "reg_id", "latitude", "longitude");
            case "complaint":
                return keep("complaint", in, "card_no", "phone_no", "body", "provider");
            case "consultancy":
                return keep("consultancy", in, "card_no", "phone_no", "body", "specialization_id");
            case "doctor":
                return keep("doctor", in, "card_no", "phone_no", "body");
            case "suggestion":
                return keep("suggestion", in, "body");
            case "complaint/list":
            case "consultancy/list":
            case "doctor/list":
                String table = function.substring(0, function.indexOf('/'));
                return list(rows(table).stream().filter(r -> r.optString("card_no").equals(q.get("card_no"))));
            case "notification/list":
                return list(rows("notification").stream());
            case "service/list":
                return list(rows("service").stream());
            case "service/forms":
                return list(rows("form").stream());
            default:
                return refuse(404, "الخدمة المطلوبة غير موجودة", "unknown function " + function);
        }
    }

    /** The latest version when it is newer than the caller's, else an empty object. */
    private static JSONObject checkUpdate(String version) {
        JSONObject latest = rows("app").stream()
                .max(Comparator.comparing(v -> v.optString("version"), ApiServer::compareVersions)).orElse(null);
        return latest != null && compareVersions(latest.optString("version"), version) > 0 ? out(latest) : new JSONObject();
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return Integer.parseInt(parts[i].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** provider/filter: name='part' matched in either language; the ids must all match. */
    private static boolean matches(JSONObject p, Map<String, String> q) {
        String name = q.getOrDefault("name", "").replaceAll("^'|'$", "").toLowerCase(Locale.ROOT);
        if (!p.optString("name_ar").toLowerCase(Locale.ROOT).contains(name)
                && !p.optString("name_en").toLowerCase(Locale.ROOT).contains(name)) {
            return false;
        }
        for (String key : new String[]{"city_id", "state_id", "provider_type_id"}) {
            if (q.containsKey(key) && !q.get(key).equals(p.optString(key))) {
                return false;
            }
        }
        String special = q.get("specialization_id");
        return special == null || special.equals(p.optString("specialization_id"))
                || ids(p.optJSONArray("specializations")).contains(special);
    }

    private static List<String> ids(JSONArray array) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    private static JSONArray nearest(String type, double lat, double lon) {
        double scale = Math.cos(Math.toRadians(lat));
        return list(rows("provider").stream()
                .filter(p -> p.optString("provider_type_id").equals(type))
                .sorted(Comparator.comparingDouble(p -> Math.hypot(p.optDouble("latitude") - lat,
                        (p.optDouble("longitude") - lon) * scale))));
    }

    private static JSONObject rate(JSONObject in) throws JSONException {
        JSONObject p = find("provider", "id", in.optString("id"));
        double vote = in.optDouble("rating");
        if (p == null) {
            return refuse(404, "مقدم الخدمة غير موجود", "unknown id");
        } else if (find("subscriber", "card_no", in.optString("card_no")) == null) {
            return refuse(404, CARD_MSG, "unknown card_no");
        } else if (!in.optString("type_id").equals(p.optString("provider_type_id"))) {
            return refuse(400, "نوع مقدم الخدمة غير مطابق", "type_id is not the provider's provider_type_id");
        } else if (!(vote >= 0 && vote <= 5)) {
            return refuse(400, "الرجاء اختيار التقييم", "rating must be 0 to 5");
        }
        int votes = p.optInt("total_vote");
        p.put("rating", (int) Math.round((p.optInt("rating") * votes + vote) / (votes + 1)));
        p.put("total_vote", votes + 1);
        if (!in.optString("description").trim().isEmpty()) {
            p.getJSONArray("comments").put(in.optString("description"));
        }
        return ok("تم إرسال التقييم بنجاح");
    }

    /** Checks the fields a request needs (and its card, when it sends one), then keeps it. */
    private static JSONObject keep(String table, JSONObject in, String... needs) throws JSONException {
        for (String need : needs) {
            if (in.optString(need).trim().isEmpty()) {
                return refuse(400, "الرجاء إكمال البيانات المطلوبة", "missing " + need);
            }
        }
        if (in.has("card_no") && find("subscriber", "card_no", in.optString("card_no")) == null) {
            return refuse(404, CARD_MSG, "unknown card_no");
        }
        if (in.has("body")) {
            in.put("reply", "");
        }
        in.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        data.getJSONArray(table).put(in);
        return ok("تم الإرسال بنجاح");
    }

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("code", 200).put("msg", msg);
    }

    private static JSONObject refuse(int code, String msg, String error) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("error", error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the store ----

    private static List<JSONObject> rows(String table) {
        return rows(data.optJSONArray(table));
    }

    private static List<JSONObject> rows(JSONArray array) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            rows.add(array.optJSONObject(i));
        }
        return rows;
    }

    private static JSONObject find(String table, String key, String value) {
        return rows(table).stream().filter(r -> r.optString(key).equals(value)).findFirst().orElse(null);
    }

    /** A copy of a row as the app reads it: comments and forms as JSON text. */
    private static JSONObject out(JSONObject row) {
        try {
            JSONObject copy = new JSONObject(row.toString());
            for (String key : new String[]{"comments", "forms"}) {
                if (copy.optJSONArray(key) != null) {
                    copy.put(key, copy.getJSONArray(key).toString());
                }
            }
            return copy;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray list(Stream<JSONObject> rows) {
        return new JSONArray(rows.map(ApiServer::out).collect(Collectors.toList()));
    }

    // ---- files: icons, the static map, forms and the update ----

    private static synchronized boolean isImage(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return path.endsWith("/maps/api/staticmap") || path.contains("/assets/uploads/icons/")
                && Stream.concat(rows("provider_type").stream(), rows("provider").stream())
                .anyMatch(r -> r.optString("image").equals(name));
    }

    private static synchronized boolean isFile(String path) {
        return Stream.of(
                rows("service").stream().flatMap(s -> rows(s.optJSONArray("forms")).stream())
                        .map(f -> "/portal/assets/uploads/pdf/" + f.optString("path")),
                rows("form").stream().map(f -> "/portal/" + f.optString("path")),
                rows("app").stream().map(v -> "/" + v.optString("url")))
                .flatMap(s -> s).anyMatch(path::equals);
    }

    private static synchronized byte[] png() throws IOException {
        if (png == null) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0xBDBDBD));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    // ---- https: keys and the CONNECT front ----

    private static SSLContext sslContext() throws Exception {
        // Kept in a JVM property so every Robolectric sandbox that loads this class uses the same keys.
        String dir = System.getProperty("apistub.keys");
        if (dir == null) {
            dir = Files.createTempDirectory("apistub").toString();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=vendor.example", "-ext", "SAN=dns:vendor.example,dns:maps.googleapis.com,"
                            + "dns:api.example,dns:service.example,dns:backend.example,dns:api.service.example",
                    "-storetype", "PKCS12", "-keystore", dir + "/server.p12", "-storepass", PASS, "-keypass", PASS)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("api", keyStore(dir + "/server.p12").getCertificate("api"));
            try (OutputStream out = new FileOutputStream(dir + "/trust.p12")) {
                trust.store(out, PASS.toCharArray());
            }
            System.setProperty("apistub.keys", dir);
        }
        // The real hosts present certificates from public authorities; this one is self-signed, so
        // the JVM's default trust store is pointed at trust.p12, which holds only that
        // certificate.
        System.setProperty("javax.net.ssl.trustStore", dir + "/trust.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(dir + "/server.p12"), PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    private static KeyStore keyStore(String file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASS.toCharArray());
        }
        return store;
    }

    private static void accept(ServerSocket server, int httpsPort) {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                daemon(() -> tunnel(client, httpsPort)).start();
            } catch (IOException ignored) {
            }
        }
    }

    /** Answers CONNECT and relays the bytes both ways to the https server. */
    private static void tunnel(Socket client, int httpsPort) {
        try (client; Socket server = new Socket(LOCAL, httpsPort)) {
            String head = readHead(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (!head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
            out.flush();
            Thread back = daemon(() -> pipe(server, client));
            back.start();
            pipe(client, server);
            back.join();
        } catch (Exception ignored) {
            // the client or the server went away
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (head.indexOf("\r\n\r\n") < 0) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            head.append((char) b);
        }
        return head.toString();
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    private static Thread daemon(Runnable task) {
        Thread thread = new Thread(task, "apistub");
        thread.setDaemon(true);
        return thread;
    }
}
