package com.tordavel.app.adapter;

import com.app.model.protocol.bean.User;

import java.util.List;

/**
 * What the user-grid adapters (RecommendAdapter2, UserListAdapter) read and call: the paged users
 * of a list presenter and the three row actions, which the presenter hands on to its view.
 */
public interface UserListSource {

    /**
     * The signed-in user as the presenter holds it; the adapters read it for each row.
     */
    User getCurrentUser();

    User getUser(int position);

    /**
     * The paged users loaded so far; getUser(position) reads a row of this list.
     */
    List<User> getUsers();

    boolean isAuthVersion3();

    /**
     * Row tapped: open the user's detail.
     */
    void selectBannerAt(int position);

    /**
     * Private-message button: open the chat with the user.
     */
    void toggleAt(int position);

    /**
     * Call button: start a voice call with the user.
     */
    void openDetailAt(int position);
}
