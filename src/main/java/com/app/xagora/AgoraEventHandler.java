/*
 * Receives Agora RtcEngine callbacks and turns them into numbered events for an
 * AgoraEventListener, posted to the main executor by dispatchEvent(). It keeps call state between
 * callbacks: whether a remote user has joined or muted, counts of consecutive low-bitrate or
 * poor-quality reports, and a reconnect timer. Some callbacks act back on the owning
 * AgoraEngineThread: a remote user going offline or a failed connection makes it leave the
 * channel, a lastmile result stops the test, and sustained poor quality calls its
 * onStateChanged(0).
 */
package com.app.xagora;

import com.app.executor.ExecutorManager;
import com.app.util.MLog;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Timer;
import java.util.TimerTask;

public class AgoraEventHandler extends IRtcEngineEventHandler
{
    private String tag = AgoraEventHandler.class.getName();

    private AgoraEventListener callback = null;
    /**
     * Set when the connection enters state 4 and cleared on state 3, so event 12 marks a reconnect
     * and never a first connect.
     */
    private boolean reconnecting = false;
    private Timer reconnectTimer = null;
    private TimerTask reconnectTask = null;
    /**
     * Owning engine thread, used to leave the channel, stop the lastmile test, reset retryCount
     * and report poor quality.
     */
    private AgoraEngineThread engineThread = null;

    public AgoraEventHandler(AgoraEventListener _callback, AgoraEngineThread _engineThread)
    {
        this.callback = _callback;
        this.engineThread = _engineThread;
    }

    @Override
    public void onUserJoined(int uid, int elapsed)
    {
        // userJoined gates onRemoteAudioStats() and onRtcStats(), which stay silent until a remote
        // user has joined.
        userJoined = true;
        dispatchEvent(3, uid, "");
    }

    @Override
    public void onUserOffline(int uid, int reason)
    {
        MLog.i("trace","onUserOffline uid:"+uid+" reason:"+reason);
        // Any remote user going offline ends the call: the leave is requested first (posted to the
        // worker, since this is not its thread), then event 4 carries the reason.
        engineThread.leaveChannel();
        dispatchEvent(4, uid, String.valueOf(reason));
    }

    @Override
    public void onLeaveChannel(RtcStats stats)
    {
        MLog.i("");
        remoteAudioMuted = false;
        userJoined = false;
    }

    @Override
    public void onLastmileQuality(int quality)
    {
        MLog.i("onLastmileQuality:" + quality);

        // Quality 0 is ignored and the test keeps running; any other value stops it and sends 32
        // above 3 or 25 otherwise, e.g. 2 gives 25 and 5 gives 32.
        if (quality != 0)
        {
            engineThread.stopLastmileTest();
            if (quality > 3)
                dispatchEvent(32, -1, String.valueOf(quality));
            else
                dispatchEvent(25, -1, String.valueOf(quality));
        }
    }

    @Override
    public void onError(int err)
    {
        MLog.i("onError:" + err);
        // Error 18 is dropped; every other error goes out as event -1, the same event
        // ensureEngine() uses for a creation failure.
        if (err != 18)
        {
            dispatchEvent(-1, -1, String.valueOf(err));
        }
    }

    @Override
    public void onWarning(int warn)
    {
        MLog.w(tag, "onWarning " + warn);

        dispatchEvent(29, -1, String.valueOf(warn));
        // Every warning is sent as event 29, and codes 104, 106 and 107 are sent again as event
        // 30.
        if (warn == 104 || warn == 106 || warn == 107)
            dispatchEvent(30, -1, String.valueOf(warn));
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted)
    {
        if (muted)
            dispatchEvent(5, uid, "");
        else
            dispatchEvent(6, uid, "");
        // Remembered for onRemoteAudioStats(), which ignores stats while it is set, and for
        // onRtcStats(), which then reports low receiving as event 5 instead of 27.
        remoteAudioMuted = muted;
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted)
    {
        if (muted)
            dispatchEvent(22, uid, "");
        else
            dispatchEvent(23, uid, "");
    }

    @Override
    public void onConnectionStateChanged(int state, int reason)
    {
        MLog.i(tag, "state:" + state + " reason:" + reason);

        int event = -1;
        // States 1 and 2 send nothing. State 3 sends 12 only after a reconnect and stops the
        // timer; 4 starts a 5-second timer that sends 13 unless state 3 comes first; 5 sends 14
        // and leaves the channel.
        if (state == 1 || state == 2)
        {
        }
        // 连接成功
        else if (state == 3)
        {
            event = reconnecting ? 12 : -1;
            reconnecting = false;
            cancelReconnectTimer();
        }
        // 重连
        else if (state == 4)
        {
            reconnecting = true;
            startReconnectTimer();
        }
        // 连接失败
        else if (state == 5)
        {
            event = 14;
            engineThread.leaveChannel();
        }

        if (event > -1)
            dispatchEvent(event, -1, "");
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed)
    {
        // Resets per-call state: remote flags, the engine thread's retry counter and both
        // bad-quality counters, then sends event 2 with the join time as text.
        remoteAudioMuted = false;
        userJoined = false;
        engineThread.retryCount = 0;

        localBadCount = 0;
        remoteBadCount = 0;

        dispatchEvent(2, uid, String.valueOf(elapsed));
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed)
    {
    }

    @Override
    public void onAudioRouteChanged(int routing)
    {
        int event;
        // Routes 0, 2 and 5 give event 7, 3 gives 9, 1 gives 8, and anything else 10.
        if (routing == 0 || routing == 5 || routing == 2)
            event = 7;
        else if (routing == 3)
            event = 9;
        else if (routing == 1)
            event = 8;
        else
            event = 10;
        dispatchEvent(event, -1, "");
    }

    @Override
    public void onRemoteAudioStats(RemoteAudioStats stats)
    {
        if (remoteAudioMuted)
            return;
        if (!userJoined)
            return;

        // Quality below 4 gives 16, exactly 4 gives 17, above 4 gives 18, and quality 0 is then
        // overridden to event 0. Delay and loss rate are joined with no separator, e.g. 120 and 3
        // give "1203".
        int event = 0;
        if (stats.quality < 4)
            event = 16;
        else if (stats.quality == 4)
            event = 17;
        else if (stats.quality > 4)
            event = 18;

        if (stats.quality == 0)
            event = 0;

        dispatchEvent(event, -1, stats.networkTransportDelay + "" + stats.audioLossRate);

    }

    @Override
    public void onFirstRemoteAudioFrame(int uid, int elapsed)
    {
        dispatchEvent(20, uid, String.valueOf(elapsed));
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed)
    {
        // Width and height are joined with no separator, so 640 by 480 arrives as "640480".
        dispatchEvent(21, uid, width + "" + height);
    }

    private boolean remoteAudioMuted = false;
    private boolean userJoined = false;
    /**
     * Counts consecutive onRtcStats() reports below 5 kbps; any report at or above that resets it.
     */
    private int lowSendCount = 0;
    private int lowRecvCount = 0;

    @Override
    public void onRtcStats(RtcStats stats)
    {
        MLog.i("trace", "receive:" + stats.rxKBitRate + " send:" + stats.txKBitRate+" delay:"+stats.lastmileDelay);
        if (!userJoined)
            return;

        // Every report with a lastmile delay above 500 calls onStateChanged(0), whatever the
        // counters below say.
        if (stats.lastmileDelay > 500) {
            engineThread.onStateChanged(0);
        }

        int bitrate = 5;
        if (stats.txKBitRate < bitrate)
            lowSendCount++;
        else
            lowSendCount = 0;


        if (stats.rxKBitRate < bitrate)
            lowRecvCount++;
        else
            lowRecvCount = 0;

        // Two consecutive low reports are needed. Low sending comes first: it sends 26 unless
        // local audio is muted, and receiving is then not checked; otherwise low receiving sends 5
        // when the remote user is muted, else 27.
        if (lowSendCount > 1)
        {
            if (!engineThread.isLocalAudioMuted())
                dispatchEvent(26, -1, "");
        } else if (lowRecvCount > 1)
        {
            if (remoteAudioMuted)
                dispatchEvent(5, -1, "");
            else
                dispatchEvent(27, -1, "");
        }


    }

    /**
     * Shared by onLocalVideoStats() and onNetworkQuality() for uid 0, so both sources add to the
     * same count.
     */
    private int localBadCount = 0;
    private int remoteBadCount = 0;

    @Override
    public void onLocalVideoStats(LocalVideoStats stats)
    {
        MLog.i("local", localBadCount + " fps:" + stats.sentFrameRate + " bitrate:" + stats.sentBitrate);

        // getErrorCode() serves as the expected bitrate, and the default -1 skips this block. With
        // 300, any sent bitrate below 200 counts as bad (300 - 199 = 101 > 100); once the count
        // passes 5, it resets and onStateChanged(0) is called.
        int bitrate = engineThread.getErrorCode();
        if (bitrate > 0)
        {
            // sent bitrate fell more than a third below the expected value
            if (bitrate - stats.sentBitrate > bitrate / 3)
            {
                localBadCount++;
            } else
            {
                localBadCount = 0;
            }

            if (localBadCount > 5)
            {
                localBadCount = 0;
                MLog.i("");
                engineThread.onStateChanged(0);
            }
        }
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality)
    {
        MLog.i("onNetworkQuality", "uid:" + uid + " send:" + txQuality + "  receive:" + rxQuality);

        // Quality 4 to 6 on sending, or else on receiving, counts as bad for uid 0 (local) or any
        // other uid (remote); any other reading resets that side. Either count above 6 resets both
        // and calls onStateChanged(0).
        if (txQuality > 3 && txQuality < 7)
        {
            if (uid == 0)
                localBadCount++;
            else
                remoteBadCount++;
            MLog.r("" + uid);
        } else if (rxQuality > 3 && rxQuality < 7)
        {
            if (uid == 0)
                localBadCount++;
            else
                remoteBadCount++;
            MLog.r("" + uid);
        } else
        {
            if (uid == 0)
                localBadCount = 0;
            else
                remoteBadCount = 0;
        }
        MLog.i("onNetworkQuality", "remote:" + remoteBadCount + " local:" + localBadCount);
        if (remoteBadCount > 6 || localBadCount > 6)
        {
            remoteBadCount = 0;
            localBadCount = 0;
            MLog.i("");
            engineThread.onStateChanged(0);
        }
    }

    /**
     * At most one task is pending: repeated state-4 callbacks keep the first deadline instead of
     * pushing it back.
     */
    private void startReconnectTimer()
    {
        if (reconnectTimer == null)
            reconnectTimer = new Timer();

        if (reconnectTask == null)
        {
            reconnectTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    dispatchEvent(13, -1, "");
                }
            };
            reconnectTimer.schedule(reconnectTask, 5000);
        }
    }

    /**
     * The Timer is cancelled and dropped too, since a cancelled Timer cannot schedule again; the
     * next reconnect creates a fresh one.
     */
    private void cancelReconnectTimer()
    {
        if (reconnectTask != null)
        {
            reconnectTask.cancel();
            reconnectTask = null;
        }
        if (reconnectTimer != null)
        {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
    }

    /**
     * Runs the listener on the main executor, not on the SDK or timer thread; callback is read
     * when the runnable runs, so a listener set in between gets the event.
     */
    public void dispatchEvent(final int event, final int uid, final String data)
    {
        if (callback == null)
            return;

        ExecutorManager.getInstance().getMainExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onEvent(event, uid, data);
            }
        });
    }

    public void setCallback(AgoraEventListener _callback)
    {
        this.callback = _callback;
    }

    public boolean isUserJoined()
    {
        return userJoined;
    }

    /**
     * Stops any pending reconnect event before the reference to the owning thread is dropped.
     */
    public void release()
    {
        cancelReconnectTimer();
        engineThread = null;
    }
}
