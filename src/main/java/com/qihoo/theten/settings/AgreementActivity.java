/*
 * Loads the bundled agreement.txt asset line by line into the content TextView and closes the
 * screen when the back button is tapped.
 */
package com.qihoo.theten.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.frameworks.Activity.BasicActivity;
import com.qihoo.theten.R;

import java.io.IOException;
import java.util.Scanner;

public class AgreementActivity extends BasicActivity implements View.OnClickListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        final TextView textView = (TextView) findViewById(R.id.content);
        final StringBuffer sb = new StringBuffer();
        try {
            final Scanner scan = new Scanner(this.getAssets().open("agreement.txt"));
            while (scan.hasNextLine()) {
                // Scanner strips line terminators, so a newline is appended after each line, and
                // the text ends with one trailing newline.
                sb.append(scan.nextLine());
                sb.append("\n");
            }
        } catch (IOException e) {
            // If the asset cannot be opened, the error is only logged, and the view gets whatever
            // text was gathered, possibly an empty string.
            e.printStackTrace();
        }
        textView.setText(sb.toString());
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        finish();
    }
}
