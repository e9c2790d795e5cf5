package lib.json.core;

import com.alibaba.fastjson.JSONArray;

/**
 * A JSON array handed between the native side and the script layer.
 */
public class JsonList extends JSONArray {

    /**
     * The element at index as a CommandParams, or null when there is none.
     */
    public CommandParams getParams(int index) {
        return JsonConverter.toParams(get(index));
    }
}
