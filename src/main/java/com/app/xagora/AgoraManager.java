/*
 * Process-wide entry point that owns one AgoraEngineThread, created and started on the first
 * start() call. Later start() calls only swap the listener and pass the mode to onStateChanged().
 * Each command waits with awaitReady() until the thread's looper, handler and engine are set up,
 * then forwards; before start() the commands do nothing and the queries return false.
 */
package com.app.xagora;

import com.app.model.RuntimeData;

public class AgoraManager
{

    private String tag = AgoraManager.class.getName();
    private AgoraEngineThread engineThread = null;

    /**
     * Holder-class idiom: INSTANCE is created when getInstance() first touches InstanceHolder.
     */
    public static AgoraManager getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Mode defaults to 0.
     */
    public void start(String _appId, AgoraEventListener _callback)
    {
        start(_appId, 0, _callback);
    }

    public void start(String _appId, int mode, AgoraEventListener _callback)
    {
        if (engineThread == null)
        {
            engineThread = createThread(_appId, mode, _callback);
            engineThread.start();
        } else {
            engineThread.setCallback(_callback);
            engineThread.onStateChanged(mode);
        }
    }

    /**
     * Overridable factory; the context comes from RuntimeData.
     */
    protected AgoraEngineThread createThread(String _appId, int mode, AgoraEventListener _callback)
    {
        return new AgoraEngineThread(RuntimeData.getInstance().getContext(), _appId, mode, _callback);
    }

    public void joinChannel(ChannelConfig config)
    {
        if (engineThread == null)
            return;

        // Needed because the thread's handler is created only in run(); posting a command before
        // that would have no handler to post to.
        engineThread.awaitReady();
        engineThread.joinChannel(config);
    }

    public void leaveChannel()
    {
        if (engineThread == null)
            return;

        engineThread.awaitReady();
        engineThread.leaveChannel();
    }

    public void muteLocalAudio(boolean muted)
    {
        if (engineThread == null)
            return;

        engineThread.awaitReady();
        engineThread.muteLocalAudio(muted);
    }

    /**
     * Queries read the thread's state directly, without waiting for readiness.
     */
    public boolean isLocalAudioMuted()
    {
        if (engineThread == null)
            return false;
        return engineThread.isLocalAudioMuted();
    }

    public boolean isJoined()
    {
        if (engineThread == null)
            return false;
        return engineThread.isJoined();
    }

    public boolean isSpeakerOn(){
        if (engineThread == null)
            return false;
        return engineThread.isSpeakerOn();
    }

    public boolean isChannelJoined()
    {
        if (engineThread == null)
            return false;
        return engineThread.isChannelJoined();
    }

    public void setSpeakerphone(boolean enabled)
    {
        if (engineThread == null)
            return;

        engineThread.awaitReady();
        engineThread.setSpeakerphone(enabled);
    }

    public void startLastmileTest()
    {
        if (engineThread == null)
            return;

        engineThread.awaitReady();
        engineThread.startLastmileTest();
    }

    private static class InstanceHolder
    {
        private static AgoraManager INSTANCE = new AgoraManager();
    }

}
