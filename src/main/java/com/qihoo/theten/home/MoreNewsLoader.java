/*
 * Pages through a news list from the server. Each loadMore posts the tid and an offset equal to
 * the number of items already held. The response callbacks parse the body with Gson, append the
 * new items and keep the server's total count. Only one request runs at a time: the loading flag
 * guards it and both callbacks clear it. Results and errors go to the listener of the call that
 * started the request.
 */
package com.qihoo.theten.home;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.api.ApiUrls;
import com.qihoo.theten.log.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import org.alemon.lib.HttpUtils;
import org.alemon.lib.http.RequestParams;
import org.alemon.lib.http.ResponseInfo;
import org.alemon.lib.http.callback.RequestCallBack;
import org.alemon.lib.http.client.HttpRequest;
import org.alemon.lib.http.exception.HttpException;

public final class MoreNewsLoader extends RequestCallBack<String>
{

    private Gson gson;
    private MoreListener listener;
    private HttpUtils httpUtils;
    /**
     * Grows across pages and is never cleared in this class; its size is the offset of the next
     * request, and it is the list handed to the listener.
     */
    private List<MoreResponse.MoreItem> items = new ArrayList<MoreResponse.MoreItem>(0);
    /**
     * Item count from the last successful response; it stays 0 until then, so hasMore is false
     * before the first page arrives.
     */
    private int total = 0;
    /**
     * True from sending a request until either callback runs; loadMore ignores calls while it is
     * set.
     */
    private boolean loading = false;
    /**
     * Always sent as the string "0"; nothing in this class reassigns it.
     */
    private String tid = String.valueOf(0L);

    /**
     * Builds the same request as loadMore but leaves loading and listener untouched.
     */
    private void requestPage()
    {
        if (httpUtils == null)
        {
            httpUtils = new HttpUtils();
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("tid", tid);
        params.addQueryStringParameter("offset", String.valueOf(items.size()));
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.MORE_URL + "?"
                + TheTenApplication.commonParams, params, this);
    }

    /**
     * With count 25 and 20 items loaded this returns true; with all 25 loaded it returns false.
     */
    public boolean hasMore()
    {
        return total > items.size();
    }

    public MoreNewsLoader(long time)
    {
    }

    private List<MoreResponse.MoreItem> getItems()
    {
        return items;
    }

    /**
     * A call made while a request is pending is dropped along with its listener.
     */
    public void loadMore(MoreListener listener)
    {
        if (!loading)
        {
            loading = true;
            this.listener = listener;

            if (httpUtils == null)
            {
                httpUtils = new HttpUtils();
            }
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("tid", tid);
            // The first page asks from offset 0; after ten items arrive, the next request asks
            // from 10.
            params.addQueryStringParameter("offset", String.valueOf(items.size()));
            httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.MORE_URL + "?"
                    + TheTenApplication.commonParams, params, this);
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> info)
    {
        // Cleared before parsing so a listener may call loadMore again from inside onLoaded or
        // onError.
        loading = false;
        if (gson == null)
        {
            gson = new Gson();
        }
        MoreResponse response = null;
        String resultData = info.result;
        // A body without "{" goes to the parser whole, which fails it below.
        String json = resultData.substring(Math.max(0, resultData.indexOf("{")));

        // A syntax error leaves response null, so after this report the empty-data branch below
        // reports again and notifies the listener.
        try
        {
            response = gson.fromJson(json, MoreResponse.class);
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
            ErrorReporter.reportWithDetail(1002, getRequestUrl(), e.toString());
        }

        // A parsed body with a nonzero errno counts as a failed request even when data is present.
        if (response != null && response.errno != 0)
        {
            if (listener != null)
                listener.onError("数据请求失败");
            ErrorReporter.reportWithDetail(1001, getRequestUrl(), info.result);
        }
        else if (response == null || response.data == null)
        {
            // Reached both for unparsable bodies and for bodies without data.
            if (listener != null)
                listener.onError("数据为空");
            ErrorReporter.reportWithDetail(1002, getRequestUrl(), info.result);
        }
        else
        {
            MoreResponse.MoreData data = response.data;
            // New items go after the earlier pages, and the server's count replaces the stored
            // total.
            items.addAll(data.list);
            total = data.count;
            // The listener receives the loader's own growing list, not a snapshot of this page.
            if (listener != null)
                listener.onLoaded(items);
        }
    }

    @Override
    public void onFailure(HttpException exceptional, String result)
    {
        // Network failures also clear loading and pass the raw result text to the listener as the
        // message.
        loading = false;
        if (listener != null)
        {
            listener.onError(result);
        }
        ErrorReporter.reportWithDetail(1000, getRequestUrl(), result);
    }

    /**
     * onLoaded gets every item collected so far; onError gets a readable message or the raw
     * failure text.
     */
    public interface MoreListener
    {

        void onLoaded(List<MoreResponse.MoreItem> items);

        void onError(String s);
    }
}
