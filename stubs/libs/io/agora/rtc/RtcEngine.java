// Stand-in for the Agora RTC SDK's RtcEngine: joining and leaving a channel fire the handler's callbacks; no audio is carried and no Agora service is reached.
package io.agora.rtc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Callbacks run on the engine's own callback thread, after the call that caused them has
 * returned, as the SDK's do. Other users appear in a channel only through
 * {@link #remoteUserEvent(int, boolean)}, the network's side of the engine.
 */
public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static final int CONNECTION_STATE_DISCONNECTED = 1;
    private static final int CONNECTION_STATE_CONNECTING = 2;
    private static final int CONNECTION_STATE_CONNECTED = 3;
    private static final int CONNECTION_CHANGED_CONNECTING = 0;
    private static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    private static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;
    private static final int AUDIO_ROUTE_EARPIECE = 1;
    private static final int AUDIO_ROUTE_SPEAKERPHONE = 3;
    private static final int QUALITY_GOOD = 2;
    private static final int QUALITY_DOWN = 6;
    private static final int USER_OFFLINE_QUIT = 0;
    private static final long LASTMILE_INTERVAL_MS = 2000;

    private static RtcEngine current;

    private final Context context;
    /**
     * Only the connection, join, leave, user, audio route and last-mile callbacks ever fire here;
     * the SDK also calls onRtcStats, onNetworkQuality and its other stats callbacks periodically
     * while in a channel.
     */
    private final IRtcEngineEventHandler handler;
    private final ScheduledExecutorService callbackThread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RtcEngine-callbacks");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Random random = new Random();

    private int channelProfile = 0;
    private String logFile;
    private String parameters;
    private String channel;
    private int localUid;
    private long joinedAt;
    private boolean localAudioMuted = false;
    private boolean speakerphone = false;
    private final Set<Integer> remoteUsers = new HashSet<Integer>();
    private final Map<Integer, Boolean> remoteAudioMuted = new HashMap<Integer, Boolean>();
    private ScheduledFuture<?> lastmileTest;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || handler == null || appId == null || appId.trim().isEmpty()) {
            throw new IllegalArgumentException("RtcEngine needs a context, an app id and an event handler");
        }
        current = new RtcEngine(context, handler);
        return current;
    }

    /**
     * The network's side: another user with {@code uid} joins ({@code joined} true) or leaves the
     * channel this engine is in. Returns false when no engine is in a channel.
     */
    public static boolean remoteUserEvent(final int uid, boolean joined) {
        RtcEngine engine;
        synchronized (RtcEngine.class) {
            engine = current;
        }
        if (engine == null) {
            return false;
        }
        synchronized (engine) {
            if (engine.channel == null) {
                return false;
            }
            final int elapsed = (int) (System.currentTimeMillis() - engine.joinedAt);
            final IRtcEngineEventHandler h = engine.handler;
            if (joined) {
                if (engine.remoteUsers.add(uid)) {
                    engine.post(new Runnable() {
                        @Override
                        public void run() {
                            h.onUserJoined(uid, elapsed);
                        }
                    });
                }
            } else if (engine.remoteUsers.remove(uid)) {
                engine.remoteAudioMuted.remove(uid);
                engine.post(new Runnable() {
                    @Override
                    public void run() {
                        h.onUserOffline(uid, USER_OFFLINE_QUIT);
                    }
                });
            }
            return true;
        }
    }

    /**
     * This setter and the next two only store their argument. The SDK applies the channel profile,
     * writes its log to the given file and applies the parameters.
     */
    public synchronized int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public synchronized int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    public synchronized int setParameters(String parameters) {
        this.parameters = parameters;
        return 0;
    }

    /**
     * Joins {@code channelName}; a uid of 0 asks the engine to pick one. Fires the connection
     * state changes, onJoinChannelSuccess and the audio route.
     */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        // The token and optionalInfo are ignored here. The SDK passes the token to the Agora
        // service, which can refuse the join.
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        channel = channelName;
        localUid = uid != 0 ? uid : 1 + random.nextInt(Integer.MAX_VALUE - 1);
        joinedAt = System.currentTimeMillis();
        final String joinedChannel = channel;
        final int joinedUid = localUid;
        final int route = speakerphone ? AUDIO_ROUTE_SPEAKERPHONE : AUDIO_ROUTE_EARPIECE;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onConnectionStateChanged(CONNECTION_STATE_CONNECTING, CONNECTION_CHANGED_CONNECTING);
                handler.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGED_JOIN_SUCCESS);
                handler.onJoinChannelSuccess(joinedChannel, joinedUid, (int) (System.currentTimeMillis() - joinedAt));
                handler.onAudioRouteChanged(route);
            }
        });
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        channel = null;
        remoteUsers.clear();
        remoteAudioMuted.clear();
        post(new Runnable() {
            @Override
            public void run() {
                handler.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGED_LEAVE_CHANNEL);
                // The stats passed here are all zero, where the SDK reports the session's
                // duration, bytes and rates.
                handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            }
        });
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        // Only the flag is kept here. The SDK stops sending local audio, and the other users in
        // the channel get onUserMuteAudio.
        localAudioMuted = muted;
        return 0;
    }

    public synchronized int muteRemoteAudioStream(int uid, boolean muted) {
        remoteAudioMuted.put(uid, muted);
        return 0;
    }

    /** Switches between speaker and earpiece; in a channel the new route is reported. */
    public synchronized int setEnableSpeakerphone(boolean enabled) {
        boolean changed = speakerphone != enabled;
        speakerphone = enabled;
        if (changed && channel != null) {
            final int route = enabled ? AUDIO_ROUTE_SPEAKERPHONE : AUDIO_ROUTE_EARPIECE;
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onAudioRouteChanged(route);
                }
            });
        }
        return 0;
    }

    /**
     * Reports the last-mile quality every two seconds until disabled: good while Android has a
     * connected network, down without one (no probe traffic is sent).
     */
    public synchronized int enableLastmileTest() {
        if (lastmileTest == null) {
            lastmileTest = callbackThread.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    handler.onLastmileQuality(networkConnected() ? QUALITY_GOOD : QUALITY_DOWN);
                }
            }, LASTMILE_INTERVAL_MS, LASTMILE_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    public synchronized int disableLastmileTest() {
        if (lastmileTest != null) {
            lastmileTest.cancel(false);
            lastmileTest = null;
        }
        return 0;
    }

    private boolean networkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE the network cannot be seen; it counts as down.
            return false;
        }
    }

    private void post(Runnable callback) {
        callbackThread.execute(callback);
    }
}
