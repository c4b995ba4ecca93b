/*
 * Gson wrappers that convert JSON text or trees into objects and objects into JSON. Every method
 * catches exceptions, prints the stack trace and returns null rather than throwing. The keyed
 * toBean parses the text, looks for a top-level member with the given name and hands its value to
 * the JsonElement overload.
 */
package com.talletix.mifm.lib.common_util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;

/**
 * bean工具类
 */

public class BeanUtil {

    /**
     * json string转bean
     *
     * @param json json
     * @param <T>  bean
     * @return json bean
     */
    public static <T> T toBean(String json, String key, Class<T> cls) {
        // Returns null when the text is not a JSON object, the key is absent, or its value is JSON
        // null; only top-level members are searched. Example: {"data":{"id":1}} with key "data"
        // converts {"id":1} into cls.
        try {
            JsonElement jsonElement = new JsonParser().parse(json);
            if (jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    String entryKey = entry.getKey();
                    // A null key makes equals throw here; the catch below turns that into a null
                    // result.
                    if (key.equals(entryKey)) {
                        JsonElement entryValue = entry.getValue();
                        if (entryValue.isJsonNull()) {
                            return null;
                        } else {
                            // Exceptions from the conversion are caught inside that overload, so a
                            // malformed value also yields null.
                            return toBean(entryValue, cls);
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * json转bean
     *
     * @param json josn字符创
     * @param cls  具体类
     * @param <T>  类型
     * @return 具体bean对象
     */
    public static <T> T toBean(JsonElement json, Class<T> cls) {
        T bean = null;
        try {
            // A new Gson with default settings is built on every call, so no custom adapters or
            // naming policies apply.
            Gson gson = new Gson();
            bean = gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * json string转bean
     *
     * @param json json
     * @param <T>  bean
     * @return json bean
     */
    public static <T> T toBean(String json, Class<T> cls) {
        T bean = null;
        try {
            Gson gson = new Gson();
            bean = gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static String toJson(Object obj) {
        // Remains null only if serialization throws.
        String json = null;
        try {
            Gson gson = new Gson();
            json = gson.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
