/*
 * Finishes a home load that HomeDataCallback started. It strips text before the first brace and
 * parses the surprise. With errno 0 and data present, it attaches data to the owner's payload,
 * caches it and publishes through the owner. A parse error, nonzero errno, missing data or
 * transport failure sends onLoadFailed to the owner's listener.
 */
package com.qihoo.theten.home;

import com.google.gson.Gson;
import com.qihoo.theten.log.ErrorReporter;

import org.alemon.lib.http.ResponseInfo;
import org.alemon.lib.http.callback.RequestCallBack;
import org.alemon.lib.http.exception.HttpException;

final class SurpriseCallback extends RequestCallBack<String> {
    final HomeDataCallback owner;

    SurpriseCallback(HomeDataCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
        final String result = responseInfo.result;
        HomeSurprise rlt = null;
        try {
            // A response with no '{' throws here, leaving rlt null, which the check below treats
            // as a failure.
            final String json = result.substring(result.indexOf("{"));
            rlt = new Gson().fromJson(json, HomeSurprise.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rlt == null || rlt.errno != 0 || rlt.data == null) {
            owner.listener.onLoadFailed();
            ErrorReporter.reportWithDetail(1002, getRequestUrl(), responseInfo.result);
        } else {
            // By now the owner's homeBean is the unwrapped payload, so this fills the surprise
            // that publish will store.
            owner.homeBean.surprise = rlt.data;
            HomeDataCallback.saveSurprise(rlt.data);
            owner.publish();
        }
    }

    @Override
    public final void onFailure(HttpException e, String s) {
        owner.listener.onLoadFailed();
        ErrorReporter.reportWithDetail(1000, getRequestUrl(), s);
    }
}
