/*
 * Stand-in for the feedback service's conversation screen (com.umeng.fb): a plain screen that says
 * what it is; the service behind it is not rebuilt here.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("意见反馈（反馈服务的替身界面）");
        setContentView(text);
    }
}
