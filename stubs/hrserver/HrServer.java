/*
 * Stand-in for the customer's HR server and for Baidu's reverse_geocoding web API, which can't be
 * had here: a small HTTPS server on 127.0.0.1:443 (see hosts and keys.sh beside it). It answers
 * GetServer (the licence server: every EndDate it gives has passed), AppCheckServer.aspx, the
 * portal pages (applogin.aspx, AppPushMessage.aspx, JPushMsg.aspx),
 * PortalMobile/LocationService.aspx (sign records live in memory while it runs) and
 * reverse_geocoding/v3, from the plain files beside it: accounts.txt, customers.txt,
 * stations.txt, places.txt, messages.txt. Encrypted fields follow the app's own tools.AESJava.
 * Usage: java -cp <app classes>:<this class> HrServer <data dir> <keys dir>
 */

import android.content.Context;

import com.prinoto.ehrapp.plus.tools.AESJava;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HrServer {
    // WebViewActivity's own key and iv for the cookie JPushClientKey and the SSO account
    private static final String Key = "YOUR_AES_KEY_16B";
    private static final String IVParameter = "0392039203920300";
    private static final String PASS = "changeit";
    private static final String NO_STATION = "未匹配站点";

    private static Path dataDir;
    private static final List<Sign> signs = new ArrayList<>();

    static class Sign {
        int id;
        String account, customer, type, time, location, note;
        byte[] photo;
    }

    public static void main(String[] args) throws Exception {
        dataDir = Paths.get(args[0]);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(Paths.get(args[1], "server.p12").toFile())) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = null;
        // Another run's server may hold the port: that one serves, and this one takes over when it ends.
        boolean told = false;
        while (server == null) {
            try {
                server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (BindException e) {
                if (!told) System.out.println("HrServer: 127.0.0.1:443 is in use, waiting");
                told = true;
                Thread.sleep(1000);
            }
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", HrServer::handle);
        server.start();
        System.out.println("HrServer: listening on https://127.0.0.1:443");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.endsWith("/GetServer")) {
                getServer(ex, p);
            } else if (path.startsWith("/reverse_geocoding/v3")) {
                reverseGeocoding(ex, p);
            } else if (path.endsWith("/PortalMobile/LocationService.aspx")) {
                locationService(ex, p, customerOf(path, "PortalMobile/LocationService.aspx"));
            } else if (path.endsWith("/PortalMobile/LocationPhoto.aspx")) {
                locationPhoto(ex, p);
            } else if (path.endsWith("/AppCheckServer.aspx")) {
                appCheck(ex, customerOf(path, "AppCheckServer.aspx"));
            } else if (path.endsWith("/applogin.aspx")) {
                portal(ex, p, customerOf(path, "applogin.aspx"));
            } else if (path.endsWith("/AppPushMessage.aspx")) {
                pushMessage(ex, p, customerOf(path, "AppPushMessage.aspx"));
            } else if (path.endsWith("/JPushMsg.aspx")) {
                jpushMsg(ex, p, customerOf(path, "JPushMsg.aspx"));
            } else {
                send(ex, 404, "text/html", page("404", "未找到 " + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString());
        }
    }

    // ---- GetServer: the licence server ----
    private static void getServer(HttpExchange ex, Map<String, String> p) throws IOException {
        String[] acc = account(p.get("account"));
        String pwd = p.get("pwd");
        if (acc == null) {
            json(ex, "{\"Code\":\"0\",\"Message\":" + q("账号不存在") + "}");
            return;
        }
        // A QR code URL names only the account; a password, when sent, must be right.
        if ((pwd != null || "POST".equals(ex.getRequestMethod()))
                && !acc[1].equals(AESJava.Decrypt128(pwd))) {
            json(ex, "{\"Code\":\"0\",\"Message\":" + q("密码错误") + "}");
            return;
        }
        String[] c = customer(acc[2]);
        StringBuilder sb = new StringBuilder("{\"Code\":\"1\",\"Message\":\"\",\"ID\":" + q(c[0])
                + ",\"PushMessage\":" + q(c[1]) + ",\"UploadImage\":" + q(c[2]));
        String[] urls = c[5].trim().split("\\s+");
        for (int i = 0; i < 4; i++) {
            sb.append(",\"AppServer").append(i + 1).append("\":")
                    .append(q(i < urls.length ? AESJava.Encrypt128(urls[i]) : ""));
        }
        // The licence stand-in always refuses: its EndDate is always a day that has passed.
        String end = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        json(ex, sb.append(",\"EndDate\":").append(q(end)).append("}").toString());
    }

    // ---- AppCheckServer.aspx: the portal's colours ----
    private static void appCheck(HttpExchange ex, String[] c) throws IOException {
        if (c == null) {
            json(ex, "{\"Code\":\"0\",\"Message\":" + q("未开通移动门户") + "}");
        } else {
            json(ex, "{\"Code\":\"1\",\"configs\":{\"titleBg\":" + q(c[3]) + ",\"footerBg\":" + q(c[4]) + "}}");
        }
    }

    // ---- portal pages ----
    private static void portal(HttpExchange ex, Map<String, String> p, String[] c) throws IOException {
        if (c == null) {
            send(ex, 404, "text/html", page("404", "未开通移动门户"));
            return;
        }
        if ("POST".equals(ex.getRequestMethod())) {
            String[] acc = account(p.get("account"));
            if (acc == null || !acc[1].equals(p.get("pwd")) || !acc[2].equals(c[0])) {
                send(ex, 200, "text/html", loginForm(ex, "账号或密码错误"));
            } else {
                home(ex, acc[0]);
            }
            return;
        }
        String stored = AESJava.Decrypt(cookie(ex, "JPushClientKey"), Key, IVParameter);
        String[] acc = account(AESJava.Decrypt((Context) null, stored));
        if (acc != null && acc[2].equals(c[0])) {
            home(ex, acc[0]);
        } else {
            send(ex, 200, "text/html", loginForm(ex, ""));
        }
    }

    private static String loginForm(HttpExchange ex, String error) {
        String query = ex.getRequestURI().getRawQuery();
        return page("登录", "<p>" + esc(error) + "</p><form method=\"post\" action=\"applogin.aspx"
                + (query == null ? "" : "?" + esc(query)) + "\">账号 <input name=\"account\"><br>"
                + "密码 <input name=\"pwd\" type=\"password\"><br><input type=\"submit\" value=\"登录\"></form>");
    }

    // The signed-in portal: the cookie holds the account as the app stores it, encrypted with the
    // portal key, and the buttons call the app's JavaScript bridge.
    private static void home(HttpExchange ex, String account) throws IOException {
        String stored = AESJava.Encrypt((Context) null, account);
        ex.getResponseHeaders().add("Set-Cookie", "JPushClientKey=" + AESJava.Encrypt(stored, Key, IVParameter) + "; Path=/");
        send(ex, 200, "text/html", page("门户", "<p>" + esc(account) + "，欢迎</p>"
                + "<button onclick=\"androidAttendance.locateSuccess()\">考勤签到</button>"
                + "<button onclick=\"androidAttendance.scanCode()\">扫一扫</button>"
                + "<button onclick=\"androidAttendance.configAuthenticate()\">登录方式</button>"));
    }

    // SSO (APPSSO=1, account encrypted with the portal key) or a push link (targetUrl, stored account).
    private static void pushMessage(HttpExchange ex, Map<String, String> p, String[] c) throws IOException {
        String stored = p.get("account");
        if ("1".equals(p.get("APPSSO"))) {
            stored = AESJava.Decrypt(stored, Key, IVParameter);
        }
        String[] acc = account(AESJava.Decrypt((Context) null, stored));
        if (c == null || acc == null || !acc[2].equals(c[0])) {
            send(ex, 403, "text/html", page("403", "账号无效"));
        } else if ("1".equals(p.get("APPSSO"))) {
            home(ex, acc[0]);
        } else {
            String target = p.get("targetUrl") == null ? "" : p.get("targetUrl");
            send(ex, 200, "text/html", page("消息", "<p>" + esc(acc[0]) + "，您有一条新消息</p><a href=\""
                    + esc(target) + "\">" + esc(target) + "</a>"));
        }
    }

    private static void jpushMsg(HttpExchange ex, Map<String, String> p, String[] c) throws IOException {
        String id = AESJava.Decrypt((Context) null, p.get("msgid"));
        String[] m = c == null ? null : find("messages.txt", 0, id);
        if (m == null || !m[1].equals(c[0])) {
            send(ex, 404, "text/html", page("404", "消息不存在"));
        } else {
            send(ex, 200, "text/html", page(m[2], "<h3>" + esc(m[2]) + "</h3><p>" + esc(m[3]) + "</p>"));
        }
    }

    // ---- PortalMobile/LocationService.aspx: sign in and out at a location ----
    private static void locationService(HttpExchange ex, Map<String, String> p, String[] c) throws IOException {
        String[] acc = account(AESJava.Decrypt((Context) null, p.get("account")));
        String action = p.get("action") == null ? "" : p.get("action");
        if (c == null || acc == null || !acc[2].equals(c[0])) {
            json(ex, "{\"status\":\"0\",\"msg\":" + q("账号不存在") + "}");
            return;
        }
        if ("POST".equals(ex.getRequestMethod()) && ("1".equals(action) || "2".equals(action))) {
            double[] ll = latLng(p.get("latitude"), p.get("longitude"));
            if (ll == null) {
                json(ex, "{\"status\":\"0\",\"msg\":" + q("缺少位置信息") + "}");
                return;
            }
            Sign s = new Sign();
            s.account = acc[0];
            s.customer = c[0];
            s.type = "1".equals(action) ? "签到" : "签退";
            s.time = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
            s.location = p.get("position") == null ? "" : p.get("position");
            s.note = p.get("note") == null || p.get("note").isEmpty() ? null : p.get("note");
            String photo = p.get("photoBase64");
            s.photo = photo == null || photo.isEmpty() ? null : Base64.getMimeDecoder().decode(photo);
            synchronized (signs) {
                s.id = signs.size() + 1;
                signs.add(s);
            }
            json(ex, "{\"status\":\"1\",\"msg\":" + q(s.type + "成功") + "}");
        } else if ("0".equals(action)) {
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "https://" + host + ex.getRequestURI().getPath().replace("LocationService.aspx", "LocationPhoto.aspx?id=");
            StringBuilder sb = new StringBuilder();
            for (Sign s : signsOf(acc[0])) {
                sb.append(sb.length() == 0 ? "" : ",").append("{\"SignType\":").append(q(s.type))
                        .append(",\"SignTime\":").append(q(s.time)).append(",\"SignLocation\":").append(q(s.location))
                        .append(",\"SignNote\":").append(q(s.note))
                        .append(",\"LocationPhotoURL\":").append(q(s.photo == null ? null : base + s.id)).append("}");
            }
            json(ex, "{\"status\":\"1\",\"msg\":[" + sb + "]}");
        } else if ("3".equals(action)) {
            List<Sign> mine = signsOf(acc[0]);
            String last = mine.isEmpty() ? "0" : "签到".equals(mine.get(mine.size() - 1).type) ? "1" : "2";
            json(ex, "{\"status\":\"1\",\"msg\":" + q(last) + "}");
        } else if ("4".equals(action)) {
            double[] ll = latLng(p.get("latitude"), p.get("longitude"));
            String name = NO_STATION;
            double best = Double.MAX_VALUE;
            for (String[] st : lines("stations.txt")) {
                double d = ll == null ? Double.MAX_VALUE
                        : metres(ll[0], ll[1], Double.parseDouble(st[1]), Double.parseDouble(st[2]));
                if (st[0].equals(c[0]) && d <= Double.parseDouble(st[3]) && d < best) {
                    best = d;
                    name = st[4];
                }
            }
            json(ex, "{\"status\":\"1\",\"msg\":" + q(name) + "}");
        } else {
            json(ex, "{\"status\":\"0\",\"msg\":" + q("未知操作") + "}");
        }
    }

    private static void locationPhoto(HttpExchange ex, Map<String, String> p) throws IOException {
        Sign found = null;
        synchronized (signs) {
            for (Sign s : signs) {
                if (String.valueOf(s.id).equals(p.get("id"))) found = s;
            }
        }
        if (found == null || found.photo == null) {
            send(ex, 404, "text/plain", "no photo");
        } else {
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, found.photo.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(found.photo);
            }
        }
    }

    private static List<Sign> signsOf(String account) {
        List<Sign> list = new ArrayList<>();
        synchronized (signs) {
            for (Sign s : signs) {
                if (s.account.equals(account)) list.add(s);
            }
        }
        return list;
    }

    // ---- reverse_geocoding/v3: the nearest place of places.txt ----
    private static void reverseGeocoding(HttpExchange ex, Map<String, String> p) throws IOException {
        // Only the location parameter is read here. Baidu's reverse_geocoding v3 service requires
        // and checks an ak access key, but this stub ignores it and every other parameter, so any
        // request with a parseable point gets an answer.
        String[] loc = p.get("location") == null ? new String[0] : p.get("location").split(",");
        double[] ll = loc.length == 2 ? latLng(loc[0], loc[1]) : null;
        String[] best = null;
        double min = Double.MAX_VALUE;
        for (String[] pl : ll == null ? new ArrayList<String[]>() : lines("places.txt")) {
            double d = metres(ll[0], ll[1], Double.parseDouble(pl[0]), Double.parseDouble(pl[1]));
            // The answer is the nearest row of places.txt, however far away it is. The real
            // service instead resolves an address at the point itself.
            if (d < min) {
                min = d;
                best = pl;
            }
        }
        if (best == null) {
            json(ex, "{\"status\":2,\"message\":\"Parameter Invalid\"}");
        } else {
            // Baidu's service also returns fields such as addressComponent in its result. This
            // answer holds only location, echoed from the request, and formatted_address.
            json(ex, "{\"status\":0,\"result\":{\"location\":{\"lng\":" + ll[1] + ",\"lat\":" + ll[0]
                    + "},\"formatted_address\":" + q(best[2]) + "}}");
        }
    }

    // ---- data ----
    private static String[] account(String name) throws IOException {
        return name == null || name.isEmpty() ? null : find("accounts.txt", 0, name);
    }

    private static String[] customer(String id) throws IOException {
        return find("customers.txt", 0, id);
    }

    // The customer whose portal URLs lie in the directory that the request path names.
    private static String[] customerOf(String path, String page) throws IOException {
        String dir = path.substring(0, path.length() - page.length());
        for (String[] c : lines("customers.txt")) {
            for (String url : c[5].trim().split("\\s+")) {
                String urlPath = java.net.URI.create(url).getPath();
                if (urlPath.substring(0, urlPath.lastIndexOf('/') + 1).equals(dir)) return c;
            }
        }
        return null;
    }

    private static String[] find(String file, int col, String value) throws IOException {
        for (String[] row : lines(file)) {
            if (row[col].equals(value)) return row;
        }
        return null;
    }

    // Rows of a data file: fields split by '|', blank lines and '#' comments skipped.
    private static List<String[]> lines(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    private static double[] latLng(String lat, String lng) {
        try {
            return new double[]{Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    // Great-circle distance in metres.
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // ---- HTTP ----
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), map);
        if ("POST".equals(ex.getRequestMethod())) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parse(String s, Map<String, String> map) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers) {
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
        }
        return null;
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type.contains("charset") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // A JSON string, or null.
    private static String q(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
