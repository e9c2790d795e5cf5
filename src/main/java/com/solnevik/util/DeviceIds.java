/*
 * Gives two device identifiers. The first is the system ANDROID_ID. The second is a random UUID
 * that is made once and kept in the private "device_ids" preferences, so later calls return the
 * same value.
 */
package com.solnevik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceIds {
    private static final String PREFS = "device_ids";
    private static final String KEY_FALLBACK = "fallback_id";

    /**
     * 设备的 ANDROID_ID，拿不到时为 null
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 随机生成的标识，首次生成后保存在 preferences 中，之后一直不变
     */
    public static synchronized String getFallbackId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_FALLBACK, null);
        // Because the method is synchronized, two first calls cannot each make a different UUID,
        // and apply() puts the id in the in-memory preferences that the next read sees.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_FALLBACK, id).apply();
        }
        return id;
    }
}
