/*
 * Opens the history screen for one past edition and checks three things: it asks the news server
 * for that period, it hides the loading view once data arrives, and it lays out ten tag blocks
 * plus the surprise title.
 */
package com.qihoo.theten.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.theten.Host;
import com.qihoo.theten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() throws Exception {
        // The activity loads its edition over HTTP after setup, so both servers must be running
        // before any activity is built.
        Host.startServers();
    }

    /**
     * Passes the period as a long extra and the type as 1. setup() drives create through resume,
     * so loading has already begun when this returns. The query asserted below shows the period
     * and a history flag of 1.
     */
    private static HistoryActivity open(long period) {
        Intent intent = new Intent(Host.app(), HistoryActivity.class).putExtra(HistoryActivity.PERIOD_EXTRA, period)
                .putExtra(HistoryActivity.TYPE_EXTRA, 1);
        return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
    }

    @Test
    public void aPastEditionIsShownForItsPeriod() throws Exception {
        HistoryActivity history = open(20261213);
        // The bean is filled asynchronously, so every check waits for it first.
        Host.until(() -> history.homeBean != null);
        assertTrue(Host.news.requests.toString().contains("history=1&period=20261213"));
        assertEquals(View.GONE, history.findViewById(R.id.loading_root).getVisibility());
        assertEquals(10, ((ViewGroup) history.findViewById(R.id.items_container)).getChildCount());
        String texts = Host.texts(history.getWindow().getDecorView()).toString();
        // Texts are gathered in view order, so the period echoed back is the first text, followed
        // by the edition's title.
        assertTrue(texts, texts.startsWith("[20261213, 晚间新闻 - 周六, "));
        assertTrue(texts, texts.contains("往期要闻") && texts.contains("往期文化新闻"));
        assertEquals("昨晚的彩蛋", ((TextView) history.findViewById(R.id.surprise_title)).getText().toString());
    }
}
