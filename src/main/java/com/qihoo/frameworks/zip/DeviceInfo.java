/*
 * Reads device facts: a hashed device id, IMEI, model, SDK level, CPU name, and screen size,
 * density and size class. Most methods take their Context from the application singleton, so it
 * must exist before they run; only getScreenHeight takes a Context argument. Failures reading
 * identifiers are absorbed and appear as null or empty parts.
 */
package com.qihoo.frameworks.zip;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.qihoo.theten.TheTenApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public final class DeviceInfo {
    private static final String logTag = "HardWareUtils";

    /**
     * Joins the telephony id, Android ID and serial number and hashes them with EncryptUtils.md5
     * into 32 hex characters. StringBuilder writes a null part as the text null, so the result
     * stays stable when a source is missing.
     */
    public static String getDeviceId() {
        Context context = TheTenApplication.getInstance();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = null;
        // Without the phone-state permission there is no device id, as when it is null.
        try {
            tmDevice = tm.getDeviceId();
        } catch (SecurityException e) {
        }
        String androidId = Settings.System.getString(
                context.getContentResolver(),
                Settings.System.ANDROID_ID);
        String serial = getSerialNumber();
        StringBuilder sb = new StringBuilder().append(tmDevice)
                .append(androidId).append(serial);
        return EncryptUtils.md5(sb.toString());
    }

    /**
     * Reaches SystemProperties.get by reflection; any failure leaves the empty string. The class
     * object is passed as receiver, which a static method ignores.
     */
    private static String getSerialNumber() {
        String serial = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
        }
        return serial;
    }

    private static int getScreenWidth() {
        DisplayMetrics dm = TheTenApplication.getInstance().getResources()
                .getDisplayMetrics();
        return dm.widthPixels;
    }

    private static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    private static float getDensity() {
        DisplayMetrics dm = TheTenApplication.getInstance().getResources()
                .getDisplayMetrics();
        // Scale relative to 160 dpi, so 480 dpi gives 3.0.
        return (dm.densityDpi / 160f);
    }

    /**
     * Maps resolution to a class from 1 to 4. Sizes below 320 wide or 480 high are raised first.
     * 720x1280 matches width 720 for 4; 540x960 misses the widths but matches height 960 for 3;
     * 1080x1920 matches neither and gives 1.
     */
    public static int getScreenLevel() {
        int level = -1;
        Context context = TheTenApplication.getInstance();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        int[] widths = {320, 480, 640, 720};
        int[] heights = {480, 800, 960, 1280};
        if (width < widths[0]) {
            width = widths[0];
        }
        if (height < heights[0]) {
            height = heights[0];
        }
        for (int i = 0; i < widths.length; i++) {
            if (widths[i] == width) {
                level = i + 1;
                break;
            }
        }
        if (level == -1) {
            for (int i = 0; i < heights.length; i++) {
                if (heights[i] == height) {
                    level = i + 1;
                    break;
                }
            }
            if (level == -1) {
                level = 1;
            }
        }
        return level;
    }

    /**
     * Returns null without the phone-state permission.
     */
    public static String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) TheTenApplication
                .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }


    public static String getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT + "";
    }


    /**
     * Reads the first lines of /proc/cpuinfo. A first line like Processor : ARMv7 rev 2 splits
     * into Processor, :, ARMv7, rev, 2; fields from index 2 on are joined, each followed by a
     * space, giving ARMv7 rev 2 with a trailing space. On IOException the result is empty.
     */
    public static String getCpuInfo() {
        String line = "";
        String[] cpuInfo = {"", ""};
        String[] fields;
        FileReader fr = null;
        BufferedReader reader = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fr, 8192);
            line = reader.readLine();
            fields = line.split("\\s+");
            for (int i = 2; i < fields.length; i++) {
                cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
            }
            line = reader.readLine();
            fields = line.split("\\s+");
            cpuInfo[1] += fields[2];
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Reader and FileReader are closed in separate tries, so one failing close does not
            // skip the other.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String cpu = "CPU型号 " + cpuInfo[0] + "\n" + "CPU频率: " + cpuInfo[1] + "\n";
        return cpuInfo[0];
    }

    private static void log(String cpu) {
    }
}
