/*
 * Pairs org.json parsing that never throws on bad input with one shared Gson instance for
 * converting whole objects.
 */
package app.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * JSON to and from text: org.json objects for reading single fields, Gson for whole objects.
 */
public class JsonUtils {

    /**
     * Gson instances are thread-safe, so every call shares this one.
     */
    private static final Gson gson = new Gson();

    /**
     * Null or text that is no JSON object gives an empty object.
     */
    public static JSONObject parseJsonObject(String json) {
        if (json == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        // Unlike parseJsonObject, this throws JsonSyntaxException when the text is malformed.
        return gson.fromJson(json, cls);
    }

    /**
     * For generic types (a TypeToken's type); the caller casts the result.
     */
    public static Object fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
