/*
 * Presenter for a screen of users that can be liked, called, followed and played, which also
 * listens for incoming voice-dialog messages. Each action calls a user API method and routes
 * success to a LikePlayView callback, or the server's error reason to a toast. The constructor
 * registers the presenter with MessageManager under its class name for "dialog" messages, and
 * onDestroy removes it by that same key, so onDestroy must run when the screen goes away. A dialog
 * message whose first item is a call makes the view announce the incoming call.
 */
package com.tordavel.app.presenter;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.controller.VoiceDialogApi;
import com.app.message.MessageReceiver;
import com.app.presenter.BaseDataPresenter;
import com.app.message.MessageManager;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Like;
import com.app.model.protocol.bean.Play;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.callback.NetworkView;
import com.tordavel.app.view.LikePlayView;

import java.util.List;

public class CallPresenter extends BaseDataPresenter implements MessageReceiver {

	private UserApi userController;
	private VoiceDialogApi relationController;
	private LikePlayView view;
	private int page = 1;

	public CallPresenter(LikePlayView view) {
		this.view = view;
		userController = AppController.getUserApi();
		relationController = AppController.getVoiceDialogApi();
		MessageManager.getInstance().registerListener(getClass().getName(), "dialog",false,this);
	}

	/** 喜欢，赞人 */
	public void likeUser(String userId) {
		userController.likeContent(userId, new DataCallback<Like>() {
			@Override
			public void dataCallback(Like result) {
				if (!checkCallbackData(result,false))
					return;
				if (result.getError_code() == 0) {
					view.onLikeSuccess(result);
				} else {
					view.showToast(result.getError_reason());
				}
			}
		});
	}

	/** 超级喜欢，赞人 */
	public void superLikeUser(String userId) {
		// Sends the id through unlikeContent; a success is passed to onUnlikeSuccess.
		userController.unlikeContent(userId, new DataCallback<Like>() {
			@Override
			public void dataCallback(Like result) {
				if (!checkCallbackData(result,true))
					return;
				if (result.getError_code() == 0) {
					view.onUnlikeSuccess(result);
				} else {
					view.showToast(result.getError_reason());
				}
			}
		});
	}

	/** 去聊天 */
	public void sendMessage(String userId) {
		// The empty second argument places the call with no extra source tag.
		AppController.getMainApiImpl().requestVoiceDialog(userId, "");
	}

	public void submitReport(String userId) {
		// The id goes to unlikeUser, the GeneralResultP is checked by error_code, and success is
		// reported with onFollowed.
		userController.unlikeUser(userId, new DataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(GeneralResultP result) {
				if (!checkCallbackData(result,true))
					return;
				if (result.getError_code() == 0) {
					view.onFollowed();
				} else {
					view.showToast(result.getError_reason());
				}
			}
		});
	}

	public void playVoice(String dialogId) {
		userController.playMedia(dialogId, new DataCallback<Play>() {
			@Override
			public void dataCallback(Play result) {
				if (!checkCallbackData(result,true))
					return;
				// Play results are checked with getError, while the like calls above read
				// getError_code.
				if (result.getError() == 0) {
					view.onPlaySuccess(result);
				} else {
					view.showToast(result.getError_reason());
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The key must equal the one used in the constructor, which is why both calls use
		// getClass().getName().
		MessageManager.getInstance().unregisterListener(getClass().getName());
	}

	public boolean isAuthVersion(){
		return BaseRuntimeData.getInstance().isAuthVersion();
	}

	@Override
	public NetworkView getView() {
		return view;
	}

	@Override
	public void onStatusChanged(int status) {

	}

	@Override
	public void onMessagesReceived(String type, List dlg) {
		// Only "dialog" messages are handled. A null or empty list is ignored, and only the first
		// entry is looked at, cast to VoiceDialog.
		if (type.equals("dialog")) {
			if (dlg == null || dlg.size() <= 0)
				return;
			VoiceDialog voiceDialog = (VoiceDialog) dlg.get(0);
			if (voiceDialog.isCall()) {
				//有通话
				view.onCallReceived();
			}
		}
	}
}
