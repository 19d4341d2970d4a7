/*
 * Request callback for TagDetailActivity that only reports failures, passing the message to
 * ErrorReporter under code 1000. A successful response is ignored.
 */
package com.qihoo.theten.tag;

import com.qihoo.theten.log.ErrorReporter;

import org.alemon.lib.http.ResponseInfo;
import org.alemon.lib.http.callback.RequestCallBack;
import org.alemon.lib.http.exception.HttpException;

final class TagDetailFailCallback extends RequestCallBack<String> {

	final TagDetailActivity activity;

	TagDetailFailCallback(TagDetailActivity tagDetailActivity) {
		activity = tagDetailActivity;
	}

	@Override
	public final void onSuccess(ResponseInfo<String> response) {

	}

	@Override
	public final void onFailure(HttpException error, String msg) {
		ErrorReporter.report(
				1000, msg);
	}
}
