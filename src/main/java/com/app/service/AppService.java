/*
 * Base class for the app's long-running service. On creation it may promote itself to the
 * foreground, then builds the AppServiceMain returned by getServiceMain and calls its init. Start
 * commands and destruction are forwarded to that object. Subclasses can override getServiceMain to
 * supply their own AppServiceMain.
 */
package com.app.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.app.controller.BaseController;
import com.app.model.RuntimeData;
import com.app.util.Util;

public abstract class AppService extends Service {

	private AppServiceMain main = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			main.onStartCommand(intent);
		}
		// START_STICKY asks the system to recreate the service after it is killed; such a restart
		// can deliver a null intent, which the check above skips.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// On API 26 (O) and above, unless the cached "service_mode" is "back_service", a
		// low-importance channel named after the package is created. A notification with id 999 is
		// posted on it, and startForeground uses the same id so the service runs in the
		// foreground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.equals((String) (BaseController.getMainApi().loadCachedValue("service_mode", true)),"back_service")){
			String canceId = Util.getPackageName(this);
			NotificationManager localNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			android.app.NotificationChannel localNotificationChannel = new android.app.NotificationChannel(canceId,Util.getAppName(this),android.app.NotificationManager.IMPORTANCE_LOW);
			localNotificationManager.createNotificationChannel(localNotificationChannel);
			android.app.Notification.Builder localBuilder = new android.app.Notification.Builder(this,canceId);
			localBuilder.setContentTitle(Util.getAppName(this));
			localBuilder.setContentText("");
			localBuilder.setDefaults(-1);
			localBuilder.setAutoCancel(true);
			localBuilder.setShowWhen(true);
			localBuilder.setSmallIcon(RuntimeData.getInstance().getAppConfig().notificationIcon);
			NotificationManagerCompat.from(this).notify(999, localBuilder.build());
			startForeground(999, localBuilder.build());
		}
		// main is assigned after the foreground step and before init; onStartCommand and onDestroy
		// both dereference it.
		main = getServiceMain();
		main.init(this.getApplicationContext());
	}
	
	public void onDestroy() {
		main.onDestroy();
		super.onDestroy();
	}

	/**
	 * Reuses main once it is set, so init and the later callbacks always work on the same
	 * instance.
	 */
	protected AppServiceMain getServiceMain() {
		if (main == null) {
			main = new AppServiceMain();
		}
		return main;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
