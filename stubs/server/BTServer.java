/*
 * Stand-in for the BT game server (the SDK's BTSDKConstance.HTTP_URL, "/index.php/Sdkgoogle/" + endpoint)
 * and for the LY log server's "api/login". A small HTTP/1.1 server on 127.0.0.1 built on plain JDK
 * sockets; games, products, cards and servers come from the classpath resource
 * /server/bt_server_data.json, while accounts, tokens, sub-accounts, orders, lost-order reports and
 * card codes are kept in memory.
 *
 * Every BT reply is JSON {"state":"ok"|"err","msg":...,"data":...}. Rules:
 * - xh_list: an account with no sub-account for the game gets a first one (named after the account)
 *   and the list; it goes straight into the game (msg "to_game", data {username,uid,token} of the
 *   sub-account, fresh token) only when it has exactly one sub-account for the game and that one has
 *   entered the game before (get_xh_token or an earlier "to_game"); otherwise the list (msg "ok").
 * - Each login (account, third party, sub-account entry) gives that account a fresh token; older
 *   tokens of the same account stop working.
 * - paydo_v2 pay_status: "1" order paid by this purchase now, "2" already paid by this same purchase,
 *   "3" not verified yet (retry; see pendingVerifications), "0" refused (another package, or a
 *   purchase already used for another order).
 * - register: an email, or a user name of 4-20 letters, digits or _ starting with a letter; password
 *   6-32 characters. A first third-party login makes the account auto_user_prefix + uid, with pwd_auto.
 * - getcard hands out the card's next code, once per main account; record_lose_order_v2 takes an id
 *   starting "GPA." and longer than 10 characters, once (nor one already verified by paydo_v2).
 * Test knobs: pendingVerifications(n), logKey(key), game(gameid) (live, editable game entry),
 * addUser(username, password, gameid, shownames...) (seeded sub-accounts count as played before).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BTServer {

    private static final String API = "/index.php/Sdkgoogle/";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{3,19}");

    /** A main account, or a sub-account (小号) when parent is set. */
    private static final class Account {
        String uid, username, password, email, tgid, regtime, token;
        Account parent;
        String gameid, showname, lastlogin = "";
    }

    private static final class Order {
        String no, packageName, paidBy;
    }

    private static final class Err extends RuntimeException {
        Err(String msg) {
            super(msg);
        }
    }

    private final ServerSocket socket;
    private final ExecutorService pool;
    private final JsonObject data;
    private final byte[] apk;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> users = new HashMap<>();      // lower-case username -> account
    private final Map<String, Account> subs = new HashMap<>();       // sub-account username -> sub-account
    private final Map<String, Account> thirdParty = new HashMap<>(); // login_type + ":" + userid -> account
    private final Map<String, Order> orders = new HashMap<>();       // out_trade_no -> order
    private final Map<String, String> purchases = new HashMap<>();   // google order id -> out_trade_no
    private final Set<String> lostOrders = new HashSet<>();
    private final Map<String, String> cardsTaken = new HashMap<>();  // parent uid + "/" + cardid -> code
    private final Map<String, Integer> cardsGiven = new HashMap<>(); // cardid -> codes handed out
    private final Map<String, String> lyUsers = new HashMap<>();     // deviceNo -> LY user id
    private int nextUid = 10000;
    private int nextOrder = 0;
    private int pending = 0;
    private String logKey;

    private BTServer(int port) throws IOException {
        try (InputStream in = BTServer.class.getResourceAsStream("/server/bt_server_data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        logKey = data.get("log_key").getAsString();
        apk = companionApk();
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bt-server");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket c = socket.accept();
                    pool.execute(() -> serve(c));
                } catch (Exception e) {
                    // closed by stop(), or a failed accept: the loop condition decides
                }
            }
        });
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static BTServer start(int port) {
        try {
            return new BTServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("BT server stand-in failed to start", e);
        }
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    /** The next n paydo_v2 verifications answer pay_status "3" (not verified yet, retry). */
    public synchronized void pendingVerifications(int n) {
        pending = n;
    }

    /** The key the LY api/login checks sign = MD5(token + advChannel + key) with. */
    public synchronized void logKey(String key) {
        logKey = key;
    }

    /** The live data-file entry of a game (null if unknown): changes show in the next replies. */
    public JsonObject game(String gameid) {
        return game("gameid", gameid);
    }

    /** Adds an account as register would, with sub-accounts for gameid that count as played before. */
    public synchronized void addUser(String username, String password, String gameid, String... shownames) {
        Account u = register(username, password, EMAIL.matcher(username).matches(), "996" + gameid);
        for (String name : shownames) {
            newSub(u, gameid, name).lastlogin = now();
        }
    }

    // ---- HTTP ----

    private void serve(Socket c) {
        try (Socket s = c) {
            s.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = readLine(in).split(" ");
            int length = 0;
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body, length);
            respond(s.getOutputStream(), request[1], parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // a broken request just closes the connection
        }
    }

    private void respond(OutputStream out, String path, Map<String, String> form) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (path.startsWith(API)) {
            body = bt(path.substring(API.length()).replace("/", ""), form).toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/api/login")) {
            body = lyLogin(form).toString().getBytes(StandardCharsets.UTF_8);
        } else if (game("app_downurl", path) != null) {
            type = "application/vnd.android.package-archive";
            body = apk;
        } else {
            code = 404;
            type = "text/plain";
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) throw new IOException("connection closed");
            if (b != '\r') sb.append((char) b);
        }
        return sb.toString();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buf = new byte[4096];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(buf.length, n));
            if (r < 0) throw new IOException("body cut short");
            out.write(buf, 0, r);
            n -= r;
        }
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            form.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** The companion APK: a small zip, made here, standing in for the real package. */
    private static byte[] companionApk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write("companion app placeholder".getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return b.toByteArray();
    }

    // ---- BT API ----

    private synchronized JsonObject bt(String endpoint, Map<String, String> p) {
        try {
            switch (endpoint) {
                case "init": return init(p);
                case "gameinfo": return gameInfo(p);
                case "getcard": return getCard(p);
                case "account_login": return accountLogin(p);
                case "login_by_other_channel": return otherLogin(p);
                case "register": return registerApi(p);
                case "xh_list": return xhList(p);
                case "get_xh_token": return xhToken(p);
                case "creat_xh": return createXh(p);
                case "check_userinfo": return checkUserinfo(p);
                case "pay_v2": return payOrder(p);
                case "paydo_v2": return payVerify(p);
                case "record_lose_order_v2": return loseOrder(p);
                default: throw new Err("unknown api " + endpoint);
            }
        } catch (Err e) {
            return reply("err", e.getMessage(), null);
        }
    }

    private JsonObject init(Map<String, String> p) {
        JsonObject g = game("pid", p.get("pid"));
        if (g == null) throw new Err("unknown pid");
        if (!str(g, "appkey").equals(p.get("appkey"))) throw new Err("wrong appkey");
        JsonObject d = new JsonObject();
        for (String k : new String[]{"page_data", "fb_url", "product_arr", "gameinfo", "google_open", "purchase_type"}) {
            if (g.has(k)) d.add(k, g.get(k).deepCopy());
        }
        d.addProperty("app_downurl", url() + str(g, "app_downurl"));
        return reply("ok", "init ok", d);
    }

    private JsonObject gameInfo(Map<String, String> p) {
        JsonObject g = gameOf(p.get("gameid"));
        JsonArray cards = new JsonArray();
        for (JsonElement e : array(g, "cards")) {
            JsonObject card = e.getAsJsonObject();
            cards.add(obj("cardid", str(card, "cardid"), "cardname", str(card, "cardname"), "cardcontent", str(card, "cardcontent"),
                    "cardcountall", String.valueOf(array(card, "codes").size()),
                    "cardcountget", String.valueOf(cardsGiven.getOrDefault(str(card, "cardid"), 0))));
        }
        return reply("ok", "ok", obj("cardlist", cards, "serverlist", array(g, "serverlist").deepCopy()));
    }

    private JsonObject getCard(Map<String, String> p) {
        Account s = sub(p);
        String cardid = nz(p.get("cardid"));
        JsonObject card = null;
        for (JsonElement e : array(gameOf(s.gameid), "cards")) {
            if (cardid.equals(str(e.getAsJsonObject(), "cardid"))) card = e.getAsJsonObject();
        }
        if (card == null) throw new Err("unknown card");
        String key = s.parent.uid + "/" + cardid;
        if (cardsTaken.containsKey(key)) throw new Err("card already taken");
        JsonArray codes = array(card, "codes");
        int n = cardsGiven.getOrDefault(cardid, 0);
        if (n >= codes.size()) throw new Err("no codes left for this card");
        String code = codes.get(n).getAsString();
        cardsGiven.put(cardid, n + 1);
        cardsTaken.put(key, code);
        return reply("ok", "ok", obj("card", code));
    }

    private JsonObject registerApi(Map<String, String> p) {
        boolean byEmail = p.containsKey("email");
        Account u = register(nz(byEmail ? p.get("email") : p.get("username")).trim(), nz(p.get("password")), byEmail, p.get("tgid"));
        return reply("ok", "register ok", null);
    }

    private Account register(String name, String password, boolean byEmail, String tgid) {
        if (byEmail ? !EMAIL.matcher(name).matches() : !NAME.matcher(name).matches()) {
            throw new Err(byEmail ? "bad email address" : "user name: 4-20 letters, digits or _, starting with a letter");
        }
        if (name.toLowerCase().startsWith(str(data, "auto_user_prefix"))) throw new Err("user name taken");
        if (password.length() < 6 || password.length() > 32) throw new Err("password: 6-32 characters");
        if (users.containsKey(name.toLowerCase())) throw new Err("user name taken");
        Account u = newAccount(name, password, tgid);
        if (byEmail) u.email = name;
        return u;
    }

    private JsonObject accountLogin(Map<String, String> p) {
        Account u = users.get(nz(p.get("username")).toLowerCase());
        if (u == null) throw new Err("account does not exist");
        if (!u.password.equals(p.get("password"))) throw new Err("wrong password");
        u.token = randomText(32);
        return reply("ok", "login ok", dh(u, null));
    }

    private JsonObject otherLogin(Map<String, String> p) {
        String type = nz(p.get("login_type")), userid = nz(p.get("userid"));
        if (!type.equals("2") && !type.equals("3")) throw new Err("unknown login type");
        if (userid.isEmpty() || nz(p.get("token")).isEmpty()) throw new Err("third-party login failed");
        Account u = thirdParty.get(type + ":" + userid);
        String pwdAuto = null;
        if (u == null) {
            pwdAuto = randomText(8);
            u = newAccount(str(data, "auto_user_prefix") + (nextUid + 1), pwdAuto, p.get("tgid"));
            thirdParty.put(type + ":" + userid, u);
        }
        u.token = randomText(32);
        return reply("ok", "login ok", dh(u, pwdAuto));
    }

    private JsonObject xhList(Map<String, String> p) {
        Account u = user(p);
        String gameid = nz(p.get("gameid"));
        List<Account> mine = subsOf(u, gameid);
        if (mine.isEmpty()) mine.add(newSub(u, gameid, u.username));
        if (mine.size() == 1 && !mine.get(0).lastlogin.isEmpty()) return reply("ok", "to_game", enter(mine.get(0)));
        JsonArray list = new JsonArray();
        for (Account s : mine) list.add(xh(s));
        return reply("ok", "ok", list);
    }

    private JsonObject xhToken(Map<String, String> p) {
        Account u = user(p);
        Account s = subs.get(nz(p.get("xh_username")));
        if (s == null || s.parent != u || !s.gameid.equals(nz(p.get("gameid")))) throw new Err("unknown sub-account");
        return reply("ok", "to_game", enter(s));
    }

    private JsonObject createXh(Map<String, String> p) {
        Account u = user(p);
        String name = nz(p.get("xh_showname")).trim(), gameid = nz(p.get("gameid"));
        if (name.isEmpty() || name.length() > 20) throw new Err("sub-account name: 1-20 characters");
        for (Account s : subsOf(u, gameid)) {
            if (s.showname.equals(name)) throw new Err("sub-account name taken");
        }
        return reply("ok", "sub-account created", xh(newSub(u, gameid, name)));
    }

    private JsonObject checkUserinfo(Map<String, String> p) {
        Account s = sub(p);
        JsonObject g = gameOf(s.gameid);
        return reply("ok", "ok", obj("google_open", g.has("google_open") && g.get("google_open").getAsInt() >= 1 ? "1" : "0"));
    }

    private JsonObject payOrder(Map<String, String> p) {
        Account s = sub(p);
        JsonObject product = null;
        for (JsonElement e : array(gameOf(s.gameid), "product_arr")) {
            if (str(e.getAsJsonObject(), "id").equals(p.get("good_id"))) product = e.getAsJsonObject();
        }
        if (product == null) throw new Err("unknown product");
        Order o = new Order();
        o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%05d", ++nextOrder);
        o.packageName = nz(p.get("package_name"));
        orders.put(o.no, o);
        return reply("ok", "order created", obj("out_trade_no", o.no));
    }

    private JsonObject payVerify(Map<String, String> p) {
        Order o = orders.get(nz(p.get("out_trade_no")));
        if (o == null) throw new Err("unknown order");
        String gOrder = nz(p.get("google_orderid"));
        if (gOrder.isEmpty() || nz(p.get("purchase_token")).isEmpty()) throw new Err("no purchase to verify");
        String status, msg;
        if (pending > 0) {
            pending--;
            status = "3";
            msg = "purchase not verified yet";
        } else if (!o.packageName.equals(nz(p.get("package_name")))) {
            status = "0";
            msg = "purchase from another package";
        } else if (purchases.containsKey(gOrder) && !purchases.get(gOrder).equals(o.no)) {
            status = "0";
            msg = "purchase already used for another order";
        } else if (gOrder.equals(o.paidBy)) {
            status = "2";
            msg = "order already delivered";
        } else if (o.paidBy != null) {
            status = "0";
            msg = "order already paid by another purchase";
        } else {
            o.paidBy = gOrder;
            purchases.put(gOrder, o.no);
            status = "1";
            msg = "order paid";
        }
        return reply("ok", msg, obj("pay_status", status));
    }

    private JsonObject loseOrder(Map<String, String> p) {
        sub(p);
        String id = nz(p.get("backorderid")).trim();
        if (!id.startsWith("GPA.") || id.length() <= 10) throw new Err("bad google order id");
        if (lostOrders.contains(id) || purchases.containsKey(id)) throw new Err("order already reported");
        lostOrders.add(id);
        return reply("ok", "report recorded", null);
    }

    // ---- LY log server ----

    private synchronized JsonObject lyLogin(Map<String, String> p) {
        String token = nz(p.get("token"));
        if (token.isEmpty() || !md5(token + nz(p.get("advChannel")) + logKey).equalsIgnoreCase(nz(p.get("sign")))) {
            return obj("code", 403, "msg", "bad sign");
        }
        String device = nz(p.get("deviceNo"));
        if (!lyUsers.containsKey(device)) lyUsers.put(device, String.valueOf(++nextUid));
        return obj("code", 200, "msg", "ok", "data", obj("userId", lyUsers.get(device), "token", randomText(32)));
    }

    // ---- helpers ----

    private Account newAccount(String name, String password, String tgid) {
        Account u = new Account();
        u.uid = String.valueOf(++nextUid);
        u.username = name;
        u.password = password;
        u.tgid = nz(tgid);
        u.regtime = now();
        users.put(name.toLowerCase(), u);
        return u;
    }

    private Account newSub(Account parent, String gameid, String showname) {
        Account s = new Account();
        s.uid = String.valueOf(++nextUid);
        s.username = parent.username + "_" + s.uid;
        s.parent = parent;
        s.gameid = gameid;
        s.showname = showname;
        s.tgid = parent.tgid;
        s.regtime = now();
        subs.put(s.username, s);
        return s;
    }

    private List<Account> subsOf(Account u, String gameid) {
        List<Account> list = new ArrayList<>();
        for (Account s : subs.values()) {
            if (s.parent == u && s.gameid.equals(gameid)) list.add(s);
        }
        list.sort((a, b) -> Integer.parseInt(a.uid) - Integer.parseInt(b.uid));
        return list;
    }

    /** The main account the username/token pair names. */
    private Account user(Map<String, String> p) {
        return checkToken(users.get(nz(p.get("username")).toLowerCase()), p);
    }

    /** The sub-account the username/token pair names. */
    private Account sub(Map<String, String> p) {
        return checkToken(subs.get(nz(p.get("username"))), p);
    }

    private static Account checkToken(Account a, Map<String, String> p) {
        if (a == null || a.token == null || !a.token.equals(p.get("token"))) throw new Err("bad token, please log in again");
        return a;
    }

    private JsonObject enter(Account s) {
        s.token = randomText(32);
        s.lastlogin = now();
        return obj("username", s.username, "uid", s.uid, "token", s.token);
    }

    private static JsonObject dh(Account u, String pwdAuto) {
        return obj("username", u.username, "token", u.token, "uid", u.uid, "isBound", u.email != null,
                "regtime", u.regtime, "tgid", u.tgid, "pwd_auto", pwdAuto);
    }

    private static JsonObject xh(Account s) {
        return obj("bound_gameid", s.gameid, "lastlogintime", s.lastlogin, "parent_uid", s.parent.uid, "regtime", s.regtime,
                "tgid", s.tgid, "uid", s.uid, "username", s.username, "xh_showname", s.showname);
    }

    private synchronized JsonObject game(String key, String value) {
        for (JsonElement g : data.getAsJsonArray("games")) {
            if (str(g.getAsJsonObject(), key).equals(value)) return g.getAsJsonObject();
        }
        return null;
    }

    private JsonObject gameOf(String gameid) {
        JsonObject g = game("gameid", gameid);
        if (g == null) throw new Err("unknown game");
        return g;
    }

    private static JsonObject reply(String state, String msg, JsonElement d) {
        return obj("state", state, "msg", msg, "data", d);
    }

    /** A JSON object of key, value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private String randomText(int n) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
