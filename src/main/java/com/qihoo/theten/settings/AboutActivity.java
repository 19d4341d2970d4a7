/*
 * Shows the about screen: the version label is filled from AppVersion.getVersionName(), and the
 * back button, the only view wired to this listener, finishes the activity.
 */
package com.qihoo.theten.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.frameworks.Activity.BasicActivity;
import com.qihoo.frameworks.zip.AppVersion;
import com.qihoo.theten.R;

public class AboutActivity extends BasicActivity implements View.OnClickListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        final View backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        TextView versionView = (TextView) findViewById(R.id.about_version);
        // getString substitutes the version name into the format placeholder of the about_version
        // resource string.
        versionView.setText(getString(R.string.about_version, AppVersion.getVersionName()));
    }

    @Override
    public void onClick(final View view) {
        finish();
    }
}
