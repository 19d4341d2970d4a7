/*
 * Checks what two uploads put on the wire: EventBus.flush posting queued events to /api/stat, and
 * ErrorReporter posting to /api/log. Bodies are split into tab-separated lines, and each sign
 * parameter is recomputed as characters 8 to 16 of an MD5 over the device id, the t value for
 * stats, and the body. query pulls one parameter out of the recorded requests. The offline test
 * switches the shadowed network off around a flush to show events stay queued until a later flush.
 */
package com.qihoo.theten.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.qihoo.frameworks.zip.DeviceInfo;
import com.qihoo.frameworks.zip.EncryptUtils;
import com.qihoo.theten.Host;
import com.qihoo.theten.log.ErrorReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the stats queue and the error reporter send, as the stand-in servers receive it. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    /**
     * Returns the value from the first request that starts with path and has the key. The pattern
     * stops at the next &, so only one parameter is taken, and null means no request had it; for
     * /api/stat?t=5&sign=ab, key sign gives ab.
     */
    private static String query(String path, String key) {
        for (String request : Host.news.requests) {
            Matcher m = Pattern.compile("[?&]" + key + "=([^&]*)").matcher(request);
            if (request.startsWith(path) && m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    @Test
    public void flushSendsOneSignedLinePerEventWithMergedEventsFolded() throws Exception {
        EventBus bus = EventBus.getInstance();
        bus.enqueue(new TimeEvent(42));
        bus.enqueue(new TapDurationEvent(100));
        // The two TapDurationEvents are folded into one 5003 line with their values comma-joined,
        // while the TimeEvent keeps its own 5004 line.
        bus.enqueue(new TapDurationEvent(200));
        bus.flush();
        Host.until(() -> Host.news.received("/api/stat").size() == 1);

        String data = Host.news.received("/api/stat").get(0);
        String[] lines = data.split("\n");
        assertEquals(2, lines.length);
        // Each line is digits, tab, one digit, tab, event code, tab, values; the leading fields
        // vary, so only their shape is checked.
        assertTrue(lines[0], lines[0].matches("\\d+\\t\\d\\t5004\\t42"));
        assertTrue(lines[1], lines[1].matches("\\d+\\t\\d\\t5003\\t100,200"));
        String t = query("/api/stat", "t");
        // substring(8, 16) keeps 8 of the digest's 32 hex characters.
        assertEquals(EncryptUtils.md5(DeviceInfo.getDeviceId() + t + data).substring(8, 16),
                query("/api/stat", "sign"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), query("/api/stat", "os"));

        // Sent events are gone: the next flush has nothing to send.
        bus.flush();
        // A condition that always holds gives the second flush a turn without waiting for a body
        // that should not come; a count still at 1 shows the first flush removed what it sent.
        Host.until(() -> true);
        assertEquals(1, Host.news.received("/api/stat").size());
    }

    @Test
    public void flushKeepsTheEventsWhileOffline() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the first flush sends nothing; restoring the saved NetworkInfo
        // and flushing again delivers the TimeEvent in that later body.
        shadowOf(manager).setActiveNetworkInfo(null);
        EventBus.getInstance().enqueue(new TimeEvent(7));
        EventBus.getInstance().flush();
        shadowOf(manager).setActiveNetworkInfo(online);
        EventBus.getInstance().flush();
        Host.until(() -> Host.news.received("/api/stat").size() == 1);
        assertTrue(Host.news.received("/api/stat").get(0).contains("\t5004\t7\n"));
    }

    @Test
    public void errorReportCarriesSdkPaddedCodeMessageAndSign() throws Exception {
        ErrorReporter.reportWithDetail(7, "http://x", "boom");
        Host.until(() -> Host.news.received("/api/log").size() == 1);
        String data = Host.news.received("/api/log").get(0);
        // Code 7 is zero-padded to four digits and the fields are tab-joined after the SDK level;
        // this sign has no timestamp part.
        assertEquals(Build.VERSION.SDK_INT + "\t0007\thttp://x\tboom", data);
        assertEquals(EncryptUtils.md5(DeviceInfo.getDeviceId() + data).substring(8, 16), query("/api/log", "sign"));
    }
}
