// Stands in for the app's server (IceBoxApi, Constant.DEBUG_BASE) and Qiniu's upload host, on this machine.
// Run from the project root: java stubs/server/ReplacementServer.java <port> <storage-dir>
// (reads stubs/server/vip-data.json; "{host}" in it becomes the base URL; serves the placeholder images in
// stubs/server/files beside the uploads). Tests: start(0, dir) ... stop().
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unchecked")
public class ReplacementServer {
    private static final AtomicLong seq = new AtomicLong(1000);
    private static final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static ExecutorService executor;
    private static String base;
    private static Path storage, files;
    private static Map<String, Object> data;
    private static byte[] secret;

    public static void main(String[] args) throws IOException {
        System.out.println("replacement server at " + start(Integer.parseInt(args[0]), Paths.get(args[1])));
    }

    /** Starts on the port (0: any free one) keeping uploads under dir; answers the base URL. */
    public static synchronized String start(int port, Path dir) throws IOException {
        storage = dir.toAbsolutePath().normalize();
        files = Files.createDirectories(storage.resolve("files"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = Files.readString(Paths.get("stubs/server/vip-data.json")).replace("{host}", base);
        data = (Map<String, Object>) new Json(text).value();
        users.clear();
        ((Map<String, Object>) data.get("users")).forEach((k, v) -> users.put(k, (Map<String, Object>) v));
        secret = new byte[20];
        new SecureRandom().nextBytes(secret);
        server.createContext("/", ReplacementServer::handle);
        server.setExecutor(executor = Executors.newCachedThreadPool());
        server.start();
        return base;
    }

    /** Starts with a fresh temporary storage directory. */
    public static String start(int port) throws IOException {
        return start(port, Files.createTempDirectory("replacement-server"));
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/api/GetMemberPrivilege")) {
                ok(ex, data.get("privileges"));
            } else if (path.equals("/api/SelectProductsInfos")) {
                ok(ex, data.get("products"));
            } else if (path.startsWith("/api/v2/") && (auth == null || auth.isEmpty()) && !path.endsWith("/upload/video")) {
                fail(ex, 401, "请先登录");
            } else if (path.equals("/api/v2/GetUserMember")) {
                ok(ex, users.computeIfAbsent(auth, k -> newUser()));
            } else if (path.equals("/api/v2/AddOrder")) {
                addOrder(ex, auth, body);
            } else if (path.equals("/api/v2/upload/video")) {
                upload(ex, body);
            } else if (path.equals("/") && ex.getRequestMethod().equals("POST")) {
                qiniuUpload(ex, body);
            } else if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
                serve(ex, path.substring(7));
            } else {
                fail(ex, 404, "没有这个接口");
            }
        } catch (Exception e) {
            fail(ex, 500, String.valueOf(e));
        }
    }

    /** A user first seen by this Authorization: no membership, no coins. */
    private static Map<String, Object> newUser() {
        long id = seq.getAndIncrement();
        return map("id", String.valueOf(id), "memberType", 0, "coin", "0", "memberEndDate", null,
                "nickName", "用户" + id, "headImage", "");
    }

    /** Records an unpaid order for known goods; memberships change only when an order is paid. */
    private static void addOrder(HttpExchange ex, String auth, byte[] body) throws IOException {
        Map<String, Object> req = (Map<String, Object>) new Json(new String(body, StandardCharsets.UTF_8)).value();
        Object goods = req.get("goodsId");
        if (((List<Object>) data.get("products")).stream().noneMatch(p -> Objects.equals(((Map<?, ?>) p).get("goodsId"), goods))) {
            fail(ex, 400, "商品不存在");
            return;
        }
        String orderId = String.format("%d%06d", System.currentTimeMillis(), seq.getAndIncrement());
        Map<String, Object> order = map("parterid", data.get("partnerId"), "goodsid", goods, "orderid", orderId);
        Map<String, Object> record = new LinkedHashMap<>(order);
        record.putAll(map("authorization", auth, "deviceId", req.get("deviceId"), "posId", req.get("posId"), "paid", false));
        Files.writeString(storage.resolve("orders.log"), Json.write(record) + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        ok(ex, order);
    }

    /** Signed (sign = MD5 of request_at and the salt); an empty body asks for an upload token, files are stored. */
    private static void upload(HttpExchange ex, byte[] body) throws Exception {
        String at = ex.getRequestHeaders().getFirst("request_at");
        String sign = ex.getRequestHeaders().getFirst("sign");
        if (at == null || !hex(MessageDigest.getInstance("MD5").digest((at + data.get("signSalt")).getBytes(StandardCharsets.UTF_8))).equals(sign)) {
            fail(ex, 403, "签名错误");
            return;
        }
        List<Part> parts = multipart(ex, body);
        if (parts.isEmpty()) {
            ok(ex, map("token", token(), "host", base + "/files"));
            return;
        }
        List<Object> urls = new ArrayList<>();
        for (Part p : parts) {
            if (p.filename != null) {
                urls.add(base + "/files/" + store(seq.getAndIncrement() + "-" + p.filename, p.data));
            }
        }
        if (urls.isEmpty()) {
            fail(ex, 400, "没有文件");
        } else {
            ok(ex, urls.size() == 1 ? urls.get(0) : urls);
        }
    }

    /** Qiniu's form upload: fields token, key (optional), crc32 (optional), file. */
    private static void qiniuUpload(HttpExchange ex, byte[] body) throws Exception {
        Map<String, Part> form = new HashMap<>();
        for (Part p : multipart(ex, body)) {
            form.put(p.name, p);
        }
        Part file = form.get("file");
        if (!form.containsKey("token") || !validToken(form.get("token").text())) {
            send(ex, 401, map("error", "bad token"));
        } else if (file == null) {
            send(ex, 400, map("error", "file is missing"));
        } else {
            CRC32 crc = new CRC32();
            crc.update(file.data);
            if (form.containsKey("crc32") && !form.get("crc32").text().equals(String.valueOf(crc.getValue()))) {
                send(ex, 406, map("error", "crc32 not match"));
                return;
            }
            String hash = etag(file.data);
            send(ex, 200, map("key", store(form.containsKey("key") ? form.get("key").text() : hash, file.data), "hash", hash));
        }
    }

    private static String store(String key, byte[] content) throws IOException {
        Path p = files.resolve(key).normalize();
        if (!p.startsWith(files)) {
            throw new IOException("bad key " + key);
        }
        Files.createDirectories(p.getParent());
        Files.write(p, content);
        return key;
    }

    /** A stored upload, else one of the placeholder images shipped beside the server (stubs/server/files). */
    private static void serve(HttpExchange ex, String key) throws IOException {
        for (Path root : new Path[]{files, Paths.get("stubs/server/files").toAbsolutePath()}) {
            Path p = root.resolve(key).normalize();
            if (p.startsWith(root) && Files.isRegularFile(p)) {
                String type = Files.probeContentType(p);
                ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                ex.sendResponseHeaders(200, Files.size(p));
                Files.copy(p, ex.getResponseBody());
                ex.close();
                return;
            }
        }
        fail(ex, 404, "文件不存在");
    }

    /** Qiniu's token shape: accessKey:urlsafe-base64(HMAC-SHA1 of the policy):urlsafe-base64(policy JSON). */
    private static String token() throws Exception {
        String policy = b64(Json.write(map("scope", "uploads", "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes(StandardCharsets.UTF_8));
        return "replacement:" + b64(hmac(policy)) + ":" + policy;
    }

    private static boolean validToken(String token) {
        try {
            String[] t = token.split(":");
            Map<String, Object> policy = (Map<String, Object>) new Json(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).value();
            // Only the signature and deadline are checked here: the access key before the first
            // colon is never looked up and the policy's scope is ignored, whereas Qiniu finds the
            // signing key by that access key and stores into the bucket the scope names; every
            // upload here lands under files.
            return MessageDigest.isEqual(Base64.getUrlDecoder().decode(t[1]), hmac(t[2]))
                    && ((Number) policy.get("deadline")).longValue() > System.currentTimeMillis() / 1000;
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Qiniu's etag: 0x16 + SHA-1 of the data up to 4 MB; beyond, 0x96 + SHA-1 of each 4 MB block's SHA-1. */
    private static String etag(byte[] d) throws Exception {
        int block = 4 << 20;
        MessageDigest all = MessageDigest.getInstance("SHA-1");
        for (int i = 0; i < d.length || i == 0; i += block) {
            all.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(d, i, Math.min(d.length, i + block))));
        }
        byte[] h = d.length <= block ? MessageDigest.getInstance("SHA-1").digest(d) : all.digest();
        byte[] out = new byte[21];
        out[0] = (byte) (d.length <= block ? 0x16 : 0x96);
        System.arraycopy(h, 0, out, 1, 20);
        return b64(out);
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static final class Part {
        String name, filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart body; none when the body is empty or not multipart. */
    private static List<Part> multipart(HttpExchange ex, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0 || body.length == 0) {
            return parts;
        }
        byte[] delim = ("--" + type.substring(b + 9).split(";")[0].replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && body[pos + delim.length] != '-') {
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = indexOf(body, delim, head);
            String headers = new String(body, pos, head - pos, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = attr(headers, "name");
            p.filename = attr(headers, "filename");
            p.data = Arrays.copyOfRange(body, head + 4, next - 2);
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void ok(HttpExchange ex, Object d) throws IOException {
        send(ex, 200, map("status", 200, "data", d));
    }

    private static void fail(HttpExchange ex, int code, String msg) throws IOException {
        send(ex, code, map("status", code, "msg", msg));
    }

    private static void send(HttpExchange ex, int code, Object answer) throws IOException {
        byte[] b = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("X-Reqid", "replacement-" + seq.getAndIncrement());
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Just enough JSON: objects become LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == (c == '{' ? '}' : ']')) {
                    i++;
                } else {
                    do {
                        if (c == '{') {
                            String k = (String) value();
                            skip();
                            i++;
                            m.put(k, value());
                        } else {
                            l.add(value());
                        }
                        skip();
                    } while (s.charAt(i++) == ',');
                }
                return c == '{' ? m : l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                while ((c = s.charAt(++i)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(++i);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if ("bfnrt".indexOf(c) >= 0) {
                            c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                        }
                    }
                    b.append(c);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String t = s.substring(start, i);
            if (t.equals("true") || t.equals("false")) {
                return Boolean.valueOf(t);
            }
            return t.equals("null") ? null : t.matches("-?\\d+") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        static String write(Object o) {
            if (o instanceof Map || o instanceof List) {
                boolean obj = o instanceof Map;
                StringJoiner j = new StringJoiner(",", obj ? "{" : "[", obj ? "}" : "]");
                for (Object e : obj ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
                    j.add(obj ? write(((Map.Entry<?, ?>) e).getKey()) + ":" + write(((Map.Entry<?, ?>) e).getValue()) : write(e));
                }
                return j.toString();
            }
            if (o instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : ((String) o).toCharArray()) {
                    b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                return b.append('"').toString();
            }
            return String.valueOf(o);
        }
    }
}
