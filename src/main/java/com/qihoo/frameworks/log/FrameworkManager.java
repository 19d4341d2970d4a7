/*
 * Process-wide holder for one Context. init must run before getContext is used, as AppVersion
 * does, or callers receive null.
 */
package com.qihoo.frameworks.log;

import android.content.Context;

/**
 * Keeps the application context for the framework helpers.
 */
public final class FrameworkManager {

    private static final FrameworkManager instance = new FrameworkManager();

    private Context context;

    public static FrameworkManager getInstance() {
        return instance;
    }

    public final void init(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }
}
