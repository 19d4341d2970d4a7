/*
 * Template download listener for TagDetail2Activity that forwards a successful result string to
 * the activity's handler as message 1001. Failures are ignored.
 */
package com.qihoo.theten.tag;

import android.os.Message;

import com.qihoo.theten.h5.TemplateDownloader;

final class TagDetail2Callback implements TemplateDownloader.Callback {
    final TagDetail2Activity activity;

    TagDetail2Callback(TagDetail2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String file) {
        Message msg = new Message();
        msg.what = 1001;
        msg.obj = file;
        // Sending through the handler moves the result onto the handler's looper thread before the
        // page is loaded.
        activity.handler.sendMessage(msg);
    }

    @Override
    public final void onFailure() {

    }
}
