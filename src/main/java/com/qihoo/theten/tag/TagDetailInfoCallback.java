/*
 * Handles the tag detail response for TagDetailActivity. It strips text before the first "{",
 * stores the template version read from the JSON, and Gson-parses the same text into the
 * activity's detailData. A view event is queued when both tag and news are present. Errno 0 then
 * binds the detail; any other errno, or a failed request, replaces the activity with the error
 * screen showing tag_error_data.
 */
package com.qihoo.theten.tag;

import android.content.Intent;

import com.google.gson.Gson;
import com.qihoo.theten.R;
import com.qihoo.theten.task.EventBus;
import com.qihoo.theten.task.LongStringEvent;
import com.qihoo.theten.log.ErrorReporter;

import org.alemon.lib.http.ResponseInfo;
import org.alemon.lib.http.callback.RequestCallBack;
import org.alemon.lib.http.exception.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

final class TagDetailInfoCallback extends RequestCallBack<String> {
	/**
	 * The md5 this request was made for; it is prefixed to failure reports.
	 */
	private final String requestTag;

	final TagDetailActivity activity;

	TagDetailInfoCallback(TagDetailActivity tagDetailActivity, String md5) {
		activity = tagDetailActivity;
		requestTag = md5;
	}

	@Override
	public final void onSuccess(ResponseInfo<String> responseInfo) {
		final String resultStr = responseInfo.result;
		// A body without "{", such as an error page, is handled as a failed request.
		if (resultStr.indexOf("{") < 0) {
			onFailure(null, resultStr);
			return;
		}
		// Any prefix before the first "{" is dropped, e.g. "abc{"errno":0}" becomes {"errno":0}.
		final String resultJson = resultStr.substring(resultStr.indexOf("{"));
		this.activity.log(resultJson);

		// A JSONException here is only reported; detailData is still parsed below from the same
		// text.
		try {
			final JSONObject rootObj = new JSONObject(resultJson);
			final JSONObject dataObj = rootObj.optJSONObject("data");
			// The version is the "data" string nested in the "data" object; a missing key or object
			// gives "".
			this.activity.tplVersion = dataObj == null ? "" : dataObj.optString("data");
		} catch (JSONException e) {
			e.printStackTrace();
			ErrorReporter.reportWithDetail(
					1002, getRequestUrl(), e.toString());
		}

		// Replaces any earlier detailData, which the handler later reads together with tplVersion
		// once the template is ready.
		this.activity.detailData = new Gson().fromJson(
				resultJson,
				TagResponse.class);

		// Enqueued before errno is checked, so error responses that carry the tag and news still
		// record a view.
		if (this.activity.detailData.data != null && this.activity.detailData.data.tag != null
				&& this.activity.detailData.data.news != null) {
			EventBus.getInstance().enqueue(
					new LongStringEvent(
							this.activity.detailData.data.tag.tid,
							this.activity.detailData.data.news.md5));
		}

		// Only errno 0 binds the page. fromPush selects bindInitialDetail instead of bindDetail.
		if (this.activity.detailData.errno == 0) {
			if (this.activity.fromPush) {
				this.activity.bindInitialDetail(this.activity.detailData);
			} else {
				this.activity.bindDetail(this.activity.detailData);
			}
		} else {
			Intent intent = new Intent(this.activity, ShitActivity.class);
			intent.putExtra("KEY_DESCRIPTION",
					this.activity.getString(R.string.tag_error_data));
			this.activity.startActivity(intent);
			// finish removes the detail page so that back navigation does not return to it.
			this.activity.finish();
		}
	}

	@Override
	public final void onFailure(HttpException e, String msg) {
		// The report detail is the md5, a tab, then the message; String.valueOf writes a null md5
		// as "null".
		ErrorReporter.reportWithDetail(
				1001, getRequestUrl(),
				new StringBuilder(String.valueOf(requestTag)).append("\t").append(msg)
						.toString());
		Intent intent = new Intent(this.activity, ShitActivity.class);
		intent.putExtra("KEY_DESCRIPTION",
				this.activity.getString(R.string.tag_error_data));
		this.activity.startActivity(intent);
		this.activity.finish();
	}
}
