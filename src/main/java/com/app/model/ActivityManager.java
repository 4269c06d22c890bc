/*
 * Adds each activity in onActivityCreated and removes it in onActivityDestroyed, so the list holds
 * live activities in creation order. AppExit copies and clears the list under the lock, then
 * finishes the copy outside it.
 */
package com.app.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities (registered on the Application by RuntimeData.init) so they
 * can all be closed at once.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {

    private static ActivityManager instance;

    private final List<Activity> activities = new ArrayList<>();
    private Application application;

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    private ActivityManager() {
    }

    /**
     * Starts tracking the activities of this application; later calls do nothing.
     */
    public synchronized void register(Application app) {
        // A second registration would add every activity twice, so only the first non-null app is
        // kept.
        if (application != null || app == null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Finishes every open activity, newest first.
     */
    public void AppExit() {
        List<Activity> open;
        synchronized (this) {
            open = new ArrayList<>(activities);
            // Cleared at once, so onActivityDestroyed's later removes find nothing, and activities
            // created during the loop are not finished in this round.
            activities.clear();
        }
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity activity = open.get(i);
            // Activities already finishing are skipped, so finish is not called on them a second
            // time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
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
}
