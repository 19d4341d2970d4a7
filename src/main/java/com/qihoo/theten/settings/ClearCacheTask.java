/*
 * Clears the bitmap and news caches for the settings screen while a centered popup plays a
 * cleaning animation. onPreExecute builds and shows the popup on the UI thread, doInBackground
 * does the clearing, and onPostExecute switches to the done state, resets the size label to 0B and
 * dismisses the popup half a second later. SettingsActivity stores the task in cacheTask, which
 * blocks further clears until the delayed runnable sets it back to null.
 */
package com.qihoo.theten.settings;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.theten.R;
import com.qihoo.theten.db.NewsCache;

import net.tsz.afinal.FinalBitmap;

final class ClearCacheTask extends AsyncTask<Void, Void, Void> {
    private ImageView cleanIcon;
    private TextView cleanText;
    PopupWindow cleanPopup;
    final SettingsActivity activity;

    ClearCacheTask(final SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }

    @Override
    protected final Void doInBackground(final Void[] params) {
        return clearCaches();
    }

    @Override
    protected final void onPostExecute(final Void result) {
        showCleanedResult();
    }

    @Override
    protected final void onPreExecute() {
        final View cleanWindow = activity.getLayoutInflater().inflate(R.layout.part_settings_clean_cache, null);
        cleanIcon = (ImageView) cleanWindow.findViewById(R.id.clean_image);
        cleanText = (TextView) cleanWindow.findViewById(R.id.clean_text);
        cleanPopup = new PopupWindow(cleanWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cleanPopup.setOutsideTouchable(false);
        cleanPopup.setFocusable(true);
        cleanPopup.setTouchable(true);
        cleanPopup.update();
        // The popup is anchored to the activity's contentView, and the cast that follows requires
        // the clean_image drawable to be an AnimationDrawable.
        cleanPopup.showAtLocation(activity.contentView, Gravity.CENTER, 0, 0);
        ((AnimationDrawable) cleanIcon.getDrawable()).start();
    }

    private Void clearCaches() {
        FinalBitmap.getInstance().clearCache();
        NewsCache.getInstance(activity).clearAll();
        return null;
    }

    private void showCleanedResult() {
        if (!activity.destroyed) {
            cleanIcon.setImageResource(R.drawable.btn_subscribe_grey);
            cleanText.setText(R.string.settings_cleaned);
            activity.cacheSizeText.setText("0B");
            // The 500 ms delay keeps the finished state visible; cacheTask is cleared only then,
            // so taps during that window still start no new clear.
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cleanPopup.dismiss();
                    activity.cacheTask = null;
                }
            }, 500L);
        }
    }
}
