package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.CommentOptionListP;

/**
 * Comment option screen that loads, shows and clears options and can close itself.
 */
public interface CommentOptionView2 extends NetworkView {

    void onCommentSubmitted();

    void showEvaluateInfo(CommentOptionListP optionList);

    void hideFollowButton();

    void finish();
}
