/*
 * Checks two startup rules: the shared query parameters built by the application, and the
 * launcher's version record followed by the hand-off to loading.
 */
package com.qihoo.theten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.frameworks.zip.AppVersion;
import com.qihoo.theten.enter.EnterActivity;
import com.qihoo.theten.enter.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationBuildsTheCommonParameters() {
        // Passing the string as the message shows the actual value when the match fails. ss must
        // be a single digit from 1 to 4, and the token must be 32 lowercase hex digits.
        assertTrue(TheTenApplication.commonParams,
                TheTenApplication.commonParams.matches("ver=1\\.0\\.0&ch=official&token=[0-9a-f]{32}&ss=[1-4]"));
    }

    @Test
    public void launcherStoresTheVersionOnceAndGoesOnToLoading() throws Exception {
        EnterActivity first = Robolectric.buildActivity(EnterActivity.class).setup().get();
        assertEquals(AppVersion.getVersion(), Host.app().getSharedPreferences(EnterActivity.prefFileName,
                Context.MODE_PRIVATE).getString(EnterActivity.keyLastVersion, ""));
        // nextIntent consumes the first launch's intent, so the later check sees the second
        // launch's intent.
        assertEquals(LoadingActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // A second launch finds the version already stored and must still go on to loading.
        EnterActivity second = Robolectric.buildActivity(EnterActivity.class).setup().get();
        assertEquals(LoadingActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
