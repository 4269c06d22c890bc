/*
 * Runs an Agora RtcEngine on its own looper thread and routes each engine command onto it. run()
 * prepares the looper, creates the EngineHandler, creates the engine and only then sets ready,
 * which awaitReady() polls for. Each public command first calls dispatchToWorker(): from another
 * thread it posts a message and returns, and EngineHandler calls the same method again on this
 * thread, where it does the work. Engine callbacks go to the AgoraEventHandler, which reports
 * results as numbered events; channel state lives in currentConfig and the joined flag.
 */
package com.app.xagora;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.app.util.FileUtil;
import com.app.util.MLog;

import io.agora.rtc.RtcEngine;

public class AgoraEngineThread extends Thread
{
    private static String TAG = "com.app.xagora.c";

    /**
     * Set only after the handler and engine exist; awaitReady() spins on it and exit2() clears it.
     */
    private boolean ready = false;
    private AgoraEventListener callback = null;
    /**
     * Null until run() executes, so callers on other threads must wait with awaitReady() before
     * any command is posted to it.
     */
    private EngineHandler handler = null;

    private String appId = null;
    /**
     * Config of the last successful join, cleared on leave; also holds the mute and speaker state
     * the getters report.
     */
    private ChannelConfig currentConfig = null;

    protected final Context context;
    protected AgoraEventHandler eventHandler = null;

    protected RtcEngine rtcEngine;

    /**
     * The listener goes only to the new AgoraEventHandler; the callback field itself stays null
     * until setCallback().
     */
    public AgoraEngineThread(Context context, String _appId, int _mode, AgoraEventListener _callback)
    {
        this.context = context;
        appId = _appId;
        mode = _mode;
        eventHandler = new AgoraEventHandler(_callback, this);
    }

    public void setCallback(AgoraEventListener _callback)
    {
        this.callback = _callback;
        eventHandler.setCallback(_callback);
    }

    /**
     * Sleeps in 20 ms steps until run() sets ready; an interrupt is printed and the wait goes on,
     * so it returns only once the thread is ready.
     */
    public final void awaitReady()
    {
        while (!ready)
        {
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            MLog.d(TAG, "wait for " + AgoraEngineThread.class.getSimpleName());
        }
    }

    /**
     * Called on the worker thread after Looper.prepare(), so the handler binds to this thread's
     * looper; subclasses may supply their own.
     */
    protected EngineHandler createHandler()
    {
        return new EngineHandler(this);
    }

    @Override
    public void run()
    {
        MLog.i(TAG, "start to run");
        Looper.prepare();
        handler = createHandler();
        ensureEngine(); // 开启线程后就尝试初始化引擎
        ready = true;

        // Blocks here handling posted commands until the looper is quit in exit2().
        Looper.loop();
    }

    public final synchronized void startLastmileTest()
    {
        // An off-thread call is posted and returns here; the handler calls this method again on
        // the worker thread, where dispatchToWorker() returns true.
        if (!dispatchToWorker(EngineHandler.LAST_TEST_START, -1, null))
            return;

        ensureEngine();

        if (rtcEngine != null)
        {
            rtcEngine.enableLastmileTest();
        }
    }

    public final synchronized void stopLastmileTest()
    {
        if (!dispatchToWorker(EngineHandler.LAST_TEST_STOP, -1, null))
            return;

        if (rtcEngine != null)
        {
            rtcEngine.disableLastmileTest();
        }
    }

    protected int mode = 0;
    /**
     * Public so AgoraEventHandler can reset it on a successful join; leaveChannel() resets it too.
     */
    public int retryCount = 0;

    private boolean joined = false;
    /**
     * Counts accepted join requests: 0→1→2→3, and the next call at 3 resets it to 0 and sends
     * event 31 with "try 3 times".
     */
    private void countRetry()
    {
        if (retryCount < 3)
            retryCount++;
        else
        {
            retryCount = 0;
            eventHandler.dispatchEvent(31, -1, "try 3 times");
        }
    }

    public final synchronized void joinChannel(ChannelConfig config)
    {
        if (!dispatchToWorker(EngineHandler.JOIN_CHANNEL, -1, config))
            return;

        // Rejoining the same channel while joined is skipped; a different name, or joined false,
        // proceeds. config is dereferenced here and below, so it must not be null.
        if (currentConfig != null && currentConfig.channelName.equals(config.channelName) && joined)
            return;

        // Event 1 goes out with the uid before the engine is checked, so listeners see it even
        // when the join then fails.
        eventHandler.dispatchEvent(1, config.uid, "");
        ensureEngine();

        if (rtcEngine != null)
        {

            // Only a 0 result updates currentConfig and joined; a negative one is forwarded as
            // event 15 by reportErrorCode().
            int result = rtcEngine.joinChannel(config.token, config.channelName, "OpenVCall", config.uid);
            if (result == 0)
            {
                currentConfig = config;
                joined = true;
                countRetry();
            }
            reportErrorCode(result);
            MLog.i(TAG, "joinChannel " + config.channelName +" "+config.uid);
        } else
            MLog.e(TAG, "joinChannel :rtc init error ,null");
    }


    /**
     * retryCount is reset before dispatching, so an off-thread call resets it on the caller's
     * thread and again on the worker.
     */
    public synchronized void leaveChannel()
    {
        retryCount = 0;
        if (!dispatchToWorker(EngineHandler.LEAVE_CHANNEL, -1, null))
            return;

        // Already on the worker thread here, so the test is stopped directly instead of posted.
        stopLastmileTest();

        if (rtcEngine != null)
        {
            int result = rtcEngine.leaveChannel();
            if (result == 0)
                joined = false;
            reportErrorCode(result);
        }

        // Cleared even when leaveChannel() returned an error, in which case joined stays true.
        currentConfig = null;


        MLog.d(TAG, "leaveChannel ");
    }

    /**
     * Creates the engine once; on an exception the message is sent as event -1 and false is
     * returned with rtcEngine still null, so the next command tries again. Callers test rtcEngine
     * rather than the return value.
     */
    protected boolean ensureEngine()
    {
        if (rtcEngine == null)
        {
            try
            {
                MLog.i("agora appid",appId+" "+context+" "+eventHandler);
                rtcEngine = RtcEngine.create(context, appId, eventHandler);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                MLog.e(e.getMessage());
                if (eventHandler != null)
                    eventHandler.dispatchEvent(-1, -1, e.getMessage());
                return false;
            }

            // communication profile
            rtcEngine.setChannelProfile(0);

            final String logPath = FileUtil.getCachePath() + "/agorasdk.log";
            rtcEngine.setLogFile(logPath);
            // Passes a connection timeout period of 20000 to the engine as a JSON parameter
            // string.
            rtcEngine.setParameters("{\"rtc.connection_timeout_period\":20000}");
        }
        return true;
    }

    public synchronized void muteLocalAudio(boolean muted)
    {
        if (!dispatchToWorker(EngineHandler.MUTE_LOCAL, -1, new Boolean(muted)))
            return;

        ensureEngine();

        if (rtcEngine != null)
        {
            int result = rtcEngine.muteLocalAudioStream(muted);
            // On success the state goes into currentConfig, if one exists, and event 28 carries
            // "1" or "0"; on failure only the error event is sent.
            if (result == 0)
            {
                if (currentConfig != null)
                    currentConfig.muted = muted;

                if (eventHandler != null)
                    eventHandler.dispatchEvent(28, -1, muted ? "1" : "0");
            } else
                reportErrorCode(result);
        }
    }

    public synchronized void muteRemoteAudio(int uid, boolean muted)
    {
        if (!dispatchToWorker(EngineHandler.MUTE_REMOTE, uid, new Boolean(muted)))
            return;

        ensureEngine();

        if (rtcEngine != null)
        {
            MLog.i(muted + "");
            // The result goes straight to reportErrorCode(); no state is kept for remote mutes.
            reportErrorCode(rtcEngine.muteRemoteAudioStream(uid, muted));
        }
    }

    public synchronized void setSpeakerphone(boolean enabled)
    {
        if (!dispatchToWorker(EngineHandler.SPEAKERPHONE, -1, new Boolean(enabled)))
            return;

        ensureEngine();

        if (rtcEngine != null)
        {
            int result = rtcEngine.setEnableSpeakerphone(enabled);
            // Recorded only while a channel config exists, so isSpeakerOn() reports false after
            // leaving.
            if (result == 0 && currentConfig != null)
                currentConfig.speakerOn = enabled;

            reportErrorCode(result);
        }
    }

    /**
     * Must run on the worker thread, and posts itself otherwise: quitting myLooper() there ends
     * run()'s loop, then both handlers drop their reference to this thread.
     */
    public final void exit2()
    {
        if (!dispatchToWorker(EngineHandler.EXIT, -1, null))
            return;

        ready = false;
        MLog.d(TAG, "exit() > start");
        Looper.myLooper().quit();
        handler.release();
        eventHandler.release();
        MLog.d(TAG, "exit() > end");
    }

    /**
     * Negative results become event 15 with the code as text, e.g. -17 gives data "-17".
     */
    private void reportErrorCode(int result)
    {
        // 0 ok < 0 error code
        if (result < 0)
            eventHandler.dispatchEvent(15, -1, String.valueOf(result));
    }

    // calls from other threads are posted to the worker thread's handler
    protected boolean dispatchToWorker(int cmd, int uid, Object object)
    {
        // Returns false after posting, telling the caller to stop; true means the call is already
        // on this thread and may touch the engine.
        if (Thread.currentThread() != this)
        {
            MLog.w(TAG, "worker thread asynchronously ");
            Message envelop = createMessage(cmd, uid, object);
            handler.sendMessage(envelop);
            return false;
        }

        return true;
    }

    private Message createMessage(int cmd, int arg1, Object data)
    {
        // obtainMessage() takes a pooled Message bound to the handler; what holds the command,
        // arg1 the uid (-1 when unused), obj the payload.
        Message envelop = handler.obtainMessage();
        envelop.obj = data;
        envelop.arg1 = arg1;
        envelop.what = cmd;

        return envelop;
    }

    public boolean isLocalAudioMuted()
    {
        if (currentConfig == null)
            return false;
        return currentConfig.muted;
    }

    public boolean isSpeakerOn()
    {
        if (currentConfig == null)
            return false;
        return currentConfig.speakerOn;
    }

    /**
     * Reports whether a remote user has joined, as tracked by the event handler; isChannelJoined()
     * is the one for this client's own membership.
     */
    public boolean isJoined()
    {
        if (eventHandler == null)
            return false;

        return eventHandler.isUserJoined();
    }

    public boolean isChannelJoined()
    {
        return joined;
    }

    /**
     * Empty hook: AgoraEventHandler calls it with 0 on poor network stats, and AgoraManager passes
     * the mode to it when start() is called again.
     */
    public void onStateChanged(int state){
    }

    /**
     * Returning -1 makes AgoraEventHandler.onLocalVideoStats() skip its bitrate check; a subclass
     * returning a positive expected bitrate turns it on.
     */
    public int getErrorCode(){return -1;}
}
