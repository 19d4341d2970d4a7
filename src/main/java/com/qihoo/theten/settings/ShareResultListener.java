package com.qihoo.theten.settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class ShareResultListener implements SocializeListeners.SnsPostListener {
    final ShareActivity activity;

    ShareResultListener(final ShareActivity shareActivity) {
        activity = shareActivity;
    }

    @Override
    public final void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
        // Status 200 goes to onShareSucceeded, which toasts and closes; any other code shows a message
        // and keeps the screen open.
        if (stCode == 200) {
            activity.onShareSucceeded();
        } else {
            activity.showMessage("分享失败");
        }
    }

    @Override
    public final void onStart() {
    }
}
