/*
 * Maps voice dialog actions onto backend paths under /api/dialogs, building each URL with
 * RuntimeData.getURL and sending it with HTTPCaller. The parsed result reaches the given
 * DataCallback. Lookups send the id in the query string with GET, while actions POST a list of
 * NameValuePair form fields. Optional fields are added only when non-empty, so the server sees
 * them as absent rather than blank. Three calls pass HTTPCaller an extra boolean, which is
 * forwarded unchanged.
 */
package com.app.controller.impl;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.VoiceDialogApi;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.CommentOptionListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.VoiceDialogListP;
import com.app.model.protocol.bean.Close;
import com.app.model.protocol.bean.Flash;
import com.app.model.protocol.bean.VoiceDialog;

import java.util.ArrayList;
import java.util.List;

public class VoiceDialogApiImpl implements VoiceDialogApi {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static VoiceDialogApiImpl instance;

    protected VoiceDialogApiImpl() {
    }

    public static VoiceDialogApi getInstance() {
        if (instance == null) {
            instance = new VoiceDialogApiImpl();
        }

        return instance;
    }

    /**
     * Posts receiver_id to the call path; from is added only when source is non-empty.
     */
    @Override
    public void loadVoiceDialogWithOwner(String id, String source, DataCallback<VoiceDialog> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/call");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("receiver_id", id));
        if (!TextUtils.isEmpty(source)) {
            params.add(new NameValuePair("from", source));
        }
        HTTPCaller.Instance().post(VoiceDialog.class, url, params, callback);
    }

    /**
     * Posts user_id and dialog_id to the callback path.
     */
    @Override
    public void loadDialogByUser(String uid, String id, DataCallback<VoiceDialog> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/callback");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("user_id", uid));
        params.add(new NameValuePair("dialog_id", id));
        HTTPCaller.Instance().post(VoiceDialog.class, url, params, callback);
    }

    /**
     * Posts the dialog id and response_type to the response path.
     */
    @Override
    public void loadDialogPair(String id, String response_type, DataCallback<VoiceDialog> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/response");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", id));
        params.add(new NameValuePair("response_type", response_type));
        HTTPCaller.Instance().post(VoiceDialog.class, url, params, callback);
    }

    /**
     * GETs dialog details, with the id appended to the query string unchanged.
     */
    @Override
    public void loadVoiceDialog(String id, DataCallback<VoiceDialog> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/detail");
        url += "?id=" + id;
        HTTPCaller.Instance().get(VoiceDialog.class, url, callback);
    }

    /**
     * Posts the id to the report path, passing true as HTTPCaller's extra argument.
     */
    @Override
    public void deleteVoiceDialog(String id, DataCallback<GeneralResultP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/report");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", id));
        HTTPCaller.Instance().post(GeneralResultP.class, url, params,
                callback, true);
    }

    /**
     * Posts the id to the close path and parses the reply as Close; close_type is added only when
     * closeType is non-empty.
     */
    @Override
    public void closeDialog(String id, String closeType, DataCallback<Close> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/close");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", id));
        if (!TextUtils.isEmpty(closeType)) {
            params.add(new NameValuePair("close_type", closeType));
        }
        HTTPCaller.Instance().post(Close.class, url, params, callback);
    }

    /**
     * Posts the id to the cancel path.
     */
    @Override
    public void likeVoiceDialog(String id, DataCallback<GeneralResultP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/cancel");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", id));
        HTTPCaller.Instance().post(GeneralResultP.class, url, params,
                callback);
    }

    /**
     * GETs the flash data with no parameters.
     */
    @Override
    public void loadFlash(DataCallback<Flash> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/flash");
        HTTPCaller.Instance().get(Flash.class, url, callback);
    }

    /**
     * Posts to flash_call with null for the parameter list, whereas loadCurrentDialog passes an
     * empty list.
     */
    @Override
    public void loadRandomDialog(DataCallback<VoiceDialog> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/flash_call");
        HTTPCaller.Instance().post(VoiceDialog.class, url, null, callback);
    }

    /**
     * GETs the comment options for the dialog id, passing false as the extra argument.
     */
    @Override
    public void loadCommentOptions(String id, DataCallback<CommentOptionListP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/comment_options");
        url += "?id=" + id;
        HTTPCaller.Instance().get(CommentOptionListP.class, url, callback, false);
    }

    /**
     * Only id is always sent. Content and option ids are added only when non-empty, and star only
     * when above 0, so a star of 0 leaves the rating out.
     */
    @Override
    public void rateVoiceDialog(String id, String content, String comment_option_ids, int star, DataCallback<GeneralResultP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/comment");

        // Raw List, so the compiler does not check element types; every item added below is a
        // NameValuePair.
        List params = new ArrayList();
        params.add(new NameValuePair("id", id));
        if (!TextUtils.isEmpty(content)) {
            params.add(new NameValuePair("content", content));
        }
        if (!TextUtils.isEmpty(comment_option_ids)) {
            params.add(new NameValuePair("comment_option_ids", comment_option_ids));
        }
        if (star > 0) {
            // Concatenation turns the star into a decimal string, so 4 is sent as "4".
            params.add(new NameValuePair("star", "" + star));
        }
        HTTPCaller.Instance().post(GeneralResultP.class, url, params,
                callback);
    }

    /**
     * Posts to the invite path with an empty parameter list.
     */
    @Override
    public void loadCurrentDialog(DataCallback<VoiceDialog> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/invite");
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        HTTPCaller.Instance().post(VoiceDialog.class, url, params, callback);
    }

    /**
     * GETs the dialog list from the flashes path.
     */
    @Override
    public void loadDialogList(DataCallback<VoiceDialogListP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/flashes");
        HTTPCaller.Instance().get(VoiceDialogListP.class, url, callback);
    }

    /**
     * Always sends id, uid, action and the channel number, the last under the key channel_no; data
     * is added only when non-empty, and false is passed as the extra argument.
     */
    @Override
    public void submitVoiceDialog(String id, String uid, String action, String channel_number, String data, DataCallback<GeneralResultP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/channel_status");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", id));
        params.add(new NameValuePair("uid", uid));
        params.add(new NameValuePair("action", action));
        params.add(new NameValuePair("channel_no", channel_number));
        if (!TextUtils.isEmpty(data)) {
            params.add(new NameValuePair("data", data));
        }

        HTTPCaller.Instance().post(GeneralResultP.class, url, params,
                callback, false);
    }

    /**
     * Posts id and action to the click path.
     */
    @Override
    public void unlikeVoiceDialog(String id, String action, DataCallback<GeneralResultP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/click");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", id));
        params.add(new NameValuePair("action", action));
        HTTPCaller.Instance().post(GeneralResultP.class, url, params,
                callback);
    }

    /**
     * Posts the id to the delete path.
     */
    @Override
    public void hideVoiceDialog(String id, DataCallback<GeneralResultP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/delete");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", id));
        HTTPCaller.Instance().post(GeneralResultP.class, url, params,
                callback);
    }
}
