/*
 * Manages the chat assistant message list shown by IndexedView3: it loads messages, deletes one by
 * position, uploads an image and then sends it as a message, and marks an item read. messages
 * lives in memory and is changed only in callbacks: loads and sends append to it, and a successful
 * delete removes from it. Image upload runs on a new thread, which then calls sendImageMessage
 * directly, so the view's loading state ends in that request's callback or on upload failure.
 */
package com.tordavel.app.presenter;

import android.text.TextUtils;

import com.app.executor.ExecutorManager;
import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.ChatAssistantApi;
import com.app.controller.DataCallback;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.ChatAssistantListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.ChatAssistant;
import com.app.util.MLog;
import com.luck.picture.lib.entity.LocalMedia;
import com.tordavel.app.R;
import com.tordavel.app.view.IndexedView3;

import java.util.ArrayList;
import java.util.List;

public class ChatAssistantPresenter2 extends BasePresenter {
    private IndexedView3 view;
    private List<ChatAssistant> messages;

    private ChatAssistantApi assistantController;

    public ChatAssistantPresenter2(IndexedView3 view) {
        this.view = view;
        messages = new ArrayList<>();
        assistantController = AppController.getChatAssistantApi();
    }

    public void loadMessages() {
        // Appends the returned messages without clearing the list first, so calling this again
        // adds the same messages again.
        assistantController.loadAssistantList(new DataCallback<ChatAssistantListP>() {

            @Override
            public void dataCallback(ChatAssistantListP responseInfo) {
                handleResult(responseInfo);
            }

            public void handleResult(ChatAssistantListP result) {
                if (!isValidResponse(result, true)) {
                    return;
                }
                int err = result.getError();
                if (err == 0) {
                    if (result.getAssistant_messages() != null) {
                        messages.addAll(result.getAssistant_messages());
                    }
                    view.dataChanged(messages.isEmpty());
                } else {
                    view.showToast(result.getError_reason());
                }

            }
        });
    }

    public void deleteMessage(final int position) {
        // A position at or past the end yields null and nothing is sent. A negative position is
        // not checked and throws in getMessage.
        final ChatAssistant assistant = getMessage(position);
        if (assistant == null) {
            return;
        }
        assistantController.deleteAssistant(assistant.getId(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP responseInfo) {
                handleResult(responseInfo);
            }


            public void handleResult(GeneralResultP result) {
                if (!isValidResponse(result, true)) {
                    return;
                }
                int err = result.getError();
                if (err == 0) {
                    // Removes the message captured at request time, even if the list changed
                    // meanwhile.
                    messages.remove(assistant);
                    view.dataChanged(messages.isEmpty());
                } else {
                    view.showToast(result.getError_reason());
                }
            }
        });
    }
    public void uploadImage(final LocalMedia media) {
        // The progress shown here is ended by requestDataFinish, either after an empty upload
        // result or in sendImageMessage's callback.
        view.showProgress(R.string.loading, false, true);
        // Upload runs off the main thread; the failure view call is posted back to the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imgUrl = AppController.getRegionApi().uploadFile(media.getPath());
                if (TextUtils.isEmpty(imgUrl)) {
                    MLog.i("ansen", "阿里云上传失败");
                    ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            view.requestDataFinish();
                        }
                    });
                    return;
                }
                // Appends the size as a query, height first. For example, height 800 and width 600
                // give "url?800X600".
                imgUrl = imgUrl + "?" + media.getHeight() + "X" + media.getWidth();
                sendImageMessage(imgUrl);
            }
        }).start();
    }

    public void sendImageMessage(String image) {
        // Sends type "image/normal" with an empty second argument and the image URL. The view ends
        // loading before validation, so every response clears the progress.
        assistantController.fetchAssistant("image/normal", "", image, 0, new DataCallback<ChatAssistant>() {
            @Override
            public void dataCallback(ChatAssistant responseInfo) {
                handleResult(responseInfo);
            }

            public void handleResult(ChatAssistant result) {
                view.requestDataFinish();
                if (!isValidResponse(result, true)) {
                    return;
                }
                int err = result.getError();
                if (err == 0) {
                    // The stored entry is built from the returned id and content with a fixed
                    // "image/normal" type, instead of keeping the response object itself.
                    messages.add(new ChatAssistant(result.getId(), "image/normal", result.getContent()));
                    view.dataChanged(messages.isEmpty());
                } else {
                    view.showToast(result.getError_reason());
                }
            }
        });
    }

    public void markRead(final int position) {
        // Sends empty strings and -1 values with position as the fifth argument to submitAuth.
        // Both branches show the response's error reason as a toast.
        AppController.getUserApi().submitAuth("", "", -1, -1, position, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP responseInfo) {
                handleResult(responseInfo);
            }


            public void handleResult(GeneralResultP result) {
                if (!isValidResponse(result, true)) {
                    return;
                }
                int err = result.getError();
                if (err == 0) {
                    view.showToast(result.getError_reason());
                } else {
                    view.showToast(result.getError_reason());
                }
            }
        });
    }

    public void showMessage(int position) {
        view.onShowMessage(position);
    }

    public void hideMessage(int position) {
        view.onHideMessage(position);
    }


    public List<ChatAssistant> getMessages() {
        return messages;
    }


    public ChatAssistant getMessage(int position) {
        // Returns null past the end of the list, but a negative position still throws
        // IndexOutOfBoundsException.
        if (position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }


    @Override
    public NetworkView getView() {
        return view;
    }
}
