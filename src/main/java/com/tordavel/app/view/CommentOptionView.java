package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.CommentOptionListP;

/**
 * Comment option screen that shows options, hears of submit and follow, and can close itself.
 */
public interface CommentOptionView extends NetworkView {

    void onOptionSubmitted();

    void showOptions(CommentOptionListP optionList);

    void onFollowed();

    void finish();
}
