/*
 * Reads and writes one flag that says whether push is turned on, kept in the "push_settings"
 * preferences file under "key_openPush". Reading gives true until the flag has been set.
 */
package com.qihoo.theten.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.qihoo.theten.TheTenApplication;

public final class PushSettings {

    public static boolean isPushOpen() {
        int settingMode = Context.MODE_PRIVATE;
        // On API 11 and above, MODE_MULTI_PROCESS makes the file be read again, so a value written
        // by another process of the app is seen.
        if (Build.VERSION.SDK_INT < 11) {
            settingMode = Context.MODE_WORLD_READABLE;
        } else {
            settingMode = Context.MODE_MULTI_PROCESS;
        }
        SharedPreferences settings = TheTenApplication.getInstance().getApplicationContext().getSharedPreferences(
                "push_settings", settingMode);
        return settings.getBoolean("key_openPush", true);
    }

    public static void setPushOpen(boolean isEnable) {
        int settingMode = Context.MODE_PRIVATE;
        if (Build.VERSION.SDK_INT < 11) {
            settingMode = Context.MODE_WORLD_WRITEABLE;
        } else {
            settingMode = Context.MODE_MULTI_PROCESS;
        }
        SharedPreferences settings = TheTenApplication.getInstance().getApplicationContext().getSharedPreferences(
                "push_settings", settingMode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("key_openPush", isEnable);
        // commit() writes at once on this thread, and its true or false result is not checked.
        editor.commit();
    }
}
