/*
 * Stand-in for the app's REST backend and the VoIP cloud (neither can be had): serves, in memory,
 *  - the REST API under /api/ as the app's logic/webapi classes call it (Api.java);
 *  - the cloud REST that VoIP/SendRequest calls ({version}/Accounts/{sid}/SubAccounts and QuerySubAccountByName)
 *    and the IM relay the IM/VoIP SDK stand-in uses (/im/send, /im/poll) (Cloud.java);
 *  - uploaded files (avatars, photos, post pictures, chat attachments) at the absolute URLs it hands out (/files/...).
 * Films and the app version come from data.json beside this file. In tests: StubServer s = StubServer.start(0);
 * s.port(); s.stop(). Alone: java -cp ... stubserver.StubServer [port] (127.0.0.1:9080 by default).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves the app's API, the cloud calls and uploaded files from one HttpServer bound to 127.0.0.1.
 * Every account, message and file is held in memory and lost on stop, unlike the app's real
 * backend and cloud. serve reads the query into a case-insensitive map, where the first value of a
 * repeated name wins. route then dispatches by path prefix to Api, Cloud or the file map, and any
 * exception becomes a 500 JSON error.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger fileSeq = new AtomicInteger();
    final Cloud cloud;
    final Api api;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        cloud = new Cloud(this);
        api = new Api(this, loadData());
        http.createContext("/", this::serve);
    }

    /** Starts the server on 127.0.0.1 at the given port (0 = a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** http://127.0.0.1:port (no trailing slash). */
    public String baseUrl() { return base; }

    /** The code last "sent by SMS" to this phone (the answer to the app does not carry it). */
    public String smsCode(String tel) { return api.smsCode(tel); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9080);
        System.out.println("stub server listening on " + s.baseUrl() + " (REST at " + s.baseUrl() + "/api/)");
    }

    /** One request: method, path, query (names case-insensitive), headers, body. */
    static class Req {
        String method, path;
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        HttpExchange ex;
        byte[] body;

        String q(String k) { return q.get(k); }
        boolean has(String k) { return q.containsKey(k); }
        int qi(String k, int def) {
            try { return Integer.parseInt(q.get(k).trim()); } catch (RuntimeException e) { return def; }
        }
        String header(String k) { return ex.getRequestHeaders().getFirst(k); }
        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) { return new JsonObject(); }
        }
        boolean multipart() {
            String ct = header("Content-Type");
            return ct != null && ct.toLowerCase().startsWith("multipart/");
        }
    }

    static class Resp {
        final int status; final String type; final byte[] body;
        Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Resp json(int status, JsonElement e) {
            return new Resp(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp r;
        try {
            Req q = new Req();
            q.ex = ex;
            q.method = ex.getRequestMethod().toUpperCase();
            q.path = ex.getRequestURI().getRawPath();
            q.body = ex.getRequestBody().readAllBytes();
            boolean form = !q.path.toLowerCase().startsWith("/api/"); // the app sends /api/ values unencoded: '+' stays
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                q.q.putIfAbsent(decode(i < 0 ? kv : kv.substring(0, i), form), i < 0 ? "" : decode(kv.substring(i + 1), form));
            }
            r = route(q);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("error", String.valueOf(e));
            r = Resp.json(500, o);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
    }

    private Resp route(Req q) {
        String p = q.path.toLowerCase();
        if (p.startsWith("/api/")) return api.handle(q, p.substring(5));
        if (p.startsWith("/im/")) return cloud.im(q, p.substring(4));
        if (p.startsWith("/files/") && q.method.equals("GET")) {
            byte[] b = files.get(q.path);
            if (b != null) {
                String t = URLConnection.guessContentTypeFromName(q.path);
                return new Resp(200, t == null ? "application/octet-stream" : t, b);
            }
        }
        String[] s = q.path.split("/"); // /{version}/Accounts/{sid}/{SubAccounts|QuerySubAccountByName}
        if (s.length == 5 && s[2].equalsIgnoreCase("Accounts") && q.method.equals("POST")) return cloud.rest(q, s[3], s[4]);
        JsonObject o = new JsonObject();
        o.addProperty("error", "no such path: " + q.method + " " + q.path);
        return Resp.json(404, o);
    }

    /** Stores bytes and returns the absolute URL they are served at. */
    String putFile(String name, byte[] data) {
        String safe = name == null ? "" : name.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/files/" + fileSeq.incrementAndGet() + "/" + (safe.isEmpty() ? "file" : safe);
        files.put(path, data);
        return base + path;
    }

    /** Percent-decodes as UTF-8; a malformed escape stays as written. */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                b.write(' ');
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) { return Character.digit(c, 16); }

    /** Upper-case hex MD5 (32 digits) of the UTF-8 bytes. */
    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02X", x));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String now(String pattern) { return new SimpleDateFormat(pattern).format(new Date()); }

    /** The app's envelope (ModelCommon): Result, Error, ListValues (null only when asked), ItemValues (the app never reads it). */
    static JsonObject env(int result, String error, JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", result);
        o.addProperty("Error", error);
        o.add("ListValues", list == null ? JsonNull.INSTANCE : list);
        o.add("ItemValues", JsonNull.INSTANCE);
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }

    /** One multipart/form-data part. */
    static class Part { String name, filename; byte[] data; }

    static List<Part> parts(Req q) {
        List<Part> out = new ArrayList<>();
        String ct = q.header("Content-Type");
        int bi = ct == null ? -1 : ct.toLowerCase().indexOf("boundary=");
        if (bi < 0) return out;
        String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] b = q.body, delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int he = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = he < 0 ? -1 : indexOf(b, delim, he + 4);
            if (next < 0) break;
            Part p = new Part();
            String head = new String(b, start, he - start, StandardCharsets.UTF_8);
            p.name = attr(head, "name");
            p.filename = attr(head, "filename");
            p.data = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
            out.add(p);
            pos = next;
        }
        return out;
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** data.json: -Dstubserver.data=file, else the class path, else stubs/server/stubserver/data.json under the working dir. */
    private static JsonObject loadData() throws IOException {
        String prop = System.getProperty("stubserver.data");
        byte[] b = null;
        if (prop != null) b = Files.readAllBytes(Paths.get(prop));
        if (b == null) try (InputStream in = StubServer.class.getResourceAsStream("data.json")) { if (in != null) b = in.readAllBytes(); }
        if (b == null) {
            Path f = Paths.get("stubs/server/stubserver/data.json");
            if (!Files.exists(f)) throw new IOException("data.json not found (set -Dstubserver.data=/path/to/data.json)");
            b = Files.readAllBytes(f);
        }
        return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A solid-colour PNG (film posters named in data.json). */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) { z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb); }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w); hd.writeInt(h); hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length); d.write(t); d.write(data); d.writeInt((int) crc.getValue());
    }
}
