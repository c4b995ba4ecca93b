/*
 * Answers a phone app's older HTTP calls on the given HttpServer: serve builds one shared instance
 * and registers one context per path. Each handler reads its input either as the JSON param field
 * (from the POST body or the query string) or as plain query values, and passes it to a method
 * that returns a String, bytes or null. send then turns that into a 200 reply with a JSON, HTML or
 * plain-text body, or a 404 for null. Users' phones, cars and sent SMS codes live only in
 * in-memory maps keyed by uid or phone, which the synchronized methods guard. Binding a phone
 * through telphone only works after smsCode has stored a code for that same phone, and a
 * successful bind removes the code, so each code binds once.
 */
package standin;

import static standin.ApiServer.error;
import static standin.ApiServer.map;
import static standin.ApiServer.reply;
import static standin.ApiServer.str;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the services the earlier-version screens call, on ApiServer's HTTP server and
 * port, each on its own path (they read query strings, which ApiServer's handler does not pass
 * on). State is kept in memory by the uid the app sends. JSON replies are {code, message, data}.
 * <ul>
 * <li>xxv2/q (uid, city number, requesttype "2" today and tomorrow, "1" tomorrow): the city's
 * driving restrictions, 4005 with [{city, week, date, summary, area, numberrule, number}]; the
 * restricted plate endings turn with the day of the month and differ by city.</li>
 * <li>carinfo?param= (uid, type): the user's cars. 1 saves the car (4001) or, without a known
 * user_carid, adds it (4000, {user_carid}); 2 sets key to value (4001; selected 1 makes it the
 * only default car); 3 deletes (4002); 4 lists (4005).</li>
 * <li>telphone (uid): the phone bound to the user, 4005 ("" when none); with phonenum and code it
 * binds that phone when the code is the one sent to it (2000; 32 none sent, 31 wrong).</li>
 * <li>app/login/VerificationCode in the SMS screen's form (phonenum, uid): sends a code to the
 * phone (2000; {@link #lastSmsCode()} reads it). Other forms go on to ApiServer's handler.</li>
 * <li>car/vi?user_id=&amp;tel=&amp;carnumber=[&amp;carcode=][&amp;cardrive=]: the violation query
 * page of the car (no violations are recorded here).</li>
 * <li>datafiles/CarEazy.txt: the violation query rules per plate prefix, CarEazy.json beside this
 * file (the host the app names with the setting mifm.storage).</li>
 * <li>category/mobile/recommend, list, fm [?pn=&amp;size=]: the music host's channels,
 * {state:1, list:[{nid, name, url, intro, description}], total} (the host the app names with
 * the setting mifm.music).</li>
 * </ul>
 */
public class OldApis {

    /** A handler of ApiServer for the requests not answered here */
    public interface Api {
        Object answer(JsonObject p, String token) throws IOException;
    }

    private static final Gson GSON = new Gson();
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static volatile String lastSmsCode;

    private final String url;
    private final Api verificationCode;
    private final Random random = new Random();
    /** Bound phone by uid */
    private final Map<String, String> phones = new HashMap<>();
    /** Codes sent by phone */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> cars = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> music = new HashMap<>();
    private int nextCarId = 1;

    /** Adds the paths to the server; verificationCode answers app/login/VerificationCode's other forms. */
    public static void serve(HttpServer http, Api verificationCode) {
        OldApis apis = new OldApis(http, verificationCode);
        http.createContext("/xxv2/q", ex -> apis.send(ex, apis.traffic(param(ex))));
        http.createContext("/carinfo", ex -> apis.send(ex, apis.carInfo(param(ex))));
        http.createContext("/telphone", ex -> apis.send(ex, apis.telphone(param(ex))));
        http.createContext("/app/login/VerificationCode", ex -> apis.send(ex, apis.smsCode(param(ex), ex.getRequestHeaders().getFirst("token"))));
        http.createContext("/car/vi", ex -> apis.send(ex, apis.violationPage(query(ex))));
        http.createContext("/datafiles/CarEazy.txt", ex -> apis.send(ex, resource("CarEazy.json")));
        http.createContext("/category/mobile/", ex -> apis.send(ex, apis.music(ex.getRequestURI().getPath(), query(ex))));
    }

    /** The SMS code sent last, or null before any */
    public static String lastSmsCode() {
        return lastSmsCode;
    }

    private OldApis(HttpServer http, Api verificationCode) {
        this.url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        this.verificationCode = verificationCode;
        String[][] categories = {{"recommend", "60"}, {"list", "8"}, {"fm", "40"}};
        for (int c = 0; c < categories.length; c++) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 1; i <= Integer.parseInt(categories[c][1]); i++) {
                int nid = (c + 1) * 1000 + i;
                list.add(map("nid", nid, "name", categories[c][0] + " " + i, "url", url + "img/music" + nid + ".png",
                        "intro", "Channel " + nid, "description", i * 10 + " songs"));
            }
            music.put(categories[c][0], list);
        }
    }

    /** The query string's values, decoded */
    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> values = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** The JSON param of the form body (POST) or query string (GET); an empty object when there is none */
    private static JsonObject param(HttpExchange ex) throws IOException {
        String raw = "POST".equals(ex.getRequestMethod())
                ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith("param=")) {
                return JsonParser.parseString(URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = OldApis.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    /** A String is sent as JSON (as HTML when it starts with '<'), bytes as text; null is 404 */
    private void send(HttpExchange ex, Object answer) throws IOException {
        byte[] body = new byte[0];
        if (answer instanceof String) {
            String type = ((String) answer).startsWith("<") ? "text/html" : "application/json";
            ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            body = ((String) answer).getBytes(StandardCharsets.UTF_8);
        } else if (answer instanceof byte[]) {
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            body = (byte[]) answer;
        }
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String traffic(JsonObject p) {
        String city = str(p, "city");
        if (city.isEmpty()) {
            return error(500, "no city");
        }
        List<Map<String, Object>> days = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (LocalDate date : "2".equals(str(p, "requesttype")) ? List.of(today, today.plusDays(1)) : List.of(today.plusDays(1))) {
            int first = Math.floorMod(date.getDayOfMonth() + city.hashCode(), 5) + 1;
            days.add(map("city", city, "week", WEEK[date.getDayOfWeek().getValue() - 1], "date", date.toString(),
                    "summary", "工作日7时至20时限行", "area", "城区道路", "numberrule", "尾号为字母的按0计",
                    "number", first + "和" + (first + 5) % 10));
        }
        return reply(4005, days);
    }

    private synchronized String carInfo(JsonObject p) {
        List<Map<String, Object>> list = cars.computeIfAbsent(str(p, "uid"), uid -> new ArrayList<>());
        Map<String, Object> car = list.stream().filter(c -> c.get("user_carid").equals(str(p, "user_carid"))).findFirst().orElse(null);
        switch (str(p, "type")) {
            case "1":
                boolean add = car == null;
                if (add) {
                    car = map("user_carid", String.valueOf(nextCarId++));
                    list.add(car);
                }
                for (String key : new String[]{"car_type", "car_plates", "frame_num", "engine_num"}) {
                    car.put(key, str(p, key));
                }
                car.put("selected", p.has("selected") ? p.get("selected").getAsInt() : 0);
                return add ? reply(4000, map("user_carid", car.get("user_carid"))) : reply(4001, null);
            case "2":
                if (car == null) {
                    return error(500, "no such car");
                }
                if ("selected".equals(str(p, "key")) && "1".equals(str(p, "value"))) {
                    list.forEach(c -> c.put("selected", 0));
                }
                car.put(str(p, "key"), "selected".equals(str(p, "key")) ? p.get("value").getAsInt() : str(p, "value"));
                return reply(4001, null);
            case "3":
                return list.remove(car) ? reply(4002, null) : error(500, "no such car");
            case "4":
                return reply(4005, list);
            default:
                return error(500, "unknown type");
        }
    }

    private synchronized String telphone(JsonObject p) {
        String uid = str(p, "uid");
        if (!p.has("code")) {
            return reply(4005, phones.getOrDefault(uid, ""));
        }
        String phone = str(p, "phonenum");
        if (!smsCodes.containsKey(phone)) {
            return error(32, "no code sent");
        }
        if (!smsCodes.get(phone).equals(str(p, "code"))) {
            return error(31, "wrong code");
        }
        smsCodes.remove(phone);
        phones.put(uid, phone);
        return reply(2000, null);
    }

    private Object smsCode(JsonObject p, String token) throws IOException {
        if (!p.has("phonenum")) {
            return verificationCode.answer(p, token == null ? "" : token);
        }
        String phone = str(p, "phonenum");
        if (!phone.matches("1\\d{10}")) {
            return error(500, "phone not valid");
        }
        synchronized (this) {
            lastSmsCode = String.format("%06d", random.nextInt(1_000_000));
            smsCodes.put(phone, lastSmsCode);
        }
        return reply(2000, null);
    }

    private String violationPage(Map<String, String> q) {
        String car = q.getOrDefault("carnumber", "");
        if (car.isEmpty() || !q.containsKey("user_id")) {
            return null;
        }
        return "<html><head><meta charset=\"utf-8\"><title>违章查询</title></head><body><h1>" + car + "</h1>"
                + (q.containsKey("carcode") ? "<p>车架号 " + q.get("carcode") + "</p>" : "")
                + (q.containsKey("cardrive") ? "<p>发动机号 " + q.get("cardrive") + "</p>" : "")
                + "<p>没有违章记录</p></body></html>";
    }

    /** path /category/mobile/&lt;category&gt;; pn counts from 1 */
    private String music(String path, Map<String, String> q) {
        List<Map<String, Object>> list = music.get(path.substring(path.lastIndexOf('/') + 1));
        if (list == null) {
            return GSON.toJson(map("state", 0, "msg", "no such category"));
        }
        int size = Integer.parseInt(q.getOrDefault("size", String.valueOf(list.size())));
        int from = Math.min(list.size(), (Integer.parseInt(q.getOrDefault("pn", "1")) - 1) * size);
        return GSON.toJson(map("state", 1, "list", list.subList(from, Math.min(list.size(), from + size)), "total", list.size()));
    }
}
