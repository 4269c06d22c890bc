package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.TopNotify;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.UserItem;
import com.app.model.protocol.bean.VoiceDialog;
import com.tordavel.app.adapter.ChatMsgAdapter2;

/**
 * Message list contract. Items are addressed by position, and notifyItemsInserted takes a start and
 * a count. showMessageMenu gets the ChatMsgAdapter2 row holder. The two-argument setEmptyState
 * also says whether to scroll to the bottom.
 */
public interface NotifyView extends NetworkView {

    void notifyItemChanged(int position);

    void notifyItemsInserted(int start, int count);

    void showMessageMenu(int position, ChatMsgAdapter2.MsgViewHolder msgViewHolder);

    void showTopNotify(TopNotify topNotify);

    void showUser(User user);

    void showUserItem(UserItem userItem);

    void showVoiceDialog(VoiceDialog voiceDialog);

    void setEmptyState(boolean isEmpty);

    void setEmptyState(boolean isEmpty, boolean isScrollBottom);

    void refreshItem(int position);

    void showUpdatedUser(User user);

    void updateBalance(UserItem userItem);

    void showAvatar(int position);

    void refreshDialog();

    void clearInput();

    void showFollowed();

    void showUnfollowed();
}
