/*
 * Runs on the engine thread's looper and turns posted command messages back into calls on
 * AgoraEngineThread, which now pass dispatchToWorker() because they run on that thread. The
 * command codes below go in what, arg1 carries a uid and obj a Boolean or ChannelConfig payload.
 * After release(), messages are logged and dropped.
 */
package com.app.xagora;

import android.os.Handler;
import android.os.Message;

import com.app.util.MLog;

public class EngineHandler extends Handler
{
    public static final int LEAVE_CHANNEL = 0x2011;
    public static final int MUTE_LOCAL = 0x2022;
    public static final int MUTE_REMOTE = 0x2023;
    public static final int SPEAKERPHONE = 0x2014;
    public static final int JOIN_CHANNEL = 0x2010;
    public static final int EXIT = 0x1010;

    public static final int LAST_TEST_START = 0x1011;
    public static final int LAST_TEST_STOP = 0x1012;

    private AgoraEngineThread engineThread;

    protected EngineHandler(AgoraEngineThread engineThread)
    {
        this.engineThread = engineThread;
    }

    public void release()
    {
        this.engineThread = null;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // exit2() calls release(), so any message handled after it gets only a warning.
        if (engineThread == null)
        {
            MLog.w("handler is already released! " + msg.what);
            return;
        }

        switch (msg.what)
        {
            case LEAVE_CHANNEL:
                engineThread.leaveChannel();
                break;

            case EXIT:
                engineThread.exit2();
                break;

            case SPEAKERPHONE:
                // The payload is unboxed, so it must be the Boolean built by the posting method.
                Boolean enabled = (Boolean) msg.obj;
                engineThread.setSpeakerphone(enabled);
                break;

            case MUTE_LOCAL:
                Boolean mutedin = (Boolean) msg.obj;
                engineThread.muteLocalAudio(mutedin);
                break;

            case MUTE_REMOTE:
                Boolean muted = (Boolean) msg.obj;
                int uid = msg.arg1;
                engineThread.muteRemoteAudio(uid, muted);
                break;

            case LAST_TEST_START:
                engineThread.startLastmileTest();
                break;

            case LAST_TEST_STOP:
                engineThread.stopLastmileTest();
                break;

            case JOIN_CHANNEL:
                // The config object posted by joinChannel() itself, not a copy.
                ChannelConfig config = (ChannelConfig) msg.obj;
                engineThread.joinChannel(config);
                break;
        }
    }
}
