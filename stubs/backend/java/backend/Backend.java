// Stand-in for the app's HTTP API server (the real one can't be had): a small working server on
// 127.0.0.1 with in-memory state seeded from backend/seed.json. This file is the core: start/stop,
// request parsing, sessions, the route table, JSON replies, the state tables, the SMS gateway and the
// messages hook. Each area registers its routes from its own class (static void register(Backend b)).
//
// For route files:
//   b.route("/x/y", r -> ...)          handler for a path (GET and POST alike); runs under the backend's lock
//   r.get(k) / r.get(k, def) / r.num(k) / r.dbl(k) / r.need(k)   params (query, form or multipart, merged)
//   r.user() (Fail -1 when logged out), r.userId() (0), r.login(id), r.logout(), r.files (uploads)
//   return ok(data) / ok(data, msg) / fail(code, msg), or throw new Fail(code, msg)
//   b.table("orders") etc.: entities as JsonObjects keyed like the app's models; b.find(table, idKey, id),
//   b.nextId(table, idKey); tables of the seed: users, cities, scenics, stores, brands, bike_types,
//   banks, bikes, accounts, feedbacks, orders, messages
//   b.userJson / b.storeJson / b.bikeJson / b.image(name): entities as the app reads them
//   b.freeOn(bike, dayMs), b.availableDates(bike): units free on a day (stock = units no active order holds,
//   plus those of active orders not covering the day; ACTIVE_ORDER statuses; order fields bike_id,
//   status, start_time, end_time as epoch ms of local midnights, amount)
//   b.addMessage(userId, title, content, objectId): the messages hook; b.sendCode / b.checkCode /
//   b.lastCode(mobile): the SMS gateway stand-in
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Backend {

    /** Failure codes (code 1 is success). */
    public static final int ERR = 0, ERR_LOGIN = -1, ERR_PARAM = 2, ERR_NOT_FOUND = 3;

    /** A route handler: returns the reply text, built with ok(..) / fail(..); may throw Fail. */
    public interface Handler {
        String handle(Req req) throws Exception;
    }

    /** Thrown by a handler (or by Req.user()) to answer {"code":code,"message":message}. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final Gson GSON = new Gson();
    private static Backend current;

    private HttpServer server;
    private final int port;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();   // mobile|purpose -> {code, time}
    private final Map<String, String> lastCodes = new HashMap<>(); // mobile -> last code sent
    private final Map<String, byte[]> images = new HashMap<>();    // seeded and uploaded image bytes by name
    private final Map<String, String> queries = new HashMap<>();   // path -> raw query of its last request

    // ---------------------------------------------------------------- start / stop

    /** Stops any running instance and starts a fresh one (state from the seed) on 127.0.0.1:port. */
    public static synchronized Backend start(int port) throws IOException {
        if (current != null) current.stop();
        Backend b = new Backend(port);
        b.loadSeed();
        UserApi.register(b);
        AreaApi.register(b);
        StoreApi.register(b);
        MerchantApi.register(b);
        OrderApi.register(b);
        PayApi.register(b);
        MessageApi.register(b);
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b::serve);
        b.server.start();
        current = b;
        return b;
    }

    /** The running instance (null when none). */
    public static synchronized Backend current() {
        return current;
    }

    public void stop() {
        synchronized (this) {
            if (server != null) server.stop(0);
            server = null;
        }
        synchronized (Backend.class) {
            if (current == this) current = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + port);
    }

    private Backend(int port) {
        this.port = port;
    }

    /** Absolute URL of a server path, e.g. url("/img/a.png"). */
    public String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    // ---------------------------------------------------------------- routes and replies

    /** Registers a handler for an exact path (any method); a null handler makes the path not found. */
    public synchronized void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** Success reply {"code":1,"message":"ok","data":data}; data may be any object Gson can write. */
    public static String ok(Object data) {
        return ok(data, "ok");
    }

    public static String ok(Object data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("message", message);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o.toString();
    }

    /** Failure reply {"code":code,"message":message}. */
    public static String fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message == null ? "error" : message);
        return o.toString();
    }

    // ---------------------------------------------------------------- state

    /** A table of entities (created empty when unknown); entities are JSON objects keyed as the app's models. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The entity of the table whose idKey equals id, or null. */
    public synchronized JsonObject find(String table, String idKey, long id) {
        for (JsonObject o : table(table))
            if (lng(o, idKey) == id) return o;
        return null;
    }

    /** The next free id of a table (max + 1). */
    public synchronized long nextId(String table, String idKey) {
        long max = 0;
        for (JsonObject o : table(table))
            max = Math.max(max, lng(o, idKey));
        return max + 1;
    }

    /** A user by id (the stored entity, with its password), or null. */
    public JsonObject user(long userId) {
        return find("users", "user_id", userId);
    }

    /** A user by mobile, or null. */
    public synchronized JsonObject userByMobile(String mobile) {
        for (JsonObject u : table("users"))
            if (u.get("mobile").getAsString().equals(mobile)) return u;
        return null;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    private void loadSeed() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IOException("backend/seed.json not on the class path");
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement el : e.getValue().getAsJsonArray()) list.add(el.getAsJsonObject());
                tables.put(e.getKey(), list);
            }
            // the seed's own images: the names its rows give as avatar, id_image, logo or images
            for (List<JsonObject> list : tables.values())
                for (JsonObject o : list)
                    for (String key : new String[]{"avatar", "id_image", "logo", "images"})
                        if (o.has(key))
                            for (JsonElement n : o.get(key).isJsonArray() ? o.getAsJsonArray(key) : List.of(o.get(key)))
                                if (!n.getAsString().isEmpty()) images.put(n.getAsString(), seedImage(n.getAsString()));
        }
    }

    // ---------------------------------------------------------------- SMS gateway stand-in

    /** "Sends" a 4-digit code (1000-9999) to a phone for a purpose (e.g. "register", "forget"): kept and logged. */
    public synchronized String sendCode(String mobile, String purpose) {
        String code = String.valueOf(1000 + (int) (Math.random() * 9000));
        codes.put(mobile + "|" + purpose, new String[]{code, String.valueOf(now())});
        lastCodes.put(mobile, code);
        System.out.println("[sms] to " + mobile + " (" + purpose + "): code " + code);
        return code;
    }

    /** True when code is the latest one sent to the phone for the purpose, within 10 minutes. */
    public synchronized boolean checkCode(String mobile, String purpose, String code) {
        String[] c = codes.get(mobile + "|" + purpose);
        return c != null && c[0].equals(code) && now() - Long.parseLong(c[1]) < 10 * 60 * 1000L;
    }

    /** Forgets the code of a phone and purpose once used. */
    public synchronized void useCode(String mobile, String purpose) {
        codes.remove(mobile + "|" + purpose);
    }

    /** For tests: the last code sent to the phone (any purpose), or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** For tests: the URL query of the path's last request, or null (none, or no query). */
    public synchronized String lastQuery(String path) {
        return queries.get(path);
    }

    // ---------------------------------------------------------------- messages hook

    /** Adds an unread message for a user (object_id: the order it is about). Returns it. */
    public synchronized JsonObject addMessage(long userId, String title, String content, long objectId) {
        JsonObject m = new JsonObject();
        m.addProperty("message_id", nextId("messages", "message_id"));
        m.addProperty("user_id", userId);
        m.addProperty("type", 1);
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("object_id", objectId);
        m.addProperty("status", 0);
        m.addProperty("create_time", now());
        table("messages").add(m);
        return m;
    }

    // ---------------------------------------------------------------- images

    /** Stores uploaded image bytes; returns the new name. */
    public synchronized String putImage(byte[] bytes, String ext) {
        String name = UUID.randomUUID().toString().replace("-", "").substring(0, 16) + ext;
        images.put(name, bytes);
        return name;
    }

    /** The image JSON the app reads: {name, url, thumb}; only name "" when there is no image (the app
     *  shows its placeholder for a null thumb). */
    public JsonObject image(String name) {
        JsonObject o = new JsonObject();
        if (name == null || name.isEmpty()) {
            o.addProperty("name", "");
            return o;
        }
        o.addProperty("name", name);
        o.addProperty("url", url("/img/" + name));
        o.addProperty("thumb", url("/img/" + name + "?thumb=1"));
        return o;
    }

    /** A seeded image: a small solid PNG (64x48, RGB) whose colour comes from the name. */
    private static byte[] seedImage(String name) throws IOException {
        int w = 64, h = 48, rgb = 0x404040 | (name.hashCode() & 0x7f7f7f) + 0x303030;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2);
        pngChunk(out, "IHDR", ihdr.array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            d.write(raw);
        }
        pngChunk(out, "IDAT", z.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- requests

    /** One request: params (query + form/multipart body merged), uploaded files, the session user. */
    public class Req {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        final HttpExchange ex;
        String sid;

        Req(HttpExchange ex) {
            this.ex = ex;
        }

        /** A param, or null when not sent. */
        public String get(String name) {
            return params.get(name);
        }

        /** A param, or def when not sent or empty. */
        public String get(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        /** A numeric param, or 0 when absent or not a number. */
        public long num(String name) {
            try {
                return Long.parseLong(params.get(name).trim());
            } catch (Exception e) {
                return 0;
            }
        }

        public double dbl(String name) {
            try {
                return Double.parseDouble(params.get(name).trim());
            } catch (Exception e) {
                return 0;
            }
        }

        /** A param that must be present and non-empty (else Fail ERR_PARAM). */
        public String need(String name) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) throw new Fail(ERR_PARAM, "缺少参数 " + name);
            return v.trim();
        }

        /** The session's user id, or 0 when not logged in. */
        public long userId() {
            synchronized (Backend.this) {
                Long id = sid == null ? null : sessions.get(sid);
                return id == null ? 0 : id;
            }
        }

        /** The session's user entity; Fail ERR_LOGIN when not logged in. */
        public JsonObject user() {
            JsonObject u = Backend.this.user(userId());
            if (u == null) throw new Fail(ERR_LOGIN, "请先登录");
            return u;
        }

        /** Opens a session for the user (sets the cookie). */
        public void login(long userId) {
            synchronized (Backend.this) {
                sid = UUID.randomUUID().toString();
                sessions.put(sid, userId);
            }
            ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
        }

        /** Ends the session. */
        public void logout() {
            synchronized (Backend.this) {
                if (sid != null) sessions.remove(sid);
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                byte[] b;
                synchronized (this) {
                    b = images.get(path.substring(5));
                }
                if (b == null) {
                    send(ex, 404, new byte[0]);
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".jpg") ? "image/jpeg" : "image/png");
                send(ex, 200, b);
                return;
            }
            Req req = new Req(ex);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null)
                for (String c : cookie.split(";"))
                    if (c.trim().startsWith("SID=")) req.sid = c.trim().substring(4);
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            synchronized (this) {
                queries.put(path, ex.getRequestURI().getRawQuery());
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) parseMultipart(body, type, req);
            else parseForm(new String(body, StandardCharsets.UTF_8), req.params);
            Handler h;
            synchronized (this) { // under the handlers' lock: whoever holds it holds back every answer
                h = routes.get(path);
            }
            String reply;
            int status = 200;
            if (h == null) {
                status = 404;
                reply = fail(ERR_NOT_FOUND, "no such API: " + path);
            } else {
                try {
                    synchronized (this) {
                        reply = h.handle(req);
                    }
                } catch (Fail f) {
                    reply = fail(f.code, f.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = fail(ERR, "服务器错误: " + e);
                }
            }
            ex.getResponseHeaders().set("Content-Type", (reply.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
            send(ex, status, reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, fail(ERR, "服务器错误").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, byte[] b) throws IOException {
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String type, Req req) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) {
                    req.files.put(name, content);
                    req.params.put(name, filename);
                } else {
                    req.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- entity views (JSON as the app's models read it)

    /** Order statuses that hold a bike (awaiting payment, pickup, riding, overdue, owing). */
    public static final java.util.Set<Integer> ACTIVE_ORDER = java.util.Set.of(10, 20, 30, 60, 65, 66);
    public static final java.time.ZoneId ZONE = java.time.ZoneId.of("Asia/Shanghai");

    /** A user as the app's User reads it: no password; avatar/id_image as images; accounts. */
    public JsonObject userJson(JsonObject u) {
        JsonObject o = copy(u, "password");
        o.add("avatar", image(str(u, "avatar")));
        o.add("id_image", image(str(u, "id_image")));
        o.add("accounts", array(accountsOf(lng(u, "user_id"))));
        return o;
    }

    /** The payout accounts of a user. */
    public synchronized List<JsonObject> accountsOf(long userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : table("accounts")) if (lng(a, "user_id") == userId) list.add(a);
        return list;
    }

    /** The bikes of a store. */
    public synchronized List<JsonObject> bikesOf(long storeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : table("bikes")) if (lng(b, "store_id") == storeId) list.add(b);
        return list;
    }

    /** A store as Store / StoreInfo / StoreCompact read it (logo as image, userId = owner, amount = bikes in stock). */
    public JsonObject storeJson(JsonObject s, boolean withBikes) {
        JsonObject o = copy(s);
        o.add("logo", image(str(s, "logo")));
        o.addProperty("userId", lng(s, "user_id"));
        long amount = 0;
        JsonArray bikes = new JsonArray();
        for (JsonObject b : bikesOf(lng(s, "store_id"))) {
            amount += Math.max(0, lng(b, "stock"));
            if (withBikes) bikes.add(bikeJson(b));
        }
        o.addProperty("amount", amount);
        if (withBikes) o.add("bikes", bikes);
        return o;
    }

    /** A bike as Bike reads it: store_name, images as [{name,url,thumb}] (never null), availableDate. */
    public JsonObject bikeJson(JsonObject b) {
        JsonObject o = copy(b);
        JsonObject store = find("stores", "store_id", lng(b, "store_id"));
        o.addProperty("store_name", store == null ? "" : str(store, "name"));
        JsonArray images = new JsonArray();
        if (b.has("images"))
            for (JsonElement e : b.getAsJsonArray("images")) images.add(image(e.getAsString()));
        o.add("images", images);
        JsonArray dates = new JsonArray();
        for (String d : availableDates(b)) dates.add(d);
        o.add("availableDate", dates);
        return o;
    }

    /** Today, +1, +2 as "yyyy-MM-dd", or "" for a day on which no unit of the bike is free. */
    public synchronized List<String> availableDates(JsonObject bike) {
        List<String> out = new ArrayList<>();
        java.time.LocalDate today = java.time.LocalDate.now(ZONE);
        for (int i = 0; i < 3; i++) {
            java.time.LocalDate d = today.plusDays(i);
            out.add(freeOn(bike, dayStart(d)) > 0 ? d.toString() : "");
        }
        return out;
    }

    /**
     * Units of the bike free on the day starting at dayMs. `stock` counts the units no active order holds
     * (the order routes take units from it and give them back), so the units of active orders that do
     * not cover that day are free on it as well.
     */
    public synchronized long freeOn(JsonObject bike, long dayMs) {
        long free = lng(bike, "stock");
        for (JsonObject o : table("orders")) {
            if (lng(o, "bike_id") != lng(bike, "bike_id") || !ACTIVE_ORDER.contains((int) lng(o, "status"))) continue;
            if (dayMs < lng(o, "start_time") || dayMs > lng(o, "end_time")) free += Math.max(1, lng(o, "amount"));
        }
        return free;
    }

    /** Epoch ms of the local (Shanghai) midnight of a day. */
    public static long dayStart(java.time.LocalDate d) {
        return d.atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

    /** One page of a list: page_index (from 1) and page_size (default 10) of the request. */
    public static <T> List<T> page(List<T> all, Req r) {
        int size = (int) (r.num("page_size") > 0 ? r.num("page_size") : 10);
        int index = (int) Math.max(1, r.num("page_index"));
        int from = Math.min(all.size(), (index - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---------------------------------------------------------------- small JSON helpers for route files

    /** A shallow copy of an entity without the given keys (e.g. "password"). */
    public static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String k : drop) c.remove(k);
        return c;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A numeric field (numbers or numeric strings; 0 when absent, empty or not a number). */
    public static long lng(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : (long) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    public static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }
}
