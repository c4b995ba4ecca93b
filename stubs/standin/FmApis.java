package standin;

import static standin.ApiServer.map;
import static standin.ApiServer.reply;
import static standin.ApiServer.str;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server paths of the FM transmitter plug-in (app/bc) and of device firmware,
 * registered into {@link ApiServer} ({@link #apis}: path → answer to the request's param and
 * token, a String sent as JSON or a byte[] sent as a file).
 * <ul>
 * <li>app/v1/cc/channel {city}: 4005, the recommended (empty) FM channels of the city, the
 * "市" left off; a city it has no survey of gets none.</li>
 * <li>app/v1/cc/blacklist {os}: 4005, the player list: state 1 white, 2 black, 3 recommended
 * (with its icon and download link).</li>
 * <li>app/v1/cc/i {uid, ccmac, device_tag, light, channel, ldts, firmware, mic, znjz}: 200; the
 * report is kept by ccmac ({@link #report}).</li>
 * <li>app/device/firmware/latest {deviceModel}: 200 with {version, updateLog, forceUpdate, url},
 * for the transmitter's models: an image as {@link FmTransmitter#firmware} makes it
 * (firmware/&lt;model&gt;/&lt;ver&gt;.ble, the plain file BCUpdateActivity downloads). Other
 * models (the purifier's zip) are left to the answer registered before.</li>
 * </ul>
 */
public class FmApis {

    /** One path: the request's param and token in, the reply out. */
    public interface Api {
        Object answer(JsonObject p, String token) throws IOException;
    }

    /** Firmware on offer: dotted version (its parts add up to the number the app compares) and size */
    private static final String FM_VERSION = "1.0.10";
    private static final int FM_VERSION_BYTE = 0x11;
    private static final int FM_IMAGE_SIZE = 16 * 1024;
    private static final List<String> FM_MODELS = List.of("02", "04", "3A", "3B", "4A", "4B");

    private static final Map<String, List<String>> CHANNELS = Map.of(
            "北京", List.of("88.2", "92.4", "95.8", "99.3", "104.6"),
            "上海", List.of("87.9", "91.2", "96.4", "98.2", "105.3"),
            "广州", List.of("89.4", "93.0", "97.1", "101.3", "107.2"),
            "深圳", List.of("88.6", "94.2", "98.8", "103.4", "106.5"));

    public final Map<String, Api> apis = new HashMap<>();
    private final String url;
    private final Api otherFirmware;
    private static final Map<String, Map<String, String>> REPORTS = new HashMap<>();

    /** @param otherFirmware answers app/device/firmware/latest for the models not the transmitter's */
    public FmApis(String url, Api otherFirmware) {
        this.url = url;
        this.otherFirmware = otherFirmware;
        apis.put("app/v1/cc/channel", (p, token) -> reply(4005, CHANNELS.getOrDefault(str(p, "city"), List.of())));
        apis.put("app/v1/cc/blacklist", (p, token) -> reply(4005, List.of(
                player("com.netease.cloudmusic", "NetEase Music", 1),
                player("com.tencent.qqmusic", "QQ Music", 1),
                player("com.ximalaya.ting.android", "Ximalaya", 1),
                player("com.android.soundrecorder", "Sound Recorder", 2),
                player("com.kugou.android", "KuGou", 3))));
        apis.put("app/v1/cc/i", FmApis::report);
        apis.put("app/device/firmware/latest", this::firmware);
        for (String model : FM_MODELS) {
            apis.put(fmFile(model), (p, token) -> FmTransmitter.firmware(FM_VERSION_BYTE, FM_IMAGE_SIZE));
        }
    }

    /** The last report the app gave of the device with this MAC (colons left out), or null */
    public static synchronized Map<String, String> report(String ccmac) {
        return REPORTS.get(ccmac);
    }

    private static synchronized Object report(JsonObject p, String token) {
        Map<String, String> report = new LinkedHashMap<>();
        for (String key : p.keySet()) {
            report.put(key, str(p, key));
        }
        REPORTS.put(str(p, "ccmac"), report);
        return reply(200, null);
    }

    private Object firmware(JsonObject p, String token) throws IOException {
        String model = str(p, "deviceModel");
        if (!FM_MODELS.contains(model)) {
            return otherFirmware.answer(p, token);
        }
        return reply(200, map("version", FM_VERSION, "updateLog", "Steadier FM output", "forceUpdate", 0, "url", url + fmFile(model)));
    }

    private static String fmFile(String model) {
        return "firmware/" + model + "/" + FM_VERSION + ".ble";
    }

    private Map<String, Object> player(String packageName, String name, int state) {
        return map("packageName", packageName, "name", name, "state", String.valueOf(state),
                "img_url", state == 3 ? url + "img/" + packageName + ".png" : "",
                "app_url", state == 3 ? url + "apk/" + packageName + ".apk" : "");
    }
}
