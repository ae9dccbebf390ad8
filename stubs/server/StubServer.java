package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend, which cannot be had here. It runs on the JDK's own HTTP server,
 * keeps its state in memory, seeded from the class path resource {@code /server/seed.json}, and
 * answers the app's form POSTs by path (whatever host the app named) with
 * {@code {"success":"true"|"false","message":"...","obj":"..."}}, obj being text (a JSON object
 * or array in text form, or a plain string). The request's {@code token} (param or header) names
 * the logged-in user. GET {@code /files/<name>} (or any path ending in a stored name) serves
 * uploaded and seeded files; GET of a {@code .mp4} path or {@code /360p/<vid>} serves a video's
 * bytes, GET of an {@code .apk} path the update package. Codes sent "by SMS or mail" are printed
 * to stdout.
 */
public final class StubServer {

    /** One path's handler: it reads the request and the state and returns the reply. */
    interface Route {
        JSONObject handle(Req q);
    }

    /** A handler for a logged-in user's request. */
    interface UserRoute {
        JSONObject handle(Req q, JSONObject u);
    }

    /** A parsed request: form fields and, for multipart, the uploaded file. */
    static final class Req {
        final String path;
        final Map<String, String> params = new HashMap<String, String>();
        String fileName;
        byte[] fileData;
        String headerToken;

        Req(String path) {
            this.path = path;
        }

        /** The param, trimmed, or "" when absent. */
        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String token() {
            String t = get("token");
            return t.isEmpty() && headerToken != null ? headerToken.trim() : t;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    /** The whole state: the seed's arrays, changed in place by the routes. */
    final JSONObject db;
    /** token -> user id */
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    /** "sms:"+phone or "mail:"+email -> code sent */
    final Map<String, String> codes = new HashMap<String, String>();
    final File uploads;
    private final Random random = new Random();
    private int nextId = 10000;

    private StubServer(int port) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IOException("/server/seed.json is not on the class path");
        }
        db = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        uploads = Files.createTempDirectory("stub-server-files").toFile();
        AccountRoutes.register(this);
        CourseRoutes.register(this);
        ForumRoutes.register(this);
        MineRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8360;
        StubServer s = start(port);
        System.out.println("stub server at http://127.0.0.1:" + s.port() + " (set app.server to it)");
    }

    void route(String path, Route r) {
        routes.put(path, r);
    }

    /** A path that needs a user: a missing or unknown token is refused. */
    void userRoute(String path, UserRoute r) {
        route(path, q -> {
            JSONObject u = user(q);
            return u == null ? needLogin() : r.handle(q, u);
        });
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath();
            String method = ex.getRequestMethod();
            if ("GET".equals(method) || "HEAD".equals(method)) {
                serveFile(ex, path);
                return;
            }
            Req q = new Req(path.startsWith("/") ? path.substring(1) : path);
            q.headerToken = ex.getRequestHeaders().getFirst("token");
            parseForm(q, ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(q, body, type);
            } else {
                parseForm(q, new String(body, StandardCharsets.UTF_8));
            }
            Route r = routes.get(q.path);
            JSONObject reply;
            int status = 200;
            if (r == null) {
                status = 404;
                reply = fail("no such path: " + q.path);
            } else {
                synchronized (this) {
                    reply = r.handle(q);
                }
            }
            System.out.println("POST /" + q.path + " -> " + reply.getString("success")
                    + (reply.containsKey("code") ? " " + reply.getString("code") : "")
                    + " " + reply.getString("message"));
            byte[] out = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue)
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] out = JSON.toJSONString(fail("server error: " + e)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    /** Serves stored and seeded files, video bytes and the update package, with Range support. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] data = null;
        String type = "application/octet-stream";
        if (!name.isEmpty() && !name.contains("..")) {
            File f = new File(uploads, name);
            if (f.isFile()) {
                data = Files.readAllBytes(f.toPath());
            } else {
                InputStream in = StubServer.class.getResourceAsStream("/server/files/" + name);
                if (in != null) {
                    data = readAll(in);
                }
            }
            if (name.endsWith(".png")) {
                type = "image/png";
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                type = "image/jpeg";
            } else if (name.endsWith(".pdf")) {
                type = "application/pdf";
            } else if (name.endsWith(".html")) {
                type = "text/html;charset=utf-8";
            }
        }
        if (data == null && (name.endsWith(".mp4") || path.startsWith("/360p/"))) {
            data = videoBytes(name);
            type = "video/mp4";
        }
        if (data == null && name.endsWith(".apk")) {
            data = ("stub update package " + name).getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.android.package-archive";
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (data == null) {
            System.out.println(ex.getRequestMethod() + " " + path + " -> 404");
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int from = 0;
        int to = data.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ft = range.substring(6).split("-", -1);
            try {
                from = ft[0].isEmpty() ? 0 : Integer.parseInt(ft[0].trim());
                if (ft.length > 1 && !ft[1].trim().isEmpty()) {
                    to = Math.min(to, Integer.parseInt(ft[1].trim()));
                }
            } catch (NumberFormatException e) {
                from = 0;
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int len = to - from + 1;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"" + name + "-" + data.length + "\"");
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + status + " " + len + " bytes");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, len);
            OutputStream os = ex.getResponseBody();
            // Video bytes come at about 32 KiB/s, as over a real network, so that a download
            // lasts long enough (some seconds) to be watched, paused and resumed.
            int chunk = "video/mp4".equals(type) ? 8 * 1024 : len;
            for (int at = from; at < from + len; at += chunk) {
                os.write(data, at, Math.min(chunk, from + len - at));
                if (chunk < len) {
                    os.flush();
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        ex.close();
    }

    /** The bytes of a video file: fixed for a name, 256 KiB. */
    static byte[] videoBytes(String name) {
        byte[] b = new byte[256 * 1024];
        Random r = new Random(name.hashCode());
        r.nextBytes(b);
        byte[] head = ("\0\0\0\u0018ftypmp42" + name).getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, b, 0, Math.min(head.length, b.length));
        return b;
    }

    private static void parseForm(Req q, String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                q.params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                q.params.put(k, v);
            }
        }
    }

    private static void parseMultipart(Req q, byte[] body, String type) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = type.substring(bi + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) {
                break;
            }
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = headerAttr(headers, "name");
            String fileName = headerAttr(headers, "filename");
            if (fileName != null) {
                q.fileName = fileName;
                q.fileData = data;
            } else if (name != null) {
                q.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String headers, String attr) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(attr + "=")) {
                    String v = part.substring(attr.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- replies

    static JSONObject ok(Object obj) {
        return ok(obj, "操作成功");
    }

    static JSONObject ok(Object obj, String message) {
        JSONObject r = new JSONObject(true);
        r.put("success", "true");
        r.put("message", message);
        // obj goes out as text (the bean's obj is a String): a JSON object or array in text form.
        r.put("obj", obj == null ? "" : obj instanceof String ? obj
                : JSON.toJSONString(obj, SerializerFeature.WriteMapNullValue));
        return r;
    }

    static JSONObject fail(String message) {
        JSONObject r = new JSONObject(true);
        r.put("success", "false");
        r.put("message", message);
        r.put("obj", "");
        return r;
    }

    static JSONObject failCode(String code, String message) {
        JSONObject r = fail(message);
        r.put("code", code);
        return r;
    }

    static JSONObject needLogin() {
        return fail("请先登录");
    }

    // ---------------------------------------------------------------- state helpers

    /** The state's array of that name, created empty when the seed has none. */
    JSONArray list(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            db.put(name, a);
        }
        return a;
    }

    /** The first row of the list whose key equals value (compared as text), or null. */
    JSONObject find(String list, String key, Object value) {
        if (value == null) {
            return null;
        }
        String v = String.valueOf(value);
        for (Object o : list(list)) {
            JSONObject row = (JSONObject) o;
            if (v.equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    /** The user named by the request's token, or null. */
    JSONObject user(Req q) {
        Integer id = tokens.get(q.token());
        return id == null ? null : find("users", "id", id);
    }

    /** Opens a session: a new token for the user. */
    String newToken(JSONObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.getIntValue("id"));
        return t;
    }

    /** The token of the request when it names this user, else a new one. */
    String tokenFor(Req q, JSONObject u) {
        Integer id = tokens.get(q.token());
        return id != null && id == u.getIntValue("id") ? q.token() : newToken(u);
    }

    synchronized int nextId() {
        return nextId++;
    }

    String newCode() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    /** Keeps a code "sent" to an address and prints it, so that a person here can type it. */
    String sendCode(String kind, String to) {
        String code = newCode();
        codes.put(kind + ":" + to, code);
        System.out.println("[" + kind + "] code for " + to + ": " + code);
        return code;
    }

    /** True when the code matches the one sent to that address; a used code is spent. */
    boolean checkCode(String kind, String to, String code) {
        String sent = codes.get(kind + ":" + to);
        if (sent != null && sent.equals(code)) {
            codes.remove(kind + ":" + to);
            return true;
        }
        return false;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A file name as the app prefixes it: the part after the last "/". */
    static String bareName(String s) {
        return s == null ? "" : s.substring(s.lastIndexOf('/') + 1);
    }

    /** The URL the app loads as is for a stored file name (its host is rewritten by app.server). */
    static String fileUrl(String name) {
        return name == null || name.isEmpty() ? "" : "https://media.example/files/" + name;
    }

    /** The app's grade titles and the points where each starts (its points rules page, Utils.getGradeIcon). */
    static final String[] GRADE_TITLES = {"量子浪客", "量子剑心", "量子名士", "量子大师", "量子巨匠", "量子传奇"};
    static final int[] GRADE_SCORES = {0, 50, 200, 400, 600, 3000};

    /** The grade title shown beside a name, by score. */
    static String grade(int score) {
        int i = GRADE_SCORES.length - 1;
        while (i > 0 && score < GRADE_SCORES[i]) {
            i--;
        }
        return GRADE_TITLES[i];
    }

    /** Adds points to a user and writes the turnover row (type 1 earned, 2 spent). */
    void addScore(JSONObject u, int points, String detail) {
        u.put("score", u.getIntValue("score") + points);
        JSONObject row = new JSONObject(true);
        row.put("userId", u.getIntValue("id"));
        row.put("type", points >= 0 ? "1" : "2");
        row.put("addscore", (points >= 0 ? "+" : "") + points);
        row.put("addtime", now());
        row.put("detail", detail);
        list("scoreLog").add(0, row);
    }

    /** How many times the user earned points today with that detail. */
    int scoredToday(JSONObject u, String detail) {
        int n = 0;
        for (Object o : list("scoreLog")) {
            JSONObject r = (JSONObject) o;
            if (r.getIntValue("userId") == u.getIntValue("id") && detail.equals(r.getString("detail"))
                    && r.getString("addtime").startsWith(today())) {
                n++;
            }
        }
        return n;
    }

    /** The LoginBean the app reads for this user and token. */
    JSONObject loginBean(JSONObject u, String token) {
        JSONObject b = new JSONObject(true);
        b.put("id", u.getIntValue("id"));
        b.put("apiKey", token);
        b.put("name", u.getString("name"));
        b.put("email", u.getString("email") == null ? "" : u.getString("email"));
        b.put("phone", u.getString("phone") == null ? "" : u.getString("phone"));
        b.put("face", fileUrl(u.getString("face")));
        b.put("score", String.valueOf(u.getIntValue("score")));
        b.put("pwd", u.getString("pwd") == null ? "" : u.getString("pwd"));
        b.put("bindingWeiXin", String.valueOf(!isEmpty(u.getString("weixin"))));
        b.put("bindingQQ", String.valueOf(!isEmpty(u.getString("qq"))));
        b.put("bindingWeiBo", String.valueOf(!isEmpty(u.getString("weibo"))));
        b.put("bindingPhone", String.valueOf(!isEmpty(u.getString("phone"))));
        JSONObject cert = find("certificates", "userId", u.getIntValue("id"));
        b.put("certificateMap", cert == null ? "" : "[" + cert.toJSONString() + "]");
        JSONObject bonus = new JSONObject(true);
        JSONObject badges = u.getJSONObject("badges");
        for (int i = 1; i <= 6; i++) {
            bonus.put("badge" + i, badges == null ? 0 : badges.getIntValue("badge" + i));
        }
        JSONArray days = u.getJSONArray("studyDays");
        bonus.put("stdTime", days == null ? 0 : days.size());
        b.put("userBonusVo", bonus.toJSONString());
        b.put("noticeNum", String.valueOf(list("notices").size() + MineRoutes.repliesTo(this, u).size()));
        JSONArray signs = u.getJSONArray("signDays");
        b.put("signIn", signs != null && signs.contains(today()) ? "1" : "0");
        return b;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
