/*
 * Exercises TagDetail2Activity and ImageViewerActivity under Robolectric. The detail is opened
 * from a home-feed TagBean and from a push with an unknown id, and the list and info callbacks are
 * fed answers that are not JSON. The image viewer is then paged through its images. Each activity
 * is built from an Intent carrying the same extras used elsewhere to open a detail, and Host.until
 * polls for work that completes asynchronously.
 */
package com.qihoo.theten.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.theten.Host;
import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.home.HomeBean;
import com.qihoo.theten.home.TagBean;

import org.alemon.lib.http.ResponseInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileReader;
import java.util.ArrayList;

/** The other version's detail screen, which nothing in the app starts, started as the home screen starts a detail. */
@RunWith(RobolectricTestRunner.class)
public class Detail2Test {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @Test
    public void aTagBeanShowsItsNewsAndThenMoreOfTheTag() throws Exception {
        // The first tag of home.json is both passed to the activity and used for the expected
        // title and name, so the assertions track that file's contents.
        TagBean bean = new Gson().fromJson(new FileReader("stubs/data/home.json"), HomeBean.class).data.list.get(0);
        Intent intent = new Intent(Host.app(), TagDetail2Activity.class).putExtra("newsdata", bean)
                .putExtra("tag_position", 0).putExtra("news_position", 0);
        TagDetail2Activity detail = Robolectric.buildActivity(TagDetail2Activity.class, intent).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.firstnewstitle);
        // The title is filled in asynchronously; a zero length means the detail has not arrived
        // yet.
        Host.until(() -> title.length() > 0);
        assertEquals(bean.news.get(0).title, title.getText().toString());

        // The template arrives on the UI thread; the page then finishes loading as it would.
        ShadowWebView page = shadowOf((WebView) detail.findViewById(R.id.h5content));
        Host.until(() -> page.getLastLoadedUrl() != null);
        // Robolectric's WebView does not finish loading by itself, so onPageFinished is called by
        // hand; the more-news list and mask checks below wait on what follows it.
        page.getWebViewClient().onPageFinished(null, page.getLastLoadedUrl());
        Host.until(() -> detail.adapter.getCount() > 0);
        assertEquals(View.GONE, detail.findViewById(R.id.h5Mask).getVisibility());
        // The heading is built as 更多, then the tag's name, then 热点.
        assertEquals("更多" + bean.name + "热点", detail.moreNewsName.getText().toString());
    }

    @Test
    public void anUnknownNewsOrAnswersThatAreNoJsonEndTheirRequests() throws Exception {
        // With frompush set, the detail looks up newsid 999. Since it is unknown, the detail opens
        // ShitActivity and finishes during setup.
        Intent intent = new Intent(Host.app(), TagDetail2Activity.class).putExtra("frompush", true).putExtra("newsid", "999");
        TagDetail2Activity detail = Robolectric.buildActivity(TagDetail2Activity.class, intent).setup().get();
        assertEquals(ShitActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        assertTrue(detail.isFinishing());

        // loadingMore is set first, so the later assertion shows the list callback clears it even
        // when the body cannot be parsed.
        detail.loadingMore = true;
        new TagDetail2ListCallback(detail).onSuccess(new ResponseInfo<String>("<html>502 Bad Gateway</html>"));
        assertFalse(detail.loadingMore);
        // A failed info answer for n101 also sends the user to ShitActivity.
        new TagDetail2InfoCallback(detail, "n101").onSuccess(new ResponseInfo<String>("<html>502 Bad Gateway</html>"));
        assertEquals(ShitActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
    }

    @Test
    public void theImageViewerPagesThroughTheTagsImagesWithTheirCaptions() throws Exception {
        // This fully qualified tag.TagBean is a different class from the imported home.TagBean;
        // the viewer reads tagImgs from the pending edition's tagList.
        com.qihoo.theten.tag.TagBean tag = new com.qihoo.theten.tag.TagBean();
        tag.tagImgs = new ArrayList<com.qihoo.theten.tag.TagBean.AboutImg>();
        for (String caption : new String[]{"一", "二"}) {
            com.qihoo.theten.tag.TagBean.AboutImg img = new com.qihoo.theten.tag.TagBean.AboutImg();
            // The URLs only need to differ per caption, and the two captions' hash codes make them
            // distinct.
            img.imgUrl = "http://news.example/img/" + caption.hashCode() + ".png";
            img.imgTxt = caption;
            tag.tagImgs.add(img);
        }
        HomeBean edition = new HomeBean();
        edition.tagList = new ArrayList<com.qihoo.theten.tag.TagBean>();
        edition.tagList.add(tag);
        // The viewer takes its data from the application's pending edition, so this must happen
        // before the activity is built; KEY_TAG_INDEX 0 picks the only tag.
        TheTenApplication.getInstance().setPendingData(edition);
        Intent intent = new Intent(Host.app(), ImageViewerActivity.class).putExtra(ImageViewerActivity.KEY_TAG_INDEX, 0);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        // The visible texts read page number, page count and caption: [1, 2, 一] on the first
        // image, and [2, 2, 二] after moving to index 1.
        assertEquals("[1, 2, 一]", Host.texts(viewer.getWindow().getDecorView()).toString());
        viewer.imagePager.setCurrentItem(1);
        assertEquals("[2, 2, 二]", Host.texts(viewer.getWindow().getDecorView()).toString());
    }
}
