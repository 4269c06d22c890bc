/*
 * Application subclass that forwards an app status flag through the user API's likeUser and, in
 * one state, reconnects messaging and clears notifications.
 */
package com.app.controller;

import com.app.activity.CoreApplication;
import com.app.message.MessageManager;
import com.app.widget.NotificationHelper;

public class BaseApplication extends CoreApplication {
	

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void reportAppStatus(boolean b) {
		// b true gives "0" and b false gives "1"; only "1" triggers the reconnect and notification
		// clearing below.
		String active = "1";
		if(b){
			active = "0";
		}
		AppController.getUserApi().likeUser(active,null);
		if("1".equals(active)) {
			MessageManager.getInstance().ensureConnected();
			NotificationHelper.getInstance(this).cancelAllNotifications();
		}
	}

	
}
