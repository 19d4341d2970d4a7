/*
 * Adds a shared hand-off to the loading screen on top of BasicActivity's stack tracking.
 */
package com.qihoo.theten;

import android.content.Intent;

import com.qihoo.frameworks.Activity.BasicActivity;
import com.qihoo.theten.enter.LoadingActivity;

/**
 * Base of the entry screens; gotoLoadingActivity hands over to the loading screen.
 */
public class TTActivity extends BasicActivity {

    public void gotoLoadingActivity() {
        startActivity(new Intent(this, LoadingActivity.class));
        // Finishing here drops the entry screen from the back stack.
        finish();
    }
}
