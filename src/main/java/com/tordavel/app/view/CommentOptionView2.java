package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.CommentOptionListP;

/**
 * Comment screen that shows options, hears of submit and report, and can close itself.
 */
public interface CommentOptionView2 extends NetworkView {

    void onCommentSubmitted();

    void showEvaluateInfo(CommentOptionListP optionList);

    void hideFollowButton();

    void finish();
}
