/*
 * Gives the app one private SharedPreferences file named default, opened when this class first
 * loads, so the application instance must exist by then. It also holds two shared key names.
 */
package com.qihoo.theten.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.theten.TheTenApplication;

public final class Prefs {
    private static SharedPreferences preferences = TheTenApplication.getInstance().getSharedPreferences("default", Context.MODE_PRIVATE);

    public static SharedPreferences getPreferences() {
        return preferences;
    }


    public static String readArrayKey = "READ_ARRAY";
    public static String readPeriodKey = "READ_PERIOD";

}
