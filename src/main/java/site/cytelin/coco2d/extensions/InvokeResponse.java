/*
 * An immutable result of a bridge call. The factories fix the code: 1 for success, -1 for error,
 * or any code passed in. toString renders code, msg and data as one JSON object.
 */
package site.cytelin.coco2d.extensions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import lib.json.core.CommandParams;

/**
 * The answer of a bridge call handed back as JSON text: code (1 success, -1 error, -2 permission
 * denied), msg and data.
 */
public class InvokeResponse {
    private final int code;
    private final String msg;
    private final Object data;

    private InvokeResponse(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static InvokeResponse success(String msg, Object data) {
        return new InvokeResponse(1, msg, data);
    }

    public static InvokeResponse error(String msg, Object data) {
        return new InvokeResponse(-1, msg, data);
    }

    /**
     * Lets a caller report a code other than -1, such as -2 for a denied permission.
     */
    public static InvokeResponse error(int code, String msg, Object data) {
        return new InvokeResponse(code, msg, data);
    }

    @Override
    public String toString() {
        CommandParams json = new CommandParams();
        json.put("code", code);
        json.put("msg", msg);
        json.put("data", data);
        // WriteMapNullValue asks fastjson to write null-valued keys instead of dropping them, so
        // msg and data can appear even when null.
        return JSON.toJSONString(json, SerializerFeature.WriteMapNullValue);
    }
}
