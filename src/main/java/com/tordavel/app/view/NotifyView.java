package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.TopNotify;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.UserItem;
import com.app.model.protocol.bean.VoiceDialog;
import com.tordavel.app.adapter.ChatMsgAdapter2;

/**
 * Message list contract. Items are addressed by index or position, and updateCount sets one item's
 * unread count. bindMessage fills a ChatMsgAdapter2 row holder. updateState reports whether
 * refresh and loading have each completed.
 */
public interface NotifyView extends NetworkView {

    void removeItem(int index);

    void updateCount(int index, int unreadCount);

    void bindMessage(int position, ChatMsgAdapter2.MsgViewHolder msgViewHolder);

    void showTopNotify(TopNotify topNotify);

    void showUser(User user);

    void showUserItem(UserItem userItem);

    void showVoiceDialog(VoiceDialog voiceDialog);

    void setLoading(boolean isLoading);

    void updateState(boolean isRefreshComplete, boolean isLoadingComplete);

    void onItemClick(int position);

    void updateUser(User user);

    void updateUserItem(UserItem userItem);

    void deleteItem(int position);

    void refresh();

    void load();

    void clear();

    void dismissDialog();
}
