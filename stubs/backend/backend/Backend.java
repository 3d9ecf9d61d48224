// Stand-in for the app's backend: one HTTP server on 127.0.0.1 speaking the WeAct protocol, with in-memory state.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs an in-memory HTTP server on the loopback address: paths under /WeAct/ that end in .action
 * go to the handlers that UserActions, ActActions and OrderActions register in ACTIONS, and any
 * other path is served from the blobs map. For an action, the form field content is AES-CBC
 * decrypted into Req.p. The uuid that signs the reply is the first candidate u among the request's
 * weaUUID and the known uuids for which md5(md5(content) + u) equals wholeId. Handlers run one at
 * a time under LOCK and fill Req.out; a Fail becomes a non-zero wResult code, except for
 * PAYLOAD_CODE actions, whose code and desc go inside the encrypted payload. start seeds the state
 * through reset on its first call and publishes control as a system property, so tests can read
 * records, reset the state and change the app version.
 */
public class Backend {
    static final byte[] KEY = "WeAct#Stand1n@16".getBytes(StandardCharsets.UTF_8);
    static final byte[] IV = "16#InitVector#WA".getBytes(StandardCharsets.UTF_8);
    static final String DEFAULT_UUID = "123456@ABCDEF#GH", SPECIAL = "SPECIAL_SESSION_ID_PLACEHOLDER";
    /** Actions whose errors travel inside the decrypted payload as code/desc. */
    static final Set<String> PAYLOAD_CODE = new HashSet<>(Arrays.asList("order/VerifyActOrderBackInfoAction",
            "order/RefundActOrderTicket", "order/TransferToAccount", "order/UpdateActOrderTicket",
            "order/CheckOrderPayPermission", "order/BindUserAccount"));
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Object LOCK = new Object();
    static final Map<String, Action> ACTIONS = new HashMap<>();
    static HttpServer server;
    static int port;

    interface Action { void run(Req r) throws Exception; }

    /** An answer with a non-zero code. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** A stored record: its keys are the JSON keys the app reads; keys starting with "_" stay on the server. */
    static class Rec extends LinkedHashMap<String, Object> {
        Rec with(String k, Object v) { put(k, v); return this; }
        String s(String k) { Object v = get(k); return v == null ? null : String.valueOf(v); }
        long l(String k) { Object v = get(k); return v instanceof Number ? ((Number) v).longValue() : v == null ? 0 : Long.parseLong(v.toString()); }
        int i(String k) { return (int) l(k); }
        Rec pub() { Rec c = new Rec(); forEach((k, v) -> { if (!k.startsWith("_")) c.put(k, v); }); return c; }
    }

    // ------------------------------------------------------------------ state
    static long seq;
    static Map<Long, Rec> users, groups, acts, members, messages, files, orders, accounts;
    static List<Rec> friends, books, actTypes, adFiles, focus;
    static Map<String, Long> sessions;
    static Map<String, String> checkCodes, sessionUuids;
    static Set<String> uuids;
    static Map<String, byte[]> blobs;
    static Map<Long, LinkedHashSet<Long>> likes;
    static Map<String, LinkedHashSet<Long>> userOpers;
    static Map<String, Rec> chatGroups;
    static Rec appVersion;

    static long nextId() { return ++seq; }

    static void reset() {
        synchronized (LOCK) {
            seq = 10000;
            users = new LinkedHashMap<>(); groups = new LinkedHashMap<>(); acts = new LinkedHashMap<>();
            members = new LinkedHashMap<>(); messages = new LinkedHashMap<>(); files = new LinkedHashMap<>();
            orders = new LinkedHashMap<>(); accounts = new LinkedHashMap<>();
            friends = new ArrayList<>(); books = new ArrayList<>(); actTypes = new ArrayList<>(); adFiles = new ArrayList<>();
            focus = new ArrayList<>(); sessions = new HashMap<>(); checkCodes = new HashMap<>(); sessionUuids = new HashMap<>(); uuids = new LinkedHashSet<>();
            blobs = new HashMap<>(); likes = new HashMap<>(); userOpers = new HashMap<>(); chatGroups = new HashMap<>();
            uuids.add(DEFAULT_UUID); uuids.add(SPECIAL);
            seed();
        }
    }

    /** The data a fresh server starts with: activity types (with the "version" row), ads, the app version and its apk. */
    static void seed() {
        long v = nextId();
        actTypes.add(new Rec().with("entityId", v).with("level", 0).with("name", "version").with("desc", "types version")
                .with("imgUrl", "").with("parentId", 1).with("priority", 0).with("showInTop", 0));
        String[][] types = {{"运动", "跑步", "羽毛球", "篮球"}, {"户外", "徒步", "骑行"}, {"聚会", "聚餐", "桌游"},
                {"学习", "讲座", "读书会"}, {"亲子", "手工"}, {"公益", "志愿者"}};
        int pri = 0;
        for (String[] t : types) {
            long pid = nextId();
            actTypes.add(new Rec().with("entityId", pid).with("level", 1).with("name", t[0]).with("desc", t[0])
                    .with("imgUrl", "").with("parentId", 0).with("priority", ++pri).with("showInTop", pri <= 4 ? 1 : 0));
            for (int i = 1; i < t.length; i++)
                actTypes.add(new Rec().with("entityId", nextId()).with("level", 2).with("name", t[i]).with("desc", t[i])
                        .with("imgUrl", "").with("parentId", (int) pid).with("priority", i).with("showInTop", 0));
        }
        int[][] colors = {{0x3F, 0x7F, 0xBF}, {0xBF, 0x5F, 0x3F}};
        for (int i = 0; i < 2; i++) {
            String name = "ad00" + (i + 1) + ".jpg";
            blobs.put("img/Ad800/v1/" + name, png(800, 400, colors[i]));
            adFiles.add(new Rec().with("entityId", nextId()).with("versionNo", 1).with("seq", i + 1).with("name", name)
                    .with("title", "广告" + (i + 1)).with("imgUrl", "Ad800/v1").with("linkedUrl", "").with("desc", ""));
        }
        blobs.put("img/Ad800/v1/banner_default_01.jpg", png(800, 400, new int[]{0x5F, 0xAF, 0x5F}));
        blobs.put("download/Weizd.apk", apk());
        appVersion = new Rec().with("entityId", nextId()).with("osType", 2).with("versionCode", "1").with("versionName", "1.0")
                .with("deliverOwner", "WeAct").with("desc", "").with("deliverTime", now()).with("updateInfo", "")
                .with("downloadUrl", "/download/Weizd.apk").with("openAd", 0);
    }

    // ------------------------------------------------------------------ start
    public static synchronized int start(int wantedPort) {
        if (server != null) return port;
        try {
            if (users == null) reset();
            UserActions.register(ACTIONS);
            ActActions.register(ACTIONS);
            OrderActions.register(ACTIONS);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
            server.start();
            port = server.getAddress().getPort();
            // A JDK-typed control hook, reachable from any class loader (Robolectric loads test classes in its own).
            System.getProperties().put("weact.backend.control", (Function<String[], String>) Backend::control);
            log("listening on http://127.0.0.1:" + port + "/WeAct/");
            return port;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 9090);
        Thread.currentThread().join();
    }

    /**
     * Test hooks: {"checkCode", mobile}, {"appVersion", versionName, versionCode, updateInfo[, openAd]}, {"reset"},
     * {"list", collection} (JSON array of all its records, server-side keys included; "opers" gives the
     * users' act operation lists as an object keyed "userId:category").
     */
    static String control(String[] a) {
        synchronized (LOCK) {
            switch (a[0]) {
                case "checkCode": return checkCodes.get(a[1]);
                case "list":
                    Map<String, Collection<Rec>> all = new HashMap<>();
                    all.put("users", users.values()); all.put("groups", groups.values()); all.put("acts", acts.values());
                    all.put("members", members.values()); all.put("messages", messages.values()); all.put("files", files.values());
                    all.put("orders", orders.values()); all.put("accounts", accounts.values()); all.put("friends", friends);
                    all.put("books", books); all.put("focus", focus); all.put("actTypes", actTypes); all.put("adFiles", adFiles);
                    return GSON.toJson("opers".equals(a[1]) ? userOpers : all.get(a[1]));
                case "appVersion":
                    appVersion.with("entityId", nextId()).with("versionName", a[1]).with("versionCode", a[2])
                            .with("updateInfo", a.length > 3 ? a[3] : "").with("deliverTime", now());
                    if (a.length > 4) appVersion.put("openAd", Integer.parseInt(a[4]));
                    return "ok";
                case "reset": reset(); return "ok";
                default: throw new IllegalArgumentException(a[0]);
            }
        }
    }

    static void log(String s) { System.out.println("[backend] " + s); }

    // ------------------------------------------------------------------ HTTP
    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/WeAct/") && path.endsWith(".action")) {
                action(ex, path.substring(7, path.length() - 7));
            } else {
                String key = path.replaceFirst("^/(WeAct/)?", "");
                byte[] data;
                synchronized (LOCK) { data = blobs.get(key); }
                if (data == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
                String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                String type = ext.equals("png") || (data.length > 4 && data[1] == 'P' && data[2] == 'N') ? "image/png"
                        : ext.equals("apk") ? "application/vnd.android.package-archive"
                        : ext.equals("json") ? "application/json; charset=utf-8"
                        : ext.equals("txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
                send(ex, 200, type, ex.getRequestMethod().equals("HEAD") ? null : data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        ex.close();
    }

    static void action(HttpExchange ex, String name) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> form = new HashMap<>();
        Req r = new Req(name);
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ctype.contains("multipart/form-data")) parseMultipart(body, ctype, form, r);
        else for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        Rec w = new Rec();
        String uuid = null;
        try {
            String content = form.get("content"), wholeId = form.get("wholeId");
            if (content == null || wholeId == null) throw new Fail(1000, "参数错误");
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(aesDecrypt(content)).getAsJsonObject().entrySet())
                if (!e.getValue().isJsonNull()) r.p.put(e.getKey(), e.getValue().getAsString());
            String digest = md5(content);
            List<String> candidates = new ArrayList<>();
            if (r.p.containsKey("weaUUID")) candidates.add(r.p.get("weaUUID"));
            synchronized (LOCK) { candidates.addAll(uuids); }
            for (String u : candidates) if (md5(digest + u).equals(wholeId)) { uuid = u; break; }
            if (uuid == null) {
                // Signed with a uuid this server never gave out: answer with the one bound to the session, which the client then refuses.
                synchronized (LOCK) { uuid = sessionUuids.getOrDefault(String.valueOf(r.p.get("sessionId")), DEFAULT_UUID); }
                log(name + ": wholeId does not match any known uuid");
            }
            r.uuid = uuid;
            Action a = ACTIONS.get(name);
            if (a == null) throw new Fail(404, "未知的请求: " + name);
            synchronized (LOCK) { a.run(r); }
            w.with("code", 0);
        } catch (Exception e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail(1001, "服务器错误: " + e);
            if (!(e instanceof Fail)) e.printStackTrace();
            if (PAYLOAD_CODE.contains(name) && uuid != null) {
                r.out.put("code", f.code);
                r.out.put("desc", f.getMessage());
                w.with("code", 0);
            } else {
                w.with("code", f.code).with("content", f.getMessage());
                log(name + " -> " + f.code + " " + f.getMessage());
            }
        }
        if (w.i("code") == 0) {
            String encrypted = aesEncrypt(GSON.toJson(r.out));
            w.with("content", encrypted).with("wholeId", md5(md5(encrypted) + r.uuid));
        }
        send(ex, 200, "application/json; charset=utf-8",
                GSON.toJson(Collections.singletonMap("wResult", w)).getBytes(StandardCharsets.UTF_8));
    }

    static void parseMultipart(byte[] body, String ctype, Map<String, String> form, Req r) {
        String boundary = ctype.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next >= 2 && body[next - 2] == '\r' ? next - 2 : next;
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                r.fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                r.file = data;
            } else form.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ request and reply
    static class Req {
        final String name;
        final Map<String, String> p = new HashMap<>();
        final Rec out = new Rec().with("code", 0).with("desc", "ok");
        String uuid, fileName;
        byte[] file;
        Req(String name) { this.name = name; }

        /** A parameter, with the app's ""+null ("null") and "" read as absent. */
        String s(String k) { String v = p.get(k); return v == null || v.isEmpty() || v.equals("null") ? null : v; }
        String s(String k, String def) { String v = s(k); return v == null ? def : v; }
        long l(String k) { String v = s(k); try { return v == null ? 0 : Long.parseLong(v.trim()); } catch (NumberFormatException e) { return 0; } }
        int i(String k, int def) { String v = s(k); try { return v == null ? def : (int) Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return def; } }
        boolean flag(String k) { String v = s(k); return "1".equals(v) || "true".equalsIgnoreCase(v); }
        long uid() { long u = l("userId"); return u > 0 ? u : l("appUserId"); }
        void obj(Object o) { out.put("object", o); }

        /** Puts one page of list (1-based nowPage, pageSize) as the object and its page info. */
        void page(List<?> all) {
            int size = Math.max(1, i("pageSize", 100)), total = all.size();
            int pages = Math.max(1, (total + size - 1) / size), cur = Math.min(Math.max(1, i("nowPage", 1)), pages);
            int from = Math.min(total, (cur - 1) * size), to = Math.min(total, from + size);
            obj(new ArrayList<>(all.subList(from, to)));
            out.put("page", new Rec().with("currentPage", cur).with("totalPages", pages).with("pagesize", size)
                    .with("nowPagesize", to - from).with("totalCount", total).with("startIndex", from).with("endIndex", Math.max(from, to - 1)));
        }
    }

    // ------------------------------------------------------------------ helpers
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static Rec user(long id) {
        Rec u = users.get(id);
        if (u == null) throw new Fail(1004, "用户不存在");
        return u;
    }

    static String nick(long userId) { Rec u = users.get(userId); return u == null ? "" : u.s("nickName"); }

    static String base() { return "http://127.0.0.1:" + port + "/"; }

    static List<Long> ids(String list) {
        List<Long> out = new ArrayList<>();
        if (list != null) for (String t : list.split("[^0-9]+")) if (!t.isEmpty()) out.add(Long.parseLong(t));
        return out;
    }

    static String join(Collection<?> c) {
        StringBuilder b = new StringBuilder();
        for (Object o : c) b.append(b.length() > 0 ? "," : "").append(o);
        return b.toString();
    }

    static String random(String chars, int n) {
        Random rnd = new Random();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(rnd.nextInt(chars.length())));
        return b.toString();
    }

    // ------------------------------------------------------------------ crypto (same scheme as WEAEncryptUtils)
    static String aesEncrypt(String plain) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String aesDecrypt(String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    static String hex(String algo, String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algo).digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) { return hex("MD5", s); }

    // ------------------------------------------------------------------ generated files
    /** A solid-colour PNG. */
    static byte[] png(int w, int h, int[] rgb) { return png(w, h, (x, y) -> rgb[0] << 16 | rgb[1] << 8 | rgb[2]); }

    /** The QR code of a text as a PNG (zxing core, a dependency of the app). */
    static byte[] qrPng(String text) {
        try {
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
            return png(m.getWidth(), m.getHeight(), (x, y) -> m.get(x, y) ? 0 : 0xFFFFFF);
        } catch (com.google.zxing.WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG whose pixel colours (0xRRGGBB) come from rgbAt(x, y). */
    static byte[] png(int w, int h, java.util.function.IntBinaryOperator rgbAt) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) { int c = rgbAt.applyAsInt(x, y); raw.write(c >> 16 & 0xFF); raw.write(c >> 8 & 0xFF); raw.write(c & 0xFF); }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished()) deflated.write(buf, 0, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", deflated.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The apk the update job downloads: a zip with a placeholder manifest entry. */
    static byte[] apk() {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                z.write("<manifest package=\"com.privatro.weact\"/>".getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return b.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
