/*
 * Handles the response to a "more news" page request for TagDetail2Activity. A parsed MoreResponse
 * shows the more-news header, appends its list to the activity's adapter and switches to the
 * no-more footer once the adapter already holds the server's count. Every path clears loadingMore,
 * so the next page request can start.
 */
package com.qihoo.theten.tag;

import android.graphics.Color;
import android.view.View;

import com.google.gson.Gson;
import com.qihoo.theten.home.MoreResponse;
import com.qihoo.theten.log.ErrorReporter;

import org.alemon.lib.http.ResponseInfo;
import org.alemon.lib.http.callback.RequestCallBack;
import org.alemon.lib.http.exception.HttpException;

final class TagDetail2ListCallback extends RequestCallBack<String> {

    final TagDetail2Activity activity;

    TagDetail2ListCallback(TagDetail2Activity tagDetail2Activity) {
        activity = tagDetail2Activity;
    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
        String resultStr = responseInfo.result;
        MoreResponse response = null;
        try {
            // Text before the first "{" is dropped. With no "{", indexOf gives -1 and substring
            // throws, and the catch leaves response null.
            final String resultJson = resultStr.substring(resultStr.indexOf("{"));
            response = new Gson().fromJson(resultJson, MoreResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A body without "{", one that does not parse or one without data ends this load.
        if (response == null || response.data == null) {
            ErrorReporter.reportWithDetail(1002, getRequestUrl(), resultStr);
            this.activity.loadingMore = false;
            return;
        }

        this.activity.moreNewsLayout.setVisibility(View.VISIBLE);

        // The heading is built around the tag name and drawn in the tag's color.
        this.activity.moreNewsName.setText("更多" + this.activity.tagName + "热点");
        // tagColor must be a string Color.parseColor accepts, such as "#000000".
        this.activity.moreNewsName.setTextColor(Color.parseColor(this.activity.tagColor));

        // The count is checked before this page is added, so only earlier pages count. For
        // example, 20 held against a count of 20 marks the end, and this page is still appended.
        if (this.activity.adapter.getCount() >= response.data.count) {
            this.activity.loadingLayer.setVisibility(View.GONE);
            this.activity.noMoreLayer.setVisibility(View.VISIBLE);
            this.activity.noMoreData = true;
        }

        this.activity.adapter.addItems(response.data.list);
        this.activity.tagDetailView.invalidate();
        this.activity.loadingMore = false;
    }

    @Override
    public final void onFailure(HttpException e, String msg) {
        ErrorReporter.reportWithDetail(1000, getRequestUrl(), msg);
        this.activity.loadingMore = false;
    }
}
