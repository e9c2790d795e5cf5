package com.solnevik.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshCaches() {
        DeviceInfoUtils.enabled = false;
        ReflectionHelpers.setStaticField(DeviceInfoUtils.class, "deviceIdCache", "-");
        ReflectionHelpers.setStaticField(DeviceInfoUtils.class, "macCache", "-");
    }

    @Test
    public void deviceIdIsAndroidIdElseMacElseFallback() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        JSONObject info = new JSONObject(DeviceInfoUtils.getDeviceInfoJson(app));
        assertEquals("a1b2c3", info.getString("device_id"));
        // MAC reads answer 00000000 while disabled.
        assertEquals("00000000", info.getString("mac"));
        assertEquals("00000000", DeviceInfoUtils.getWifiMacAddress(app));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("00000000", new JSONObject(DeviceInfoUtils.getDeviceInfoJson(app)).getString("device_id"));

        // A device where no MAC can be read at all: the kept random id, the same on each call.
        ReflectionHelpers.setStaticField(DeviceInfoUtils.class, "deviceIdCache", "");
        String fallback = new JSONObject(DeviceInfoUtils.getDeviceInfoJson(app)).getString("device_id");
        assertEquals(36, fallback.length());
        assertEquals(fallback, new JSONObject(DeviceInfoUtils.getDeviceInfoJson(app)).getString("device_id"));

        assertFalse(DeviceInfoUtils.hasPermission(app, Manifest.permission.ACCESS_WIFI_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        assertTrue(DeviceInfoUtils.hasPermission(app, Manifest.permission.ACCESS_WIFI_STATE));
        assertFalse(DeviceInfoUtils.hasPermission(null, Manifest.permission.ACCESS_WIFI_STATE));
    }

    /** Makes the given network the active one, connected. */
    private void network(int type, int subtype, String subtypeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private int mobile(int subtype, String subtypeName) {
        network(ConnectivityManager.TYPE_MOBILE, subtype, subtypeName);
        return DeviceInfoUtils.getNetworkType(app);
    }

    @Test
    public void networkTypes() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(99, DeviceInfoUtils.getNetworkType(app));
        assertEquals("None", DeviceInfoUtils.getNetworkTypeName(app));
        assertFalse(DeviceInfoUtils.isNetworkAvailable(app) || DeviceInfoUtils.isNetworkConnected(app) || DeviceInfoUtils.isWifiNetwork(app));

        network(ConnectivityManager.TYPE_WIFI, 0, "");
        assertEquals(0, DeviceInfoUtils.getNetworkType(app));
        assertEquals("WIFI", DeviceInfoUtils.getNetworkTypeName(app));
        assertTrue(DeviceInfoUtils.isNetworkAvailable(app) && DeviceInfoUtils.isWifiNetwork(app));
        assertFalse(DeviceInfoUtils.isNetworkConnected(app));

        assertEquals(1, mobile(TelephonyManager.NETWORK_TYPE_EDGE, "EDGE"));
        assertEquals(2, mobile(TelephonyManager.NETWORK_TYPE_HSPAP, "HSPA+"));
        assertEquals(3, mobile(TelephonyManager.NETWORK_TYPE_LTE, "LTE"));
        assertEquals(2, mobile(TelephonyManager.NETWORK_TYPE_TD_SCDMA, "TD-SCDMA"));
        assertEquals(99, mobile(TelephonyManager.NETWORK_TYPE_NR, "NR"));
        assertEquals("MOBILE", DeviceInfoUtils.getNetworkTypeName(app));
        mobile(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
        assertTrue(DeviceInfoUtils.isNetworkConnected(app) && !DeviceInfoUtils.isWifiNetwork(app));
    }
}
