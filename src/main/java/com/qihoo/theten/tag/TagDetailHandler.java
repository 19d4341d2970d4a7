package com.qihoo.theten.tag;

import android.os.Handler;
import android.os.Message;

/**
 * 1002 loads more news (TagDetailActivity.hideProgress); 1001 loads the template file passed in obj with the stored version and
 * data.
 */
final class TagDetailHandler extends Handler {

	final TagDetailActivity activity;

	TagDetailHandler(TagDetailActivity tagDetailActivity) {
		activity = tagDetailActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1002:
			this.activity.hideProgress();
			break;
		case 1001:
			this.activity.log("install new package suc ");
			final String template = (String) msg.obj;
			this.activity.loadH5Page(template, activity.tplVersion,
					activity.detailData);
			break;
		}
	}
}
