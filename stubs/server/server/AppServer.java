// Stand-in for the app's server, which is not available here: a small working replacement on the
// JDK's HTTP server (loopback only) that answers the endpoints the app calls (shared/SERVER.md) from
// state kept in memory, seeded from stubs/server/users.tsv and cities.tsv. It takes no payment: a
// purchase is settled only when a test has marked its token paid (paidTokens).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {
    // Test knobs: what the server's operators would configure.
    public String updateMessage, updateUrl;   // users/checkVersion: a message forces an update
    public int inspectCode;                   // inspects/inspectStartUp, inspectInit: 0 = normal start
    public boolean reject;                    // homes/isReject
    public int checkFunction;                 // homes/checkFunction: 1 = web payment page
    public String paymentUrl, bannerUrl;      // null = none
    public boolean newsFlag = true;           // articles/checkInformations: news waiting (once per user)
    public String initMessage;                // users/init: message shown after login, null = none
    public final Map<Integer, Integer> prices = new HashMap<>(Map.of(1, 0, 6, 5, 9, 10, 14, 20));
    public final Set<String> paidTokens = new HashSet<>(); // purchase tokens the store was paid for

    static final int PAGE = 6, START_POINTS = 100, ONLINE_MINUTES = 15;
    static final int[] ROUND_KM = {5, 10, 30, 50, 100}; // area index as in the app's searchArea list
    static final String SYSTEM_NAME = "運営事務局";
    static final DateTimeFormatter JST = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss").withZone(ZoneId.of("Asia/Tokyo"));
    static final String[] ARTICLES = {
            "<b>利用規約</b>||本サービスは18歳以上の方がご利用いただけます。||他の利用者への迷惑行為を禁止します。",
            "<b>プライバシーポリシー</b>||登録された情報はサービスの提供にのみ使用します。",
            "<b>特定商取引法に基づく表記</b>||ポイントはアプリ内で購入できます。返品はお受けしておりません。"};

    static class User {
        int uid, sex, age, height, prof1 = -1, prof2 = -1, points = START_POINTS, reg, openLocation = 1;
        String device, nick = "", address = "", country = "JP", birthday, intro = "", mail = "", password = "";
        String picture = "", colour, ua, adId, osVersion, language, version, pushToken;
        double lat, lng;
        boolean showOnMap = true, takeover, newsRead;
        long lastLogin = System.currentTimeMillis();
    }

    static class Chat {
        long id;
        int type, a, b;
        final List<Msg> msgs = new ArrayList<>();
        final Set<Integer> deleted = new HashSet<>();
    }

    static class Msg {
        long id, time;
        int from;
        String text, image = "", movie = "";
        boolean read;
    }

    private final HttpServer http;
    private final String base;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<User> seeded = new ArrayList<>();
    private final Map<String, User> keys = new HashMap<>();
    private final List<String[]> prefectures = new ArrayList<>(); // code - 1 → name, cities...
    private final List<Chat> chats = new ArrayList<>();
    private final Map<String, Long> favorites = new LinkedHashMap<>(), visits = new LinkedHashMap<>(); // "a:b" → time
    private final Set<String> unlocks = new HashSet<>(), warnings = new HashSet<>(), blocks = new HashSet<>(), settled = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>(), images = new HashMap<>();
    private final Map<String, Integer> products = new LinkedHashMap<>();
    private int nextUid = 1001;
    private long nextId = 1;

    public static AppServer start(int port) {
        try {
            return new AppServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private AppServer(int port) throws IOException {
        Path usersFile = Paths.get("stubs/server/users.tsv");
        for (String[] f : tsv(usersFile.resolveSibling("cities.tsv")))
            prefectures.add(Arrays.copyOfRange(f, 1, f.length));
        for (String[] f : tsv(usersFile)) {
            User u = new User();
            u.uid = Integer.parseInt(f[0]);
            u.nick = f[1];
            u.sex = Integer.parseInt(f[2]);
            u.birthday = f[3];
            u.address = "日本, " + prefectures.get(Integer.parseInt(f[4]) - 1)[0] + ", " + f[5];
            u.height = Integer.parseInt(f[6]);
            u.prof1 = Integer.parseInt(f[7]);
            u.prof2 = Integer.parseInt(f[8]);
            u.lat = Double.parseDouble(f[9]);
            u.lng = Double.parseDouble(f[10]);
            u.showOnMap = f[11].equals("1");
            u.lastLogin -= Long.parseLong(f[12]) * 60000;
            u.colour = f[13].equals("-") ? null : f[13];
            u.intro = f[14].replace("||", "\n");
            u.mail = f.length > 16 ? f[15] : "";
            u.password = f.length > 16 ? f[16] : "";
            u.reg = 2;
            users.put(u.uid, u);
            seeded.add(u);
        }
        for (int n : new int[] {120, 240, 360, 480, 980, 1200, 2400, 3600, 4800, 9800, 14800, 19800, 24800})
            products.put("rken_" + n, n);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + port() + "/";
        bannerUrl = base + "pages/banner";
        paymentUrl = base + "pages/payment";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds an account that never registered a profile (provisional), to be taken over by mail and password. */
    public void addProvisional(String mail, String password) {
        User u = newUser(new HashMap<>()); // activated on another device, with its first messages
        u.reg = 1;
        u.mail = mail;
        u.password = password;
    }

    private static List<String[]> tsv(Path path) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(path, UTF_8))
            if (!line.isEmpty() && !line.startsWith("#"))
                rows.add(line.split("\t", -1));
        return rows;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data"))
                multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
            else
                form(new String(body, UTF_8), p);
            if (path.startsWith("images/") || path.startsWith("files/")) {
                byte[] data = path.startsWith("files/") ? files.get(path.substring(6)) : image(path.substring(7));
                String mime = URLConnection.guessContentTypeFromName(path);
                send(ex, data == null ? 404 : 200, mime == null ? "application/octet-stream" : mime, data == null ? new byte[0] : data);
            } else if (path.startsWith("pages/") || path.equals("articles/getAndroidInformations")) {
                String html = page(path, p);
                send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8", html == null ? new byte[0] : html.getBytes(UTF_8));
            } else {
                String reply = api(path, p);
                send(ex, reply == null ? 404 : 200, "text/plain; charset=UTF-8", reply == null ? new byte[0] : reply.getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0)
            ex.getResponseBody().write(out);
        ex.close();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                p.put(dec(pair.substring(0, i)), dec(pair.substring(i + 1)));
        }
    }

    // Text parts go into p; a file part is stored and its URL goes into p under the part name.
    private void multipart(byte[] body, String boundary, Map<String, String> p) {
        byte[] sep = ("--" + boundary).getBytes(ISO_8859_1);
        for (int i = indexOf(body, sep, 0), next; i >= 0 && body.length > i + sep.length + 1 && body[i + sep.length] != '-'; i = next) {
            next = indexOf(body, sep, i + sep.length);
            int head = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), i);
            String headers = new String(body, i, head - i, UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (file == null)
                p.put(name, new String(data, UTF_8));
            else if (data.length > 0) {
                String stored = "f" + nextId++ + dec(file).replaceAll("^[^.]*", "");
                files.put(stored, data);
                p.put(name, base + "files/" + stored);
            }
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("; " + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++)
                if (a[i + j] != b[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static String dec(String s) {
        return s == null ? "" : URLDecoder.decode(s, UTF_8);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // One reply row: TAB between fields, line breaks as ||, no trailing empty fields.
    private static String row(Object... fields) {
        int n = fields.length;
        while (n > 1 && String.valueOf(fields[n - 1]).isEmpty())
            n--;
        StringJoiner j = new StringJoiner("\t");
        for (int i = 0; i < n; i++)
            j.add(String.valueOf(fields[i]).replace("\t", " ").replace("\r\n", "||").replace("\n", "||"));
        return j.toString();
    }

    private static String ok(Object value) {
        return row("SUCCESS", value);
    }

    private static String failed(String message, String code) {
        return row("FAILED", message, code);
    }

    private static String failed(String message) {
        return failed(message, "NONE");
    }

    // Solid-colour PNG per user: u<uid>.png full size, u<uid>_s.png thumbnail.
    private byte[] image(String name) throws IOException {
        Matcher m = Pattern.compile("u(\\d+)(_s)?\\.png").matcher(name);
        User u = m.matches() ? users.get(Integer.parseInt(m.group(1))) : null;
        if (u == null || u.colour == null)
            return null;
        if (!images.containsKey(name)) {
            int size = m.group(2) == null ? 320 : 120;
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            int[] px = new int[size * size];
            Arrays.fill(px, Integer.parseInt(u.colour, 16));
            img.setRGB(0, 0, size, size, px, 0, size);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, out.toByteArray());
        }
        return images.get(name);
    }

    private String picture(User u) {
        return !u.picture.isEmpty() || u.colour == null ? u.picture : base + "images/u" + u.uid + ".png";
    }

    private String thumbnail(User u) {
        return !u.picture.isEmpty() || u.colour == null ? u.picture : base + "images/u" + u.uid + "_s.png";
    }

    private String page(String path, Map<String, String> p) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>");
        switch (path) {
            case "articles/getAndroidInformations":
                sb.append("<h3>お知らせ</h3><p>ポイント購入でメッセージをたくさん送れます。</p><a href=\"app://viewType=1\">ポイントを購入する</a>");
                break;
            case "pages/banner":
                sb.append("<a href=\"").append(base).append("pages/payment\">ポイントキャンペーン実施中</a>");
                break;
            case "pages/payment":
                sb.append("<h3>ポイント購入</h3><ul>");
                products.forEach((id, points) -> sb.append("<li>").append(points).append("ポイント ¥").append(points).append("</li>"));
                sb.append("</ul><p>このサーバーでは決済を受け付けていません。</p>");
                break;
            default:
                return null;
        }
        return sb.append("</body></html>").toString();
    }

    private User byDevice(String device) {
        for (User u : users.values())
            if (u.device != null && u.device.equals(device))
                return u;
        return null;
    }

    private void bind(User u, String device) {
        User old = byDevice(device);
        if (old != null)
            old.device = null;
        u.device = device;
    }

    private String newKey(User u) {
        String key = UUID.randomUUID().toString().replace("-", "");
        keys.put(key, u);
        return key;
    }

    private User newUser(Map<String, String> p) {
        User u = new User();
        u.uid = nextUid++;
        u.device = p.get("identification_id");
        u.language = p.get("language");
        u.osVersion = p.get("os_version");
        u.ua = p.get("user_agent");
        u.adId = p.get("android_advertising_id");
        users.put(u.uid, u);
        long now = System.currentTimeMillis();
        addMsg(chat(3, u.uid, 0), 0, "ようこそ！||キャンペーン情報はこちら: " + base + "pages/banner", "", now - 3600000);
        User first = seeded.get(0), second = seeded.get(seeded.size() / 2);
        Chat personal = chat(2, first.uid, u.uid);
        addMsg(personal, first.uid, "はじめまして！プロフィールを見てメッセージしました。", "", now - 1800000);
        addMsg(personal, first.uid, "写真も送りますね。", picture(first), now - 1700000);
        addMsg(chat(1, second.uid, u.uid), second.uid, "よろしくお願いします！", "", now - 600000);
        // An older conversation, read, longer than one page of the chat (50 messages).
        User last = seeded.get(seeded.size() - 1);
        Chat older = chat(2, last.uid, u.uid);
        for (int i = 1; i <= 55; i++)
            addMsg(older, i % 2 == 1 ? last.uid : u.uid, "メッセージ" + i, "", now - 2 * 86400000L + i * 60000L);
        older.msgs.forEach(m -> m.read = true);
        visits.put(seeded.get(1).uid + ":" + u.uid, now - 7200000);
        visits.put(seeded.get(2).uid + ":" + u.uid, now - 900000);
        return u;
    }

    private Chat chat(int type, int a, int b) {
        Chat c = new Chat();
        c.id = nextId++;
        c.type = type;
        c.a = a;
        c.b = b;
        chats.add(c);
        return c;
    }

    private void addMsg(Chat c, int from, String text, String image, long time) {
        Msg m = new Msg();
        m.id = nextId++;
        m.from = from;
        m.text = text;
        m.image = image;
        m.time = time;
        c.msgs.add(m);
        c.deleted.clear();
    }

    private Chat chatOf(User me, long id) {
        for (Chat c : chats)
            if (c.id == id && (c.a == me.uid || c.b == me.uid))
                return c;
        return null;
    }

    private int partner(Chat c, User me) {
        return c.a == me.uid ? c.b : c.a;
    }

    private boolean blocked(User a, User b) {
        return blocks.contains(a.uid + ":" + b.uid) || blocks.contains(b.uid + ":" + a.uid);
    }

    // Another member this user may see.
    private boolean visible(User me, User u) {
        return u != null && u != me && u.reg == 2 && !blocked(me, u);
    }

    private static String jst(long time) {
        return JST.format(Instant.ofEpochMilli(time));
    }

    private static boolean online(User u) {
        return System.currentTimeMillis() - u.lastLogin < ONLINE_MINUTES * 60000L;
    }

    private static int age(User u) {
        return u.birthday == null ? u.age : Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears();
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    private static boolean known(double lat, double lng) {
        return lat != 0 || lng != 0;
    }

    private static void setPosition(User u, String lat, String lng) {
        if (known(dbl(lat), dbl(lng))) {
            u.lat = dbl(lat);
            u.lng = dbl(lng);
        }
    }

    // Point price of an action (1 search, 6 full image, 9 message, 14 limit unlock); an image paid
    // once and messages to a user whose limit is unlocked are free.
    private int price(int type, User me, User t) {
        return t != null && unlocks.contains(me.uid + ":" + (type == 9 ? 14 : type) + ":" + t.uid) ? 0 : prices.get(type);
    }

    private boolean pay(User me, int points) {
        if (me.points < points)
            return false;
        me.points -= points;
        return true;
    }

    private String shortOfPoints() {
        return failed("ポイントが不足しています", "GERROR");
    }

    // Rows in the favorites layout: uid, nickname, time, location, self-introduction, thumbnail, sex.
    private String userRows(User me, Map<String, Long> pairs, boolean mine) {
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, Long> e : pairs.entrySet()) {
            String[] ab = e.getKey().split(":");
            User u = users.get(Integer.parseInt(ab[mine ? 1 : 0]));
            if (Integer.parseInt(ab[mine ? 0 : 1]) == me.uid && visible(me, u))
                rows.add(0, row(u.uid, u.nick, jst(e.getValue()), u.address, u.intro, thumbnail(u), u.sex));
        }
        return String.join("\n", rows);
    }

    private List<User> search(User me, Map<String, String> p, double lat, double lng) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (!visible(me, u)
                    || p.containsKey("sex") && u.sex != num(p.get("sex"))
                    || p.containsKey("min_age") && age(u) < num(p.get("min_age"))
                    || p.containsKey("max_age") && age(u) > num(p.get("max_age"))
                    || p.containsKey("min_height") && u.height < num(p.get("min_height"))
                    || p.containsKey("max_height") && u.height > num(p.get("max_height"))
                    || p.containsKey("prof1") && u.prof1 != num(p.get("prof1"))
                    || p.containsKey("prof2") && u.prof2 != num(p.get("prof2"))
                    // attachment 0 = with a picture, 1 = without
                    || p.containsKey("attachment") && thumbnail(u).isEmpty() == (num(p.get("attachment")) == 0)
                    || p.containsKey("word") && !(u.nick.contains(p.get("word")) || u.intro.contains(p.get("word")))
                    || p.containsKey("round") && num(p.get("round")) < ROUND_KM.length && known(lat, lng)
                       && km(lat, lng, u.lat, u.lng) > ROUND_KM[num(p.get("round"))])
                continue;
            list.add(u);
        }
        // order 0 = last login, 1 = distance, 2 = newest member
        Comparator<User> order = Comparator.comparingLong(u -> -u.lastLogin);
        if (num(p.get("order")) == 1)
            order = Comparator.comparingDouble(u -> km(lat, lng, u.lat, u.lng));
        else if (num(p.get("order")) == 2)
            order = Comparator.comparingInt(u -> -u.uid);
        list.sort(order);
        return list;
    }

    private static <T> List<T> page(List<T> list, int offset) {
        return list.subList(Math.min(list.size(), offset * PAGE), Math.min(list.size(), (offset + 1) * PAGE));
    }

    private String api(String path, Map<String, String> p) {
        long now = System.currentTimeMillis();
        User me = keys.get(p.getOrDefault("id", ""));
        if (me != null)
            me.lastLogin = now;
        User t = users.get(num(p.get("target_user_id")));
        Chat chat = me == null ? null : chatOf(me, num(p.get("message_id")));
        // Position sent with a search, else the user's own.
        double lat = dbl(p.getOrDefault("search_latitude", p.get("latitude"))), lng = dbl(p.getOrDefault("search_longitude", p.get("longitude")));
        if (me != null && !known(lat, lng)) {
            lat = me.lat;
            lng = me.lng;
        }
        List<String> rows = new ArrayList<>();
        switch (path) {
            // Start and sign-up (no login key)
            case "inspects/inspectStartUp":
                return ok(inspectCode);
            case "inspects/inspectInit": {
                User u = users.get(num(p.get("uid")));
                if (u != null && u.takeover) {
                    bind(u, p.get("identification_id"));
                    u.takeover = false;
                }
                return ok(inspectCode);
            }
            case "inspects/inspectImageList":
                for (User u : seeded)
                    if (!thumbnail(u).isEmpty())
                        rows.add(row(u.uid, u.nick, thumbnail(u)));
                return String.join("\n", rows);
            case "homes/android":
                return ok(0);
            case "users/checkVersion":
                return updateMessage == null ? "NONE" : row("SUCCESS", updateMessage, updateUrl == null ? "" : updateUrl);
            case "homes/isReject":
                return reject ? failed("現在ご利用いただけません") : "SUCCESS";
            case "homes/checkFunction":
                return ok(checkFunction);
            case "users/activate": {
                User u = byDevice(p.getOrDefault("identification_id", ""));
                if (u != null)
                    return row("SUCCESS", "PREVIOUS_ID", u.uid, u.reg == 2 ? 1 : 0);
                return ok(newUser(p).uid);
            }
            case "users/init": {
                User u = byDevice(p.getOrDefault("identification_id", ""));
                if (u == null)
                    return "MISSING";
                setPosition(u, p.get("latitude"), p.get("longitude"));
                u.version = p.get("version");
                u.osVersion = p.get("os_version");
                u.lastLogin = now;
                String key = newKey(u);
                return initMessage == null ? ok(key) : row("SUCCESS", key, 0, initMessage);
            }
            case "articles/unAuthGetArticle": {
                int type = num(p.get("type"));
                return type >= 0 && type < ARTICLES.length ? ok(ARTICLES[type]) : failed("記事がありません");
            }
            case "users/checkCity": {
                String[] parts = p.getOrDefault("address", "").split(", ");
                for (int i = 0; i < prefectures.size(); i++)
                    if (parts.length > 1 && parts.length < 4 && parts[0].equals("日本") && prefectures.get(i)[0].equals(parts[1])
                            && (parts.length == 2 || Arrays.asList(prefectures.get(i)).subList(1, prefectures.get(i).length).contains(parts[2])))
                        return ok(i + 1);
                return failed("住所を確認できませんでした");
            }
            case "cities/getCities": {
                int code = num(p.get("prefecture_cd"));
                if (code >= 1 && code <= prefectures.size())
                    rows.addAll(Arrays.asList(prefectures.get(code - 1)).subList(1, prefectures.get(code - 1).length));
                return String.join("\n", rows);
            }
            case "users/registAll": {
                User u = users.get(num(p.get("id")));
                if (u == null || u.device == null || !u.device.equals(p.get("identification_id")))
                    return failed("端末が登録されていません");
                if (p.getOrDefault("nick_name", "").isBlank())
                    return failed("ニックネームを入力してください");
                if (num(p.get("age")) <= 0)
                    return failed("年齢を数字で入力してください");
                u.sex = num(p.get("sex"));
                u.nick = p.get("nick_name").trim();
                u.age = num(p.get("age"));
                u.address = p.getOrDefault("address", "");
                u.country = p.getOrDefault("country", "JP");
                u.osVersion = p.get("os_version");
                setPosition(u, p.get("latitude"), p.get("longitude"));
                u.reg = 2;
                return "SUCCESS";
            }
            case "users/preLoginSucceed": {
                for (User u : users.values())
                    if (!u.mail.isEmpty() && u.mail.equals(p.get("mail_address")) && u.password.equals(p.get("password"))) {
                        u.takeover = true; // the device that asks next with this uid is bound to it
                        return row("SUCCESS", u.uid, newKey(u), u.reg == 2 ? 1 : 0);
                    }
                return failed("メールアドレスまたはパスワードが違います");
            }
        }
        if (me == null)
            return path.equals("messages/getAllMessages") ? "" : failed("ログインしてください");

        switch (path) {
            // Main shell
            case "campaigns/getCampaignBanner":
                return bannerUrl == null ? failed("バナーはありません") : ok(bannerUrl);
            case "users/registNotification":
                me.pushToken = p.get("notification_id");
                return "SUCCESS";
            case "articles/checkInformations": {
                boolean news = newsFlag && !me.newsRead;
                me.newsRead = true;
                return ok(news ? 1 : 0);
            }
            case "settlements/getInformalPaymentUrl":
                return paymentUrl == null ? failed("決済ページはありません") : ok(paymentUrl + "?id=" + p.get("id"));
            case "settlements/getProductIds":
                products.forEach((id, points) -> rows.add(row(id, points + "ポイント", "¥" + points)));
                return String.join("\n", rows);
            case "settlements/androidConsumable": {
                String json = p.getOrDefault("original_json", "");
                Matcher product = Pattern.compile("\"productIds?\"\\s*:\\s*\\[?\\s*\"([^\"]+)\"").matcher(json);
                Matcher token = Pattern.compile("\"purchaseToken\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
                if (!product.find() || !products.containsKey(product.group(1)) || !token.find())
                    return failed("購入内容を確認できませんでした");
                if (settled.contains(token.group(1)))
                    return ok(0);
                if (!paidTokens.contains(token.group(1)))
                    return failed("お支払いを確認できませんでした");
                settled.add(token.group(1));
                me.points += products.get(product.group(1));
                return ok(products.get(product.group(1)));
            }

            // Messages
            case "messages/getAllMessages":
                chats.stream().filter(c -> (c.a == me.uid || c.b == me.uid) && !c.deleted.contains(me.uid) && !c.msgs.isEmpty()
                                && (c.type == 3 || visible(me, users.get(partner(c, me)))))
                        .sorted(Comparator.comparingLong(c -> -c.msgs.get(c.msgs.size() - 1).time)).forEach(c -> {
                    User u = users.get(partner(c, me));
                    Msg last = c.msgs.get(c.msgs.size() - 1);
                    boolean unread = c.msgs.stream().anyMatch(m -> m.from != me.uid && !m.read);
                    String distance = "";
                    if (u != null && known(me.lat, me.lng) && known(u.lat, u.lng)) {
                        double d = km(me.lat, me.lng, u.lat, u.lng);
                        distance = d < 1 ? (int) (d * 1000) + "m" : (int) d + "km";
                    }
                    rows.add(row(c.id, c.type, u == null ? "" : u.uid, u == null ? SYSTEM_NAME : u.nick, distance, "",
                            jst(last.time), last.text, u == null ? "" : thumbnail(u),
                            u != null && favorites.containsKey(me.uid + ":" + u.uid) ? 1 : 0, unread ? 0 : 1, c.type == 3 ? 0 : 1, u == null ? 0 : u.sex));
                });
                return String.join("\n", rows);
            case "messages/deleteMessages":
                if (chat == null || chat.type == 3)
                    return failed("削除できません");
                chat.deleted.add(me.uid);
                return "SUCCESS";
            case "messages/getThreadCounts":
                return chat == null ? failed("メッセージがありません") : ok(chat.msgs.size());
            case "messages/getMessageUserId":
                return chat == null || chat.type == 3 ? failed("メッセージがありません") : ok(partner(chat, me));
            case "messages/getMessage": {
                if (chat == null)
                    return failed("メッセージがありません");
                User u = users.get(partner(chat, me));
                int hide = chat.type == 3 || u == null || blocked(me, u) ? 1 : 0;
                List<Msg> newest = new ArrayList<>(chat.msgs);
                Collections.reverse(newest);
                int offset = num(p.get("offset"));
                for (Msg m : newest.subList(Math.min(newest.size(), offset * 50), Math.min(newest.size(), offset * 50 + 50))) {
                    if (m.from != me.uid)
                        m.read = true;
                    rows.add(row(m.id, m.from, m.from != me.uid ? 1 : 0, m.text, jst(m.time), m.image, m.movie, hide, 0));
                }
                return String.join("\n", rows);
            }
            case "messages/sendMessage": {
                User u = users.get(num(p.get("user_id")));
                if (!visible(me, u))
                    return failed("このユーザーにはメッセージを送れません");
                if (!pay(me, num(p.get("type")) == 1 ? price(9, me, u) : 0))
                    return shortOfPoints();
                Chat c = null;
                for (Chat each : chats)
                    if (each.type != 3 && (each.a == me.uid && each.b == u.uid || each.a == u.uid && each.b == me.uid))
                        c = each;
                if (c == null)
                    c = chat(2, me.uid, u.uid);
                addMsg(c, me.uid, dec(p.get("message")), p.getOrDefault("picture", ""), now);
                c.msgs.get(c.msgs.size() - 1).movie = p.getOrDefault("movie", "");
                return "SUCCESS";
            }

            // Points
            case "points/getActionPoint":
                return prices.containsKey(num(p.get("type"))) ? ok(price(num(p.get("type")), me, t)) : failed("不明な種別です");
            case "points/usePoint":
                if (t == null || !prices.containsKey(num(p.get("type"))))
                    return failed("不明な種別です");
                if (!pay(me, price(num(p.get("type")), me, t)))
                    return shortOfPoints();
                unlocks.add(me.uid + ":" + num(p.get("type")) + ":" + t.uid);
                return "SUCCESS";
            case "users/sendFreeUser":
                if (!visible(me, t))
                    return failed("ユーザーが見つかりません");
                if (!pay(me, price(14, me, t)))
                    return shortOfPoints();
                unlocks.add(me.uid + ":14:" + t.uid);
                return "SUCCESS";

            // Profiles, favorites, visits
            case "users/getUserData":
                if (!visible(me, t))
                    return failed("このユーザーは表示できません", "DUMMY");
                visits.remove(me.uid + ":" + t.uid);
                visits.put(me.uid + ":" + t.uid, now);
                return row("SUCCESS", t.nick, t.sex, t.address, t.birthday == null ? "" : t.birthday, t.intro, t.height > 0 ? t.height : "",
                        t.prof1 < 0 ? "" : t.prof1, t.prof2 < 0 ? "" : t.prof2, "", picture(t), thumbnail(t), "",
                        favorites.containsKey(me.uid + ":" + t.uid) ? 1 : 0, unlocks.contains(me.uid + ":14:" + t.uid) ? 1 : 0,
                        warnings.contains(me.uid + ":" + t.uid) ? 1 : 0);
            case "users/getChatUserData":
                return t == null ? failed("ユーザーが見つかりません") : row("SUCCESS", t.nick, t.sex, thumbnail(t), 0);
            case "favorites/regist":
                if (!visible(me, t))
                    return failed("ユーザーが見つかりません");
                favorites.put(me.uid + ":" + t.uid, now);
                return "SUCCESS";
            case "favorites/remove":
                return favorites.remove(me.uid + ":" + t.uid) == null ? failed("お気に入りに登録されていません") : "SUCCESS";
            case "favorites/getFavorites":
                return userRows(me, favorites, true);
            case "visitLogs/getVisitLogs":
                return userRows(me, visits, false);
            case "users/sendWarning":
                if (t == null)
                    return failed("ユーザーが見つかりません");
                warnings.add(me.uid + ":" + t.uid);
                return "SUCCESS";
            case "users/userBlock":
                if (t == null)
                    return failed("ユーザーが見つかりません");
                blocks.add(me.uid + ":" + t.uid);
                return "SUCCESS";

            // Own profile and account
            case "users/getLoginUserData":
                return row("SUCCESS", me.nick, me.sex, me.address, "", "", me.birthday == null ? "0-0-0" : me.birthday,
                        me.mail, me.password, me.intro, me.height, Math.max(0, me.prof1), Math.max(0, me.prof2), picture(me), "",
                        me.points, "", me.openLocation);
            case "users/registAllProfile": {
                if (p.getOrDefault("nick_name", "").isBlank())
                    return failed("ニックネームを入力してください");
                me.nick = p.get("nick_name").trim();
                me.address = p.getOrDefault("address", "");
                me.country = dec(p.get("country"));
                me.birthday = dec(p.get("birth_day")).matches("\\d{4}-\\d{2}-\\d{2}") ? dec(p.get("birth_day")) : me.birthday;
                setPosition(me, dec(p.get("latitude")), dec(p.get("longitude")));
                me.intro = dec(p.get("self_introduction"));
                me.height = num(dec(p.get("height")));
                me.prof1 = num(p.get("prof1"));
                me.prof2 = num(p.get("prof2"));
                me.picture = p.getOrDefault("picture", me.picture);
                me.reg = 2;
                return "SUCCESS";
            }
            case "users/registMailAddress": {
                String mail = p.getOrDefault("mail_address", "");
                if (!mail.matches("[^@\\s]+@[^@\\s]+") || p.getOrDefault("password", "").isEmpty())
                    return failed("メールアドレスとパスワードを入力してください");
                for (User u : users.values())
                    if (u != me && u.mail.equals(mail))
                        return failed("このメールアドレスは使われています");
                me.mail = mail;
                me.password = p.get("password");
                return "SUCCESS";
            }
            case "users/succeed":
                for (User u : users.values())
                    if (!u.mail.isEmpty() && u.mail.equals(p.get("mail_address")) && u.password.equals(p.get("password"))) {
                        if (u != me && me.device != null)
                            bind(u, me.device);
                        return row("SUCCESS", u.uid, newKey(u), u.reg == 2 ? 1 : 0);
                    }
                return failed("メールアドレスまたはパスワードが違います");

            // Search
            case "users/search":
            case "users/thumbnailSearch": {
                if (!pay(me, Math.max(0, num(p.get("gold")))))
                    return shortOfPoints();
                List<User> found = search(me, p, lat, lng);
                for (User u : path.equals("users/search") ? found : page(found, num(p.get("offset")))) {
                    if (path.equals("users/search"))
                        rows.add(row(u.uid, u.nick, u.sex, thumbnail(u), u.intro, jst(u.lastLogin),
                                u.lat, u.lng, String.format(Locale.ROOT, "%.2f", km(lat, lng, u.lat, u.lng)),
                                u.showOnMap && u.openLocation == 1 && known(u.lat, u.lng) ? 1 : 0));
                    else
                        rows.add(row(u.uid, u.sex, thumbnail(u), online(u) ? 1 : 0, u.nick, u.intro));
                }
                return String.join("\n", rows);
            }
            case "users/provisionalSearch": {
                List<User> found = search(me, Map.of("order", "0"), lat, lng);
                for (User u : page(found, num(p.get("offset"))))
                    rows.add(row(thumbnail(u), online(u) ? 1 : 0, u.uid));
                return String.join("\n", rows);
            }
        }
        return null;
    }
}
