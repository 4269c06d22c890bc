/*
 * Keeps a static reference to the running Application and counts started activities to tell when
 * the whole app moves to or from the background. Each change is forwarded to reportAppStatus once
 * RuntimeData is initialised.
 */
package com.app.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.app.model.RuntimeData;

public abstract class CoreApplication extends Application {
	/**
	 * Null until onCreate runs.
	 */
	private static CoreApplication _instance;

	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
		registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
	}

	public static CoreApplication getApplication() {
		return _instance;
	}

	public void enterBackground() {
		// While RuntimeData is not initialised, state changes are dropped and are not replayed
		// later.
		if (!RuntimeData.getInstance().isInit) // SDK没有拉起
			return;

		RuntimeData.getInstance().setBack(true);
		reportAppStatus(true);
	}

	public void becomeActive() {
		if (!RuntimeData.getInstance().isInit) // SDK没有拉起
			return;

		RuntimeData.getInstance().setBack(false);
		reportAppStatus(false);
	}

	/**
	 * app状态改变时回调
	 * 
	 * @param isBackground
	 */
	public abstract void reportAppStatus(boolean isBackground);

	private ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
		private int activityStartCount = 0;

		@Override
		public void onActivityStarted(Activity activity) {
			// Example: A starts (1, active), B starts (2), A stops (1), B stops (0, background),
			// so switching between activities does not report background.
			activityStartCount++;
			if (activityStartCount == 1) {
				becomeActive();
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			activityStartCount--;
			if (activityStartCount == 0) {
				enterBackground();
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};
}
