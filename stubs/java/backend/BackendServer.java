/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1.
 *
 * It speaks the app's protocol: every API call is a POST to /api/<name>/format/json (an optional
 * trailing '/' is accepted) whose form body carries one field, "json", holding the request. The
 * caller is checked (anonymous: md5(date_time + device_id + salt) for date_time or the minute
 * before/after; otherwise a token this server issued) and Store computes the reply from the seed
 * data (/seed.json on the class path) and what callers have written since. Replies are 200 JSON in
 * UTF-8 with caching disabled; a failed check is 403 {"code":1,...}, an unknown method 404.
 * Besides the API it serves GET /img/<name>.png (a plain placeholder, one colour per name) and
 * accepts the crash reports the app's ACRA sender posts. Run main() for a standalone server.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** Salt of utils/QueryBuilder (every call but login_social); override with -Dbackend.salt=... */
    static final String SALT = System.getProperty("backend.salt", "YOUR_SECRET_SALT");
    /** Salt of model/QueryJson (login_social); override with -Dbackend.socialSalt=... */
    static final String SOCIAL_SALT = System.getProperty("backend.socialSalt", "API_SALT_PLACEHOLDER");

    private static final Pattern API = Pattern.compile("/api/([A-Za-z_]+)/format/json/?");
    private static final Pattern IMAGE = Pattern.compile("/img/([A-Za-z0-9_-]{1,64})\\.png");
    private static final String CRASH_PATH = "/acra-myapp/_design/acra-storage/_update/report";
    private static final Set<String> METHODS = Set.of("companies", "speed_search", "company", "closest_companies",
            "all_city_filters", "promotions", "promotion", "posters", "news", "onenews", "about_us", "how_to_work",
            "add_comment", "neworder", "register", "login", "login_social", "update_user_info");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DEVICE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm", Locale.ROOT);

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final List<String> crashReports = new ArrayList<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store("http://127.0.0.1:" + server.getAddress().getPort());
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with fresh data from the seed. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Bodies of the crash reports received so far (read-only snapshot). */
    public List<String> crashReports() {
        synchronized (store) {
            return Collections.unmodifiableList(new ArrayList<>(crashReports));
        }
    }

    /** Orders stored by neworder, oldest first (read-only snapshot of copies). */
    public List<JsonObject> orders() {
        synchronized (store) {
            return Collections.unmodifiableList(store.orders());
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.getBaseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            Matcher api = API.matcher(path), img = IMAGE.matcher(path);
            if (img.matches() && (method.equals("GET") || method.equals("HEAD"))) {
                byte[] png = images.computeIfAbsent(img.group(1), BackendServer::placeholder);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.getResponseHeaders().set("Cache-Control", "max-age=86400");
                ex.sendResponseHeaders(200, method.equals("HEAD") ? -1 : png.length);
                if (!method.equals("HEAD")) ex.getResponseBody().write(png);
            } else if ((path.equals(CRASH_PATH) || path.startsWith(CRASH_PATH + "/"))
                    && (method.equals("POST") || method.equals("PUT"))) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (store) {
                    crashReports.add(body);
                }
                JsonObject ok = new JsonObject();
                ok.addProperty("ok", true);
                send(ex, 201, ok);
            } else if (api.matches() && METHODS.contains(api.group(1))) {
                if (!method.equals("POST")) {
                    send(ex, 405, Store.msg(1, "POST only"));
                    return;
                }
                JsonObject req = parseForm(ex.getRequestBody().readAllBytes());
                if (req == null) {
                    send(ex, 400, Store.msg(1, "Некорректный запрос"));
                    return;
                }
                Store.Reply reply;
                synchronized (store) {
                    reply = call(api.group(1), req);
                }
                send(ex, reply.status(), reply.body());
            } else {
                send(ex, 404, Store.msg(1, "unknown method"));
            }
        } catch (RuntimeException e) {
            send(ex, 500, Store.msg(1, "internal error"));
        } finally {
            ex.close();
        }
    }

    /** Checks the caller as the endpoint's senders identify themselves, then lets the store answer. */
    private Store.Reply call(String method, JsonObject req) {
        JsonObject user = null;
        String token = Store.str(req, "token");
        if (method.equals("login_social")) {
            // VkLogin always signs anonymously, with the second salt.
            if (!secretOk(req, SOCIAL_SALT)) return Store.Reply.error(403, "Ошибка авторизации");
        } else if (method.equals("update_user_info")) {
            // PreferencesService sends the token only.
            user = store.userByToken(token);
            if (user == null) return Store.Reply.error(403, "Ошибка авторизации");
        } else if (token != null && !token.isEmpty()) {
            user = store.userByToken(token);
            if (user == null) return Store.Reply.error(403, "Ошибка авторизации");
        } else if (!secretOk(req, SALT)) {
            return Store.Reply.error(403, "Ошибка авторизации");
        }
        return store.answer(method, req, user);
    }

    /** The "json" field of a form body (a trailing '&' is fine); a bare JSON body is accepted too. */
    private static JsonObject parseForm(byte[] raw) {
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        String json = null;
        if (body.startsWith("{")) json = body;
        else for (String part : body.split("&")) {
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals("json")) json = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
        }
        if (json == null || json.isBlank()) return new JsonObject(); // no body: the auth check refuses it
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---------------------------------------------------------------- anonymous signature

    /**
     * secret == md5(t + device_id + salt) for t = date_time or the minute before/after it. The
     * device writes a 12-hour clock without AM/PM, so both readings of the hour are stepped, which
     * also covers 12:59 -> 01:00 and the date change at midnight. A missing device_id is signed
     * by the app as the text "null".
     */
    static boolean secretOk(JsonObject req, String salt) {
        String secret = Store.str(req, "secret"), dateTime = Store.str(req, "date_time");
        if (secret == null || dateTime == null) return false;
        String device = String.valueOf(Store.str(req, "device_id"));
        for (String t : nearbyTimes(dateTime))
            if (md5(t + device + salt).equalsIgnoreCase(secret.trim())) return true;
        return false;
    }

    private static Set<String> nearbyTimes(String dateTime) {
        Set<String> out = new LinkedHashSet<>();
        out.add(dateTime);
        Matcher m = Pattern.compile("(\\d{4}-\\d{2}-\\d{2}) (\\d{2}):(\\d{2})").matcher(dateTime);
        if (!m.matches()) return out;
        try {
            LocalDate day = LocalDate.parse(m.group(1));
            int h = Integer.parseInt(m.group(2)), min = Integer.parseInt(m.group(3));
            if (h < 1 || h > 12 || min > 59) return out;
            for (int pm = 0; pm < 2; pm++) {
                LocalDateTime t = day.atTime(h % 12 + 12 * pm, min);
                out.add(t.minusMinutes(1).format(DEVICE_TIME));
                out.add(t.plusMinutes(1).format(DEVICE_TIME));
            }
        } catch (RuntimeException ignored) {
            // not a real date: only the text itself counts
        }
        return out;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- images

    /** An 80x80 PNG in one soft colour derived from the name. */
    private static byte[] placeholder(String name) {
        BufferedImage img = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        g.fillRect(0, 0, 80, 80);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
