/*
 * Parses each pass-through payload with fastjson into MsgP and routes it. "dialog" and "flash"
 * payloads are parsed again as MessageP, and their VoiceDialogs are posted as dialog messages.
 * Other payloads are routed by their client URL to a status-bar notification or an account-offline
 * prompt. Every result is posted to a Handler and handled there by MessageManager or the settings
 * API.
 */
package com.app.service;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.app.controller.BaseController;
import com.app.message.MessageManager;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.MsgP;
import com.app.model.protocol.bean.ClientUrl;
import com.app.model.protocol.bean.MessageP;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.MLog;

import java.util.List;

public abstract class MsgService extends MsgIntentService {

	private final int MSG_TYPE_NOTIFY = 2;
	private final int MSG_TYPE_DIALOG = 3;
	private final int MSG_TYPE_OFFLINE = 4;

	/**
	 * Created by the field initializer, so it binds to the looper of the thread that constructs
	 * the service.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MSG_TYPE_NOTIFY) {
				// 状态栏通知
				MsgP notice = (MsgP) msg.obj;
				MessageManager.getInstance().addToNotificationBar(notice);
			} else if (msg.what == MSG_TYPE_DIALOG) {
				MLog.i("ansen", "isBack:" + BaseRuntimeData.getInstance().isBack() + " getCurrentActivity:"
						+ BaseRuntimeData.getInstance().getCurrentActivity());
				VoiceDialog dialog = (VoiceDialog) msg.obj;
				MessageManager.getInstance().handleVoiceCall(dialog);
			} else if (msg.what == MSG_TYPE_OFFLINE) {
				// 账号在别处登录，下线提示
				BaseController.getMainApi().getSettingsApi().showAccountOffline((MsgP) msg.obj);
			}
		}
	};

	private void sendMessage(int type, Object obj) {
		Message msg = handler.obtainMessage();
		msg.obj = obj;
		msg.what = type;
		handler.sendMessage(msg);
	}

	/**
	 * 该方法用于接收个推推送过来的信息
	 * 
	 * @param data
	 *            data 为收到的消息内容，用alibaba-fastjson方式解析
	 */
	@Override
	public void receiveMessage(String data) {

		/*
		 * 解析数据，如果是dialog或flash，则走这一步操作...
		 */
		MsgP p = JSON.parseObject(data, MsgP.class);
		// getModel is dereferenced directly, so a payload without a model makes equals throw.
		if (p.getModel().equals("dialog") || p.getModel().equals("flash")) {

			List<VoiceDialog> dialogs = JSON.parseObject(data, MessageP.class).getDialogs();
			if (dialogs == null || dialogs.size() <= 0) {
				return;
			}

			// "dialog" uses only the first entry, while "flash" posts every entry in list order;
			// for example, a flash payload with three dialogs posts three MSG_TYPE_DIALOG
			// messages, each carrying the payload's client URL.
			if (p.getModel().equals("dialog")) {
				VoiceDialog dialog = dialogs.get(0);
				dialog.setClient_url(p.getClient_url());
				sendMessage(MSG_TYPE_DIALOG, dialog);
			} else if (p.getModel().equals("flash")) {
				for (VoiceDialog voiceDialog : dialogs) {
					voiceDialog.setClient_url(p.getClient_url());
					sendMessage(MSG_TYPE_DIALOG, voiceDialog);
				}
			}
			return;
		}

		// 添加到状态栏消息
		ClientUrl url = new ClientUrl(p.getClient_url());
		// A client URL with no module ends processing, and no notification is shown.
		if (url.getModule() == null) {
			return;
		}
		// A "users" URL shows a notification unless its detail is "logout", which tells that the
		// account went offline; every other module always shows one.
		if (url.getModule().equals("users")) {
			if (!url.getModuleDetail().equals("logout")) {
				sendMessage(MSG_TYPE_NOTIFY, p);
			} else {
				sendMessage(MSG_TYPE_OFFLINE, p);
			}
		} else {
			sendMessage(MSG_TYPE_NOTIFY, p);
		}

	}

}
