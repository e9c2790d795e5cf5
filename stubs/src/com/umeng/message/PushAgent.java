/*
 * Stand-in for UMeng push's agent (com.umeng.message.PushAgent, not served): one per application.
 * register hands the device token (made once and kept in preferences) after a registration
 * round trip of REGISTER_DELAY_MS on the main looper; tags live in its TagManager.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.tag.TagManager;

import java.util.UUID;

public class PushAgent {
    public static final long REGISTER_DELAY_MS = 1000;
    private static PushAgent sInstance;
    private final Context context;
    private final TagManager tagManager = new TagManager();
    UmengNotificationClickHandler clickHandler;
    UmengMessageHandler messageHandler;
    String channelName;
    int muteDurationSeconds;
    int displayNotificationNumber;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.context != app) {
            sInstance = new PushAgent(app);
        }
        return sInstance;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationChannelName(String name) {
        channelName = name;
    }

    public void setMuteDurationSeconds(int seconds) {
        muteDurationSeconds = seconds;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("umeng_push_agent", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            // The token is made on the device: two UUIDs without hyphens give 64 hex characters,
            // cut to the first 44. UMeng's push SDK instead gets the token from its push server,
            // and this stub never calls onFailure.
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
            sp.edit().putString("device_token", token).apply();
        }
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        }, REGISTER_DELAY_MS);
    }
}
