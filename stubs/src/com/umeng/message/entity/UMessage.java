/*
 * Stand-in for UMeng push's message (com.umeng.message.entity.UMessage, not served): read from the
 * push message JSON ({"msg_id", "display_type", "body": {"title", "text", "after_open", "custom"}}).
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public final String msg_id;
    public final String display_type;
    public final String title;
    public final String text;
    public final String after_open;
    public final String custom;
    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        msg_id = json.getString("msg_id");
        display_type = json.optString("display_type");
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        text = body.optString("text");
        after_open = body.optString("after_open");
        custom = body.optString("custom");
    }

    public JSONObject getRaw() {
        return raw;
    }
}
