/*
 * Listens on the "dialog" channel from construction until onDestroy, both keyed by the class name.
 * A dialog message marked as a call becomes an incoming-call signal on the view.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.presenter.BasePresenter;
import com.app.message.MessageManager;
import com.app.message.MessageReceiver;
import com.app.model.protocol.bean.VoiceDialog;
import com.tordavel.app.view.SimpleActionView5;

import java.util.List;

/**
 * 电话通知
 */
public class CallNotifyPresenter extends BasePresenter implements MessageReceiver {

	private SimpleActionView5 view;

	public CallNotifyPresenter(SimpleActionView5 view) {
		this.view = view;
		MessageManager.getInstance().registerListener(getClass().getName(), "dialog", false, this);
	}

	@Override
	public void onMessagesReceived(String channel, List messages) {
		if(channel.equals("dialog")){
			// Only the first message counts, and null or empty batches are ignored.
			if(messages!=null && messages.size()>0){
				VoiceDialog dialog = (VoiceDialog) messages.get(0);
				if(dialog.isCall()){
					view.onIncomingCall();
				}
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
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
