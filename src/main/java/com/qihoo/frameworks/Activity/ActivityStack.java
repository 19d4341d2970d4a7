/*
 * Keeps one process-wide list of live activities, filled and emptied by BasicActivity's lifecycle,
 * so any caller can close screens in bulk through finishActivities.
 */
package com.qihoo.frameworks.Activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The open BasicActivity screens, oldest first.
 */
public final class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        return instance;
    }

    final void add(Activity activity) {
        activities.add(activity);
    }

    final void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open screen whose class is not in keep; a null or empty keep finishes all.
     */
    public final void finishActivities(Class<?>[] keep) {
        List<Class<?>> kept = keep == null ? new ArrayList<Class<?>>() : Arrays.asList(keep);
        // Loops over a copy so activities leaving the list while others are being finished cannot
        // break the iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // Matches exact runtime classes, so a subclass of a kept class is still finished.
            if (!kept.contains(activity.getClass())) {
                activity.finish();
            }
        }
    }

    public final void finishAllExcept(Class<?>... keep) {
        finishActivities(keep);
    }
}
