/*
 * Drives a user profile screen: it loads one user by account, loads their albums, toggles follow
 * and block state, and shows a timed dialog tip. loginByAccount must succeed first, because it
 * sets the user and id that follow, unfollow, block and unblock use; the toggles return quietly
 * while the user is null. A Handler shows the tip after the user's wait time and hides it after
 * the tip duration, both given in seconds.
 */
package com.tordavel.app.presenter;

import android.os.Handler;
import android.os.Message;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseDataPresenter;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.protocol.AlbumListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.User;
import com.app.callback.NetworkView;
import com.tordavel.app.view.UserManageView;

import java.util.ArrayList;
import java.util.List;

public class UserDetailPresenter extends BaseDataPresenter {
	private UserApi controller;
	private UserManageView view;
	/**
	 * Filled by a successful loginByAccount and updated in place by the follow and block
	 * callbacks.
	 */
	private User user;
	/**
	 * Set as soon as loginByAccount is called, even if that call then fails.
	 */
	private String userId;
	private List<Album> albums;

	public UserDetailPresenter(UserManageView view) {
		this.view = view;
		controller = AppController.getUserApi();
		albums = new ArrayList<>();
	}

	public void loginByAccount(String account) {
		this.userId = account;
		controller.loginByAccount(account,new DataCallback<User>() {

			@Override
			public void dataCallback(User result) {
				view.requestDataFinish();
				if (!checkCallbackData(result,true)){
					return;
				}
				if (result.getError() == 0) {
					user = result;
					if(user.getDialog_tip_wait() > 0){
						// Seconds become milliseconds: a wait of 3 shows the tip after 3000 ms,
						// and a wait of 0 or less shows no tip.
						handler.sendEmptyMessageDelayed(MSG_SHOW_TIP, user.getDialog_tip_wait() * 1000);
					}
					view.showUser(result);
				} else {
					view.showToast(result.getError_reason());
				}
			}
		});
	}

	public void loadAlbums(String account) {
		controller.loadAlbum(account,new DataCallback<AlbumListP>() {
			@Override
			public void dataCallback(AlbumListP result) {
				if (!checkCallbackData(result,true))
					return;
				if (result.getError() == 0) {
					if (result.getAlbums() != null) {
						// Albums are appended and never cleared, so loading twice holds each album
						// twice.
						albums.addAll(result.getAlbums());
					}
					view.showAlbum();
				} else {
					view.showToast(result.getError_reason());
				}
			}
		});
	}

	
	public void  sendProfileNotice(){
		// Calls this user, tagged with the "profile" source.
		AppController.getMainApiImpl().requestVoiceDialog(userId, "profile");
	}

	public void toggleFollow() {
		if (user == null) {
			return;
		} else {
			if (user.isFollowing()) {
				unfollow();
			} else {
				follow();
			}
		}
	}

	public void follow() {
		// Calls user.getId() directly, so follow needs a loaded user; toggleFollow checks for that
		// before calling it.
		controller.unlikeUser(user.getId(), new DataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(GeneralResultP result) {
				if (!checkCallbackData(result,true))
					return;
				if (result.getError() == 0) {
					// The local flag changes only after the server accepts, and the updated user
					// is then passed to the view.
					user.setFollowing(true);
					view.onFollowChanged(user);
				} else {
					view.showToast(result.getError_reason());
				}
			}
		});
	}

	public void unfollow() {
		controller.reportUserAbuse(user.getId(), new DataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(GeneralResultP result) {
				if (!checkCallbackData(result,true))
					return;
				if (result.getError() == 0) {
					user.setFollowing(false);
					view.onFollowChanged(user);
				} else {
					view.showToast(result.getError_reason());
				}
			}
		});
	}

	public void toggleBlack() {
		if (user == null) {
			return;
		} else {
			if (user.isBlacking()) {
				unblock();
			} else {
				block();
			}
		}
	}

	public void block() {
		// Sends the stored userId rather than user.getId(); the callback still updates user, which
		// toggleBlack makes sure is loaded.
		controller.markRead(userId, new DataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(GeneralResultP result) {
				if (!checkCallbackData(result,true))
					return;
				if (result.getError() == 0) {
					user.setBlacking(true);
					// Success and failure both show the server's reason text; only the local
					// blacking flag differs between them.
					view.showToast(result.getError_reason());
				} else {
					view.showToast(result.getError_reason());
				}
			}
		});
	}

	public void unblock() {
		controller.dismissNotice(userId, new DataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(GeneralResultP result) {
				if (!checkCallbackData(result,true))
					return;
				if (result.getError() == 0) {
					user.setBlacking(false);
					view.showToast(result.getError_reason());
				} else {
					view.showToast(result.getError_reason());
				}
			}
		});
	}

	@Override
	public NetworkView getView() {
		return view;
	}

	public boolean isAuthVersion8() {
		return BaseRuntimeData.getInstance().isAuthVersion();
	}

	public User getCurrentUser() {
		return controller.getCurrentUser();
	}

	public List<Album> getAlbums() {
		return albums;
	}

	public String getUserId() {
		return userId;
	}

	public User getUser() {
		return user;
	}

	public String getXCode() {
		return RuntimeData.getInstance().getAppConfig().xCode;
	}


	final private int MSG_SHOW_TIP = 1;
	final private int MSG_HIDE_TIP = 2;
	/**
	 * Created with the no-argument constructor, so it runs messages on the looper of the thread
	 * that builds the presenter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHOW_TIP) {
				view.showDialogTip();
				// The hide is scheduled only once the tip is shown: with a duration of 5, the tip
				// hides 5000 ms after it appears.
				handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, user.getDialog_tip_duration() * 1000);
			} else if(msg.what == MSG_HIDE_TIP){
				view.hideDialogTip();
			}
		}
	};
}
