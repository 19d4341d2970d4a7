/*
 * Lets the user share through WeChat chat, WeChat Moments or Weibo, using ShareParams that the
 * caller stored in ObjectStore under PARAMS_KEY. WeChat shares go through the Umeng social service
 * set up in onCreate and report back through postListener, which calls onShareSucceeded or
 * showMessage. Weibo shares go through WeiboShareHelper, which reports through the ShareCallback
 * methods here. onActivityResult forwards returning results to both the Umeng SSO handler and the
 * helper. The WeChat paths finish the screen right after posting.
 */
package com.qihoo.theten.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qihoo.frameworks.Activity.BasicActivity;
import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.utils.ObjectStore;
import com.qihoo.theten.utils.WeiboShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareActivity extends BasicActivity implements View.OnClickListener, WeiboShareHelper.ShareCallback {
    /**
     * Type codes accepted by shareTo; onClick passes the matching literals, 2 for a chat share and
     * 1 for Moments.
     */
    public static final int WEIXIN_TYPE = 2, WEIXIN_CIRCLE_TYPE = 1;
    /**
     * Key that SettingsActivity writes its ShareParams under, and that onCreate reads them back
     * from.
     */
    public static final String PARAMS_KEY = "com.qihoo.theten.ShareActivity.settings.KEY_PARAMS";
    private final static String TAG = "ShareActivity";
    UMSocialService socialService;
    /**
     * One listener per activity; it reports the post result back through onShareSucceeded and
     * showMessage.
     */
    SocializeListeners.SnsPostListener postListener = new ShareResultListener(this);
    /**
     * Built in onCreate with this activity as its callback, then used by the Weibo button and by
     * onActivityResult.
     */
    private WeiboShareHelper shareHelper;
    /**
     * May be null when nothing was stored under PARAMS_KEY; every share path then falls back to
     * empty or unset fields.
     */
    private ShareParams shareParams;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        findViewById(R.id.share_weichat).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_friends).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);

        // Two WeChat handlers are registered with the SDK, and the second is marked with
        // setToCircle so Moments shares have their own handler.
        final UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        final UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
        // The service is looked up by name from UMServiceFactory, and listeners already on its
        // config are removed before this screen posts through it.
        socialService.getConfig().cleanListeners();
        shareHelper = new WeiboShareHelper(this, this);
        // Reads the parameters stored by the launching screen; onClick and shareTo both test for a
        // null shareParams before reading its fields.
        shareParams = (ShareParams) ObjectStore.removeValue(PARAMS_KEY);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.share_weichat:
                shareTo(2);
                break;
            case R.id.share_weibo:
                // Missing or empty content falls back to an empty string and a null bitmap; the
                // helper reports through onSending, onShareSucceeded and showMessage.
                if (getIntent() != null) {
                    String weiboContent = "";
                    Bitmap bitmap = null;
                    if (shareParams != null) {
                        weiboContent = !TextUtils.isEmpty(shareParams.weiboContent) ? shareParams.weiboContent : weiboContent;
                        bitmap = shareParams.bitmap != null ? shareParams.bitmap : null;
                    }
                    shareHelper.share(weiboContent, bitmap);
                }
                break;
            case R.id.share_friends:
                shareTo(1);
                break;
            case R.id.share_cancel:
                finish();
                break;
        }
    }

    private void shareToCircle() {
        shareTo(1);
    }

    private void shareToWeixin() {
        shareTo(2);
    }

    //使用友盟分享到微信
    private void shareTo(int iType) {
        // Builds and posts a WeChat share. iType 2 selects SHARE_MEDIA.WEIXIN with
        // WeiXinShareContent, and iType 1 selects WEIXIN_CIRCLE with CircleShareContent. Any other
        // value returns without posting or finishing.
        String title = null;
        String weixinContent = null;
        UMImage umImage = null;
        String weixinUrl = null;
        SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
        BaseShareContent weiXinShareContent = null;
        switch (iType) {
            case WEIXIN_TYPE:
                share_media = SHARE_MEDIA.WEIXIN;
                weiXinShareContent = new WeiXinShareContent();
                break;
            case WEIXIN_CIRCLE_TYPE:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                weiXinShareContent = new CircleShareContent();
                break;
            default:
                return;
        }
        if (getIntent() != null) {
            if (shareParams != null) {
                // Each field is copied only when non-empty, and the setters below run only for
                // copied fields, so absent values leave that part of the content unset.
                title = !TextUtils.isEmpty(shareParams.weixinTitle) ? shareParams.weixinTitle : null;
                weixinContent = !TextUtils.isEmpty(shareParams.weixinContent) ? shareParams.weixinContent : null;
                umImage = shareParams.bitmap != null ? new UMImage(this, shareParams.bitmap) : null;
                weixinUrl = !TextUtils.isEmpty(shareParams.weixinUrl) ? shareParams.weixinUrl : null;
            }
            if (!TextUtils.isEmpty(title))
                weiXinShareContent.setTitle(title);
            if (!TextUtils.isEmpty(weixinContent))
                weiXinShareContent.setShareContent(weixinContent);
            if (umImage != null)
                weiXinShareContent.setShareImage(umImage);
            if (!TextUtils.isEmpty(weixinUrl))
                weiXinShareContent.setTargetUrl(weixinUrl);
            socialService.setShareMedia(weiXinShareContent);
            // The result arrives later in postListener, while finish runs right after posting
            // without waiting for it.
            socialService.postShare(this, share_media, postListener);
        }
        finish();
    }

    private void shareToWeibo() {
        if (getIntent() != null) {
            String weiboContent = "";
            Bitmap bitmap = null;
            if (shareParams != null) {
                weiboContent = !TextUtils.isEmpty(shareParams.weiboContent) ? shareParams.weiboContent : weiboContent;
                bitmap = shareParams.bitmap != null ? shareParams.bitmap : null;
            }
            shareHelper.share(weiboContent, bitmap);
        }
    }

    public static Bitmap getDefaultShareImage() {
        // The cast requires ltcorner to resolve to a BitmapDrawable, otherwise a
        // ClassCastException is thrown; resources come from the application, so no activity is
        // needed.
        BitmapDrawable drawable = (BitmapDrawable) TheTenApplication.getInstance().getResources().getDrawable(R.drawable.ltcorner);
        return drawable.getBitmap();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SSO handler matching requestCode, if any, completes WeChat authorization; the result
        // is then passed to the Weibo helper regardless of which request it answers.
        UMSsoHandler wxHandler = socialService.getConfig().getSsoHandler(requestCode);
        if (wxHandler != null) {
            wxHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        shareHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the screen, after a short toast, as soon as the helper reports that sending has
     * begun.
     */
    @Override
    public final void onSending() {
        Toast.makeText(this, "正在发送微博...", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Called for both share routes, by ShareResultListener on status 200 and through the
     * ShareCallback interface; it toasts and closes the screen.
     */
    @Override
    public final void onShareSucceeded() {
        Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Only toasts and leaves the screen open, unlike onSending and onShareSucceeded.
     */
    @Override
    public final void showMessage(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plain holder passed from SettingsActivity through ObjectStore; any field may be null, and
     * the share paths test each one before use.
     */
    public static final class ShareParams {
        public String weiboContent;
        public String weixinTitle;
        public String weixinContent;
        public String weixinUrl;
        public Bitmap bitmap;

        /**
         * Lists every field, with the bitmap printed through its own toString.
         */
        @Override
        public final String toString() {
            final StringBuilder sb = new StringBuilder("ShareParams{");
            sb.append("weiboContent='").append(weiboContent).append('\'');
            sb.append(", weixinTitle='").append(weixinTitle).append('\'');
            sb.append(", weixinContent='").append(weixinContent).append('\'');
            sb.append(", weixinUrl='").append(weixinUrl).append('\'');
            sb.append(", bitmap=").append(bitmap);
            sb.append('}');
            return sb.toString();
        }
    }
}
