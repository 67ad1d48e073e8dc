/*
 * Wraps one shared Gson instance. fromJson lets Gson's parse exceptions through, while
 * fromJsonOrNull catches JsonParseException and returns null, leaving the caller to cast its
 * Object result.
 */
package totem.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON to objects. The keys are the classes' field names.
 */
public class JSONParser {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * Like fromJson, but gives null instead of failing on text that is not such JSON.
     */
    public static Object fromJsonOrNull(String json, Class clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
