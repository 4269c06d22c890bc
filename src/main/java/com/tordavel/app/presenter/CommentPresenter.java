/*
 * Drives a rating screen and a separate report action. loadOptions must run first: it stores the
 * id that submitOption later sends with the chosen key, value and stars, and it finishes the
 * screen when the options cannot be fetched. reportComment goes through the user API instead of
 * the dialog API and, on success, tells the view to hide its follow button.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.controller.VoiceDialogApi;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.CommentOptionListP;
import com.app.model.protocol.GeneralResultP;
import com.tordavel.app.R;
import com.tordavel.app.view.CommentOptionView2;

/**
 * 描述：评价
 */
public class CommentPresenter extends BasePresenter {

    private CommentOptionView2 view;
    private VoiceDialogApi commentController;
    private UserApi controller;
    /**
     * Set only by loadOptions. submitOption sends whatever is stored here, which is null if
     * options were never loaded.
     */
    private String commentId;

    public CommentPresenter(CommentOptionView2 view) {
        this.view = view;
        commentController = AppController.getVoiceDialogApi();
        controller = AppController.getUserApi();
    }

    /**
     * 加载评价选项
     */
    public void loadOptions(String id) {
        this.commentId = id;
        commentController.loadCommentOptions(commentId, new DataCallback<CommentOptionListP>() {
            @Override
            public void dataCallback(CommentOptionListP response) {
                if (checkResult(response, true)) {
                    if (response.getError() == 0) {
                        view.showEvaluateInfo(response);
                    } else {
                        view.showToast(response.getError_reason());
                    }
                } else {
                    view.showToast(R.string.error_get_data_fail);
                    view.finish();
                }
            }
        });
    }

    /**
     * 提交评价
     */
    public void submitOption(String selectedKey, String selectedValue, int selectedStars) {
        commentController.rateVoiceDialog(commentId, selectedKey, selectedValue, selectedStars, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP response) {
                // Progress is ended before the result check, so the view stops waiting even when
                // the response is rejected.
                view.requestDataFinish();
                if (checkResult(response, true)) {
                    if (response.getError() == 0) {
                        view.showToast(response.getError_reason());
                        view.onCommentSubmitted();
                    } else {
                        view.showToast(response.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * 评价内容
     */
    public void reportComment(String content) {
        controller.unlikeUser(content, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP response) {
                if (checkResult(response, true)) {
                    // Success here is read from getError_code. Both outcomes show the server's
                    // reason, and only success hides the follow button.
                    if (response.getError_code() == 0) {
                        view.showToast(response.getError_reason());
                        view.hideFollowButton();
                    } else {
                        view.showToast(response.getError_reason());
                    }
                }
            }
        });
    }


    @Override
    public NetworkView getView() {
        return view;
    }
}
