package com.qihoo.theten.tag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.theten.Host;
import com.qihoo.theten.R;
import com.qihoo.theten.home.HomeBean;
import com.qihoo.theten.home.TagBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileReader;

/** The other version's detail screen, which nothing in the app starts, started as the home screen starts a detail. */
@RunWith(RobolectricTestRunner.class)
public class Detail2Test {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @Test
    public void aTagBeanShowsItsNewsAndThenMoreOfTheTag() throws Exception {
        TagBean bean = new Gson().fromJson(new FileReader("stubs/data/home.json"), HomeBean.class).data.list.get(0);
        Intent intent = new Intent(Host.app(), TagDetail2Activity.class).putExtra("newsdata", bean)
                .putExtra("tag_position", 0).putExtra("news_position", 0);
        TagDetail2Activity detail = Robolectric.buildActivity(TagDetail2Activity.class, intent).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.firstnewstitle);
        Host.until(() -> title.length() > 0);
        assertEquals(bean.news.get(0).title, title.getText().toString());

        // The template arrives on the UI thread; the page then finishes loading as it would.
        ShadowWebView page = shadowOf((WebView) detail.findViewById(R.id.h5content));
        Host.until(() -> page.getLastLoadedUrl() != null);
        page.getWebViewClient().onPageFinished(null, page.getLastLoadedUrl());
        Host.until(() -> detail.adapter.getCount() > 0);
        assertEquals(View.GONE, detail.findViewById(R.id.h5Mask).getVisibility());
        assertEquals("更多" + bean.name + "热点", detail.moreNewsName.getText().toString());
    }
}
