package com.qihoo.theten;

import android.content.Intent;

import com.qihoo.theten.settings.ShareActivity;
import com.qihoo.theten.utils.ObjectStore;
import com.qihoo.theten.web.WebViewActivity;

public class SurpriseActivity extends WebViewActivity {

    @Override
    protected final void logMessage(String str) {
        Intent intent = new Intent(this, ShareActivity.class);
        ShareActivity.ShareParams obj = new ShareActivity.ShareParams();
        obj.weiboContent = getString(R.string.share_weibo_app_content) + getString(R.string.share_uri);
        obj.weixinTitle = getString(R.string.share_weichat_app_title);
        obj.weixinContent = getString(R.string.share_weichat_app_content);
        obj.weixinUrl = getString(R.string.share_uri);
        obj.bitmap = ShareActivity.showProgress();
        ObjectStore.putValue("com.qihoo.theten.ShareActivity.settings.KEY_PARAMS", obj);
        startActivity(intent);
    }
}
