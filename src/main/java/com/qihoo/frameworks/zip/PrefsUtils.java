/*
 * Reads and writes string and boolean values in private SharedPreferences files, either one named
 * by the caller or a fixed default file. Each write opens an editor, sets one key and commits
 * synchronously, so the value is stored before the method returns.
 */
package com.qihoo.frameworks.zip;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtils {
    /**
     * Public file name that callers can pass as prefName.
     */
    public static final String versionPrefName = "versionpre";

    private static final String defaultPrefName = "DeviceNameLookup";

    /**
     * MODE_PRIVATE keeps the files readable only by this app.
     */
    private static final int mode = Context.MODE_PRIVATE;

    public static void putString(Context context, String prefName, String key, String pre_value) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(prefName, mode).edit();
        sharedata.putString(key, pre_value);
        sharedata.commit();
    }


    /**
     * Returns default_value when the key is absent.
     */
    public static String getString(Context context, String prefName, String key, String default_value) {
        return context.getSharedPreferences(prefName, mode).getString(key, default_value);
    }


    private static void putBoolean(Context context, String prefName, String key, Boolean pre_value) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(prefName, mode).edit();
        sharedata.putBoolean(key, pre_value);
        sharedata.commit();
    }

    private static boolean getBoolean(Context context, String prefName, String key, boolean default_value) {
        return context.getSharedPreferences(prefName, mode).getBoolean(key, default_value);
    }

    public static void putDefaultString(Context context, String key, String pre_value) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(defaultPrefName, mode).edit();
        sharedata.putString(key, pre_value);
        sharedata.commit();
    }


    public static String getDefaultString(Context context, String key, String default_value) {
        return context.getSharedPreferences(defaultPrefName, mode).getString(key, default_value);
    }
}
