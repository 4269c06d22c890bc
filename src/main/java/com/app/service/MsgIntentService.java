/*
 * Base push intent service for the push SDK. It stores the client id the SDK reports and syncs it
 * when it changes. Pass-through payloads are turned into strings and handed to the abstract
 * receiveMessage. Before delivering a payload, it starts the app's configured service when
 * checkAppService returns true and the ActivityManager does not list that service as running.
 * Tag-setting and feedback command results are only logged, and the other SDK callbacks are empty
 * or only log.
 */
package com.app.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.app.controller.BaseController;
import com.app.model.RuntimeData;
import com.app.util.MLog;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import java.util.List;

public abstract class MsgIntentService extends GTIntentService {
	private static final String TAG = "GETUI";
	
	/**
	 * 该类是个抽象类，用来处理个推的消息
	 */
	public MsgIntentService() {
		super();
	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveClientId(Context context, String clientId) {
		MLog.d(TAG, "cid -------> " + clientId);

		// Empty ids are ignored. A new id is saved with the source "getui" and synced only when it
		// differs from the stored one, so repeated reports of the same id trigger no sync.
		if (!TextUtils.isEmpty(clientId)) {
			String cid = RuntimeData.getInstance().getCid();
			if (TextUtils.isEmpty(cid) || !cid.equals(clientId)) {
				RuntimeData.getInstance().setCid(clientId, "getui");
				BaseController.getMainApi().getSettingsApi().syncClientId();
			}
		}

	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		// 透传消息的处理
		byte[] payload = msg.getPayload();
		// Decodes with the platform default charset. A null payload leaves data null and is
		// skipped by the null check below.
		String data = payload != null ? new String(payload) : null;
		MLog.i("ansen", "个推收到推送内容:" + data);
		if (payload != null) {
			// 判断通知服务是否已启动
			if(checkAppService() && !isServiceRunning(context, RuntimeData.getInstance().getAppConfig().service.getName())) {
				Intent i = new Intent();
				// The explicit component and package aim the intent at the configured service
				// class inside this app.
				i.setComponent(new ComponentName(context.getPackageName(), RuntimeData.getInstance().getAppConfig().service.getName()));
				i.setPackage(context.getPackageName());
				i.setAction("action");
				context.startService(i);
			}
			receiveMessage(data);
		}
	}

	private static boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 running services are inspected, so a service outside that list counts as not
		// running. Matching uses the fully qualified class name.
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(100);
		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			ActivityManager.RunningServiceInfo info = serviceList.get(i);
			ComponentName service = info.service;
			if (service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		MLog.d(TAG, "onReceiveCommandResult -> ");
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage msg) {
		MLog.d(TAG, "onReceiveCommandResult -> " + msg);

		int action = msg.getAction();
		// 10009: 设置标签结果, 10006: 第三方回执
		if (action == 10009) {
			// The casts depend on the action value; actions other than these two are only logged.
			setTagResult((SetTagCmdMessage) msg);
		} else {
			if (action == 10006) {
				feedbackResult((FeedbackCmdMessage) msg);
			}
		}
	}

	@Override
	public void onNotificationMessageArrived(Context arg0, GTNotificationMessage arg1) {
	}

	@Override
	public void onNotificationMessageClicked(Context arg0, GTNotificationMessage arg1) {
	}

	private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
		String sn = setTagCmdMsg.getSn();
		String code = setTagCmdMsg.getCode();

		String text = "设置标签失败, 未知异常";
		// A non-numeric code makes Integer.valueOf throw NumberFormatException. Numeric codes not
		// listed keep the default failure text.
		switch (Integer.valueOf(code)) {
		case 0:
			text = "设置标签成功";
			break;

		case 20001:
			text = "设置标签失败, tag数量过大, 最大不能超过200个";
			break;

		case 20002:
			text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
			break;

		case 20003:
			text = "设置标签失败, 标签重复";
			break;

		case 20004:
			text = "设置标签失败, 服务未初始化成功";
			break;

		case 20005:
			text = "设置标签失败, 未知异常";
			break;

		case 20006:
			text = "设置标签失败, tag 为空";
			break;

		case 20008:
			text = "还未登陆成功";
			break;

		case 20009:
			text = "该应用已经在黑名单中,请联系售后支持!";
			break;

		case 20010:
			text = "已存 tag 超过限制";
			break;

		default:
			break;
		}

		MLog.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + text);
	}

	private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {

		String appid = feedbackCmdMsg.getAppid();
		String taskid = feedbackCmdMsg.getTaskId();
		String actionid = feedbackCmdMsg.getActionId();
		String result = feedbackCmdMsg.getResult();
		long timestamp = feedbackCmdMsg.getTimeStamp();
		String cid = feedbackCmdMsg.getClientId();

		MLog.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid
				+ "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);

	}

	/**
	 * 该方法用于接收个推推送过来的信息
	 * 
	 * @param data
	 *            data 为收到的消息内容，请用alibaba-fastjson方式解析
	 */
	public abstract void receiveMessage(String data);
	
	/**
	 * 是否需要app内置的服务
	 * 
	 */
	protected boolean checkAppService() {
		// Subclasses return true to have onReceiveMessageData start the configured service when it
		// is not already running.
		return false;
	}

}
