/*
 * Stand-in for UMeng push's arriving-message handler (com.umeng.message.UmengMessageHandler, not
 * served): no message arrives here; the default handling logs the message.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
        Log.i("UmengMessageHandler", "custom message " + msg.getRaw());
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Log.i("UmengMessageHandler", "notification " + msg.getRaw());
    }
}
