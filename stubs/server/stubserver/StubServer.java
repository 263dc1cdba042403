/*
 * Stand-in for the SDK's outside servers, which are not rebuilt: the game's account and payment
 * server (id.example, with its Facebook/Google sign-in, Google Play billing checks, G wallet and
 * install/open tracking) and the ad servers (ads.example, gads.example). It is a small in-memory
 * HTTP server on the JDK's com.sun.net.httpserver, reached as the JVM's HTTP proxy, that answers
 * from what it is sent and from the games, accounts and ads of stubs/server/data.json.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    private static class Account {
        final String id, user, password;
        long g;

        Account(String id, String user, String password, long g) {
            this.id = id;
            this.user = user;
            this.password = password;
            this.g = g;
        }
    }

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JSONObject> games = new HashMap<>(); // client_id -> game
    private final List<JSONObject> ads = new ArrayList<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>(); // user name -> account
    private final Map<String, Account> tokens = new ConcurrentHashMap<>(); // access token -> account
    private final Set<String> adsTokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextUserId = new AtomicInteger(100001);

    private StubServer(JSONObject data) throws Exception {
        JSONObject defaults = data.optJSONObject("defaults");
        JSONArray list = data.getJSONArray("games");
        for (int i = 0; i < list.length(); i++) {
            JSONObject game = list.getJSONObject(i);
            JSONObject config = new JSONObject(defaults == null ? "{}" : defaults.toString());
            JSONObject own = game.optJSONObject("config");
            if (own != null) {
                for (Iterator<String> keys = own.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    config.put(key, own.get(key));
                }
            }
            config.put("client_id", game.getString("client_id"));
            game.put("config", config);
            games.put(game.getString("client_id"), game);
        }
        list = data.optJSONArray("accounts");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            accounts.put(a.getString("user"), new Account(String.valueOf(nextUserId.getAndIncrement()),
                    a.getString("user"), a.getString("password"), a.optLong("g")));
        }
        list = data.optJSONArray("ads");
        for (int i = 0; list != null && i < list.length(); i++) {
            ads.add(list.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
    }

    public static StubServer start() {
        try {
            String path = System.getProperty("stubserver.data", "stubs/server/data.json");
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            StubServer stub = new StubServer(new JSONObject(text));
            stub.server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
            return stub;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the stub server", e);
        }
    }

    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
            String path = uri.getPath();
            String query = uri.getRawQuery();
            requests.add(ex.getRequestMethod() + " http://" + host + path
                    + (query == null || query.isEmpty() ? "" : "?" + query));
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = form(query);
            JSONObject payment = null;
            if (body.startsWith("Data=")) {
                payment = new JSONObject(new String(Base64.getMimeDecoder().decode(body.substring(5).trim()),
                        StandardCharsets.UTF_8));
            } else {
                p.putAll(form(body));
            }
            String key = host + (path.startsWith("/kame/") ? "/kame/" : path);
            switch (key) {
                case "id.example/API_CHECK_INIT": {
                    JSONObject game = games.get(p.get("client_id"));
                    if (game == null) {
                        json(ex, obj("code", -1, "message", "Client ID " + p.get("client_id") + " is not registered."));
                    } else {
                        json(ex, obj("code", 1, "message", "OK",
                                "AndroidVersion", game.getJSONObject("config").toString()));
                    }
                    break;
                }
                case "id.example/API_PLAYNOW": {
                    String device = p.getOrDefault("device_id", "");
                    if (device.isEmpty()) {
                        json(ex, obj("code", -1, "message", "Missing device_id."));
                    } else {
                        String user = "guest_" + device.substring(0, Math.min(8, device.length()));
                        json(ex, obj("code", 1, "access_token", issue(account(user))));
                    }
                    break;
                }
                case "id.example/API_CHECK_FBLOGIN": {
                    String id;
                    try {
                        String profile = new String(Base64.getMimeDecoder().decode(p.getOrDefault("data", "")),
                                StandardCharsets.UTF_8);
                        id = new JSONObject(URLDecoder.decode(profile, "UTF-8")).getString("id");
                    } catch (Exception e) {
                        id = null;
                    }
                    if (id == null || id.isEmpty()) {
                        json(ex, obj("code", -1, "message", "Invalid Facebook data."));
                    } else {
                        json(ex, obj("code", 1, "access_token", issue(account("fb_" + id))));
                    }
                    break;
                }
                case "id.example/API_CHECK_GGLOGIN": {
                    String email = p.getOrDefault("email", "");
                    if (email.isEmpty()) {
                        json(ex, obj("code", -1, "message", "Missing email."));
                    } else {
                        json(ex, obj("code", 1, "message", "OK", "data", obj("access_token", issue(account(email)))));
                    }
                    break;
                }
                case "id.example/API_GOSU_CHECK_LOGIN": {
                    Account a = accounts.get(p.getOrDefault("username", ""));
                    if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
                        json(ex, obj("code", -2, "message", "Wrong user name or password."));
                    } else {
                        json(ex, obj("code", 1, "message", "OK", "data", obj("access_token", issue(a))));
                    }
                    break;
                }
                case "id.example/API_REFRESH_TOKEN": {
                    Account a = tokens.remove(p.getOrDefault("access_token", ""));
                    json(ex, a == null ? obj("code", -1, "message", "invalid_token")
                            : obj("code", 1, "access_token", issue(a)));
                    break;
                }
                case "id.example/API_GETPROFILE": {
                    Account a = tokens.get(p.getOrDefault("access_token", ""));
                    json(ex, a == null ? obj("code", -1, "message", "invalid_token")
                            : obj("UserID", a.id, "UserName", a.user, "SmsStatus", 0));
                    break;
                }
                case "id.example/WEBVIEW_LOGOUT":
                    tokens.remove(p.getOrDefault("access_token", ""));
                    json(ex, obj("code", 1, "message", "OK"));
                    break;
                case "id.example/API_INAP_INIT":
                case "id.example/API_INAP_INIT_SANDBOX": {
                    JSONObject game = games.get(payment.optString("ClientID"));
                    JSONObject c = game == null ? null : game.getJSONObject("config");
                    if (c == null || !md5(payment.optString("ClientID") + c.optString("service_id")
                            + payment.optString("OrderID") + payment.optString("Amount") + "android"
                            + c.optString("service_key")).equals(payment.optString("Signature"))) {
                        json(ex, obj("code", -3, "message", "Invalid signature."));
                    } else {
                        JSONObject answer = obj("code", 1, "message", "OK");
                        if (game.has("wallet")) {
                            answer.put("dataobject", game.getJSONObject("wallet").toString());
                        }
                        json(ex, answer);
                    }
                    break;
                }
                case "id.example/API_VERIFY_GAPP":
                case "id.example/API_VERIFY_GAPP_SANBOX": {
                    JSONObject game = games.get(payment.optString("ClientID"));
                    JSONObject c = game == null ? null : game.getJSONObject("config");
                    boolean ok = c != null && md5(payment.optString("ClientID") + c.optString("service_id")
                            + payment.optString("OrderID") + c.optString("service_key") + c.optString("ggservice_email")
                            + payment.optString("TransactionID")).equals(payment.optString("Signature"));
                    json(ex, ok ? obj("code", 1, "message", "OK") : obj("code", -3, "message", "Invalid signature."));
                    break;
                }
                case "id.example/API_WALLET_RECHARGE": {
                    Account a = tokens.get(p.getOrDefault("access_token", ""));
                    if (a == null) {
                        json(ex, obj("code", -1, "message", "invalid_token"));
                        break;
                    }
                    long price = Long.parseLong(p.getOrDefault("amount", "0").trim()) / 100;
                    synchronized (a) {
                        if (a.g < price) {
                            json(ex, obj("code", -5, "message",
                                    "Not enough G: balance " + a.g + " G, price " + price + " G."));
                            break;
                        }
                        a.g -= price;
                    }
                    json(ex, obj("code", 1, "message", "OK", "data", obj("token", UUID.randomUUID().toString(),
                            "transaction_id", UUID.randomUUID().toString())));
                    break;
                }
                case "id.example/tracking": {
                    boolean known = false;
                    for (JSONObject game : games.values()) {
                        known |= game.getJSONObject("config").optString("logID").equals(p.get("log_id"));
                    }
                    json(ex, known ? obj("code", 1, "message", "OK") : obj("code", -1, "message", "Unknown log_id."));
                    break;
                }
                case "id.example/kame/":
                    send(ex, 200, "application/vnd.android.package-archive",
                            ("stand-in package " + path.substring(6) + "\n").getBytes(StandardCharsets.UTF_8));
                    break;
                case "ads.example/api/sdk/init": {
                    boolean known = false;
                    for (JSONObject game : games.values()) {
                        JSONObject c = game.getJSONObject("config");
                        known |= c.optString("gosuads_appkey").equals(p.get("app_key"))
                                && c.optString("gosuads_appsignature").equals(p.get("app_signature"));
                    }
                    if (known) {
                        String token = UUID.randomUUID().toString();
                        adsTokens.add(token);
                        json(ex, obj("success", true, "data", obj("token", token)));
                    } else {
                        json(ex, obj("success", false));
                    }
                    break;
                }
                case "ads.example/api/sdk/interstitial": {
                    JSONObject ad = adsTokens.contains(bearer(ex)) ? findAd("type", p.get("type")) : null;
                    json(ex, ad == null ? obj("success", false) : obj("success", true, "data", ad));
                    break;
                }
                case "gads.example/api/sdk/event":
                    json(ex, obj("success", adsTokens.contains(bearer(ex)) && findAd("id", p.get("ads_id")) != null));
                    break;
                default:
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 400, "text/plain", ("Bad request: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] nv = pair.split("=", 2);
            map.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length < 2 ? "" : URLDecoder.decode(nv[1], "UTF-8"));
        }
        return map;
    }

    private Account account(String user) {
        return accounts.computeIfAbsent(user,
                u -> new Account(String.valueOf(nextUserId.getAndIncrement()), u, null, 0));
    }

    private String issue(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        return token;
    }

    private JSONObject findAd(String field, String value) {
        for (JSONObject ad : ads) {
            if (ad.optString(field).equals(value)) {
                return ad;
            }
        }
        return null;
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    private static JSONObject obj(Object... pairs) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
