/*
 * Handles a user's answer to a dialog request. respondDialog sends the id and the action type to
 * the voice dialog API and maps the reply onto the view. Once checkResult passes, a reject always
 * closes the dialog. An accept reports success on error 0; on any other error it shows the reason
 * and closes.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.controller.VoiceDialogApi;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.VoiceDialog;
import com.tordavel.app.view.ActionPairView;

public class DialogActionPresenter extends BasePresenter {

	private ActionPairView view;
	private VoiceDialogApi dialogController;
	private UserApi dataController;

	public DialogActionPresenter(ActionPairView view) {
		this.view = view;
		dialogController = AppController.getVoiceDialogApi();
		dataController = AppController.getUserApi();
	}

	/**
	 * 响应对话请求
	 * @param action user_id
	 * @param actionType accept/reject
	 */
	public void respondDialog(final String action, final String actionType) {
		dialogController.loadDialogPair(action, actionType, new DataCallback<VoiceDialog>() {
			@Override
			public void dataCallback(final VoiceDialog data) {
				if (checkResult(data, true)) {
					// Reject ignores the error code. Any type other than "reject" or "accept"
					// leaves the view unchanged.
					if (actionType.equals("reject")) {
						view.closeDialog();
					} else if (actionType.equals("accept")) {
						if (data==null)return ;
						if(data.getError() == 0){
							view.onAccepted();
						}else{
							view.showToast(data.getError_reason());
							view.closeDialog();
						}
					}
				}
			}
		});
	}

	@Override
	public NetworkView getView() {
		return view;
	}
}
