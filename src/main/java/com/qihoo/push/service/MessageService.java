/*
 * Subclasses implement onMessage. Each start command that carries content triggers exactly one
 * call, on the main thread where onStartCommand runs.
 */
package com.qihoo.push.service;

import android.app.Service;
import android.content.Intent;

import com.qihoo.push.model.PushIntent;

/**
 * Receives the <package>.action.MESSAGE intents that SessionWorker sends for each pushed frame and
 * hands their content to onMessage(String).
 */
public abstract class MessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent, or an intent without the extra, is ignored.
        if (intent != null && intent.hasExtra(PushIntent.EXTRA_CONTENT)) {
            onMessage(intent.getStringExtra(PushIntent.EXTRA_CONTENT));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public abstract void onMessage(String message);
}
