/*
 * Stand-in for the app's content server, written for this project: the real one can't be had.
 * It answers ConstantConfig.BASE_URL + "query.php?act=..." (network.UrlMgr) at
 * /project/dj99/query.php on 127.0.0.1, computing every answer from the catalogue file
 * (stubs/server/catalogue.txt, format described at its top) and from what act=log was told.
 * Song urls are AES-encrypted the way util.AesUtils decrypts them and point at /audio/<rid>.wav,
 * a short 16-bit PCM WAV tone generated per song; covers under /pic/ are small generated PNGs.
 * Plain JDK (com.sun.net.httpserver), no dependency; a test source root of its own, as the app's
 * main source path is compiled against android-all, which lacks the JDK's HTTP server.
 *
 * Start: java com.solmetec.stub.server.ContentServer PORT (0: any free port), or from a test
 * ContentServer.start(port) ... port(), baseUrl(), stop(). The catalogue path is the system
 * property "dj99.catalogue", by default stubs/server/catalogue.txt under the working directory.
 */
package com.solmetec.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ContentServer {
    /** The key util.AesUtils decrypts song urls with (AES/ECB/PKCS5Padding, Base64 text). */
    private static final String AES_KEY = "YOUR_AES_KEY_16B";
    private static final String QUERY_PATH = "/project/dj99/query.php";
    private static final int DEFAULT_PAGE_SIZE = 30;
    private static final int HOTKEY_COUNT = 10;
    private static final String[] ACTIONS = {"play", "down", "share", "favor"};

    static final class Category {
        int cid;
        String name;
    }

    static final class Song {
        int rid;
        int cid;
        int time;
        String name;
        String tag1;
        String tag2;
        String pic;
    }

    private final Map<String, String> conf = new LinkedHashMap<>();
    private final Map<String, String> ad = new LinkedHashMap<>();
    private final List<Category> categories = new ArrayList<>();
    private final Map<Integer, Song> songs = new LinkedHashMap<>();
    /** action -> rid -> how often act=log reported it. */
    private final Map<String, Map<Integer, Integer>> counts = new HashMap<>();

    private HttpServer http;
    private ExecutorService pool;

    public static void main(String[] args) throws IOException {
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("server on " + server.baseUrl());
    }

    /** Reads the catalogue and serves on 127.0.0.1:port (0: any free port). */
    public static ContentServer start(int port) throws IOException {
        ContentServer server = new ContentServer();
        server.read(System.getProperty("dj99.catalogue", "stubs/server/catalogue.txt"));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.pool);
        server.http.createContext(QUERY_PATH, server::query);
        server.http.createContext("/audio/", server::audio);
        server.http.createContext("/pic/", server::pic);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the "server" value of act=conf. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- catalogue ----

    private void read(String path) throws IOException {
        Category cur = null;
        int n = 0;
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            n++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            try {
                if (f[0].equals("conf")) {
                    conf.put(f[1], f[2]);
                } else if (f[0].equals("ad")) {
                    ad.put(f[1], f[2]);
                } else if (f[0].equals("cate")) {
                    cur = new Category();
                    cur.cid = Integer.parseInt(f[1]);
                    cur.name = f[2];
                    categories.add(cur);
                } else {
                    if (cur == null) throw new IllegalArgumentException("song before any category");
                    Song s = new Song();
                    s.rid = Integer.parseInt(f[0]);
                    s.time = Integer.parseInt(f[1]);
                    s.tag1 = f[2];
                    s.tag2 = f[3];
                    s.name = f[4];
                    s.pic = f.length > 5 && !f[5].isEmpty() ? f[5] : null;
                    s.cid = cur.cid;
                    if (songs.put(s.rid, s) != null) throw new IllegalArgumentException("rid " + s.rid + " twice");
                }
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(path + ":" + n + ": " + e.getMessage(), e);
            }
        }
    }

    // ---- query.php ----

    private void query(HttpExchange ex) throws IOException {
        // The body is UrlMgr.getPostValue() (auth, channel, version); no answer depends on it.
        ex.getRequestBody().readAllBytes();
        String json;
        int code = 200;
        try {
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            String act = p.getOrDefault("act", "");
            switch (act) {
                case "conf":
                    json = conf();
                    break;
                case "clist":
                    json = clist();
                    break;
                case "alist": {
                    int cid = intParam(p, "cid", -1);
                    List<Song> list = new ArrayList<>();
                    for (Song s : songs.values()) {
                        if (s.cid == cid) list.add(s);
                    }
                    json = page(list, p);
                    break;
                }
                case "search":
                    json = page(search(p.getOrDefault("key", "")), p);
                    break;
                case "rank":
                    json = page(rank(action(p, "type")), p);
                    break;
                case "hotkey":
                    json = hotkey();
                    break;
                case "log":
                    json = log(action(p, "action"), intParam(p, "rid", -1));
                    break;
                default:
                    throw new IllegalArgumentException("unknown act: " + act);
            }
        } catch (IllegalArgumentException e) {
            code = 400;
            json = "{\"error\":" + str(e.getMessage()) + "}";
        }
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private String conf() {
        StringBuilder sb = new StringBuilder("{\"server\":").append(str(baseUrl()));
        for (Map.Entry<String, String> e : conf.entrySet()) {
            sb.append(',').append(str(e.getKey())).append(':').append(value(e.getValue()));
        }
        sb.append(",\"ad\":{");
        boolean first = true;
        for (Map.Entry<String, String> e : ad.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            sb.append(str(e.getKey())).append(':').append(value(e.getValue()));
        }
        return sb.append("}}").toString();
    }

    /** Category covers: the app appends cid + ".jpg" to baseurl. */
    private String clist() {
        StringBuilder sb = new StringBuilder("{\"baseurl\":").append(str(baseUrl() + "/pic/cate/")).append(",\"list\":[");
        for (int i = 0; i < categories.size(); i++) {
            Category c = categories.get(i);
            int cnt = 0;
            for (Song s : songs.values()) {
                if (s.cid == c.cid) cnt++;
            }
            if (i > 0) sb.append(',');
            sb.append("{\"cid\":").append(c.cid).append(",\"name\":").append(str(c.name))
                    .append(",\"cnt\":").append(cnt).append('}');
        }
        return sb.append("]}").toString();
    }

    /** Key found in the name or a tag, case ignored; an empty key finds nothing. */
    private List<Song> search(String key) {
        String k = key.trim().toLowerCase(Locale.ROOT);
        List<Song> list = new ArrayList<>();
        if (k.isEmpty()) return list;
        for (Song s : songs.values()) {
            if (s.name.toLowerCase(Locale.ROOT).contains(k) || s.tag1.toLowerCase(Locale.ROOT).contains(k)
                    || s.tag2.toLowerCase(Locale.ROOT).contains(k)) {
                list.add(s);
            }
        }
        return list;
    }

    /** Every song, most logged first for this action, ties by rid. */
    private List<Song> rank(String action) {
        final Map<Integer, Integer> c;
        synchronized (counts) {
            c = new HashMap<>(counts.getOrDefault(action, new HashMap<>()));
        }
        List<Song> list = new ArrayList<>(songs.values());
        list.sort(Comparator.comparingInt((Song s) -> -c.getOrDefault(s.rid, 0)).thenComparingInt(s -> s.rid));
        return list;
    }

    /** The tags most songs carry, most first (ties in catalogue order). */
    private String hotkey() {
        Map<String, Integer> tags = new LinkedHashMap<>();
        for (Song s : songs.values()) {
            tags.merge(s.tag1, 1, Integer::sum);
            tags.merge(s.tag2, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(tags.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        StringBuilder sb = new StringBuilder("{\"list\":[");
        for (int i = 0; i < list.size() && i < HOTKEY_COUNT; i++) {
            if (i > 0) sb.append(',');
            sb.append("{\"name\":").append(str(list.get(i).getKey())).append('}');
        }
        return sb.append("]}").toString();
    }

    private String log(String action, int rid) {
        if (!songs.containsKey(rid)) throw new IllegalArgumentException("unknown rid: " + rid);
        int cnt;
        synchronized (counts) {
            cnt = counts.computeIfAbsent(action, a -> new HashMap<>()).merge(rid, 1, Integer::sum);
        }
        return "{\"action\":" + str(action) + ",\"rid\":" + rid + ",\"cnt\":" + cnt + "}";
    }

    /**
     * pn counts the pages already delivered (the screens send 0 first, then the page last
     * reported); the answer is page pn + 1, with hasmore while songs remain after it.
     */
    private String page(List<Song> all, Map<String, String> p) {
        int pn = Math.max(0, intParam(p, "pn", 0));
        int pc = intParam(p, "pc", DEFAULT_PAGE_SIZE);
        if (pc <= 0) pc = DEFAULT_PAGE_SIZE;
        int from = (int) Math.min((long) pn * pc, all.size());
        int to = Math.min(from + pc, all.size());
        StringBuilder sb = new StringBuilder("{\"status\":{\"page\":").append(pn + 1)
                .append(",\"hasmore\":").append(to < all.size()).append("},\"list\":[");
        for (int i = from; i < to; i++) {
            if (i > from) sb.append(',');
            song(sb, all.get(i));
        }
        return sb.append("]}").toString();
    }

    private void song(StringBuilder sb, Song s) {
        String pic = s.pic != null ? s.pic : baseUrl() + "/pic/" + s.rid + ".png";
        sb.append("{\"rid\":").append(s.rid)
                .append(",\"name\":").append(str(s.name))
                .append(",\"url\":").append(str(encrypt(baseUrl() + "/audio/" + s.rid + ".wav")))
                .append(",\"cid\":").append(s.cid)
                .append(",\"time\":").append(s.time)
                .append(",\"pic\":").append(str(pic))
                .append(",\"tag1\":").append(str(s.tag1))
                .append(",\"tag2\":").append(str(s.tag2))
                .append('}');
    }

    private static String action(Map<String, String> p, String key) {
        for (String s : ACTIONS) {
            if (s.equals(p.get(key))) return s;
        }
        throw new IllegalArgumentException("unknown " + key + ": " + p.get(key));
    }

    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- generated media ----

    /** /audio/<rid>.wav: 2 s of a tone whose pitch follows the rid; single byte ranges honoured. */
    private void audio(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        Song s = songs.get(id(ex.getRequestURI().getPath(), "/audio/", ".wav"));
        if (s == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] wav = wav(s.rid);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] r = range.substring(6).split("-", -1);
            long start, end;
            try {
                start = r[0].isEmpty() ? Math.max(0, wav.length - Long.parseLong(r[1])) : Long.parseLong(r[0]);
                end = r[0].isEmpty() || r[1].isEmpty() ? wav.length - 1 : Math.min(Long.parseLong(r[1]), wav.length - 1);
            } catch (RuntimeException e) {
                start = -1;
                end = -1;
            }
            if (start < 0 || start >= wav.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + wav.length);
                send(ex, 416, "audio/wav", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + wav.length);
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(wav, (int) start, part, 0, part.length);
            send(ex, 206, "audio/wav", part);
            return;
        }
        send(ex, 200, "audio/wav", wav);
    }

    /** /pic/<rid>.png for a song, /pic/cate/<cid>.<any> for a category. */
    private void pic(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        int seed = -1;
        if (path.startsWith("/pic/cate/")) {
            int cid = id(path, "/pic/cate/", null);
            for (Category c : categories) {
                if (c.cid == cid) seed = cid * 3;
            }
        } else if (songs.containsKey(id(path, "/pic/", ".png"))) {
            seed = id(path, "/pic/", ".png");
        }
        if (seed < 0) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "image/png", png(seed));
    }

    static byte[] wav(int rid) {
        int rate = 22050;
        int n = rate * 2;
        double freq = 220 * Math.pow(2, (rid % 24) / 12.0);
        double fade = rate * 0.02;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            double env = Math.min(1, Math.min(i, n - 1 - i) / fade);
            b.putShort((short) Math.round(Math.sin(2 * Math.PI * freq * i / rate) * 0.3 * 32767 * env));
        }
        return b.array();
    }

    /** A 64x64 RGB cover: a shaded colour picked by the seed with a pale disc in the middle. */
    static byte[] png(int seed) throws IOException {
        int[] palette = {0xE5533D, 0x3D7BE5, 0x2BB673, 0xE5A23D, 0x9B59B6, 0x16A5A5, 0xD94C8A, 0x5D6D7E};
        int c = palette[seed % palette.length];
        int w = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < w; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                double dx = x - 31.5, dy = y - 31.5;
                boolean disc = dx * dx + dy * dy < 100;
                double shade = 0.55 + 0.45 * (2 * w - 2 - x - y) / (2.0 * w - 2);
                for (int k = 16; k >= 0; k -= 8) {
                    raw.write(disc ? 0xEE : (int) (((c >> k) & 0xFF) * shade));
                }
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- helpers ----

    /** The number between prefix and suffix (any extension when suffix is null), else -1. */
    private static int id(String path, String prefix, String suffix) {
        String s = path.substring(prefix.length());
        if (suffix == null) {
            int dot = s.indexOf('.');
            s = dot < 0 ? s : s.substring(0, dot);
        } else if (s.endsWith(suffix)) {
            s = s.substring(0, s.length() - suffix.length());
        } else {
            return -1;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> p = new HashMap<>();
        if (rawQuery == null) return p;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad " + key + ": " + v);
        }
    }

    /** A JSON string, non-ASCII written as \\u escapes so the bytes read the same in any charset. */
    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20 || ch > 0x7E) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    /** Catalogue values: integers and true/false stay bare, anything else is a string. */
    private static String value(String v) {
        return v.matches("-?\\d+|true|false") ? v : str(v);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
