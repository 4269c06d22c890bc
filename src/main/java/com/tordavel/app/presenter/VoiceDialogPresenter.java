/*
 * Follows a waiting voice dialog for a ClearableView. The constructor registers for messages on
 * the dialog channel, and the presenter tells the view to stop when a message reports the call
 * finished. rejectDialog ends the call on request. Each end path finishes with view.stopPolling.
 * The registration is keyed by class name, and onDestroy removes it.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.controller.VoiceDialogApi;
import com.app.presenter.BasePresenter;
import com.app.message.MessageManager;
import com.app.message.MessageReceiver;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.tordavel.app.view.ClearableView;

import java.util.List;

public class VoiceDialogPresenter extends BasePresenter implements MessageReceiver {

    private ClearableView view;
    private VoiceDialogApi userController;
    private UserApi dialogController;

    public VoiceDialogPresenter(ClearableView view) {
        this.view = view;
        userController = AppController.getVoiceDialogApi();
        dialogController = AppController.getUserApi();

        MessageManager.getInstance().registerListener(getClass().getName(),
                "dialog", false,
                this);
    }

    /**
     * The result is not inspected, so the view is told to stop whether or not the request
     * succeeded.
     */
    public void rejectDialog(String dialogId) {
        userController.likeVoiceDialog(dialogId, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                handleResult(object);
            }

            public void handleResult(GeneralResultP resultP) {
                view.stopPolling();
            }
        });
    }


    @Override
    public void onMessagesReceived(String channel, List messages) {
        if (channel.equals("dialog")) {
            // A null or empty batch is ignored; only the first message is examined.
            if (messages == null || messages.size() <= 0)
                return;
            VoiceDialog dialog = (VoiceDialog) messages.get(0);
            // The call ends when it is both accepted and full, or when it timed out; any other
            // state keeps waiting.
            if (dialog.isAccept() && dialog.isFull()) {
                handleDialogEnd(dialog);
            } else if (dialog.isTimeout()) {
                handleDialogEnd(dialog);
            }
        }
    }

    private void handleDialogEnd(VoiceDialog dialog) {
        // Only a timeout shows the server's description; an accepted, full call closes without a
        // toast.
        if (dialog.isTimeout())
            view.showToast(dialog.getDescription());
        view.stopPolling();
    }

    public User getUser(){
        return dialogController.getCurrentUser();
    }


    @Override
    public void onStatusChanged(int status) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in the constructor, which is keyed by class name.
        MessageManager.getInstance().unregisterListener(getClass().getName());
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
