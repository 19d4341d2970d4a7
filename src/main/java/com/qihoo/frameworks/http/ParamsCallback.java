/*
 * Request callback that UpdateClient.postWithParams attaches to its POST with a parameter set. It
 * holds the client that built it and the caller's Callback, both fixed at construction, so
 * response handling can reach either one.
 */
package com.qihoo.frameworks.http;

import org.alemon.lib.http.ResponseInfo;
import org.alemon.lib.http.callback.RequestCallBack;
import org.alemon.lib.http.exception.HttpException;

final class ParamsCallback extends RequestCallBack<String> {
    final UpdateClient outer;
    private final UpdateClient.Callback listener;

    ParamsCallback(UpdateClient outer, UpdateClient.Callback listener) {
        this.outer = outer;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
    }

    @Override
    public final void onFailure(HttpException e, String s) {
    }
}
