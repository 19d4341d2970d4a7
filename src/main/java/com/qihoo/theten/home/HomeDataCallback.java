/*
 * Runs one home-screen load. requestHomeData posts with this object as its own callback. onSuccess
 * strips any text before the first brace, parses the envelope, unwraps data and requires a
 * non-empty tag list. It then either reuses the surprise cached in the "surprise" preferences or
 * hands off to a SurpriseCallback, which shares this object's homeBean and listener and finishes
 * through publish or onLoadFailed. The listener hears onLoaded, onServerError or onLoadFailed.
 */
package com.qihoo.theten.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.db.ReadRecordCache;
import com.qihoo.theten.log.ErrorReporter;

import org.alemon.lib.HttpUtils;
import org.alemon.lib.http.ResponseInfo;
import org.alemon.lib.http.callback.RequestCallBack;
import org.alemon.lib.http.client.HttpRequest;
import org.alemon.lib.http.exception.HttpException;

/**
 * Loads home data, then fetches or reuses a surprise, and only then publishes the bean through
 * publish, which stores it and calls onLoaded.
 */
public final class HomeDataCallback extends RequestCallBack<String> {
    private static final String PREFS_NAME = "surprise";
    private static final String TITLE_KEY = "KEY_SURPRISE_TITLE";
    private static final String CONTENT_KEY = "KEY_SURPRISE_CONTENT";
    private static final String URL_KEY = "KEY_SURPRISE_URL";
    /**
     * Holds the parsed envelope, then the unwrapped payload; SurpriseCallback writes the surprise
     * into it and publishes it, so it must already be the payload when that response arrives.
     */
    HomeBean homeBean = null;
    /**
     * Set in requestHomeData and reused in onSuccess for the surprise request, so requestHomeData
     * has to run before any response is handled.
     */
    private HttpUtils httpUtils;
    HomeDataListener listener;

    public HomeDataCallback(HomeDataListener listener) {
        this.listener = listener;
    }

    public final void requestHomeData() {
        final String url = "http://api.news.example/api/home?" + TheTenApplication.commonParams + "&fresh=1";
        httpUtils = TheTenApplication.getInstance().getHttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, this);
    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            final ReadRecordCache rrc = ReadRecordCache.getInstance();
            final String result = responseInfo.result;
            // Everything from the first '{' is parsed. With no brace, indexOf gives -1, substring
            // throws, and the outer catch reports a load failure.
            final int index = result.indexOf("{");
            final String json = result.substring(index);
            try {
                // A Gson error is reported with the exception text but not rethrown; the null
                // check below turns it into onLoadFailed.
                homeBean = new Gson().fromJson(json, HomeBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.reportWithDetail(1002, getRequestUrl(), e.toString());
            }
            // Null bean means a load failure, reported with the raw JSON; a nonzero errno means a
            // server error, reported to the listener only; otherwise the payload is used.
            if (homeBean == null) {
                listener.onLoadFailed();
                ErrorReporter.reportWithDetail(1002, getRequestUrl(), json);
            } else if (homeBean.errno != 0) {
                listener.onServerError();
            } else {
                // From here homeBean is the inner payload that publish stores. A missing data
                // field makes the next line throw, which the outer catch turns into onLoadFailed.
                homeBean = homeBean.data;
                if (homeBean.list == null || homeBean.list.size() == 0) {
                    listener.onLoadFailed();
                    ErrorReporter.reportWithDetail(1002, getRequestUrl(), json);
                    return;
                }
                // fresh turns true as soon as any tag's first news item is unread in
                // ReadRecordCache. For example, with tag A's first item read and tag B's unread,
                // the loop stops at B with fresh true. A tag with an empty news list throws into
                // the outer catch.
                boolean fresh = false;
                for (TagBean tag : homeBean.list) {
                    if (!rrc.isRead(tag.news.get(0).id)) {
                        fresh = true;
                        break;
                    }
                }
                final SharedPreferences sp = TheTenApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // A cached surprise counts as present only when its title key exists; content and
                // url may still be null.
                HomeSurprise surprise = sp.getString(TITLE_KEY, null) == null ? null : new HomeSurprise();
                if (surprise != null) {
                    surprise.title = sp.getString(TITLE_KEY, null);
                    surprise.content = sp.getString(CONTENT_KEY, null);
                    surprise.url = sp.getString(URL_KEY, null);
                }
                // A new surprise is fetched when none is cached or any tag has unread news;
                // otherwise the cached one is attached and published at once with no second
                // request.
                if (surprise == null || fresh) {
                    httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.news.example/api/surprise?" + TheTenApplication.commonParams, new SurpriseCallback(this));
                } else {
                    homeBean.surprise = surprise;
                    publish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onLoadFailed();
            ErrorReporter.reportWithDetail(1002, getRequestUrl(), responseInfo.result);
        }
    }

    private void requestSurprise() {
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.news.example/api/surprise?" + TheTenApplication.commonParams, new SurpriseCallback(this));
    }

    /**
     * Stores the payload in the application before notifying, so onLoaded handlers can read it
     * from there. Called here and by SurpriseCallback.
     */
    final void publish() {
        TheTenApplication.getInstance().setHomeData(homeBean);
        listener.onLoaded();
    }

    private static HomeSurprise readSurprise() {
        final SharedPreferences sp = TheTenApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        HomeSurprise rtn = sp.getString(TITLE_KEY, null) == null ? null : new HomeSurprise();
        if (rtn != null) {
            rtn.title = sp.getString(TITLE_KEY, null);
            rtn.content = sp.getString(CONTENT_KEY, null);
            rtn.url = sp.getString(URL_KEY, null);
        }
        return rtn;
    }

    /**
     * Writes all three keys and commits synchronously. A null title goes through putString as a
     * removal of that key, so the next load finds no cached surprise.
     */
    static void saveSurprise(HomeSurprise surprise) {
        final SharedPreferences.Editor editor = TheTenApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(TITLE_KEY, surprise.title);
        editor.putString(CONTENT_KEY, surprise.content);
        editor.putString(URL_KEY, surprise.url);
        editor.commit();
    }

    @Override
    public final void onFailure(HttpException e, String s) {
        listener.onLoadFailed();
        ErrorReporter.reportWithDetail(1000, getRequestUrl(), s);
    }

    /**
     * onLoaded follows storing the data; onServerError means a nonzero envelope errno;
     * onLoadFailed covers transport, parse, empty-list and surprise failures.
     */
    public interface HomeDataListener {
        void onLoaded();

        void onServerError();

        void onLoadFailed();
    }
}
