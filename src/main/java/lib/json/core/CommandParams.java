package lib.json.core;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * A JSON object handed between the native side and the script layer.
 */
public class CommandParams extends JSONObject {

    public CommandParams() {
        super();
    }

    public CommandParams(Map<String, Object> map) {
        super(map);
    }

    /**
     * The value under key as a CommandParams, or null when there is none.
     */
    public CommandParams getParams(String key) {
        return JsonConverter.toParams(get(key));
    }

    public String toJsonString() {
        return toJSONString();
    }
}
