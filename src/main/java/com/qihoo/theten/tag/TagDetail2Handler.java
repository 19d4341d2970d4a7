package com.qihoo.theten.tag;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1001 carries the downloaded template's version in obj. tplVersion and tagResponse are read
 * when the message is handled, not when it was sent.
 */
class TagDetail2Handler extends Handler {

    final TagDetail2Activity activity;

    TagDetail2Handler(TagDetail2Activity tagDetail2Activity) {
        activity = tagDetail2Activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                this.activity.logMessage("install new package suc ");
                final String version = (String) msg.obj;
                this.activity.loadH5Page(version, activity.tplVersion, activity.tagResponse);
                break;
        }
    }
}
