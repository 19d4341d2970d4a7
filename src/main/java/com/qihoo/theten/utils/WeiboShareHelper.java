/*
 * Posts a text, optionally with an image, to the Weibo statuses API, and authorizes first when no
 * unexpired session is stored. share() saves its arguments as pending and reads uid, token and
 * expiry from shared preferences. It then either starts an SSO authorization or sends a POST
 * request with this object as the listener. The overridden a(...) callbacks drive the rest. A
 * successful authorization stores the session and calls share() again with the pending values. A
 * finished request reports success, and cancellation or failure reports a message through
 * ShareCallback. The host activity must forward its onActivityResult to handleActivityResult, or
 * the SSO reply never reaches this object.
 */
package com.qihoo.theten.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.weibo.sdk.a.a_2;

/**
 * One instance receives both the authorization callbacks and the HTTP request callbacks, so the
 * pending fields link the two flows.
 */
public final class WeiboShareHelper implements com.sina.weibo.sdk.a.c, com.sina.weibo.sdk.net.c {

    public static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";
    public static final String REDIRECT_URL = "http://sns.whalecloud.com/sina/callback";
    /**
     * Comma-separated permission list, passed to the auth object in the constructor.
     */
    public static final String SCOPE        = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

    private Activity             activity;
    private a_2                    authInfo;
    private ShareCallback        listener;

    private com.sina.weibo.sdk.a.b weiboAuth;
    private com.sina.weibo.sdk.api.a.h shareApi;
    private com.sina.weibo.sdk.a.a.a ssoHandler;

    /**
     * Kept across the SSO round trip so the authorization callback can replay the same share; the
     * cancel, auth-failure and send-result paths reset it to null.
     */
    private String pendingText = null; // 授权成功后续执行的文本
    private android.graphics.Bitmap pendingImage = null; // 授权成功后续执行的图片

    public interface ShareCallback {
        void showMessage(String msg);

        void onSending();

        void onShareSucceeded();
    }

    /**
     * The auth object is built once per helper from the activity and the constants; a null
     * activity makes every share look unauthorized.
     */
    public WeiboShareHelper(Activity activity, ShareCallback listener) {
        this.activity = activity;
        this.weiboAuth = new com.sina.weibo.sdk.a.b(this.activity, APP_KEY, REDIRECT_URL, SCOPE);
        this.listener = listener;
    }

    private void startSsoAuthorize() {
        ssoHandler = new com.sina.weibo.sdk.a.a.a(activity, weiboAuth);
        ssoHandler.a(32973, this, null);
    }

    /**
     * Does nothing until an SSO flow has created ssoHandler; after that, every result is passed on
     * to the handler.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
    }

    // 授权与分享流程
    public final void share(String text, android.graphics.Bitmap image) {
        // Stored before branching, because the authorized path posts directly while the
        // unauthorized path needs these later in a(Bundle).
        pendingText = text;
        pendingImage = image;
        // 读取本地授权信息
        Context context = activity;
        if (context == null) {
            authInfo = null;
        } else {
            SharedPreferences prefs = context.getSharedPreferences(SessionStore.PREFS_NAME, Context.MODE_APPEND);
            String uid = prefs.getString(SessionStore.KEY_UID, null);
            String token = prefs.getString(SessionStore.KEY_ACCESS_TOKEN, "");
            long expMs = prefs.getLong(SessionStore.KEY_EXPIRES_IN, 0);
            // A session counts as valid only when a uid exists and the stored expiry in
            // milliseconds is not before now. For example, a missing expiry reads as 0 and always
            // forces authorization. A missing token reads as "" and does not by itself force
            // authorization.
            if (uid == null || expMs < System.currentTimeMillis()) {
                authInfo = null;
            } else {
                a_2 s = new a_2();
                s.a(uid);
                s.b(token);
                s.a(expMs);
                authInfo = s;
            }
        }
        if (authInfo == null) {
            // 未授权：走SSO授权
            ssoHandler = new com.sina.weibo.sdk.a.a.a(activity, weiboAuth);
            ssoHandler.a(32973, this, null);
        } else {
            // 已授权：直接发微博
            com.sina.weibo.sdk.net.d params = new com.sina.weibo.sdk.net.d();
            params.a("access_token", authInfo.c());
            params.a("status", text);
            // With an image, the request goes to the upload endpoint and carries a "pic"
            // parameter; without one, the text-only update endpoint is used.
            if (image != null) {
                params.a("pic", image);
                com.sina.weibo.sdk.net.a.a("https://api.weibo.com/2/statuses/upload.json", params, "POST", this);
            } else {
                com.sina.weibo.sdk.net.a.a("https://api.weibo.com/2/statuses/update.json", params, "POST", this);
            }
            // Called right after the request is dispatched. The outcome arrives later in a(String)
            // or a(error).
            listener.onSending();
        }
    }

    /**
     * Builds a multi-part message for the installed client app. It is sent only when the client is
     * installed, supports the API, and reports version 10351 or higher. Otherwise msg stays null
     * and nothing is sent.
     */
    private void sendWeiboMessage(String text, android.graphics.Bitmap bitmap) {
        shareApi = com.sina.weibo.sdk.api.a.t.a(activity, APP_KEY, true);
        shareApi.d();

        com.sina.weibo.sdk.api.TextObject textObj = null;
        // Empty or null text leaves the text slot unset instead of sending an empty text object.
        if (!TextUtils.isEmpty(text)) {
            textObj = new com.sina.weibo.sdk.api.TextObject();
            textObj.n = text;
        }
        com.sina.weibo.sdk.api.ImageObject imageObj = null;
        if (bitmap != null) {
            imageObj = new com.sina.weibo.sdk.api.ImageObject();
            imageObj.a(bitmap);
        }

        boolean isWeibo = shareApi.a();
        boolean isSupportApi = shareApi.b();
        int weiboVersion = shareApi.c();

        com.sina.weibo.sdk.api.a.n msg = null;
        if (weiboVersion >= 10351) {
            msg = new com.sina.weibo.sdk.api.a.n();
            // The current time in milliseconds serves as the transaction identifier.
            msg.a = String.valueOf(System.currentTimeMillis());
            com.sina.weibo.sdk.api.i multi = new com.sina.weibo.sdk.api.i();
            if (textObj != null) {
                multi.a = textObj;
            }
            if (imageObj != null) {
                multi.b = imageObj;
            }
            msg.c = multi;
        }
        if (isWeibo && isSupportApi && msg != null) {
            shareApi.a(msg);
        }
    }

    /**
     * Authorization result. The replayed share() reads the values just committed back from
     * preferences. So it posts only if the stored expiry is not already in the past; otherwise it
     * starts another authorization.
     */
    @Override
    public final void a(android.os.Bundle values) {
        authInfo = a_2.a(values);
        if (authInfo.a()) {
            // 保存
            Context ctx = activity;
            a_2 info = authInfo;
            if (ctx != null && info != null) {
                SharedPreferences.Editor editor = ctx.getSharedPreferences(SessionStore.PREFS_NAME, Context.MODE_APPEND).edit();
                editor.putString(SessionStore.KEY_UID, info.b());
                editor.putString(SessionStore.KEY_ACCESS_TOKEN, info.c());
                editor.putLong(SessionStore.KEY_EXPIRES_IN, info.d());
                editor.commit();
            }
            // 授权成功后继续发送
            share(pendingText, pendingImage);
        } else {
            // The returned "code" is appended to the failure text only when it is present and
            // non-empty.
            String code = values.getString("code");
            String message = "授权失败";
            if (!TextUtils.isEmpty(code)) {
                message = message + "\nObtained the code: " + code;
            }
            listener.showMessage(message);
            clearPending();
        }
    }

    /**
     * The user cancelled authorization; pending content is dropped so a later callback cannot
     * resend it.
     */
    @Override
    public final void a() {
        listener.showMessage("取消授权");
        clearPending();
    }

    /**
     * The request finished; the response string is ignored and only success is reported.
     */
    @Override
    public final void a(String e) {
        listener.onShareSucceeded();
        clearPending();
    }

    @Override
    public final void a(com.sina.weibo.sdk.c.c error) {
        String message = error.getMessage();
        // For an invalid token, every stored preference is wiped so the next share() starts
        // authorization again. The pending values are left in place in this branch.
        if (message != null && message.contains("invalid_access_token")) {
            // 清除并提示重新授权
            Context ctx = activity;
            if (ctx != null) {
                SharedPreferences.Editor editor = ctx.getSharedPreferences(SessionStore.PREFS_NAME, Context.MODE_APPEND).edit();
                editor.clear();
                editor.commit();
            }
            listener.showMessage("授权失败，请重新尝试");
        } else {
            listener.showMessage("微博发送失败");
            clearPending();
        }
    }

    private void clearPending() {
        pendingText = null;
        pendingImage = null;
    }

    /**
     * Uses the same preference file and keys that share() and a(Bundle) read and write inline, so
     * any key change must be made in both places.
     */
    public static final class SessionStore {
        private static final String PREFS_NAME        = "weibo_auth";
        private static final String KEY_UID           = "uid";
        private static final String KEY_ACCESS_TOKEN  = "access_token";
        /**
         * Compared directly against System.currentTimeMillis(), so the value must be an absolute
         * epoch time in milliseconds.
         */
        private static final String KEY_EXPIRES_IN    = "expires_in"; // milliseconds

        public static void saveSession(Context context, a_2 authInfo) {
            if (context == null || authInfo == null) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_UID, authInfo.b());
            editor.putString(KEY_ACCESS_TOKEN, authInfo.c());
            editor.putLong(KEY_EXPIRES_IN, authInfo.d());
            editor.commit();
        }

        /**
         * Applies the same validity rule as share(): a null result means no uid or an expired
         * session.
         */
        public static a_2 loadSession(Context context) {
            if (context == null) {
                return null;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
            String uid = prefs.getString(KEY_UID, null);
            String token = prefs.getString(KEY_ACCESS_TOKEN, "");
            long expMs = prefs.getLong(KEY_EXPIRES_IN, 0);
            if (uid == null || expMs < System.currentTimeMillis()) {
                return null;
            }
            a_2 info = new a_2();
            info.a(uid);
            info.b(token);
            info.a(expMs);
            return info;
        }

        /**
         * Clears every key in the file, not only the three session keys.
         */
        public static void clearSession(Context context) {
            if (context == null) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }
    }
}
