// Stand-in for the app's backend server (the real one can't be had): only the endpoints the app
// calls, with in-memory users, lives, comments, watermark pictures and invited users.
// Start: java stubs/server/Server.java PORT [BROKER_HOST:BROKER_PORT]   (broker default 127.0.0.1:1883)
// API under /api/ (flat JSON envelope {"code":200,"message":...,payload}), session cookie on /api,
// the ota domain's /apk/assistant, the files it lists, the certify page, and POST /viewer/comment.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class Server {
    static final String LATEST_APK = "2.0.0";
    static final SecureRandom RANDOM = new SecureRandom();

    static class User { int id; String username, password, number, email, qq; int authStatus; Integer inviter; }
    static class Live { String id, title, lsId, screenType; long startTime; int ownerId, status, streamStatus, liveStatus; boolean living; }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();      // number -> code sent
    final Set<String> checkedNumbers = new HashSet<>(); // numbers whose code passed check-code
    final List<Live> lives = new ArrayList<>();
    final Map<String, List<Map<String, Object>>> comments = new HashMap<>(); // lsId -> newest first
    final Map<String, Integer> certifications = new HashMap<>(); // bizNo -> userId
    final List<byte[]> pictures = new ArrayList<>();
    final String brokerHost;
    final int brokerPort;
    int nextUser = 10001, nextLive = 1, nextComment = 1;

    Server(String broker) throws Exception {
        brokerHost = broker.substring(0, broker.lastIndexOf(':'));
        brokerPort = Integer.parseInt(broker.substring(broker.lastIndexOf(':') + 1));
        for (Color c : new Color[]{Color.RED, Color.GREEN, Color.BLUE}) {
            BufferedImage img = new BufferedImage(160, 60, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(c);
            g.fillRect(0, 0, 160, 60);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            pictures.add(png.toByteArray());
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Server server = new Server(args.length > 1 ? args[1] : "127.0.0.1:1883");
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("stand-in server listening on port " + port);
    }

    void handle(HttpExchange ex) throws java.io.IOException {
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            System.out.println(ex.getRequestMethod() + " " + path + " " + p);
            String api = path.startsWith("/api/") ? path.substring(5) : null;
            if (path.equals("/apk/assistant")) {
                json(ex, 200, apk(p.get("version"), base));
            } else if (path.equals("/apk/assistant-" + LATEST_APK + ".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", ("stand-in package " + LATEST_APK + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/watermark/\\d+\\.png(!\\d+)?") && Integer.parseInt(path.replaceAll("!.*|\\D", "")) - 1 < pictures.size()) {
                // "!750" asks the picture service for a version 750 wide: these are smaller, sent as they are
                send(ex, 200, "image/png", pictures.get(Integer.parseInt(path.replaceAll("!.*|\\D", "")) - 1));
            } else if (path.startsWith("/certify/") && certifications.containsKey(path.substring(9))) {
                String bizNo = path.substring(9);
                User u = users.get(certifications.get(bizNo));
                u.authStatus = 3;
                publish("/certification/" + u.id + "/" + bizNo + "/status", "true", true);
                send(ex, 200, "text/html; charset=utf-8", "<html><body>verification done</body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/live/") && findLive(path.substring(6), null) != null) {
                Live l = findLive(path.substring(6), null);
                send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + l.title.replace("<", "&lt;") + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/viewer/comment") && ex.getRequestMethod().equals("POST")) {
                json(ex, 200, addComment(p));
            } else if (api != null) {
                Map<String, Object> r = api(ex, api, p, base);
                json(ex, (int) r.get("code") == 401 || (int) r.get("code") == 404 ? (int) r.get("code") : 200, r);
            } else {
                json(ex, 404, envelope(404, "not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, envelope(500, String.valueOf(e)));
        }
    }

    /** One API call; the answer's code 401 (no session) and 404 are also its HTTP status. */
    Map<String, Object> api(HttpExchange ex, String api, Map<String, String> p, String base) throws Exception {
        switch (api) {
            case "user/login": return login(ex, p);
            case "user/sms": return sms(p.get("number"), false);
            case "user/reset-sms": return sms(p.get("number"), true);
            case "user/check-code": return checkCode(p.get("number"), p.get("code"));
            case "user/registration": return register(p);
            case "user/reset-password": return resetPassword(p);
            case "box/device-report": return envelope(200, "ok"); // the report is in the log
        }
        User u = sessionUser(ex);
        if (u == null) return envelope(401, "please log in first");
        Map<String, Object> r = envelope(200, "ok");
        switch (api) {
            case "user/get-info":
                r.put("user", user(u)); r.put("authStatus", u.authStatus); r.put("logoUrl", null);
                break;
            case "profile/abstract": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("edition", 1); data.put("buyPackage", false); data.put("endedAt", null);
                r.put("data", data);
                break;
            }
            case "box/activate-list": {
                List<Object> list = new ArrayList<>();
                for (User i : users.values()) if (Integer.valueOf(u.id).equals(i.inviter)) list.add(map("id", i.id, "username", i.username));
                r.put("list", page(list, p, "pageSize", 20)); r.put("totalCount", list.size());
                break;
            }
            case "box/check-code":
                // the green-screen activation code: a licence check, this stand-in never accepts one
                r.put("statusCode", 400); r.put("message", "invalid activation code");
                break;
            case "activity/host-create": {
                if (blank(p.get("title"))) return envelope(101, "a title is needed");
                Live l = new Live();
                l.id = String.valueOf(nextLive++); l.title = p.get("title"); l.screenType = p.get("screen_type"); l.ownerId = u.id;
                l.lsId = hex(8);
                l.startTime = blank(p.get("startTime")) ? now() : Long.parseLong(p.get("startTime"));
                lives.add(0, l);
                break;
            }
            case "activity/host-list": {
                List<Object> list = new ArrayList<>();
                for (Live l : lives) if (l.ownerId == u.id) list.add(live(l, base));
                r.put("activities", page(list, p, null, 10)); r.put("pageCount", (list.size() + 9) / 10);
                break;
            }
            case "activity/del": {
                Live l = findLive(p.get("activityId"), u);
                if (l == null) return envelope(161, "no such live");
                lives.remove(l);
                break;
            }
            case "activity/host-late-start":
            case "activity/host-early-start": {
                Live l = findLive(p.get("id"), u);
                if (l == null) return envelope(161, "no such live");
                if (api.endsWith("late-start")) {
                    l.startTime = Math.max(l.startTime, now()) + 60L * Integer.parseInt(p.get("minutes"));
                } else {
                    l.startTime = now(); l.status = 1; l.liveStatus = 1;
                }
                r.put("live", live(l, base));
                break;
            }
            case "livestream/status":
            case "livestream/host-start":
            case "livestream/host-end": {
                Live l = findStream(api.equals("livestream/status") ? p.get("lsId") : p.get("id"), u);
                if (l == null) return envelope(161, "no such live");
                if (api.endsWith("host-start")) {
                    l.living = true; l.status = 1; l.streamStatus = 1; l.liveStatus = 1;
                } else if (api.endsWith("host-end")) {
                    l.living = false; l.status = 2; l.streamStatus = 2; l.liveStatus = 2;
                }
                r.put("living", l.living);
                break;
            }
            case "comment": {
                if (findStream(p.get("lsId"), u) == null) return envelope(161, "no such live");
                List<Object> list = new ArrayList<>(comments.getOrDefault(p.get("lsId"), List.of()));
                r.put("list", page(list, p, null, 20)); r.put("totalCount", String.valueOf(list.size()));
                break;
            }
            case "watermark/picture-list": {
                List<Object> list = new ArrayList<>();
                for (int i = 1; i <= pictures.size(); i++) {
                    String url = base + "watermark/" + i + ".png";
                    list.add(map("id", i, "name", "watermark " + i, "type", 1, "playUrl", url, "originalUrl", url, "coverUrl", url,
                            "size", String.valueOf(pictures.get(i - 1).length), "format", "png", "status", 1, "width", 160, "height", 60));
                }
                r.put("list", page(list, p, null, 20)); r.put("pageCount", (list.size() + 19) / 20);
                break;
            }
            case "certification/customer-certification-certify": {
                if (blank(p.get("cert_name")) || blank(p.get("cert_no"))) return envelope(101, "name and id number are needed");
                String bizNo = hex(12);
                certifications.put(bizNo, u.id);
                r.put("bizNo", bizNo); r.put("certifyUrl", base + "certify/" + bizNo);
                break;
            }
            default:
                return envelope(404, "not found");
        }
        return r;
    }

    Map<String, Object> login(HttpExchange ex, Map<String, String> p) {
        User u = null;
        for (User i : users.values()) if (i.username.equals(p.get("login")) || i.number.equals(p.get("login"))) u = i;
        if (u == null) return envelope(104, "no such account");
        if (!u.password.equals(p.get("password"))) return envelope(103, "wrong password");
        String token = hex(16);
        sessions.put(token, u.id);
        ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Path=/api; Max-Age=2592000; HttpOnly");
        Map<String, Object> r = envelope(200, "ok");
        r.put("user", user(u)); r.put("authStatus", u.authStatus); r.put("logoUrl", null);
        return r;
    }

    Map<String, Object> sms(String number, boolean reset) {
        if (number == null || !number.matches("1\\d{10}")) return envelope(101, "not a phone number");
        boolean known = false;
        for (User i : users.values()) known |= number.equals(i.number);
        if (reset && !known) return envelope(104, "no such account");
        if (!reset && known) return envelope(101, "this number is registered already");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(number, code);
        checkedNumbers.remove(number);
        System.out.println("SMS code for " + number + ": " + code);
        return envelope(200, "ok");
    }

    Map<String, Object> checkCode(String number, String code) {
        if (code == null || !code.equals(smsCodes.get(number))) return envelope(101, "wrong code");
        checkedNumbers.add(number);
        return envelope(200, "ok");
    }

    Map<String, Object> register(Map<String, String> p) {
        String number = p.get("number");
        if (!checkedNumbers.contains(number)) return envelope(101, "the number's code is not checked");
        if (blank(p.get("username"))) return envelope(101, "a name is needed");
        if (p.get("password") == null || p.get("password").length() < 6) return envelope(121, "the password needs 6 characters or more");
        for (User i : users.values()) {
            if (i.username.equals(p.get("username"))) return envelope(101, "this name is taken");
            if (i.number.equals(number)) return envelope(101, "this number is registered already");
        }
        User u = new User();
        u.id = nextUser++; u.username = p.get("username"); u.password = p.get("password"); u.number = number;
        u.email = p.getOrDefault("email", ""); u.qq = p.getOrDefault("qq", "");
        if (p.get("sourceId") != null && users.containsKey(Integer.valueOf(p.get("sourceId")))) u.inviter = Integer.valueOf(p.get("sourceId"));
        users.put(u.id, u);
        smsCodes.remove(number);
        checkedNumbers.remove(number);
        return envelope(200, "ok");
    }

    Map<String, Object> resetPassword(Map<String, String> p) {
        String number = p.get("number");
        if (p.get("code") == null || !p.get("code").equals(smsCodes.get(number))) return envelope(101, "wrong code");
        if (p.get("password") == null || p.get("password").length() < 6) return envelope(121, "the password needs 6 characters or more");
        for (User i : users.values()) if (number.equals(i.number)) i.password = p.get("password");
        smsCodes.remove(number);
        return envelope(200, "ok");
    }

    Map<String, Object> addComment(Map<String, String> p) throws Exception {
        String lsId = p.get("lsId");
        if (findStream(lsId, null) == null || blank(p.get("content"))) return envelope(161, "no such live, or no content");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, Object> c = map("id", String.valueOf(nextComment++), "userId", "0", "username", p.getOrDefault("username", "viewer"),
                "avatar", null, "content", p.get("content"), "updatedAt", time, "official", "0", "fanName", null);
        comments.computeIfAbsent(lsId, k -> new ArrayList<>()).add(0, c);
        Map<String, Object> data = new LinkedHashMap<>(c);
        data.put("createdAt", time); data.put("lsId", lsId); data.put("status", "1");
        publish("livestream/" + lsId, toJson(map("type", "comment", "data", data)), false);
        return envelope(200, "ok");
    }

    Map<String, Object> apk(String version, String base) {
        Map<String, Object> r = envelope(200, "ok");
        if (compareVersions(version, LATEST_APK) < 0) {
            r.put("data", map("apkPackageVersion", LATEST_APK, "description", "version " + LATEST_APK,
                    "apkPackageUri", base + "apk/assistant-" + LATEST_APK + ".apk"));
        }
        return r;
    }

    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.replaceAll("[^0-9.]", "").split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** MQTT 3.1.1 over a socket: CONNECT, wait for CONNACK, PUBLISH at QoS 0, DISCONNECT. */
    void publish(String topic, String payload, boolean retain) throws Exception {
        try (Socket s = new Socket(brokerHost, brokerPort)) {
            OutputStream out = s.getOutputStream();
            String clientId = "stand-in-" + hex(4);
            ByteArrayOutputStream connect = new ByteArrayOutputStream();
            connect.write(new byte[]{0, 4, 'M', 'Q', 'T', 'T', 4, 2, 0, 30});
            writeString(connect, clientId);
            packet(out, 0x10, connect.toByteArray());
            byte[] connack = new byte[4];
            new DataInputStream(s.getInputStream()).readFully(connack);
            if (connack[0] != 0x20 || connack[3] != 0) throw new java.io.IOException("broker refused: " + connack[3]);
            ByteArrayOutputStream pub = new ByteArrayOutputStream();
            writeString(pub, topic);
            pub.write(payload.getBytes(StandardCharsets.UTF_8));
            packet(out, retain ? 0x31 : 0x30, pub.toByteArray());
            packet(out, 0xE0, new byte[0]);
            out.flush();
        }
        System.out.println("published on " + topic + ": " + payload);
    }

    static void writeString(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.write(b.length >> 8);
        out.write(b.length & 0xFF);
        out.write(b, 0, b.length);
    }

    static void packet(OutputStream out, int header, byte[] body) throws java.io.IOException {
        out.write(header);
        int len = body.length;
        do {
            int digit = len % 128;
            len /= 128;
            out.write(len > 0 ? digit | 0x80 : digit);
        } while (len > 0);
        out.write(body);
    }

    User sessionUser(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) for (String header : cookies) for (String c : header.split(";\\s*")) {
            if (c.startsWith("SESSION=") && sessions.containsKey(c.substring(8))) return users.get(sessions.get(c.substring(8)));
        }
        return null;
    }

    Live findLive(String id, User owner) {
        for (Live l : lives) if (l.id.equals(id) && (owner == null || l.ownerId == owner.id)) return l;
        return null;
    }

    Live findStream(String lsId, User owner) {
        for (Live l : lives) if (l.lsId.equals(lsId) && (owner == null || l.ownerId == owner.id)) return l;
        return null;
    }

    Map<String, Object> live(Live l, String base) {
        String host = base.replaceAll("^http://|:\\d+/$|/$", "");
        return map("id", l.id, "title", l.title, "startTime", l.startTime, "coverUrl", null, "lsId", l.lsId, "status", l.status,
                "watchNum", 0, "screenType", l.screenType, "streamStatus", l.streamStatus, "liveRoom", 0,
                "shareUrl", base + "live/" + l.id, "liveStatus", l.liveStatus, "isCustomRtmp", 0,
                "publishUrl", "rtmp://" + host + ":1935/live/" + l.lsId);
    }

    static Map<String, Object> user(User u) {
        return map("id", u.id, "authStatus", u.authStatus, "username", u.username, "email", u.email, "number", u.number,
                "qq", u.qq, "platform", 0, "userType", 0, "coverUrl", null);
    }

    static List<Object> page(List<Object> list, Map<String, String> p, String sizeParam, int size) {
        if (sizeParam != null && p.get(sizeParam) != null) size = Integer.parseInt(p.get(sizeParam));
        int page = p.get("page") == null ? 1 : Math.max(1, Integer.parseInt(p.get("page")));
        return list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size));
    }

    static Map<String, Object> envelope(int code, String message) {
        return map("code", code, "message", message);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }

    static Map<String, String> params(HttpExchange ex) throws java.io.IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        for (String part : ((query == null ? "" : query) + "&" + (type != null && type.startsWith("application/x-www-form-urlencoded") ? body : "")).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    static String toJson(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(toJson(e));
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    static void json(HttpExchange ex, int status, Map<String, Object> body) throws java.io.IOException {
        send(ex, status, "application/json; charset=utf-8", toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
