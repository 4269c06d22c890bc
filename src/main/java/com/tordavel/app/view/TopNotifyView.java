package com.tordavel.app.view;

import android.view.View;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.TopNotify;

/**
 * Top notice list; showItemView fills a row view for the given position.
 */
public interface TopNotifyView extends NetworkView {

    void setItemVisible(int i, boolean isShowPosition);

    void showItemView(View convertView, int position);

    void showTopNotify(TopNotify topNotify);

    void setLoading(boolean isLoading);

    void removeItem(int index);
}
