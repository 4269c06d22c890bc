package com.tordavel.app.view;

import android.view.View;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.TopNotify;

/**
 * Chat list with a top notice; onViewClick gets the row view for the given position.
 */
public interface TopNotifyView extends NetworkView {

    void onChatRemoved(int position, boolean isEmpty);

    void onViewClick(View view, int position);

    void showTopNotify(TopNotify topNotify);

    void showEmpty(boolean isEmpty);

    void onItemSelected(int position);
}
