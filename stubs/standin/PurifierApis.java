/*
 * Maps request paths to handlers: each upload handler answers 1001 when a named field is absent or
 * empty, else appends the request to that path's shared list, read as copies through uploads, and
 * answers 4000; the filter path unwraps the nested filter object first. For deviceModel 23 the
 * firmware query gives version 22.19 and a zip rebuilt per request with 22.ble and 19.mcu, each
 * beginning with its ASCII version.
 */
package standin;

import static standin.ApiServer.reply;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the paths of the app's API server that the purifier plug-in (product 653, device
 * model "23") calls, registered by {@link ApiServer}: the uploads of app/carpurifier_pro/DataManager
 * (device report, purifying efficiency, filter), kept in memory and answered with 4000, and the
 * purifier's latest firmware (lib/base/firmware/FirmwareUpdate) with the zip it is downloaded as.
 * <p>
 * The latest firmware is Bluetooth 0.0.2.2 and MCU 0.0.1.9: the zip holds 22.ble and 19.mcu,
 * images that begin with the version they carry (as the purifier stand-in reads them).
 */
public class PurifierApis {

    /** One path: gets the request's param and token. */
    public interface Api {
        /** @return a String sent as JSON or a byte[] sent as a file */
        Object answer(JsonObject p, String token) throws IOException;
    }

    public static final String BLE_VERSION = "0.0.2.2";
    public static final String MCU_VERSION = "0.0.1.9";
    private static final Map<String, List<JsonObject>> UPLOADS = new LinkedHashMap<>();

    /** The paths, for a server at url. */
    public static Map<String, Api> paths(String url) {
        Map<String, Api> paths = new LinkedHashMap<>();
        paths.put("app/v1/cj/i", upload("app/v1/cj/i", "device_mac"));
        paths.put("app/v1/cj/efficiency/i", upload("app/v1/cj/efficiency/i", "device_mac", "line_array"));
        Api filter = upload("app/v1/cj/filter/i", "filter_id", "device_mac", "first_use");
        paths.put("app/v1/cj/filter/i", (p, token) -> p.has("filter")
                ? filter.answer(p.getAsJsonObject("filter"), token) : reply(1001, null));
        paths.put("app/device/firmware/latest", (p, token) -> {
            if (!p.has("deviceModel") || !"23".equals(p.get("deviceModel").getAsString())) {
                return reply(200, null);
            }
            Map<String, Object> firmware = new LinkedHashMap<>();
            firmware.put("version", number(BLE_VERSION) + "." + number(MCU_VERSION));
            firmware.put("updateLog", "Bluetooth " + BLE_VERSION + ", MCU " + MCU_VERSION);
            firmware.put("forceUpdate", 0);
            firmware.put("url", url + "firmware/23.zip");
            return reply(200, firmware);
        });
        paths.put("firmware/23.zip", (p, token) -> firmwareZip());
        return paths;
    }

    /** What the app uploaded to path so far, oldest first (the filter uploads: their filter). */
    public static synchronized List<JsonObject> uploads(String path) {
        return new ArrayList<>(UPLOADS.getOrDefault(path, new ArrayList<>()));
    }

    /** Keeps the request when it has the fields (4000), else 1001 (a field is missing). */
    private static Api upload(String path, String... fields) {
        return (p, token) -> {
            for (String field : fields) {
                if (!p.has(field) || p.get(field).getAsString().isEmpty()) {
                    return reply(1001, null);
                }
            }
            synchronized (PurifierApis.class) {
                UPLOADS.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
            }
            return reply(4000, null);
        };
    }

    /** "0.0.2.2" gives 22, as the app counts versions */
    private static int number(String version) {
        return Integer.parseInt(version.replace(".", ""));
    }

    private static byte[] firmwareZip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(number(BLE_VERSION) + ".ble"));
            zip.write(image(BLE_VERSION, 600));
            zip.putNextEntry(new ZipEntry(number(MCU_VERSION) + ".mcu"));
            zip.write(image(MCU_VERSION, 100));
        }
        return out.toByteArray();
    }

    private static byte[] image(String version, int size) {
        byte[] image = new byte[size];
        byte[] head = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, image, 0, head.length);
        for (int i = head.length; i < size; i++) {
            image[i] = (byte) (i * 31 + size);
        }
        return image;
    }
}
