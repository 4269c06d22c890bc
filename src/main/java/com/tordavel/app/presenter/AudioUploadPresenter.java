/*
 * Uploads a recorded audio file, then asks the chat-assistant API for an "audio/normal" assistant
 * built from the uploaded URL and the audio length in seconds. uploadAudio shows progress and
 * starts a worker thread that calls the region API's uploadFile. When no URL comes back, that
 * thread hides the progress on the main executor. Otherwise it hands the URL to sendAudio, whose
 * callback ends the loading state and then passes a successful result to the view or shows the
 * server's error reason.
 */
package com.tordavel.app.presenter;

import android.text.TextUtils;

import com.app.executor.ExecutorManager;
import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.ChatAssistantApi;
import com.app.controller.DataCallback;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.ChatAssistant;
import com.app.util.MLog;
import com.tordavel.app.R;
import com.tordavel.app.view.ChatAssistantView;

public class AudioUploadPresenter extends BasePresenter {
    private ChatAssistantView view;
    private ChatAssistantApi controller;

    public AudioUploadPresenter(ChatAssistantView chatAssistantView) {
        this.view = chatAssistantView;
        controller = AppController.getChatAssistantApi();
    }

    // 上传音频
    public void uploadAudio(final String path, final int audioSeconds) {
        // The progress stays up until requestDataFinish runs on one of the two exits: upload
        // failure or the assistant callback.
        view.showProgress(R.string.loading, false, true);
        // uploadFile runs on a worker thread; a failed upload hides the progress on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // uploadFile returns its result directly instead of through a callback, which is
                // why it runs off the main thread; a null or empty URL counts as failure.
                String url = AppController.getRegionApi().uploadFile(path);
                if (TextUtils.isEmpty(url)) {// 上传失败
                    MLog.i("devlog", "阿里云上传失败");
                    ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            view.requestDataFinish();
                        }
                    });
                    return;
                }

                // sendAudio is called from the worker thread, so the fetchAssistant request is
                // started from that thread.
                sendAudio(url, audioSeconds);
            }
        }).start();
    }

    private void sendAudio(final String url, int audioSeconds) {
        controller.fetchAssistant("audio/normal", "", url, audioSeconds, new DataCallback<ChatAssistant>() {
            @Override
            public void dataCallback(ChatAssistant obj) {
                view.requestDataFinish();
                // Only error code 0 reaches onAssistantCreated; any other code shows error_reason
                // instead.
                if (checkResponse(obj, true)) {
                    if (obj.getError() == 0) {
                        view.onAssistantCreated(obj);
                    } else {
                        view.showToast(obj.getError_reason());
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
