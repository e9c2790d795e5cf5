/*
 * Robolectric tests of DeviceInfoUtils covering the device_id chosen in its JSON, the permission
 * check, and how the active network maps to a numeric type, a type name and the connected and wifi
 * flags. Secure settings, the connectivity shadow and a private static cache are set for each case
 * to steer each branch.
 */
package com.solnevik.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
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

    /**
     * Writes ANDROID_ID into secure settings, then reads device_id back from the JSON that
     * getDeviceInfoJson builds.
     */
    private String deviceId(String androidId) throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return new JSONObject(DeviceInfoUtils.getDeviceInfoJson(app)).getString("device_id");
    }

    @Test
    public void deviceIdIsAndroidIdElseMacElseFallback() throws Exception {
        // A present android id is used unchanged.
        assertEquals("a1b2c3", deviceId("a1b2c3"));
        // MAC reads answer 00000000 while enabled is false.
        assertEquals("00000000", deviceId(null));
        // getWifiMacAddress gives the same value, so the null-id case did take the MAC path.
        assertEquals("00000000", DeviceInfoUtils.getWifiMacAddress(app));
        // As on a device where no MAC can be read: the random id kept in preferences.
        ReflectionHelpers.setStaticField(DeviceInfoUtils.class, "macAddressCache", "");
        assertEquals(DeviceIds.getFallbackId(app), deviceId(null));

        // hasPermission follows Robolectric's grants: false before grantPermissions, true after.
        assertFalse(DeviceInfoUtils.hasPermission(app, Manifest.permission.ACCESS_WIFI_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        assertTrue(DeviceInfoUtils.hasPermission(app, Manifest.permission.ACCESS_WIFI_STATE));
    }

    /** Makes a connected network of the type the active one (none for -1); answers getNetworkType. */
    private int network(int type, int subtype, String subtypeName) {
        // A connected NetworkInfo of the given type and subtype. The shadow factory takes no
        // names, so they are set by reflection below.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        // A negative type clears the active network, standing for no connection at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null : info);
        return DeviceInfoUtils.getNetworkType(app);
    }

    @Test
    public void networkTypes() {
        // With no active network the code is 99, the name is None, and all three checks are false.
        assertEquals(99, network(-1, 0, ""));
        assertEquals("None", DeviceInfoUtils.getNetworkTypeName(app));
        assertFalse(DeviceInfoUtils.isNetworkAvailable(app) || DeviceInfoUtils.isNetworkConnected(app) || DeviceInfoUtils.isWifiNetwork(app));
        // Wifi maps to 0 with subtype 0.
        assertEquals(0, network(ConnectivityManager.TYPE_WIFI, 0, ""));
        assertEquals("WIFI", DeviceInfoUtils.getNetworkTypeName(app));
        assertTrue(DeviceInfoUtils.isNetworkAvailable(app) && DeviceInfoUtils.isWifiNetwork(app) && DeviceInfoUtils.isNetworkConnected(app));
        int mobile = ConnectivityManager.TYPE_MOBILE;
        // Mobile subtypes map by generation: EDGE to 1, HSPA+ and TD-SCDMA to 2, LTE to 3. NR
        // falls through to 99.
        assertEquals(1, network(mobile, TelephonyManager.NETWORK_TYPE_EDGE, "EDGE"));
        assertEquals(2, network(mobile, TelephonyManager.NETWORK_TYPE_HSPAP, "HSPA+"));
        assertEquals(2, network(mobile, TelephonyManager.NETWORK_TYPE_TD_SCDMA, "TD-SCDMA"));
        assertEquals(99, network(mobile, TelephonyManager.NETWORK_TYPE_NR, "NR"));
        assertEquals(3, network(mobile, TelephonyManager.NETWORK_TYPE_LTE, "LTE"));
        // The type name follows mTypeName. A mobile network counts as connected but not wifi.
        assertEquals("MOBILE", DeviceInfoUtils.getNetworkTypeName(app));
        assertTrue(DeviceInfoUtils.isNetworkConnected(app) && !DeviceInfoUtils.isWifiNetwork(app));
    }
}
