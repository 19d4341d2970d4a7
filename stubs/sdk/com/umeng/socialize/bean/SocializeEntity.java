/*
 * Stand-in for the share SDK's result entity (com.umeng.socialize): the content that was posted.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

public class SocializeEntity {
    public final BaseShareContent content;

    public SocializeEntity(BaseShareContent content) {
        this.content = content;
    }
}
