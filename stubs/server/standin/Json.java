// Part of the stand-in server for the app's own hosts (stubs/server), which can't be had here; see StandInServer.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * The stand-in server's JSON, handed on to Gson: text into Map, List, String, Long, Double, Boolean
 * and null, and those back into text as they are (no HTML escaping).
 */
final class Json {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private Json() {
    }

    static Map<String, Object> parseObject(String text) {
        Map<String, Object> value = GSON.fromJson(text, new TypeToken<Map<String, Object>>() { }.getType());
        if (value == null) {
            throw new IllegalArgumentException("not a JSON object");
        }
        return value;
    }

    static String write(Object value) {
        return GSON.toJson(value);
    }
}
