/*
 * Measures the size of the img folder under the app cache directory on a background thread, then
 * writes it into the settings screen's cacheSizeText as a B, K or M label.
 */
package com.qihoo.theten.settings;

import android.os.AsyncTask;

import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.utils.MiscUtils;

import java.io.File;

final class CacheSizeTask extends AsyncTask<Void, Void, Long> {
    final SettingsActivity activity;

    CacheSizeTask(final SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }

    @Override
    protected final Long doInBackground(final Void[] params) {
        return measureCache();
    }

    @Override
    protected final void onPostExecute(final Long cacheSize) {
        // The label is only touched while the activity is not destroyed, because cacheSizeText
        // belongs to its view tree.
        if (!activity.destroyed) {
            activity.cacheTask = null;

            String sizeText = "";
            // Integer division picks the unit and truncates: 500 stays 500B, 5000 gives 4K, and
            // 2500000 gives 2M, since 2500000/1024 is 2441 and 2441/1024 is 2.
            if (cacheSize / 1024 < 1) {
                sizeText = cacheSize + "B";
            } else if (cacheSize / 1024 / 1024 < 1) {
                sizeText = cacheSize / 1024 + "K";
            } else {
                sizeText = cacheSize / 1024 / 1024 + "M";
            }
            activity.cacheSizeText.setText(sizeText);
        }
    }

    private static Long measureCache() {
        // Starts at 0, so a failed measurement still returns a non-null value that onPostExecute
        // can unbox and show as 0B.
        Long length = 0L;
        try {
            final File file = new File(TheTenApplication.cacheDir, "/img/");
            length = MiscUtils.getFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    private void showCacheSize(final Long cacheSize) {
        if (!activity.destroyed) {
            activity.cacheTask = null;

            String sizeText = "";
            if (cacheSize / 1024 < 1) {
                sizeText = cacheSize + "B";
            } else if (cacheSize / 1024 / 1024 < 1) {
                sizeText = cacheSize / 1024 + "K";
            } else {
                sizeText = cacheSize / 1024 / 1024 + "M";
            }
            activity.cacheSizeText.setText(sizeText);
        }
    }
}
