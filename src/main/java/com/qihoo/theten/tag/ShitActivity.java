/*
 * Shows a failure screen. The description extra replaces the text in fail_txt when present and
 * non-empty, otherwise the layout's default stays, and the back button closes the activity.
 */
package com.qihoo.theten.tag;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.theten.R;

public class ShitActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_DESCRIPTION = "KEY_DESCRIPTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shit);

        String description = getIntent().getStringExtra(EXTRA_DESCRIPTION);
        if (!TextUtils.isEmpty(description)) {
            ((TextView) findViewById(R.id.fail_txt)).setText(description);
        }
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only back_btn is given this listener, so any click arriving here finishes the screen.
        finish();
    }
}
