/*
 * Receives this app's package-scoped notification broadcast, takes a NotificationForm from the
 * "param" extra and passes it to handleNotificationForm, which by default opens the form's client
 * URL through the settings API.
 */
package com.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.controller.BaseController;
import com.app.model.form.NotificationForm;
import com.app.util.MLog;

import java.io.Serializable;

/**
 * 接收自定义消息
 */
public abstract class NoticeMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MLog.i("ansen", "NoticeMessageReceiver:"+intent.toString());
		// The expected action is the package name followed by ".action.notification"; broadcasts
		// with any other action are ignored.
		if (intent.getAction().equals(context.getPackageName() + ".action.notification")) {
			// 自定义消息
			handleIntent(context, intent);
		}
	}

	private void handleIntent(Context ctx, Intent intent) {
		Bundle b = intent.getExtras();
		NotificationForm object = null;
		if (b != null) {
			Serializable param = b.getSerializable("param");
			if (param != null) {
				try {
					object = (NotificationForm) param;
				} catch (Exception e) {
					object = null;
				}
			}
		}
		// Subclasses that override handleNotificationForm receive null when there are no extras,
		// no "param" extra, or the extra is not a NotificationForm.
		handleNotificationForm(object);
	}

	protected void handleNotificationForm(NotificationForm object) {
		if (object != null) {
			BaseController.getMainApi().getSettingsApi().openUrl(object.getClient_url());
		}
	}

}
