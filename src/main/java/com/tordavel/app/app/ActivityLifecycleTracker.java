/*
 * Counts started activities across the whole application through a lifecycle callback registered
 * in the constructor, and reports changes between zero and one started activity to one optional
 * listener. The listener can be set or replaced at any time with setCallback. Until a listener is
 * set, changes are still counted but not reported. A stop caused by a configuration change is
 * remembered, so the matching restart does not raise a false foreground event.
 */
package com.tordavel.app.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleTracker {
    /**
     * Null until setCallback is called; each change checks for null, so events that happen before
     * then are dropped.
     */
    private ForegroundListener callback;

    public interface ForegroundListener {
        void onForeground();  // 从后台切到前台
        void onBackground();  // 从前台切到后台
    }

    public ActivityLifecycleTracker(Application application) {
        // lifecycleCallbacks is a field initializer, which Java runs before this constructor body,
        // so it is already non-null here; counting starts with the next activity start.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void setCallback(ForegroundListener callback) {
        this.callback = callback;
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Number of started activities; a 0 to 1 change means foreground, a 1 to 0 change means
        // background, unless the change comes from a configuration change such as rotation.
        private int activityCount = 0;
        // Holds the flag of the most recently stopped activity; on rotation the stop sets it true,
        // so the count goes 1 to 0 with no background event, then the new instance's start brings
        // it back to 1 with no foreground event.
        private boolean isChangingConfigurations = false;

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
            if (activityCount == 1 && !isChangingConfigurations && callback != null) {
                // First activity → went to foreground
                callback.onForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            // Read before the zero check, so the stop of a rotating activity, which drops the
            // count to 0, is not reported as background.
            isChangingConfigurations = activity.isChangingConfigurations();
            if (activityCount == 0 && !isChangingConfigurations && callback != null) {
                // Last activity → went to background
                callback.onBackground();
            }
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    };
}
