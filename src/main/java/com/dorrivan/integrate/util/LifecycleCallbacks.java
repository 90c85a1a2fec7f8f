/*
 * Tracks the app's activities from creation to destruction in one process-wide list: the create
 * callback adds, the destroy callback removes, and closeAllActivity finishes whatever is left. The
 * single instance has to be registered as the application's lifecycle callbacks before activities
 * are created, or the list misses them.
 */
package com.dorrivan.integrate.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities of the app (registered by DYBApplication) so that an exit can finish
 * them all.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static LifecycleCallbacks instance;

    private final List<Activity> activities = new ArrayList<>();

    private LifecycleCallbacks() {
    }

    /**
     * Lazily builds the single instance; synchronized so two first callers cannot end up with two
     * separate lists.
     */
    public static synchronized LifecycleCallbacks getInstance() {
        if (instance == null) {
            instance = new LifecycleCallbacks();
        }
        return instance;
    }

    /**
     * Finishes every live activity.
     */
    public void closeAllActivity() {
        // Works on a copy and clears the list first, because onActivityDestroyed removes from the
        // same list and would otherwise change it during the loop.
        List<Activity> live = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : live) {
            // Activities already finishing are skipped, so finish is not called on them a second
            // time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
