/*
 * Runs the same hold-to-record gesture as VoiceButton on an image view, but changes no text or
 * background itself. State changes go to a RecorderStateListener, and cancel and too-short
 * outcomes go to VoiceImageListener callbacks. A long click takes transient audio focus and asks
 * the recorder to prepare. The prepared callback posts a message that sets recording and starts a
 * timer thread, which adds 100 ms per pass and posts the limit message from 20000 ms on. Release
 * completes, cancels or rejects the recording depending on the duration and on whether the finger
 * left the extended bounds; reset clears the shared flags and ends the timer loop.
 */
package com.braletia.chatinput.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.braletia.chatinput.R;

public class VoiceImageView extends AppCompatImageView implements AudioRecorder.RecorderCallback {
    private AudioManager audioManager;
    private AudioRecorder recorder;

    private VoiceDialog2 dialog;// 语音动画对话框

    private String voiceSaveDir;
    private String recordedPath;

    private long recordDuration;//录音时长

    private final int permissionDelayMsg = 100009;

    private VoiceImageListener listener;

    /**
     * 100001 is idle, 100002 is finger down in the send state, and 100003 is finger dragged
     * outside the extended bounds. Each change is passed to stateListener.
     */
    private int state = 100001;//当前状态

    private boolean focusGranted = false;
    private boolean recording = false;//录音是否已经开启
    /**
     * While this is false, onTouchEvent swallows every event.
     */
    private boolean enabled = false;

    private int mode = 1;

    /**
     * Null by default; setState sends no notification while it is null.
     */
    private RecorderStateListener stateListener = null;

    public VoiceImageView(Context context) {
        this(context, null);
    }

    public VoiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private View.OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            Log.i("voice_input", "长按录音 是否需要请求权限:" + (listener != null && listener.hasPermission()));

            // If hasPermission returns true, the long click is consumed and no recording starts.
            if (listener != null && listener.hasPermission()) {
            } else {
                startRecording();
            }
            return true;
        }
    };

    private void startRecording() {
        recordDuration = 0L;
        int afResult = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (afResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusGranted = true;
            // When the device manufacturer string is smartisan and the shared flag is unset, a tip
            // is shown and the start is deferred 2000 ms to permissionDelayMsg.
            if (needsPermissionRequest()) {
                if (listener != null)
                    listener.onShowPermissionTip(getResources().getString(R.string.record_request_permission));
                handler.sendEmptyMessageDelayed(permissionDelayMsg, 2000);
            } else
                startMediaRecorder();
        } else if (afResult == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            Log.i("voice_input", "111 录音出错");
            if (listener != null) listener.onError("AUDIO_FOCUS_REQUEST_FAILED");
        }
    }

    private void startMediaRecorder() {
        Log.i("voice_input", "开始录音");
        if (listener != null) listener.onRecordStart();
        recorder.prepareAudio();
    }

    private boolean needsPermissionRequest() {
        boolean hasRecordPermission = getBooleanPref("record_Request_Permission");//是否已经请求录音权限
        return Build.MANUFACTURER.equals("smartisan") && !hasRecordPermission;
    }

    @Override
    public void onRecorderError(String cause) {
        Log.i("voice_input", "111 录音出错");
        if (listener != null) listener.onError(cause);
    }

    @Override
    public void onRecorderPrepared(String recordedPath) {
        Log.i("voice_input", "录音完成:" + recordedPath);
        this.recordedPath = recordedPath;
        // The flags are set and the timer is started through the Handler, not inside the recorder
        // callback.
        handler.sendEmptyMessage(100004);
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Log.i("voice_input", "onTouchEvent action:" + e.getAction());
        if (!enabled) return true;
        int x = (int) e.getX();
        int y = (int) e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setState(100002);
                break;
            case MotionEvent.ACTION_MOVE:
                // Before the prepared message sets recording, moves do not change the state.
                if (recording) {
                    if (isOutsideBounds(x, y)) {
                        setState(100003);
                    } else {
                        setState(100002);
                    }
                } else {
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL://在ActionBar，ActionBarSherlock或是其他的窗体时发生
                // Without focus, the gesture only resets and no listener callback fires.
                if (!focusGranted) {
                    reset();
                    return super.onTouchEvent(e);
                }

                // Example: a release at 300 ms calls onRecordTooShort and cancels the recorder,
                // and the dialog is hidden 1 s later. From 500 ms on, state 100002 reports the
                // path and duration, and state 100003 cancels and calls onRecordCancel.
                if (recording && recordDuration >= 500) {
                    if (state == 100002) {
                        dialog.dismissDialog();
                        recorder.release();
                        if (listener != null)
                            listener.onRecordComplete(recordedPath, recordDuration);
                    } else if (state == 100003) {
                        dialog.dismissDialog();
                        recorder.cancel();
                        if (listener != null)
                            listener.onRecordCancel();
                    }
                } else {
                    Log.i("voice_input", "长按了  但是录音时间太短");
                    if (listener != null)
                        listener.onRecordTooShort();
                    recorder.cancel();
                    handler.sendEmptyMessageDelayed(100006, 1000);
                }
                reset();
                break;
        }
        return super.onTouchEvent(e);
    }

    private void setState(int state) {
        Log.i("voice_input", "changeState 当前类型 type:" + mode);
        // A repeated state is dropped, so stateListener hears each change once rather than once
        // per ACTION_MOVE.
        if (this.state != state) {
            this.state = state;
            if (state == 100001) {
                if (stateListener != null) stateListener.onStateIdle();
            } else if (state == 100002) {
                if (stateListener != null) stateListener.onStateRecording();
            } else if (state == 100003) {
                if (stateListener != null) stateListener.onStateCancel();
            }
        }
    }

    public void setRecoderStateListener(RecorderStateListener stateListener) {
        // Replaces any earlier listener; passing null stops notifications.
        this.stateListener = stateListener;
    }


    private boolean isOutsideBounds(int x, int y) {
        // Horizontally the bounds are the view's width. Vertically they reach 50 px beyond the top
        // and bottom.
        return x < 0 || x > getWidth() || y < -50 || y > getHeight() + 50;
    }

    private void reset() {
        focusGranted = false;
        recording = false;
        recordDuration = 0;
        setState(100001);
        if (audioManager != null) audioManager.abandonAudioFocus(null);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100004://准备录音
                    Log.i("voice_input", "准备录音");
                    // If the finger was lifted before this message arrived, reset has already
                    // cleared focusGranted, so no timer thread starts.
                    recording = focusGranted;
                    Log.i("voice_input", "hasRecordPermission:" + needsPermissionRequest());
                    // No dialog is shown here; this branch only logs.
                    if (!needsPermissionRequest()) {
                        Log.i("voice_input", "isRecording:" + recording);
                    }
                    // Stored in the "VoiceButton" preference file, which VoiceButton also reads,
                    // so the deferred start happens at most until either view first prepares.
                    putBooleanPref("record_Request_Permission", true);
                    if (recording) new Thread(recordTimer).start();
                    break;

                case 100005://更新动画
                    dialog.updateVoiceLevel(recorder.getVoiceLevel(7));
                    break;
                case 100006://延时隐藏录音框
                    dialog.dismissDialog();
                    break;
                case 100007://录音时长相关
                    Log.i("sz", " MSG_MORE_60 ------ mCurrentState " + state);
                    // At the limit the recording is completed only when the finger is in the send
                    // state. The reset then ends the timer loop.
                    if (state == 100002) {
                        dialog.dismissDialog();
                        recorder.release();
                        if (listener != null)
                            listener.onRecordComplete(recordedPath, recordDuration);
                        VoiceImageView.this.reset();
                    }
                    break;
                case 100008:
                    dialog.timeRunningOut();
                    break;
                case permissionDelayMsg:
                    // The deferred path calls prepareAudio and cancels it at once, reports
                    // onRecordTooShort and resets, so the user has to press again.
                    recorder.prepareAudio();
                    if (listener != null)
                        listener.onRecordTooShort();
                    recorder.cancel();
                    handler.sendEmptyMessageDelayed(100006, 1000);
                    reset();
                    break;
            }
        }

        ;
    };

    private Runnable recordTimer = new Runnable() {
        public void run() {
            // Each pass sleeps 100 ms and adds 100 to recordDuration. From the 200th pass, which
            // is 20000 ms, every pass posts the limit message until recording is cleared.
            while (recording) {
                try {
                    Thread.sleep(100);
                    recordDuration += 100;
                    if (recordDuration >= 20000) {
                        handler.sendEmptyMessage(100007);
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    public String getVoiceSaveDir() {
        return voiceSaveDir;
    }

    public void setVoiceListener(VoiceImageListener l) {
        listener = l;
    }

    /**
     * Returns false when the key is absent; it reads the "VoiceButton" file shared with
     * VoiceButton.
     */
    public boolean getBooleanPref(String key) {
        SharedPreferences sp = getContext().getSharedPreferences("VoiceButton", Context.MODE_PRIVATE);
        if (sp != null) return sp.getBoolean(key, false);
        else return false;

    }

    public void putBooleanPref(String key, boolean value) {
        SharedPreferences sp = getContext().getSharedPreferences("VoiceButton", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (editor != null) {
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Extends the callbacks of VoiceButton's listener with onRecordCancel and onRecordTooShort,
     * which this view calls in place of dialog updates.
     */
    public interface VoiceImageListener {
        /**
         * 录音开始的方法
         */
        void onRecordStart();

        /**
         * 录音完成的方法
         */
        void onRecordComplete(String recordPath, long duration);

        void onRecordCancel();

        void onRecordTooShort();
        /**
         * 录音出错
         */
        void onError(String cause);

        /**
         * 否需要请求权限
         */
        boolean hasPermission();

        /**
         * 提示用户授权权限回调
         */
        void onShowPermissionTip(String tip);
    }

    /**
     * Called from setState on each real change: idle after reset, recording on finger down or on
     * dragging back inside, and cancel on dragging outside while recording.
     */
    public interface RecorderStateListener {
        void onStateIdle();

        void onStateRecording();

        void onStateCancel();
    }

}
