/*
 * Drives a flash-match screen. loadFlash shows how many users are currently present, and
 * loadVoiceDialog fetches a random dialog to show. A listener on the "notify" channel, registered
 * in the constructor and removed in onDestroy under the class name, forwards flash-timeout notices
 * to the view.
 */
package com.tordavel.app.presenter;

import android.text.TextUtils;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.VoiceDialogApi;
import com.app.presenter.BaseDataPresenter;
import com.app.message.MessageManager;
import com.app.message.MessageReceiver;
import com.app.model.protocol.bean.Flash;
import com.app.model.protocol.bean.Notify;
import com.app.model.protocol.bean.VoiceDialog;
import com.tordavel.app.view.NotifyDetailView;

import java.util.List;

public class FlashPresenter extends BaseDataPresenter implements MessageReceiver {

	private NotifyDetailView view;
	private VoiceDialogApi flashController;
	
	public FlashPresenter(NotifyDetailView view) {
		this.view = view;
		flashController = AppController.getVoiceDialogApi();
		MessageManager.getInstance().registerListener(getClass().getName(), "notify", false, this);
	}

	public void loadFlash() {
		flashController.loadFlash(new DataCallback<Flash>() {
			@Override
			public void dataCallback(Flash data) {
				if (checkResult(data, true)) {
					// Success here is judged by getError, while loadVoiceDialog reads
					// getError_code.
					if (data.getError() == 0) {
						view.showNumber(data.getCurrent_user_num());
					}else{
						view.showToast(data.getError_reason());
					}
				}
			}
		});
	}
	
	public void loadVoiceDialog() {
		flashController.loadRandomDialog(new DataCallback<VoiceDialog>() {
			@Override
			public void dataCallback(final VoiceDialog data) {
				if (checkResult(data, true)) {
					// Success is judged by getError_code. A non-zero code shows getError_reason as
					// a toast.
					if (data.getError_code() == 0) {
						view.showVoiceDialog(data);
					}else{
						view.showToast(data.getError_reason());
					}
				}
			}
		});
	}

	@Override
	public void onMessagesReceived(String channel, List messages) {
		if(TextUtils.equals(channel, "notify")){
			// Only the first message is read and cast to Notify. Notices that are not flash
			// timeouts are ignored.
			Notify notify=(Notify)messages.get(0);
			if(notify.isFlashTimeout()){
				view.onFlashTimeout(notify);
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
