/*
 * Handles a "more news" page response for TagDetailActivity. A parsed MoreResponse shows the
 * more-news header, titled from the tag name and colored with the tag color. It switches the
 * footer to no-more once the adapter already holds the server's count, then appends the new items
 * and records the scroll position. Both success and failure clear loadingMore so the next page can
 * be requested.
 */
package com.qihoo.theten.tag;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.theten.R;
import com.qihoo.theten.home.MoreResponse;
import com.qihoo.theten.log.ErrorReporter;

import org.alemon.lib.http.ResponseInfo;
import org.alemon.lib.http.callback.RequestCallBack;
import org.alemon.lib.http.exception.HttpException;

final class TagDetailListCallback extends RequestCallBack<String> {

	final TagDetailActivity activity;

	TagDetailListCallback(TagDetailActivity tagDetailActivity) {
		activity = tagDetailActivity;
	}

	@Override
	public final void onSuccess(ResponseInfo<String> responseInfo) {
		String resultStr = responseInfo.result;
		MoreResponse response = null;
		try {
			// With no "{", indexOf gives -1 and substring throws; the catch then leaves response
			// null.
			final String resultJson = resultStr.substring(resultStr.indexOf("{"));
			response = new Gson().fromJson(resultJson,
					MoreResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A body without "{", one that does not parse or one without data ends this load.
		if (response == null || response.data == null) {
			ErrorReporter.reportWithDetail(
					1002, getRequestUrl(),
					resultStr);
			this.activity.loadingMore = false;
			return;
		}

		this.activity.findViewById(R.id.content);

		this.activity.findViewById(R.id.morenewslayer).setVisibility(
				View.VISIBLE);

		((TextView) this.activity.findViewById(R.id.more_news_name))
				.setText("更多" + this.activity.tagName + "热点");
		((TextView) this.activity.findViewById(R.id.more_news_name))
				.setTextColor(Color
						.parseColor(this.activity.tagColor));

		this.activity.log("xxx count..."
				+ this.activity.newsAdapter.getCount() + ",xxx count..."
				+ response.data.count);
		// This is compared before the page is added. For example, 20 items held with a count of 20
		// shows the no-more footer, and this page is still appended after.
		if (this.activity.newsAdapter.getCount() >= response.data.count) {
			this.activity.findViewById(R.id.loading_layer).setVisibility(
					View.GONE);
			this.activity.findViewById(R.id.no_more_layer).setVisibility(
					View.VISIBLE);
		}

		this.activity.newsAdapter.addItems(response.data.list);
		// Records the container's scroll offset taken just after the new items are handed to the
		// adapter.
		this.activity.retryCount = this.activity.scrollContainer
				.getScrollY();
		// Both the list and its scroll container are redrawn for the added rows.
		this.activity.moreNewsList.invalidate();
		this.activity.scrollContainer.invalidate();
		this.activity.loadingMore = false;
	}

	@Override
	public final void onFailure(HttpException e, String msg) {
		ErrorReporter.reportWithDetail(
				1000, getRequestUrl(), msg);
		// Cleared as on success, so another load can start.
		this.activity.loadingMore = false;
	}
}
