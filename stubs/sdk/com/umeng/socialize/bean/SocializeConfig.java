/*
 * Stand-in for the share SDK's configuration (com.umeng.socialize): the sign-in handlers that were
 * added, by platform and by request code.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {
    static final Map<SHARE_MEDIA, UMSsoHandler> HANDLERS = new HashMap<SHARE_MEDIA, UMSsoHandler>();

    public static void addHandler(SHARE_MEDIA media, UMSsoHandler handler) {
        HANDLERS.put(media, handler);
    }

    public static boolean hasHandler(SHARE_MEDIA media) {
        return HANDLERS.containsKey(media);
    }

    /**
     * Does nothing in this stub, which registers no listeners, whereas the share SDK's config
     * drops the listeners registered on it.
     */
    public void cleanListeners() {
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : HANDLERS.values()) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }
}
