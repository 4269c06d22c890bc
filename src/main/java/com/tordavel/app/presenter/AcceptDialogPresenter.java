/*
 * Presenter for an accept prompt. The constructor subscribes it to the "dialog" message channel
 * under its class name, and onDestroy removes that same key, so the two calls come in pairs. When
 * a pushed dialog message reports that the dialog was accepted, the view is told to stop polling.
 * sendReply posts a like for a dialog id and ignores the answer.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.VoiceDialogApi;
import com.app.presenter.BaseDataPresenter;
import com.app.message.MessageManager;
import com.app.message.MessageReceiver;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.tordavel.app.view.SimpleActionView4;

import java.util.List;

/**
 * 同意弹窗
 */
public class AcceptDialogPresenter extends BaseDataPresenter implements MessageReceiver {

	private SimpleActionView4 view;
	private VoiceDialogApi dialogController;

	public AcceptDialogPresenter(SimpleActionView4 view) {
		this.view = view;
		dialogController = AppController.getVoiceDialogApi();
		MessageManager.getInstance().registerListener(getClass().getName(), "dialog", false, this);
	}

	@Override
	public void onMessagesReceived(String channel, List messages) {
		// Only the first message of a batch is read, and it is cast to VoiceDialog. A null or
		// empty batch does nothing.
		if(channel.equals("dialog")){
			if(messages!=null && messages.size()>0){
				VoiceDialog dialog = (VoiceDialog) messages.get(0);
				if(dialog.isAccept()){
					view.stopPolling();
				}
			}
		}
	}
	
	/**
	 * 发送请求，结果不做处理
	 * @param dialogId
	 */
	public void sendReply(String dialogId) {
		// The callback body is empty, so neither a success nor an error reaches the view.
		dialogController.likeVoiceDialog(dialogId,
				new DataCallback<GeneralResultP>() {
					@Override
					public void dataCallback(GeneralResultP data) {
					}
				});
	}	
	
	public User getUser() {
		return AppController.getUserApi().getCurrentUser();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters with the same class-name key the constructor registered with.
		MessageManager.getInstance().unregisterListener(getClass().getName());
	}

	@Override
	public void onStatusChanged(int status) {
	}

	@Override
	public NetworkView getView() {
		return view;
	}
}
