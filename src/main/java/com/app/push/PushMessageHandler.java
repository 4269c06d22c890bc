/*
 * A single shared push listener that adds itself to PushCenter on register and removes itself in
 * finalize. Its Handler dispatches a message with what 7 to onPushMessage and what 4 to
 * showAccountOffline, passing msg.obj as a MsgP. Any other what is ignored.
 */
package com.app.push;

import android.os.Handler;
import android.os.Message;

import com.app.controller.AppController;
import com.app.model.protocol.MsgP;
import com.app.util.MLog;

/**
 * 接收个推的消息
 *
 * */
public class PushMessageHandler implements Listener<byte[]> {
    private static PushMessageHandler instance;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, and
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    AppController.getMainApi().getSettingsApi().onPushMessage((MsgP) msg.obj);
                    break;
                case 4:
                    AppController.getMainApi().getSettingsApi().showAccountOffline((MsgP) msg.obj);
                    MLog.d("devtag", "");
                    break;
            }
        }
    };

    public static PushMessageHandler getInstance() {
        if (instance == null)
            instance = new PushMessageHandler();
        return instance;
    }

    private PushMessageHandler() {
    }

    public void register() {
        // Calling this more than once is harmless, because Notifier keeps each listener only once.
        PushCenter.getInstance().addListener(this);
    }

    @Override
    protected void finalize() {
        PushCenter.getInstance().removeListener(this);
    }
}
