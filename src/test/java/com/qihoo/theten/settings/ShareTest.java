/*
 * Drives the share sheet through its three targets and checks what each target recorded, the toast
 * shown and whether the sheet closes. The sheet is built from parameters placed in ObjectStore.
 * WeChat and Moments results are read from UMSocialService.POSTED, and Weibo results from
 * a.POSTED. The Weibo test relies on the token saved under weibo_auth by the first share being
 * reused unchanged by the second.
 */
package com.qihoo.theten.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.qihoo.theten.Host;
import com.qihoo.theten.R;
import com.qihoo.theten.utils.ObjectStore;
import com.sina.weibo.sdk.net.a;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        // Both posted lists are static and keep entries across tests unless cleared here; the
        // index-based reads below (get(0), get(1)) depend on starting empty.
        Host.startServers();
        UMSocialService.POSTED.clear();
        a.POSTED.clear();
    }

    /**
     * The params go into ObjectStore before the activity is built so they are in place when setup
     * runs, which means every new sheet needs its own put. The 4x4 bitmap only has to exist for
     * the non-null image checks.
     */
    private static ShareActivity sheet() {
        ShareActivity.ShareParams params = new ShareActivity.ShareParams();
        params.weiboContent = "微博正文";
        params.weixinTitle = "微信标题";
        params.weixinContent = "微信正文";
        params.weixinUrl = "http://plus.newsapp.example/page/n101.html";
        params.bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ObjectStore.putValue(ShareActivity.PARAMS_KEY, params);
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    @Test
    public void weChatAndMomentsPostTheContentAndClose() {
        ShareActivity share = sheet();
        share.findViewById(R.id.share_weichat).performClick();
        SocializeEntity posted = UMSocialService.POSTED.get(0);
        assertTrue(posted.content instanceof com.umeng.socialize.weixin.media.WeiXinShareContent);
        assertEquals("微信标题", posted.content.title);
        assertEquals("微信正文", posted.content.content);
        assertEquals("http://plus.newsapp.example/page/n101.html", posted.content.targetUrl);
        assertNotNull(posted.content.image);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        // A second sheet is built because the first is already finishing; its Moments post lands
        // at index 1, after the WeChat one.
        sheet().findViewById(R.id.share_friends).performClick();
        assertTrue(UMSocialService.POSTED.get(1).content instanceof com.umeng.socialize.weixin.media.CircleShareContent);
    }

    @Test
    public void weiboSignsInFirstThenPostsWithTheSavedToken() throws Exception {
        ShareActivity share = sheet();
        share.findViewById(R.id.share_weibo).performClick();
        // The Weibo post is not yet recorded right after the click, so the test polls for it
        // instead of reading index 0 at once.
        Host.until(() -> a.POSTED.size() == 1);
        assertEquals("微博正文", a.POSTED.get(0).values.get("status"));
        assertNotNull(a.POSTED.get(0).values.get("pic"));
        // The token is read back from where sign-in saved it, so the post is compared against
        // whatever value was stored rather than a fixed string.
        String token = Host.app().getSharedPreferences("weibo_auth", Context.MODE_PRIVATE).getString("access_token", null);
        assertEquals(token, a.POSTED.get(0).values.get("access_token"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        // Signed in: the next share posts at once with the same token.
        sheet().findViewById(R.id.share_weibo).performClick();
        // With a token already saved, the sheet shows the sending toast straight away instead of
        // signing in first.
        assertEquals("正在发送微博...", ShadowToast.getTextOfLatestToast());
        Host.until(() -> a.POSTED.size() == 2);
        assertEquals(token, a.POSTED.get(1).values.get("access_token"));
    }

    @Test
    public void aCancelledSignInIsToldAndCancelCloses() throws Exception {
        ShareActivity share = sheet();
        share.findViewById(R.id.share_weibo).performClick();
        // Delivers a cancelled result for request code 32973 by hand; the sheet answers with the
        // cancel toast and stays open until Cancel is pressed.
        share.onActivityResult(32973, Activity.RESULT_CANCELED, null);
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.share_cancel).performClick();
        assertTrue(share.isFinishing());
    }
}
