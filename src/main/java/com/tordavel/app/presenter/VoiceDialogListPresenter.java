/*
 * Keeps the list of voice dialogs on the message screen. Both loadDialogs and messages pushed on
 * the "flash" channel replace the whole list, so whichever arrives last wins. The listener is
 * registered under the class name in the constructor and removed in onDestroy. respondVoiceDialog
 * sends an accept or a reject and reports the outcome to the view.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.VoiceDialogApi;
import com.app.presenter.BaseDataPresenter;
import com.app.message.MessageManager;
import com.app.message.MessageReceiver;
import com.app.model.protocol.VoiceDialogListP;
import com.app.model.protocol.bean.VoiceDialog;
import com.tordavel.app.view.VoiceDialogListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面更新消息
 *
 */
public class VoiceDialogListPresenter extends BaseDataPresenter implements
		MessageReceiver {

	private VoiceDialogListView view;
	private VoiceDialogApi dialogController;
	private List<VoiceDialog> dialogs;
	private int page=1;

	public VoiceDialogListPresenter(VoiceDialogListView view) {
		this.view = view;
		dialogController = AppController.getVoiceDialogApi();
		dialogs = new ArrayList<VoiceDialog>();
		MessageManager.getInstance().registerListener(getClass().getName(),"flash", false, this);
	}

	/**
	 * 加载消息
	 */
	public void loadDialogs() {
		dialogController.loadDialogList(new DataCallback<VoiceDialogListP>() {
			@Override
			public void dataCallback(VoiceDialogListP data) {
				view.requestDataFinish();
				// The list is cleared only for a good result, so a failed load keeps what the view
				// shows.
				if(checkResult(data,true)){
					if(data.getError()==0){
						dialogs.clear();
						if (data.getDialogs() != null) {
							dialogs.addAll(data.getDialogs());
						}
						view.refreshDialogs();
					}else{
						view.showToast(data.getError_reason());
					}
				}
			}
		});
	}

	/**
	 * 更新消息
	 */
	@Override
	public void onMessagesReceived(String channel, List messages) {
		if(channel.equals("flash")){
			// The list is replaced, not merged. A null or empty batch leaves it empty, and the
			// view still refreshes.
			dialogs.clear();
			if(messages!=null && messages.size()>0){
				dialogs.addAll(messages);
			}
			view.refreshDialogs();
		}
		
	}
	
	/**
	 * 删除一行消息
	 * @param position
	 */
	public void removeDialog(int position) {
		// Only forwards the position to the view; the list here is not changed.
		view.onGrabClick(position);
	}
	
	
	/**
	 * 更新消息
	 * @param user_id 用户id
	 * @param type 要进行的消息操作（操作类型:accept同意  reject拒绝）
	 */
	public void respondVoiceDialog(final String user_id,final String type) {
		dialogController.loadDialogPair(user_id, type,new DataCallback<VoiceDialog>() {
			@Override
			public void dataCallback(final VoiceDialog data) {
				if (checkResult(data, true)) {
					// Reject closes the dialog whatever the error code. Accept with error 0 passes
					// the returned dialog on; any other code toasts and closes.
					if (type.equals("reject")) {
						view.closeDialog();

					} else if (type.equals("accept")) {
						if (data==null)return ;
						if(data.getError()==0){
							view.onDialogAccepted(data);
						}else{
							view.showToast(data.getError_reason());
							view.closeDialog();
						}
					}
				}
			}
		});
	}
	
	public VoiceDialog getDialog(int position) {
		// An empty list gives null. On a non-empty list, an out-of-range position throws
		// IndexOutOfBoundsException.
		if (dialogs.size() > 0) {
			return dialogs.get(position);
		} else {
			return null;
		}
	}
	
	public List<VoiceDialog> getDialogs() {
		return dialogs;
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
