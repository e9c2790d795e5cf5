/*
 * Collects device identifiers and network state for an Android app. getDeviceInfoJson builds a
 * JSON string from a device id and the MAC that getMacAddress finds, trying named interfaces first
 * and then WifiManager. The static enabled flag gates every MAC read, and static caches hold MAC
 * results, with "-" meaning not yet read. The network helpers read ConnectivityManager's active
 * network, and getNetworkType's codes back isNetworkConnected and isWifiNetwork.
 */
package com.solnevik.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONObject;

public class DeviceInfoUtils {
	/**
	 * While false, getWifiMacAddress and getMacFromWifi return "00000000" and getLocalMacAddress
	 * returns null, without asking any system service or interface.
	 */
	public static boolean enabled = false;

	private static Context getAppContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	// 获取device_info信息列表
	@SuppressLint("MissingPermission")
	public static String getDeviceInfoJson(Context context) {
		try {
			JSONObject jo = new JSONObject();
			// device_id falls back from the DeviceIds id to the MAC and then to
			// DeviceIds.getFallbackId, moving on whenever a value is null or empty; the MAC goes
			// under "mac" either way.
			String deviceId = DeviceIds.getDeviceId(context);
			String macAddress = getMacAddress(context);
			jo.put("mac", macAddress);
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = macAddress;
			}
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = DeviceIds.getFallbackId(context);
			}
			jo.put("device_id", deviceId);


			return jo.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failure anywhere, such as a JSONException from put, is printed and yields null.
		return null;
	}


	/**
	 * Once set to anything but "-", including null, this value is returned by every later call;
	 * nothing sets it back.
	 */
	private static String macCache = "-";

	/**
	 * 获取WIFI Mac地址.
	 *
	 */
	public static String getWifiMacAddress(Context context) {
		// This early return skips the cache, so turning enabled on later still leads to a real
		// read.
		if (!enabled) {
			return "00000000";
		}
		if (!TextUtils.equals(macCache, "-")) {
			return macCache;
		}
		Context applicationContext = context;
		if (context.getApplicationContext() != null) {
			applicationContext = context.getApplicationContext();
		}
		WifiManager wifi = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			macCache = "00000000";
			return macCache;
		}
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null) {
			macCache = "00000000";
			return macCache;
		}
		macCache= info.getMacAddress();
		// A MAC reported as "::::" is turned into the same "00000000" used when the service or
		// connection info is missing.
		if ("::::".equals(macCache)) {
			macCache = "00000000";
		}
		return macCache;
	}

	/**
	 * Same rule for getMacAddress: "" or null also stay cached, even if enabled changes
	 * afterwards.
	 */
	private static String macAddressCache = "-";

	/**
	 * 获取设备的mac address,策略：先读取网卡地址,如果拿不到,再从wifi获取
	 * @param context
	 * @return 设备的mac address
	 */
	public static String getMacAddress(Context context) {
		if (context == null) {
			return "";
		}
		if (!TextUtils.equals(macAddressCache, "-")) {
			return macAddressCache;
		}
		// From API 23 the interface scan comes first, and WifiManager is only asked when that
		// gives null or empty.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {


			macAddressCache = getMacFromWifi(context);
		}else {
			macAddressCache = getLocalMacAddress();
			if (TextUtils.isEmpty(macAddressCache)){
				macAddressCache = getMacFromWifi(context);
			}
		}
		return macAddressCache;



	}

	/**
	 * Gives "" without ACCESS_WIFI_STATE, and any Throwable, such as from a null WifiManager, also
	 * yields ""; it uses the given context as is and caches nothing.
	 */
	private static String getMacFromWifi(Context context) {
		if (!enabled) {
			return "00000000";
		}
		if (context == null) {
			return "";
		}
		try {
			WifiManager wmanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
				return wmanager.getConnectionInfo().getMacAddress();
			} else {
				return "";
			}
		} catch (Throwable ignored) {
		}
		return "";
	}

	public static String getNetworkTypeName(Context context) {
		Context applicationContext = context;
		if (context.getApplicationContext() != null) {
			applicationContext = context.getApplicationContext();
		}
		ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "None";
		}
		return info.getTypeName();

	}

	/**
	 * Codes: 0 Wi-Fi, 1 for GPRS, EDGE, CDMA, 1xRTT and iDEN, 2 for the EVDO, HSPA, UMTS and eHRPD
	 * subtypes, 3 for LTE, and 99 for no service, no connected network, other network types or
	 * unknown subtypes; a connected LTE link returns 3.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			return 99;
		}
		int netType = 99;
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		} else if (networkInfo.isConnected() == false) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 0;
		} else if (nType == ConnectivityManager.TYPE_MOBILE) {
			int subType = networkInfo.getSubtype();
			String subName = networkInfo.getSubtypeName();

			switch (subType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				netType = 1;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				netType = 2;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				netType = 3;
				break;
			// Unlisted subtypes are judged by name, so "WCDMA" in any case still gives 2 and any
			// other name gives 99.
			default:
				// 中国移动 联通 电信三种3G制式
				if (subName.equalsIgnoreCase("TD-SCDMA") || subName.equalsIgnoreCase("WCDMA")
						|| subName.equalsIgnoreCase("CDMA2000")) {
					netType = 2;
				} else {
					netType = 99;
				}
				break;
			}
		}
		return netType;
	}

	/**
	 * Reads TelephonyManager's network type, not the active connection, so it can return true
	 * while Wi-Fi is active; unlisted types return false.
	 */
	private static boolean isFastCellularNetwork(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return false;
		}
		switch (tm.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Checks isAvailable, not isConnected, so it can be true while isNetworkConnected is false.
	 */
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr == null) {
			return false;
		}
		NetworkInfo info = mgr.getActiveNetworkInfo();
		return (info != null && info.isAvailable());
	}

	public static boolean isNetworkConnected(Context context) {
		return getNetworkType(context) != 99;
	}

	public static boolean isWifiNetwork(Context context) {
		return getNetworkType(context) == 0;
	}

	/**
	 * Returns the first wlan0 or eth0 interface with a non-empty hardware address, or null when
	 * disabled, when none match, or on any Throwable.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static String getLocalMacAddress() {
		if (!enabled) {
			return null;
		}
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				if (!"wlan0".equals(networkInterface.getName()) && !"eth0".equals(networkInterface.getName())) {
					continue;
				}
				byte[] hardwareAddress = networkInterface.getHardwareAddress();
				if (hardwareAddress == null || hardwareAddress.length == 0) {
					continue;
				}
				StringBuilder buf = new StringBuilder();
				// Each byte becomes two uppercase hex digits plus a colon, the trailing colon is
				// removed and the text lowercased, so bytes 0x0A and 0xFF give "0A:FF:", then
				// "0A:FF", then "0a:ff".
				for (byte b : hardwareAddress) {
					buf.append(String.format("%02X:", b));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}

				return buf.toString().toLowerCase(Locale.getDefault());
			}
		} catch (Throwable ignored) {
			return null;
		}
		return null;
	}

	/**
	 * A null context gives false. From API 23 checkSelfPermission is called by reflection and any
	 * failure counts as not granted; older versions ask PackageManager about this package.
	 */
	public static boolean hasPermission(Context context, String permissionName) {
		if (context == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Class<?> contextClass = Class.forName("android.content.Context");
				Method checkSelfPermission = contextClass.getMethod("checkSelfPermission", String.class);
				int result = (Integer) checkSelfPermission.invoke(context, permissionName);
				return result == PackageManager.PERMISSION_GRANTED;
			} catch (Throwable ex) {
			}
			return false;
		} else {
			int result = context.getPackageManager().checkPermission(permissionName, context.getPackageName());
			return result == PackageManager.PERMISSION_GRANTED;
		}
	}

}
