/*
 * Template download listener for TagDetailActivity. Success sends the result string to
 * scrollHandler as MSG_LOAD_DONE, and failure posts loadBlankPage to the same handler. Either
 * outcome therefore continues on that handler's thread, where view work can run.
 */
package com.qihoo.theten.tag;

import android.os.Message;

import com.qihoo.theten.h5.TemplateDownloader;

final class TagDetailCallback implements TemplateDownloader.Callback {
    final TagDetailActivity activity;

    TagDetailCallback(TagDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String file) {
        Message msg = new Message();
        msg.what = TagDetailActivity.MSG_LOAD_DONE;
        msg.obj = file;
        activity.scrollHandler.sendMessage(msg);
    }

    @Override
    public final void onFailure() {
        // No template: the page loads without one, so the mask still goes and "more" loads.
        activity.scrollHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.loadBlankPage();
            }
        });
    }
}
