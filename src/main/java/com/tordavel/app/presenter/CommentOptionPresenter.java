/*
 * Loads the rating options for one comment, submits a rating with chosen options and a score, and
 * runs a user request through unlikeUser, all reporting to a CommentOptionView. loadOptions stores
 * the comment id that submitOption later sends, so options must be loaded before a rating is
 * submitted. When loading fails the check, the screen shows an error toast and closes.
 */
package com.tordavel.app.presenter;

import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.controller.VoiceDialogApi;
import com.app.controller.AppController;
import com.app.presenter.BaseDataPresenter;
import com.app.model.protocol.CommentOptionListP;
import com.app.model.protocol.GeneralResultP;
import com.app.callback.NetworkView;
import com.tordavel.app.R;
import com.tordavel.app.view.CommentOptionView;

public class CommentOptionPresenter extends BaseDataPresenter {

    private CommentOptionView view;
    private VoiceDialogApi commentController;
    private UserApi userController;
    /**
     * Set only by loadOptions; submitOption sends whatever is stored here, which is null if no
     * options were loaded.
     */
    private String commentId;

    public CommentOptionPresenter(CommentOptionView view) {
        this.view = view;
        commentController = AppController.getVoiceDialogApi();
        userController = AppController.getUserApi();
    }

    public void loadOptions(String commentId) {
        this.commentId = commentId;
        commentController.loadCommentOptions(commentId,
                new DataCallback<CommentOptionListP>() {
                    @Override
                    public void dataCallback(CommentOptionListP result) {
                        // A rejected result ends the screen with the generic failure toast and
                        // finish, while the other calls here just return.
                        if (!checkCallbackData(result,true)){
                            view.showToast(R.string.error_get_data_fail);
                            view.finish();
                            return;
                        }

                        if (result.getError() == 0) {
                            view.showOptions(result);
                        } else {
                            view.showToast(result.getError_reason());
                        }
                    }
                });
    }

    public void submitOption(String dlg_comment_id, String opts, int score) {
        // Sends the stored comment id together with the dialog comment id, the option string and
        // the score.
        commentController.rateVoiceDialog(commentId, dlg_comment_id, opts, score,
                new DataCallback<GeneralResultP>() {
                    @Override
                    public void dataCallback(GeneralResultP result) {
                        // Called before the result check, so the view's loading state ends on
                        // every reply, rejected or not.
                        view.requestDataFinish();
                        if (!checkCallbackData(result,true))
                            return;
                        if (result.getError() == 0) {
                            // On success the server's reason text is still shown, as a
                            // confirmation, before onOptionSubmitted.
                            view.showToast(result.getError_reason());
                            view.onOptionSubmitted();
                        } else {
                            view.showToast(result.getError_reason());
                        }
                    }
                });
    }

    public void deleteComment(String userId) {
        // Goes through unlikeUser and is checked by error_code; success shows the server message
        // and then calls onFollowed.
        userController.unlikeUser(userId,
                new DataCallback<GeneralResultP>() {
                    @Override
                    public void dataCallback(GeneralResultP result) {
                        if (!checkCallbackData(result,true))
                            return;
                        if (result.getError_code() == 0) {
                            view.showToast(result.getError_reason());
                            view.onFollowed();
                        } else {
                            view.showToast(result.getError_reason());
                        }
                    }
                });
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
