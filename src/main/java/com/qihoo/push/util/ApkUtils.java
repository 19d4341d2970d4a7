/*
 * Derives a push identity for an installed package: an app ID taken from the QHPUSH_APPID manifest
 * meta-data and a register ID. buildPushInfo combines the two into an AppInfo and uses the
 * register ID as the token when none is given. getRegisterId looks first in a per-package file
 * under FileUtils.regIdDir, then in the "registerId" default preference, and only then computes an
 * MD5 of the device ID, Android ID and ro.serialno property. Whatever it finds or computes is
 * written back to the file and preferences, so later calls return the same value. Missing data and
 * lookup failures become empty strings instead of exceptions.
 */
package com.qihoo.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.frameworks.zip.PrefsUtils;
import com.qihoo.push.model.AppInfo;

import java.io.File;
import java.lang.reflect.Method;

/**
 * APK工具类
 */
public final class ApkUtils {


	private static final String TAG = "ApkUtils";

	/**
	 * 生成应用信息
	 * 
	 * @param packageName
	 *            应用的包名
	 * @param token
	 *            应用的 TOKEN
	 * @return 应用信息
	 */
	public static AppInfo buildPushInfo(Context context,
			String packageName, String token) {
		// Returns null for an empty package name, and also further down when the package has no
		// app ID meta-data.
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		AppInfo appInfo = null;
		String appId = getAppId(context, packageName);
		if (!TextUtils.isEmpty(appId)){
			
			// getRegisterId runs even when a token is passed in, so the register ID is still
			// looked up and stored in the file and preferences.
			String registerId = getRegisterId(context, packageName);
			if (TextUtils.isEmpty(token) ){
				token = registerId;
			}
			
			appInfo = new AppInfo(packageName, appId, token);
		}
		return appInfo;
	}


	/**
	 * 获取 registerId
	 * 
	 * @param context
	 *            应用上下文
	 * @param packageName
	 *            应用的包名
	 * @return registerId
	 */
	public static String getRegisterIdForApp(Context context,
			String packageName) {
		
	    getAppId(context, packageName);
		return getRegisterId(context, packageName);
	}


	/**
	 * Returns an empty string when the package is not installed or has no QHPUSH_APPID entry.
	 */
	public static String getAppId(Context context, String packageName) {
		return getMetaData(context, packageName, "QHPUSH_APPID");
	}


	public static String getMetaData(Context context,
			String packageName, String key) {
		String value = "";
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

			// Bundle.get returns the raw stored object. A numeric manifest value such as 12345
			// comes back as an Integer, and toString turns it into "12345".
			if (ai == null || ai.metaData == null || ai.metaData.get(key) == null) {
				value = "";
			} else {
				value = ai.metaData.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {			
			Logger.logException(TAG, e);
		}

		return value;
	}


	/**
	 * 获取应用版本名称
	 * 
	 * @return 版本名称
	 */
	private static String getVersionName(Context context, String packageName) {
		String versionName = "";

		try {
			if (context != null) {
				PackageInfo pi = context.getPackageManager().getPackageInfo(
						packageName, PackageManager.GET_META_DATA);
				if (pi == null) {
					versionName = "";
				} else {
					versionName = pi.versionName;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logException(TAG, e);
		}

		return versionName;
	}

	/**
	 * 获取IMEI号
	 * 
	 * @return IMEI号
	 */
	private static String getDeviceId(Context context) {
		String deviceId = "";

		if (context != null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Without the phone-state permission this throws SecurityException; the id is then
			// left empty, so a register ID is still made from the other identifiers.
			try {
				deviceId = tm.getDeviceId();
			} catch (SecurityException e) {
				Logger.logException(TAG, e);
			}
			if (deviceId == null) {
				deviceId = "";
			}
		}

		return deviceId;
	}

	/**
	 * 获取SIM卡串号
	 * 
	 * @return SIM卡串号
	 */
	private static String getSimSerialNumber(Context context) {
		String simSerialNumber = "";

		if (context != null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			simSerialNumber = tm.getSimSerialNumber();
			if (simSerialNumber == null) {
				simSerialNumber = "";
			}
		}

		return simSerialNumber;
	}


	/**
	 * 获取MAC地址
	 * 
	 * @return MAC地址
	 */
	@SuppressWarnings("unused")
	private static String getMacAddress(Context context) {
		String macAddress = "";

		try {
			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
					.getConnectionInfo());
			macAddress = (null == wifiInfo ? "" : wifiInfo.getMacAddress());
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return macAddress;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return 手机型号
	 */
	@SuppressWarnings("unused")
	private static String getModel() {
		String model = Build.MODEL;

		return model;
	}

	/**
	 * 获取操作系统版本
	 * 
	 * @return 操作系统版本
	 */
	@SuppressWarnings("unused")
	private static String getOsVersion() {
		String osVersion = Build.VERSION.RELEASE;

		return osVersion;
	}

	/**
	 * 获取Android ID
	 * 
	 * @return Android ID
	 */
	@SuppressWarnings("unused")
	private static String getAndroidId(Context context) {
		String androidId = "";

		try {
			androidId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return androidId;
	}

	/**
	 * Returns "" when external storage is not mounted, the file is absent, or reading throws. The
	 * path is FileUtils.regIdDir with the package name appended directly.
	 */
	private static String readRegisterIdFromSdCard(String packageName) {
		String registerId = "";
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				String fileName = FileUtils.regIdDir + packageName;
				File file = new File(fileName);
				if (!file.exists()) {
					return "";
				} else {
					registerId = FileUtils.readFile(file.getAbsolutePath());
				}
			} else {
				Logger.debug(TAG,
						"SD card is oos");
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return registerId;
	}

	/**
	 * 获取注册ID
	 * 
	 * @return 注册ID
	 */
	public static String getRegisterId(Context context, String packageName) {
		String registerId = "";
		try {
			// The file is checked before preferences, so an ID already in the file wins and
			// overwrites the preference value on the else branch below.
			registerId = readRegisterIdFromSdCard(packageName);
			Logger.debug("getRegisterIdInFile", "--->SD卡中检查是否有注册ID：" + registerId);
			if (TextUtils.isEmpty(registerId)) {
				registerId = PrefsUtils.getDefaultString(context, "registerId",
						"");
				Logger.debug("getRegisterIdInFile", "--->SharePreference中检查是否有注册ID：" + registerId);
				if (TextUtils.isEmpty(registerId)) {
					String imei = getDeviceId(context);
					String androidid = Settings.System.getString(
							context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					String serialno = readSerialNoProperty();
					// Hashing the concatenated device values means the same device gives the same
					// ID after both stores are cleared, as long as those values do not change.
					registerId = CompressUtil
							.md5Hex(imei + androidid + serialno);
					Logger.debug("getRegisterIdInFile", "--->M2算法生成注册ID："
							+ registerId);
					PrefsUtils.putDefaultString(context, "registerId",
							registerId);
				}
				// Runs on both the preference hit and a fresh computation, so the per-package file
				// is recreated from the preference value when it is missing.
				FileUtils
						.writeFile(FileUtils.regIdDir + packageName, registerId);
			} else {
				// The ID came from the file, so it is copied into preferences; a later lookup
				// still finds it if the storage is not mounted.
				PrefsUtils.putDefaultString(context, "registerId",
						registerId);
			}

		} catch (Exception e) {
			// If a step throws, whatever value was read or computed up to that point is returned,
			// possibly before it was saved.
			Logger.logException(TAG, e);
		}
		return registerId;
	}

	/**
	 * SystemProperties is reached by reflection. Any failure in the class lookup, method lookup or
	 * invoke leaves the result empty.
	 */
	private static String readSerialNoProperty() {
		String value = "";
		Method m;
		try {

			Class<?> c = Class.forName("android.os.SystemProperties");
			m = c.getMethod("get", new Class[] { String.class });
			// get is static, so the Class object passed as the receiver is ignored by invoke.
			value = (String) (m.invoke(c, new Object[] { "ro.serialno" }));

		} catch (Exception ex) {
		}
		return value;

	}
}
