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

final class TagDetail2InfoCallback extends RequestCallBack<String> {
	private final String requestTag;

	final TagDetail2Activity activity;

	TagDetail2InfoCallback(TagDetail2Activity tagDetail2Activity, String md5) {
		activity = tagDetail2Activity;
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
		// Drops anything before the first "{", e.g. "xx{\"errno\":0}" parses as "{\"errno\":0}".
		final String resultJson = resultStr.substring(resultStr.indexOf("{"));
		this.activity.logMessage(resultJson);

		try {
			JSONObject rootObj = new JSONObject(resultJson);
			JSONObject dataObj = rootObj.optJSONObject("data");
			// The template version is the "data" string inside the "data" object; it is "" when
			// that key or object is absent.
			this.activity.tplVersion = dataObj == null ? "" : dataObj.optString("data");
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure is reported with code 1002 and the request URL, and the Gson parse
			// below still runs.
			ErrorReporter.reportWithDetail(1002,
					getRequestUrl(), e.toString());
		}

		this.activity.tagResponse = new Gson().fromJson(resultJson,
				TagResponse.class);

		// Sent before the errno check, so a view is recorded even for an error response that carries
		// the tag and news.
		if (this.activity.tagResponse.data != null && this.activity.tagResponse.data.tag != null
				&& this.activity.tagResponse.data.news != null) {
			EventBus.getInstance().enqueue(
					new LongStringEvent(this.activity.tagResponse.data.tag.tid,
							this.activity.tagResponse.data.news.md5));
		}

		if (this.activity.tagResponse.errno == 0) {
			if (this.activity.fromPush) {
				this.activity.bindInitialDetail(this.activity.tagResponse);
			} else {
				this.activity.bindDetail(this.activity.tagResponse);
			}

		} else {
			// A nonzero errno shows the error screen and finishes this activity, so back does not
			// return to it.
			Intent intent = new Intent(this.activity, ShitActivity.class);
			intent.putExtra("KEY_DESCRIPTION",
					this.activity.getString(R.string.tag_error_data));
			this.activity.startActivity(intent);
			this.activity.finish();
		}
	}

	@Override
	public final void onFailure(HttpException e, String msg) {
		// The detail is "md5<TAB>msg", e.g. "ab12\ttimeout"; a null md5 prints as "null".
		ErrorReporter.reportWithDetail(1001,
				getRequestUrl(), new StringBuilder(String.valueOf(requestTag)).append("\t")
						.append(msg).toString());
		Intent intent = new Intent(this.activity, ShitActivity.class);
		intent.putExtra("KEY_DESCRIPTION",
				this.activity.getString(R.string.tag_error_data));
		this.activity.startActivity(intent);
		this.activity.finish();
	}
}
