// Stand-in for DKPlayer's BaseIjkVideoView: plays a url with Android's MediaPlayer on a TextureView, with a controller on top.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;

import java.io.IOException;

/**
 * Runs a small state machine: start() creates a MediaPlayer, prepares it asynchronously and plays
 * once prepared, unless pause() or a showing dialog intervened first. Every state change passes
 * through setPlayState to the controller, and release() drops the player so the next start()
 * begins again. The texture surface may arrive before or after the player, and it is attached by
 * whichever of the two comes second.
 */
public class BaseIjkVideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /** Screen scale that fills the view and crops the overflow. */
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    /** Holds the video surface and the controller; subclasses may add overlay views to it. */
    protected FrameLayout mPlayerContainer;
    protected BaseVideoController mVideoController;
    protected PlayerConfig mPlayerConfig = new PlayerConfig.Builder().build();

    private final TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private String url;
    private int currentState = STATE_IDLE;
    private int screenScale = 0;
    private boolean mute;
    private boolean locked;
    private boolean startWhenPrepared;
    private int videoWidth;
    private int videoHeight;
    private IjkVideoViewCallback ijkVideoViewCallback;

    public BaseIjkVideoView(Context context) {
        this(context, null);
    }

    public BaseIjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPlayerContainer = new FrameLayout(context);
        mPlayerContainer.setBackgroundColor(0xFF000000);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        mPlayerContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPlayerConfig(PlayerConfig config) {
        if (config != null) {
            mPlayerConfig = config;
        }
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(mPlayerConfig.isLooping);
        }
    }

    public void setVideoController(BaseVideoController controller) {
        if (mVideoController != null) {
            mPlayerContainer.removeView(mVideoController);
        }
        mVideoController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setLocked(locked);
            mPlayerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setPlayState(currentState);
        }
    }

    public void setIjkVideoViewCallback(IjkVideoViewCallback callback) {
        this.ijkVideoViewCallback = callback;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setScreenScale(int screenScale) {
        this.screenScale = screenScale;
        applyScale();
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        applyVolume();
    }

    public void setLock(boolean locked) {
        this.locked = locked;
        if (mVideoController != null) {
            mVideoController.setLocked(locked);
        }
    }

    /**
     * Starts the current url, or resumes it when paused. Nothing starts while the callback reports
     * a dialog on screen, or when the url is empty.
     */
    public void start() {
        if (isDialogShowing()) {
            return;
        }
        startWhenPrepared = true;
        if (mediaPlayer != null && (currentState == STATE_PAUSED || currentState == STATE_PREPARED
                || currentState == STATE_PLAYBACK_COMPLETED)) {
            mediaPlayer.start();
            setPlayState(STATE_PLAYING);
            return;
        }
        if (mediaPlayer != null || TextUtils.isEmpty(url)) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A late callback from a player that release() already dropped is ignored, so it
                // cannot overwrite the state of a newer player.
                if (mp != mediaPlayer) {
                    return;
                }
                setPlayState(STATE_PREPARED);
                if (startWhenPrepared && !isDialogShowing()) {
                    mp.start();
                    setPlayState(STATE_PLAYING);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer && !mPlayerConfig.isLooping) {
                    setPlayState(STATE_PLAYBACK_COMPLETED);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    setPlayState(STATE_ERROR);
                }
                return true;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                applyScale();
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url));
            mediaPlayer.setLooping(mPlayerConfig.isLooping);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            applyVolume();
            setPlayState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            setPlayState(STATE_ERROR);
        }
    }

    /** Pauses playback; called while the video is still loading, it keeps it from starting. */
    public void pause() {
        startWhenPrepared = false;
        if (mediaPlayer != null && currentState == STATE_PLAYING) {
            mediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && currentState == STATE_PLAYING;
    }

    /** Stops playback and frees the player; a later start() plays the url from the beginning. */
    public void release() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.reset();
            player.release();
        }
        videoWidth = 0;
        videoHeight = 0;
        setPlayState(STATE_IDLE);
    }

    private boolean isDialogShowing() {
        return ijkVideoViewCallback != null && ijkVideoViewCallback.isDialogShow();
    }

    private void setPlayState(int state) {
        currentState = state;
        if (mVideoController != null) {
            mVideoController.setPlayState(state);
        }
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** Centre-crops (scale 5) or fits the video into the view, keeping its aspect ratio. */
    private void applyScale() {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float scaleX = viewWidth / (float) videoWidth;
        float scaleY = viewHeight / (float) videoHeight;
        // Only scale 5 crops. Every other value, including DKPlayer's 16:9, 4:3, match-parent and
        // original-size modes, fits the whole video inside the view, unlike the library, where
        // each of those values sizes the video differently.
        float scale = screenScale == SCREEN_SCALE_CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        Matrix matrix = new Matrix();
        // The texture is stretched to the view first; undo that, then scale evenly about the centre.
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                applyScale();
            }
        });
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            surface = new Surface(surfaceTexture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
            applyScale();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            applyScale();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    /** Lets the app hold playback back while one of its dialogs is on screen. */
    public interface IjkVideoViewCallback {
        boolean isDialogShow();
    }
}
