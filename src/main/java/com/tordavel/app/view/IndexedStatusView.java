package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Indexed list view with a status value, selection and removal.
 */
public interface IndexedStatusView extends NetworkView {

    void notifyItemChanged(int position);

    void showEmpty(boolean isEmpty);

    void openProfile(int position);

    void openChat(int position);
}
