/*
 * Links one broadcast reason to EventBus.flush; the application passed to the constructor is not
 * kept.
 */
package com.qihoo.theten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.theten.task.EventBus;

/**
 * Sends the queued stats when the home key takes the user out of the app, as leaving the home
 * screen does.
 */
final class CloseDialogReceiver extends BroadcastReceiver {

    CloseDialogReceiver(TheTenApplication application) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Calling equals on the literal keeps a missing "reason" extra from throwing; any other
        // reason does nothing.
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            EventBus.getInstance().flush();
        }
    }
}
