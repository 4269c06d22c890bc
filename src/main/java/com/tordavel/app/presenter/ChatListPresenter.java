/*
 * Presenter for the conversation list. It holds the locally cached conversations and keeps a
 * selected conversation chosen by id "1". It mirrors deletions to the server through the chat API
 * and posts the integer 10 on the EventBus after each delete or clear. scheduleRefresh debounces
 * list refreshes through a Handler. The top notice from loadTopNotify is kept so readTopNotify can
 * report it later.
 */
package com.tordavel.app.presenter;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.ChatApi;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseDataPresenter;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.dao.bean.ChatListDM;
import com.app.model.dao.bean.ChatMsgDM;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.TopNotify;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.TopNotifyView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息列表界面
 */
public class ChatListPresenter extends BaseDataPresenter {

	/**
	 * Set only by a successful loadTopNotify. readTopNotify does nothing while it is null.
	 */
	private TopNotify topNotify;
	private UserApi userController;
	private ChatApi chatController;
	private List<ChatListDM> chatList;
	private TopNotifyView view;
	/**
	 * Reassigned only when a match is found, so a list without id 1 leaves the previous value in
	 * place.
	 */
	private ChatListDM selectedChat;

	private final int mode = 1;

	public ChatListPresenter(TopNotifyView view) {
		this.view = view;
		userController = AppController.getUserApi();
		chatController = AppController.getChatApi();
		chatList = ChatListDM.cache();
		refreshSelectedChat();
	}

	
	/**
	 * 重载会话
	 */
	public void reloadChats() {
		// Re-reads the cache instead of editing the current list, so the object returned by
		// getChatList can change here.
		chatList = ChatListDM.cache();
		refreshSelectedChat();
		view.requestDataFinish();
		view.showEmpty(chatList.isEmpty());
	}

	
	/**
	 * 选中 id 为 1 的会话
	 */
	public void refreshSelectedChat() {
		if (chatList == null || chatList.size() <= 0)
			return;
		if (chatList != null && chatList.size() > 0) {
			// The scan runs from the end to the start, so with several id-1 entries the lowest
			// index wins. For example, matches at 2 and 5 are visited as 5, then 2, leaving index
			// 2. The id is turned into text so that numeric and string ids compare the same way.
			for (int i = chatList.size() - 1; i >= 0; i--) {
				if ("1".equals(chatList.get(i).getId() + "")) {
					selectedChat = chatList.get(i);
				}
			}
		}
	}

	
	/**
	 * 删除会话
	 */
	public void deleteChat(int position) {
		// Precondition: the list is not empty and position is in range, since the id is read from
		// the result directly.
		ChatListDM chat = getChat(position);
		// The server request goes out first, and its reply only passes through checkResult. Local
		// removal does not wait for it.
		deleteRemoteChat(chat.getId() + "");
		// 删除数据库中的该会话
		chat.delete();
		// 删除一行
		view.onChatRemoved(position, chatList.isEmpty());
		// 通过 EventBus 广播事件 10
		EventBus.getDefault().post(10);
	}

	
	/**
	 * 清空会话
	 */
	public void clearAllChats() {
		// Both the conversation table and the message table are emptied, then the in-memory list,
		// before the server is asked.
		ChatListDM.dbOperator().deleteAll();
		ChatMsgDM.dbOperator().deleteAll();
		chatList.clear();
		view.showEmpty(chatList.isEmpty());
		deleteRemoteChat("");
		EventBus.getDefault().post(10);
	}

	
	/**
	 * 调用网络接口
	 * @param uid 会话id，空字符串用于清空全部
	 */
	public void deleteRemoteChat(String uid) {
		// The callback only runs checkResult and refreshes nothing on the view, so callers update
		// the UI themselves.
		chatController.unblockChat(uid, new DataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(GeneralResultP data) {
				checkResult(data, true);
			}
		});
	}

	
	/**
	 * Requests the notice for "box". On error 0 the result is stored for readTopNotify and shown;
	 * otherwise the reason is toasted.
	 */
	public void loadTopNotify(boolean refresh) {
		chatController.loadTopNotify(refresh, "box", "", new DataCallback<TopNotify>() {
			@Override
			public void dataCallback(final TopNotify data) {
				if (checkResult(data, true)) {
					if (data.getError() == 0) {
						topNotify = data;
						view.showTopNotify(data);
					} else {
						view.showToast(data.getError_reason());
					}
				}
			}
		});
	}

	public void readTopNotify() {
		if(topNotify == null)return;
		// Reports the stored notice's type back for "box". Success is silent, and only a non-zero
		// error shows a toast.
		chatController.reportUser("box",topNotify.getNotice_type(), "", new DataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(final GeneralResultP data) {
				if (checkResult(data, true)) {
					if (data.getError() != 0) {
						view.showToast(data.getError_reason());
					}
				}
			}
		});
	}
	
	
	
	/**
	 * handler 处理
	 */
	private Handler handler = new Handler() {
		// Message 1 is the delayed refresh from scheduleRefresh. It re-picks the selected
		// conversation and updates the empty state from the current list without re-reading the
		// cache.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (null != chatList) {
					refreshSelectedChat();
					view.showEmpty(chatList.isEmpty());
				}
			}
		};
	};

	
	/**
	 * 延迟刷新会话列表
	 */
	public void scheduleRefresh() {
		// Example: calls at 0 ms and 300 ms leave a single refresh at 800 ms, because each call
		// drops the earlier pending one.
		postMessageDelayed(1, 500);
	}

	
	/** 
	 * 移除同编号的待处理消息后延迟发送
	 */
	private void postMessageDelayed(int what, long delayMillis) {
		// Dropping pending messages with the same what first is what collapses repeated calls into
		// one delayed run.
		handler.removeMessages(what);
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessageDelayed(msg, delayMillis);
	}

	public void onItemSelected(int position) {
		view.onItemSelected(position);
	}

	public void onViewClick(View view, int position) {
		this.view.onViewClick(view, position);
	}
	
	
	public User getUser() {
		return userController.getCurrentUser();
	}
	
	public ChatListDM getSelectedChat() {
		return selectedChat;
	}

	public boolean isAuthVersion10() {
		return BaseRuntimeData.getInstance().isAuthVersion();
	}

	/**
	 * Returns the same field as getSelectedChat, the id-1 conversation, not the head of the list.
	 */
	public ChatListDM getFirstChat() {
		return selectedChat;
	}

	public ChatListDM getChat(int position) {
		// An empty list gives null. On a non-empty list, an out-of-range position throws
		// IndexOutOfBoundsException.
		if (chatList.size() > 0) {
			return chatList.get(position);
		} else {
			return null;
		}
	}
	
	public String getXCode() {
		return RuntimeData.getInstance().getAppConfig().xCode;
	}

	public List<ChatListDM> getChatList() {
		return chatList;
	}

	@Override
	public NetworkView getView() {
		return view;
	}
}
