/*
 * Sends accept or reject for a voice dialog through loadDialogPair and updates a
 * VoiceDialogRefreshView with the reply.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.VoiceDialogApi;
import com.app.presenter.BaseViewPresenter;
import com.app.model.protocol.bean.VoiceDialog;
import com.tordavel.app.view.VoiceDialogRefreshView;

public class DialogPresenter extends BaseViewPresenter {
	private VoiceDialogApi controller;
	private VoiceDialogRefreshView view;

	public DialogPresenter(VoiceDialogRefreshView view) {
		this.view = view;
		controller = AppController.getVoiceDialogApi();
	}

	public void handleDialogAction(String dialogId, final String action) {
		controller.loadDialogPair(dialogId, action, new DataCallback<VoiceDialog>(){

			@Override
			public void dataCallback(VoiceDialog object) {
				onDialogResult(object);
			}
			// For accept, error 0 shows the returned dialog, and any other error shows its reason
			// and closes. An action other than reject or accept gets no view update after the
			// check.
			public void onDialogResult(VoiceDialog result) {
				if(!checkResult(result, true)){
					return ;
				}
				if (action.equals("reject")) {                    //关闭弹窗直接不提示
					view.closeDialog();
				} else if(action.equals("accept")){
					if(result == null){
						return;
					}
					if(result.getError() == 0){
						view.showDialog(result);
					}else {
						view.showToast(result.getError_reason());
						view.closeDialog();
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
