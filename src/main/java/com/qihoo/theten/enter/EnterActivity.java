/*
 * Entry screen that records the running app version in private preferences, then hands off to
 * LoadingActivity and finishes itself. When the stored version differs from
 * AppVersion.getVersion(), the new version is committed before the loading screen starts.
 * Otherwise the screen goes straight there. Both paths end in the same start-and-finish step.
 */
package com.qihoo.theten.enter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.qihoo.frameworks.zip.AppVersion;
import com.qihoo.theten.TTActivity;

public class EnterActivity extends TTActivity {

    /**
     * A constant true, so onCreate always runs the version check.
     */
    public static final boolean enabled = true;

    public static final String prefFileName = "pre_first";

    public static final String keyLastVersion = "key_lastversion";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isCheckEnabled()) {
            /**
             * 版本改变后, 记录新版本
             */
            if (isVersionChanged()) {
                saveVersionAndLaunch();
                return;
            }
        }

        gotoLoadingActivity();
    }

    private boolean isVersionChanged() {
        SharedPreferences pre = getSharedPreferences(prefFileName, MODE_PRIVATE);
        // An empty default makes a first launch count as a version change, unless the current
        // version string is itself empty.
        String lastVersion = pre.getString(keyLastVersion, "");
        String currVersion = AppVersion.getVersion();
        return !lastVersion.equals(currVersion);
    }

    private void saveVersionAndLaunch() {
        String currVersion = AppVersion.getVersion();
        SharedPreferences pre = getSharedPreferences(prefFileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(keyLastVersion, currVersion);
        editor.commit();
        startActivity(new Intent(this, LoadingActivity.class));
        finish();
    }

    @Override
    public final void gotoLoadingActivity() {
        startActivity(new Intent(this, LoadingActivity.class));
        finish();
    }

    private static boolean isCheckEnabled() {
        return enabled;
    }
}
