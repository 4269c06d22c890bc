/*
 * Does the work behind AppService. init starts the push SDK, lazy runtime data and the message
 * connection, and registers a receiver for the package's notification broadcast. onStartCommand
 * dispatches on the intent's "type" extra: 0 creates a shortcut and 2 starts a background APK
 * download. Download callbacks post DownloadInfo objects to a Handler, which updates the
 * DownloadNotifier or opens the finished APK. ctx, appController and receiver are set only in
 * init, so init must run before onStartCommand and onDestroy.
 */
package com.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.controller.BaseController;
import com.app.controller.MainApi;
import com.app.download.DownloadInfo;
import com.app.download.DownloadListener;
import com.app.download.DownloadManager;
import com.app.message.MessageManager;
import com.app.model.AppConfig;
import com.app.model.RuntimeData;
import com.app.model.protocol.UpdateP;
import com.app.receiver.NoticeMessageReceiver;
import com.app.util.MLog;
import com.app.util.Util;
import com.app.widget.DownloadNotifier;
import com.app.widget.UpdateDialogManager;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;

import java.io.Serializable;

public class AppServiceMain {

	private final int HANDLER_NOTIFICATION_UPDATE = 1;
	private final int HANDLER_INSTALL_APK = 2;

	private DownloadNotifier notification = null;
	private Handler handler;
	private NoticeMessageReceiver receiver = null;
	private MainApi appController = null;
	protected Context ctx = null;

	public AppServiceMain() {
		// The no-argument Handler binds to the looper of the thread that constructs this object;
		// AppService does that in onCreate, so these messages are handled on the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				case HANDLER_NOTIFICATION_UPDATE:
					if (msg.obj != null) {
						DownloadInfo downInfo = (DownloadInfo) msg.obj;
						notification.showDownloadNotification(downInfo);
					}
					break;
				case HANDLER_INSTALL_APK:
					if (msg.obj != null) {
						DownloadInfo downInfo = (DownloadInfo) msg.obj;
						Util.openAPK(ctx, downInfo.getFilePath());
						// notification is created only in onDownloadStart for paused downloads, so
						// it may still be null when an install message arrives.
						if (notification != null) {
							notification.cancelNotification(downInfo);
						}
					}
					break;
				}
			}
		};
	}

	public void onStartCommand(Intent intent) {

		// A missing extra gives -1; that value, and any value other than 0 or 2, does nothing.
		final int type = intent.getIntExtra("type", -1);

		switch (type) {
		case 0:
			messageStart(intent);
			break;
		case 2:
			messageDown(intent);
			break;
		}

	}

	public void init(Context cxt) {
		MLog.w("Service Main init");

		PushManager.getInstance().initialize(cxt.getApplicationContext(), PushService.class);

		PushManager.getInstance().registerPushIntentService(cxt.getApplicationContext(), RuntimeData.getInstance().getAppConfig().pushService);

		RuntimeData.getInstance().initLazy();
		BaseController.getMainApi().getSettingsApi().onServiceInit();
		// 已登录时连上消息长连接
		MessageManager.getInstance().ensureConnected();

		appController = BaseController.getMainApi();
		ctx = cxt;

		// 定义通知
		IntentFilter filter = new IntentFilter(ctx.getPackageName() + ".action.notification");
		// The receiver class comes from AppConfig and is built reflectively, so it needs an
		// accessible no-argument constructor. On any failure receiver stays null and onDestroy
		// skips unregistering it.
		Class<? extends NoticeMessageReceiver> cls = RuntimeData.getInstance().getAppConfig().messageReceiver;
		try {
			receiver = cls.newInstance();
			// From API 33 (TIRAMISU) the receiver is registered as not exported, so only
			// broadcasts from this app reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				ctx.registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
			receiver = null;
			e.printStackTrace();
		}
		MLog.i("ansen","Service Main init");

	}

	public void onDestroy() {
		MLog.w("Service Main destroy");
		if (receiver != null) {
			ctx.unregisterReceiver(receiver);
		}
	}

	/**
	 * 后台升级
	 */
	private void messageDown(Intent intent) {

		Bundle b = intent.getExtras();
		if (b == null) {
			return;
		}
		Serializable down = b.getSerializable("down");
		if (down == null) {
			return;
		}
		// The "down" extra is cast to DownloadInfo, and the listener below follows only this one
		// download.
		DownloadInfo downloadInfo = (DownloadInfo) down;
		DownloadManager.getInstance().download(downloadInfo, new DownloadListener() {
			
			@Override
			public void onDownloadSuccessed(DownloadInfo downloadInfo) {
				MLog.i("update","download success");
				// Only hidden downloads are installed automatically; every finished download is
				// removed from the DownloadManager either way.
				if (downloadInfo.isHidden()) {
					// 安装应用
					Message msg = new Message();
					msg.what = HANDLER_INSTALL_APK;
					msg.obj = downloadInfo;
					handler.sendMessage(msg);
				}
				
				DownloadManager.getInstance().removeDownload(downloadInfo);
			}
			
			@Override
			public void onDownloadStart(DownloadInfo downloadInfo) {
				// The notifier is created on the first download whose isPaused is true and is
				// reused by later downloads.
				if (downloadInfo.isPaused()) {
					if (notification == null) {
						notification = new DownloadNotifier(ctx, 0, -1);
					}
				}
			}
			
			@Override
			public void onDownloadResumed(DownloadInfo downloadInfo) {
			}
			
			public void onDownloadRetry(DownloadInfo downloadInfo) {
			}
			
			@Override
			public void onDownloadPaused(DownloadInfo downloadInfo) {
			}
			
			@Override
			public void onDownloadFailed(DownloadInfo downloadInfo) {
				if (downloadInfo.isPaused()) {
					// 更新notification
					notification.showDownloadNotification(downloadInfo);
				}
				DownloadManager.getInstance().removeDownload(downloadInfo);
			}
			
			@Override
			public void onDownloadCanceled(DownloadInfo downloadInfo) {
				if (downloadInfo.isPaused()) {
					notification.cancelNotification(downloadInfo);
				}
				DownloadManager.getInstance().removeDownload(downloadInfo);
			}
			
			@Override
			public void onDownloadUpdated(DownloadInfo downloadInfo) {

                if (MLog.debug){
                    MLog.i("update", downloadInfo.getDownloadedBytes()+" "+ downloadInfo.getTotalBytes());
                }

				// Progress is shown only for downloads whose isPaused is true, and it goes through
				// the handler like the install step.
				if (downloadInfo.isPaused()) {
					Message msg = new Message();
					msg.what = HANDLER_NOTIFICATION_UPDATE;
					msg.obj = downloadInfo;
					handler.sendMessage(msg);
				}

			}
		});

	}

	private void messageStart(Intent intent) {

		AppConfig config = RuntimeData.getInstance().getAppConfig();
		// 创建快捷方式
		if (config.iconResourceId > -1 && !TextUtils.isEmpty(config.shortcutClassName)) {
			appController.showMessage(ctx, config.iconResourceId, config.shortcutClassName);
		}
	}

	private void showUpdateDialog(UpdateP p) {
		// The update dialog is shown only while the controller reports a current activity.
		if (appController.getCurrentActivity2() == null) {
			return;
		}
		UpdateDialogManager.getInstance().showUpdateDialog(appController, p, null);
	}
}
