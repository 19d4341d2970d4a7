package com.qihoo.theten.tag;

import android.os.Handler;
import android.os.Message;

/**
 * MSG_SCROLL loads more news (TagDetailActivity.loadMore); MSG_LOAD_DONE loads the template whose version is passed in obj,
 * with the stored version and data.
 */
final class TagDetailHandler extends Handler {

	final TagDetailActivity activity;

	TagDetailHandler(TagDetailActivity tagDetailActivity) {
		activity = tagDetailActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case TagDetailActivity.MSG_SCROLL:
			this.activity.loadMore();
			break;
		case TagDetailActivity.MSG_LOAD_DONE:
			this.activity.log("install new package suc ");
			final String version = (String) msg.obj;
			this.activity.loadH5Page(version, activity.tplVersion,
					activity.detailData);
			break;
		}
	}
}
