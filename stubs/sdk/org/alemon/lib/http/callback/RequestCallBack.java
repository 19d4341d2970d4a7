/*
 * Stand-in for the outside HTTP library's callback (org.alemon.lib): HttpUtils calls one of the two
 * methods on the main looper and sets the request URL before it does.
 */
package org.alemon.lib.http.callback;

import org.alemon.lib.http.ResponseInfo;
import org.alemon.lib.http.exception.HttpException;

public abstract class RequestCallBack<T> {
    private String requestUrl;

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public final String getRequestUrl() {
        return requestUrl;
    }

    public final void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
