/*
 * Converts between JSON text, fastjson objects and CommandParams. toParams is the shared step that
 * parse and both getParams helpers go through.
 */
package lib.json.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Text to CommandParams and any object to JSON text, on fastjson.
 */
public class JsonConverter {

    /**
     * Parses a JSON object; blank text gives null.
     */
    public static CommandParams parse(String text) {
        return toParams(JSON.parseObject(text));
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    @SuppressWarnings("unchecked")
    static CommandParams toParams(Object value) {
        // Null and values that are already CommandParams come back as they are.
        if (value == null || value instanceof CommandParams) {
            return (CommandParams) value;
        }
        if (value instanceof JSONObject) {
            // A JSONObject is rebuilt around its inner map so the caller always gets a
            // CommandParams.
            return new CommandParams(((JSONObject) value).getInnerMap());
        }
        if (value instanceof Map) {
            return new CommandParams((Map<String, Object>) value);
        }
        // Any other value is parsed as a JSON object and passed through once more: a String is
        // taken as JSON text, and anything else is serialized first.
        return toParams(JSON.parseObject(value instanceof String ? (String) value : JSON.toJSONString(value)));
    }
}
