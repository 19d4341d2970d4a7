/*
 * Stand-in for the share SDK's service (com.umeng.socialize), which is not rebuilt here: postShare
 * keeps what it was asked to post and answers 200 for a platform whose handler was added, 40000
 * for any other.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    public static final List<SocializeEntity> POSTED = new ArrayList<SocializeEntity>();
    private final SocializeConfig config = new SocializeConfig();
    private BaseShareContent shareMedia;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent content) {
        shareMedia = content;
    }

    public void postShare(Context context, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        SocializeEntity entity = new SocializeEntity(shareMedia);
        if (SocializeConfig.hasHandler(media)) {
            POSTED.add(entity);
            listener.onComplete(media, 200, entity);
        } else {
            listener.onComplete(media, 40000, entity);
        }
    }
}
