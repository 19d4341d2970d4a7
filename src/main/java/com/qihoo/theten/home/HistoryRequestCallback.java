/*
 * Every failure path reports a code and the request URL to ErrorReporter before closing the
 * screen: 1002 for a body that cannot be used, 1000 for a transport failure.
 */
package com.qihoo.theten.home;

import com.google.gson.Gson;
import com.qihoo.theten.log.ErrorReporter;

import org.alemon.lib.http.ResponseInfo;
import org.alemon.lib.http.callback.RequestCallBack;
import org.alemon.lib.http.exception.HttpException;

/**
 * Takes a past edition for HistoryActivity: the envelope's data becomes the activity's bean, which
 * is then bound and its read state refreshed. Anything else closes the screen.
 */
final class HistoryRequestCallback extends RequestCallBack<String> {

    final HistoryActivity activity;

    HistoryRequestCallback(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
        final String result = responseInfo.result;
        HomeBean bean = null;
        try {
            // Skips any text before the first brace. A body with no brace, or a null result,
            // throws here; the exception is caught and bean stays null.
            bean = new Gson().fromJson(result.substring(result.indexOf("{")), HomeBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // bindData reads ten tags.
        if (bean == null || bean.errno != 0 || bean.data == null || bean.data.tagList == null
                || bean.data.tagList.size() < 10) {
            ErrorReporter.reportWithDetail(1002, getRequestUrl(), result);
            activity.finish();
            return;
        }
        // Only the data part of the envelope, not the envelope itself, is stored on the activity
        // before binding.
        activity.homeBean = bean.data;
        activity.bindData();
        activity.refreshData();
    }

    @Override
    public final void onFailure(HttpException e, String msg) {
        // The library's msg goes out as the detail, where the success path sends the body.
        ErrorReporter.reportWithDetail(1000, getRequestUrl(), msg);
        activity.finish();
    }
}
