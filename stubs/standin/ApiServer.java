package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's API server, the one {@code NetWorkHelper.URL_HEAD()} names: a JDK HTTP
 * server on a free loopback port that keeps its state in memory.
 * A request's param is the form field or query value {@code param} (JSON); the header
 * {@code token} is the one login gave. JSON replies are {code, message, data} with the success
 * codes the callers test for. The app is pointed at it with the system property
 * {@code mifm.server} = {@link #url()}.
 * <p>
 * Sign-in is plain: a verification code is issued for a phone or email (a run reads it with
 * {@link #lastCode()}), and login with it gives a uid and a token. Adverts come from
 * adverts.json beside this file, where {server} stands for {@link #url()}; their images are one
 * placeholder PNG made here. Pushed messages are added by a run with {@link #addPush}.
 * <p>
 * Paths are the keys of {@link #apis}; a key ending in "/" answers every path under it.
 */
public class ApiServer {

    /** One path: gets the request's param (an empty object when it has none) and token. */
    private interface Api {
        /** @return a String sent as JSON, a byte[] sent as a file or a URI redirected to */
        Object answer(JsonObject p, String token) throws IOException;
    }

    /** A path that needs a login: gets the user the token belongs to. */
    private interface UserApi {
        Object answer(JsonObject p, User user);
    }

    private static class User {
        final int uid;
        final String phone;
        final String email;
        final List<FeedBack> feedBacks = new ArrayList<>();
        /** Pending user-right requests by type (1 delete, 2 get data) */
        final Map<Integer, Map<String, Object>> rights = new LinkedHashMap<>();

        User(int uid, String phone, String email) {
            this.uid = uid;
            this.phone = phone;
            this.email = email;
        }

        String account() {
            return phone.isEmpty() ? email : phone;
        }
    }

    private static class FeedBack {
        long id;
        int subjectid;
        String suggestion;
        String feedback = "";
        /** Set when the app has acknowledged it (app/v1/fb/c); it is then no longer listed */
        transient boolean acked;
    }

    private static final Gson GSON = new Gson();
    /** Seconds in a day, for the times the app reads in seconds */
    private static final long DAY = 24 * 3600;
    private static final byte[] APK = new byte[32 * 1024];

    private final HttpServer http;
    private final Map<String, Api> apis = new HashMap<>();
    private final Random random = new Random();
    /** Issued verification codes by phone or email */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> byAccount = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final List<Map<String, Object>> pushes = new ArrayList<>();
    private final JsonObject adverts;
    private final byte[] png;
    private String lastCode;
    private int nextUid = 10001;
    private long nextId = 1;

    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        adverts = JsonParser.parseString(readAdverts().replace("{server}", url())).getAsJsonObject();
        png = placeholderPng();

        apis.put("app/login/VerificationCode", this::verificationCode);
        apis.put("app/login/phone_email", this::login);
        apis.put("app/user/userInfo", user((p, u) -> reply(200, map("nickName", "", "phone", u.phone, "email", u.email))));
        apis.put("app/user/save", user((p, u) -> reply(200, null)));
        apis.put("app/v1/fb/s", user((p, u) -> reply(4005, List.of(
                map("sb_code", 1, "sb_desc", "Device connection"),
                map("sb_code", 2, "sb_desc", "App use"),
                map("sb_code", 3, "sb_desc", "Other")))));
        apis.put("app/v1/fb/q", user((p, u) -> reply(4005, u.feedBacks.stream().filter(f -> !f.acked).toList())));
        apis.put("app/v1/fb/i", user(this::sendFeedBack));
        apis.put("app/v1/fb/c", user((p, u) -> {
            u.feedBacks.stream().filter(f -> f.id == p.get("id").getAsLong()).forEach(f -> f.acked = true);
            return reply(200, null);
        }));
        apis.put("app/ad/q", this::adverts);
        apis.put("app/ad/j", this::advertJump);
        apis.put("img/", (p, token) -> png);
        apis.put("app/user/power/execute_note", user((p, u) -> reply(200, new ArrayList<>(u.rights.values()))));
        apis.put("app/user/account_verification", user((p, u) -> {
            issueCode(u.account());
            return reply(200, null);
        }));
        apis.put("app/user/power/execute", user(this::executeRight));
        apis.put("app/apk/latest", (p, token) -> reply(200, map("id", 1, "appName", "MIFM", "appVersion", "3.1.8",
                "url", url() + "apk/mifm-3.1.8.apk", "time", System.currentTimeMillis() / 1000, "size", APK.length,
                "forceUpdate", 0, "updateLog", "Fixes and improvements")));
        apis.put("apk/", (p, token) -> APK);
        OldApis.serve(http, apis.get("app/login/VerificationCode")::answer);
        PurifierApis.paths(url()).forEach((path, api) -> apis.put(path, api::answer));
        new FmApis(url(), apis.get("app/device/firmware/latest")::answer).apis.forEach((path, api) -> apis.put(path, api::answer));
        http.createContext("/", this::handle);
        http.start();
    }

    /** e.g. "http://127.0.0.1:40123/" */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The verification code issued last, or null before any */
    public synchronized String lastCode() {
        return lastCode;
    }

    /** Adds a message that app/ad/q type NEWS gives from now on, valid for 30 days. */
    public synchronized void addPush(String title, String content, String url) {
        long now = System.currentTimeMillis() / 1000;
        pushes.add(map("id", nextId++, "push_title", title, "push_content", content,
                "push_time", now, "push_timeout", now + 30 * DAY, "push_url", url));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        // from the raw target: a target starting "//" (as "/app/user/save" gives after the base URL) would parse as an authority
        String path = URLDecoder.decode(ex.getRequestURI().toString().replaceAll("\\?.*", "").replaceAll("^/+", ""), StandardCharsets.UTF_8);
        String raw = "POST".equals(ex.getRequestMethod())
                ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : ex.getRequestURI().getRawQuery();
        JsonObject p = new JsonObject();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith("param=")) {
                p = JsonParser.parseString(URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        String token = ex.getRequestHeaders().getFirst("token");
        Api api = apis.getOrDefault(path, apis.get(path.substring(0, path.lastIndexOf('/') + 1)));
        Object answer = api == null ? null : api.answer(p, token == null ? "" : token);

        byte[] body = new byte[0];
        if (answer instanceof String) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            body = ((String) answer).getBytes(StandardCharsets.UTF_8);
        } else if (answer instanceof byte[]) {
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/octet-stream");
            body = (byte[]) answer;
        } else if (answer instanceof URI) {
            ex.getResponseHeaders().set("Location", answer.toString());
        }
        ex.sendResponseHeaders(answer == null ? 404 : answer instanceof URI ? 302 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String reply(int code, Object data) {
        return envelope(code, "ok", data);
    }

    static String error(int code, String message) {
        return envelope(code, message, null);
    }

    private static String envelope(int code, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("data", data);
        return GSON.toJson(body);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String str(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : "";
    }

    /** 7102 (token mismatch) unless the token header is one that login gave. */
    private Api user(UserApi api) {
        return (p, token) -> byToken.containsKey(token) ? api.answer(p, byToken.get(token)) : error(7102, "token mismatch");
    }

    private void issueCode(String account) {
        lastCode = String.format("%06d", random.nextInt(1_000_000));
        codes.put(account, lastCode);
    }

    /** @return the error reply (32 no code issued for the account, 31 wrong code), or null when right: the code is then used up */
    private String checkCode(String account, String code) {
        if (!codes.containsKey(account)) {
            return error(32, "no code issued");
        }
        if (!codes.get(account).equals(code)) {
            return error(31, "wrong code");
        }
        codes.remove(account);
        return null;
    }

    /** type 1 phone, 2 email */
    private Object verificationCode(JsonObject p, String token) {
        boolean email = "2".equals(str(p, "type"));
        String account = str(p, email ? "email" : "phone");
        if (email ? !account.contains("@") : !account.matches("\\d+")) {
            return email ? error(2004, "email not valid") : error(2005, "phone not valid");
        }
        issueCode(account);
        return reply(200, null);
    }

    private Object login(JsonObject p, String token) {
        boolean email = "2".equals(str(p, "type"));
        String account = str(p, email ? "email" : "phone");
        String check = checkCode(account, str(p, "verificationCode"));
        if (check != null) {
            return check;
        }
        User user = byAccount.computeIfAbsent(account, a -> new User(nextUid++, email ? "" : a, email ? a : ""));
        String newToken = UUID.randomUUID().toString();
        byToken.put(newToken, user);
        return reply(2000, map("uid", user.uid, "token", newToken));
    }

    private Object sendFeedBack(JsonObject p, User user) {
        FeedBack feedBack = new FeedBack();
        feedBack.id = nextId++;
        feedBack.subjectid = p.get("subjectid").getAsInt();
        feedBack.suggestion = str(p, "suggestion");
        user.feedBacks.add(feedBack);
        return reply(4000, map("id", String.valueOf(feedBack.id)));
    }

    /** type kp: the launch advert; lb: the banner list; NEWS: pushed messages newer than requesttime (the last id seen) */
    private Object adverts(JsonObject p, String token) {
        String type = str(p, "type");
        if ("NEWS".equals(type)) {
            long last = p.has("requesttime") ? p.get("requesttime").getAsLong() : 0;
            return reply(5000, pushes.stream().filter(m -> (long) m.get("id") > last).toList());
        }
        return adverts.has(type) ? reply(200, adverts.get(type)) : error(500, "unknown type");
    }

    /** The advert's tracking link (param {id, type}): redirects to its jumpUrl. */
    private Object advertJump(JsonObject p, String token) {
        JsonElement ads = adverts.get(str(p, "type"));
        JsonArray list = new JsonArray();
        if (ads != null && ads.isJsonArray()) {
            list = ads.getAsJsonArray();
        } else if (ads != null) {
            list.add(ads);
        }
        for (JsonElement ad : list) {
            if (str(ad.getAsJsonObject(), "id").equals(str(p, "id"))) {
                return URI.create(str(ad.getAsJsonObject(), "jumpUrl"));
            }
        }
        return null;
    }

    /** actionType 1 applies for the request of type (1 delete, 2 get data), 2 cancels it; the code is the one account_verification issued. */
    private Object executeRight(JsonObject p, User user) {
        String check = checkCode(user.account(), str(p, "verificationCode"));
        if (check != null) {
            return check;
        }
        int type = p.get("type").getAsInt();
        if ("2".equals(str(p, "actionType"))) {
            user.rights.remove(type);
        } else {
            user.rights.put(type, map("type", type, "executeTime", System.currentTimeMillis() / 1000 + 15 * DAY,
                    "email", str(p, "email"), "state", 1));
        }
        return reply(200, null);
    }

    /** adverts.json beside this class on the class path */
    private static String readAdverts() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("adverts.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(720, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3F7FBF));
        g.fillRect(0, 0, 720, 300);
        g.setColor(new Color(0xDDEEFF));
        g.fillRect(40, 40, 640, 220);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
