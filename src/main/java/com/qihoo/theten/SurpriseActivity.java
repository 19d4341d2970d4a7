/*
 * Web page activity whose share hook ignores the content passed in. It opens ShareActivity with
 * fixed Weibo and WeChat texts from resources and the default share image, handing the parameters
 * over through ObjectStore under PARAMS_KEY.
 */
package com.qihoo.theten;

import android.content.Intent;

import com.qihoo.theten.settings.ShareActivity;
import com.qihoo.theten.utils.ObjectStore;
import com.qihoo.theten.web.WebViewActivity;

public class SurpriseActivity extends WebViewActivity {

    @Override
    protected final void share(String content) {
        Intent intent = new Intent(this, ShareActivity.class);
        ShareActivity.ShareParams params = new ShareActivity.ShareParams();
        params.weiboContent = getString(R.string.share_weibo_app_content) + getString(R.string.share_uri);
        params.weixinTitle = getString(R.string.share_weichat_app_title);
        params.weixinContent = getString(R.string.share_weichat_app_content);
        params.weixinUrl = getString(R.string.share_uri);
        params.bitmap = ShareActivity.getDefaultShareImage();
        // Stored before startActivity so that ShareActivity can look the params up by PARAMS_KEY
        // when it opens.
        ObjectStore.putValue(ShareActivity.PARAMS_KEY, params);
        startActivity(intent);
    }
}
