/*
 * Feeds upgrade answers straight into UpdateResponseHandler, built with 1 as its second argument,
 * and joins the callback's three values into one comma-separated string so each case is a single
 * comparison.
 */
package com.qihoo.theten.settings;

import static org.junit.Assert.assertEquals;

import com.qihoo.theten.Host;

import org.alemon.lib.http.ResponseInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When an upgrade answer means an update, and whether it is forced. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {
    /**
     * Overwritten by each callback; check returns it right after onSuccess, so it only works if
     * the callback runs before onSuccess returns.
     */
    private String result;

    private String check(String body) {
        new UpdateResponseHandler(new UpdateChecker(), 1, new UpdateChecker.UpdateCallback() {
            @Override
            public void onCheckFinished(boolean hasUpdate, boolean forceUpdate, String log) {
                result = hasUpdate + "," + forceUpdate + "," + log;
            }
        }).onSuccess(new ResponseInfo<String>(body));
        return result;
    }

    private static String conf(int targetVer, int uptype) {
        return "{\"errno\":0,\"data\":{\"targetVer\":" + targetVer + ",\"uptype\":" + uptype + ",\"log\":\"L\"}}";
    }

    @Test
    public void onlyANewerTargetVersionIsAnUpdateAndUptypeOneForcesIt() throws Exception {
        Host.startServers();
        // targetVer 2 against the handler's 1 is an update, and uptype 1 forces it. A targetVer of
        // 1 is no update whatever uptype says. A body that is not JSON, or a non-zero errno, both
        // give false,false with an empty log.
        assertEquals("true,true,L", check(conf(2, 1)));
        assertEquals("true,false,L", check(conf(2, 0)));
        assertEquals("false,false,", check(conf(1, 1)));
        assertEquals("false,false,", check("busy"));
        assertEquals("false,false,", check("{\"errno\":500}"));
    }
}
