/*
 * Loads the home content from cached JSON on a background thread; LoadingActivity runs it when no
 * network is available. The load succeeds only when both the main data and the surprise part are
 * cached. In that case it attaches the surprise to the main data and stores the result in the
 * application. Back on the main thread, success opens home. Failure stops the wave, shows the
 * failure screen unless the activity is in the background, and finishes the activity either way.
 */
package com.qihoo.theten.enter;

import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.home.HomeBean;
import com.qihoo.theten.home.HomeSurprise;
import com.qihoo.theten.utils.JsonCache;

final class LoadingDataTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Held for the task's whole lifetime; onPostExecute checks destroyed before touching it.
     */
    final LoadingActivity activity;

    LoadingDataTask(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        return loadFromCache();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // Leaves an activity alone if it was destroyed while the cache loaded.
        if (activity.destroyed) {
            return;
        }
        if (result) {
            activity.openHome();
        } else {
            activity.tagWaveView.stop();
            if (!activity.inBackground) {
                activity.startActivity(new Intent(activity, LoadingFailActivity.class));
            }
            activity.finish();
        }
    }

    private static Boolean loadFromCache() {
        JsonCache cache = JsonCache.getInstance();
        HomeBean main = cache.loadJson("Loading_main_data", HomeBean.class);
        // Stays false when either cached part is missing, and the application's home data is then
        // left unchanged.
        Boolean result = false;
        if (main != null) {
            HomeSurprise surprise = cache.loadJson("Loading_surprise",
                    HomeSurprise.class);
            if (surprise != null) {
                main.surprise = surprise;
                TheTenApplication.getInstance().setHomeData(main);
                result = true;
            }
        }
        return result;
    }

    private void finishLoad(Boolean result) {
        if (activity.destroyed) {
            return;
        }
        if (result) {
            activity.openHome();
        } else {
            activity.tagWaveView.stop();
            if (!activity.inBackground) {
                activity.startActivity(new Intent(activity, LoadingFailActivity.class));
            }
            activity.finish();
        }
    }
}
