/*
 * Callback contract for voice dialogs: rating, liking, hiding, deleting and submitting media,
 * loading a dialog by media id, owner or at random, listing dialogs, comment options, a flash
 * item, and closing a task.
 */
package com.app.controller;

import com.app.model.protocol.CommentOptionListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.VoiceDialogListP;
import com.app.model.protocol.bean.Close;
import com.app.model.protocol.bean.Flash;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * 作用：VoiceDialogApi接口
 */
public interface VoiceDialogApi {
    void rateVoiceDialog(String mMediaId,String mMediaName,String mMediaExt,int star,final DataCallback<GeneralResultP>callback);
    void deleteVoiceDialog(String mediaId,final DataCallback<GeneralResultP>callback);
    void loadDialogPair(String mMediaId,String mMediaName,final DataCallback<VoiceDialog>callback);
    void loadVoiceDialog(String mediaId,final DataCallback<VoiceDialog>callback);
    /**
     * loadDialogByUser and loadVoiceDialogWithOwner take the same two strings in opposite order,
     * mediaId then clientId versus clientId then mediaId, so swapped arguments still compile.
     */
    void loadDialogByUser(String mediaId, String clientId,final DataCallback<VoiceDialog>callback);
    void loadVoiceDialogWithOwner(String clientId, String mediaId, final DataCallback<VoiceDialog>callback);
    void loadRandomDialog(final DataCallback<VoiceDialog>callback);
    void loadDialogList(final DataCallback<VoiceDialogListP>callback);
    void hideVoiceDialog(String media_id,final DataCallback<GeneralResultP>callback);
    /**
     * Five strings in a fixed order with nothing in the types to tell them apart.
     */
    void submitVoiceDialog(String mCircleId, String mDuration, String mName, String mExt, String mNotePad, final DataCallback<GeneralResultP >callback);
    void loadFlash(final DataCallback<Flash>callback);
    void loadCurrentDialog(final DataCallback<VoiceDialog>callback);
    void likeVoiceDialog(String mediaId,final DataCallback<GeneralResultP>callback);
    /**
     * Needs a clientId that likeVoiceDialog does not take.
     */
    void unlikeVoiceDialog(String media_id,String clientId,final DataCallback<GeneralResultP> callback);
    void loadCommentOptions(String commentOption,final DataCallback<CommentOptionListP> callback);
    void closeDialog(String taskId,String clientId,final DataCallback<Close>callback);
}
