package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.CommentOptionListP;

/**
 * Comment option screen that loads, shows and refreshes options and can close itself.
 */
public interface CommentOptionView extends NetworkView {

    void onOptionSubmitted();

    void showOptions(CommentOptionListP optionList);

    void onFollowed();

    void finish();
}
