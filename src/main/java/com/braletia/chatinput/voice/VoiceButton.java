/*
 * Hold-to-record chat button that drives an AudioRecorder and a VoiceDialog2 through a press,
 * slide-to-cancel and release gesture. init must run first: it creates the dialog, the audio
 * manager and the recorder, and enables touch handling. A long click takes transient audio focus
 * and asks the recorder to prepare. The recorder's prepared callback posts to a Handler, which
 * marks recording and starts a background timer thread that posts level, warning and time-limit
 * messages every 100 ms. onTouchEvent switches between the send and cancel states as the finger
 * moves, and on release it completes, cancels or rejects the recording; reset clears the shared
 * flags, which ends the timer loop.
 */
package com.braletia.chatinput.voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.braletia.chatinput.R;

public class VoiceButton extends AppCompatButton implements AudioRecorder.RecorderCallback {
    private AudioManager audioManager;
    private AudioRecorder recorder;

    private VoiceDialog2 dialog;// 语音动画对话框

    private String voiceSaveDir;
    private String recordedPath;

    private long recordDuration;//录音时长

    private final int permissionDelayMsg = 100009;

    private VoiceListener listener;

    /**
     * 100001 is idle, 100002 is finger down in the send state, and 100003 is finger dragged
     * outside the extended bounds. It is changed through setState, so the text and background
     * follow it.
     */
    private int state = 100001;//当前状态

    /**
     * Set only when audio focus is granted. On release, a false value means the gesture is only
     * reset. The prepared handler copies it into recording, so a prepare that arrives after
     * release starts no timer.
     */
    private boolean focusGranted = false;
    private boolean recording = false;//录音是否已经开启
    /**
     * Stays false until init runs; while it is false, onTouchEvent swallows every event.
     */
    private boolean enabled = false;

    private int mode = 1;

    public VoiceButton(Context context) {
        this(context, null);
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.shape_voice_button_bg);
        setText(R.string.press_record);
    }


    public void init(Activity activity, String voiceSaveDir) {
        init(activity, voiceSaveDir, 1);
    }

    /**
     * @param mode 1 uses the press_record texts, any other value the press_recording texts
     */
    public void init(Activity activity, String voiceSaveDir, int mode) {
        this.mode = mode;
        setText(mode == 1 ? R.string.press_record : R.string.press_recording);

        this.voiceSaveDir = voiceSaveDir;
        dialog = new VoiceDialog2(activity, mode);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The recorder comes from getInstance with the save directory, and this view becomes its
        // callback, so prepared and error events come back here.
        recorder = AudioRecorder.getInstance(this.voiceSaveDir);
        recorder.setCallback(this);
        // Recording starts only from a long click. ACTION_DOWN only changes the state and text.
        setOnLongClickListener(longClickListener);
        enabled = true;
    }

    private View.OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            Log.i("voice_input", "长按录音 是否需要请求权限:" + (listener != null && listener.hasPermission()));

            // If the listener reports hasPermission as true, the long click is consumed but
            // nothing starts. Otherwise, including when there is no listener, startRecording runs.
            if (listener != null && listener.hasPermission()) {
            } else {
                startRecording();
            }
            return true;
        }
    };

    private void startRecording() {
        recordDuration = 0L;
        // Requests transient focus on the music stream. Any result other than granted leaves
        // focusGranted false, so release will only reset.
        int afResult = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (afResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusGranted = true;
            // When the device manufacturer string is smartisan and the preference flag is unset, a
            // tip is shown and the start is deferred to permissionDelayMsg 2000 ms later.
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
        // Stays true only until the prepared handler first writes the flag.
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
        // The flags and the dialog are updated through the Handler on its looper thread, not
        // inside the recorder callback.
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
                if (recording) {
                    // Dragging switches between the send and cancel states only while recording.
                    // Moves made before the prepared message arrives are ignored.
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
                if (!focusGranted) {
                    reset();
                    return super.onTouchEvent(e);
                }

                // Example: a release at 400 ms takes the else path, so the dialog shows tooShort,
                // the recording is cancelled, and the dialog hides 1 s later. From 500 ms on,
                // state 100002 releases the recorder and reports the path and duration. State
                // 100003 cancels the recording without any listener call.
                if (recording && recordDuration >= 500) {
                    if (state == 100002) {
                        dialog.dismissDialog();
                        recorder.release();
                        if (listener != null) listener.onRecordComplete(recordedPath, recordDuration);
                    } else if (state == 100003) {
                        dialog.dismissDialog();
                        recorder.cancel();

                    }
                } else {
                    Log.i("voice_input", "长按了  但是录音时间太短");
                    dialog.tooShort();
                    recorder.cancel();
                    handler.sendEmptyMessageDelayed(100006, 1000);
                }
                // Runs on every release that holds focus. It clears recording, so the timer thread
                // exits after its current sleep.
                reset();
                break;
        }
        return super.onTouchEvent(e);
    }

    private void setState(int state) {
        Log.i("voice_input", "changeState 当前类型 type:" + mode);
        // A repeated state does nothing, so the stream of ACTION_MOVE events does not keep
        // resetting the text and background. The dialog changes only once recording is true.
        if (this.state != state) {
            this.state = state;
            if (state == 100001) {
                setText(mode == 1 ? R.string.press_record : R.string.press_recording);
                setBackgroundResource(R.drawable.shape_voice_button_bg);
            } else if (state == 100002) {
                setText(mode == 1 ? R.string.release_end : R.string.release_finsh_recording);
                setBackgroundResource(R.drawable.shape_voice_button_select);
                if (recording) {
                    dialog.recording();
                }
            } else if (state == 100003) {
                if (mode == 1)
                    setText(R.string.release_cancel);
                else
                    setText(R.string.release_cancel_recording);
                setBackgroundResource(R.drawable.shape_voice_button_select);
                if (recording) {
                    dialog.wantToCancel();
                }
            }
        }
    }


    private boolean isOutsideBounds(int x, int y) {
        // Horizontally the bounds are the view's width. Vertically they reach 50 px beyond the top
        // and bottom, so a small vertical drift still counts as inside.
        return x < 0 || x > getWidth() || y < -50 || y > getHeight() + 50;
    }

    private void reset() {
        focusGranted = false;
        recording = false;
        recordDuration = 0;
        setState(100001);
        // The null listener matches the null listener passed to requestAudioFocus.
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
                    // cleared focusGranted, so recording stays false and no timer thread starts.
                    recording = focusGranted;
                    Log.i("voice_input", "hasRecordPermission:" + needsPermissionRequest());
                    if (!needsPermissionRequest()) {
                        Log.i("voice_input", "isRecording:" + recording);
                        dialog.showRecordingDialog();
                    }
                    // Written on every prepared message, so needsPermissionRequest returns false
                    // from then on. VoiceImageView reads the same "VoiceButton" file, so the flag
                    // is shared between both views.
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
                    // At the time limit the recording is completed only when the finger is in the
                    // send state. The reset call also ends the timer loop.
                    if (state == 100002) {
                        dialog.dismissDialog();
                        recorder.release();
                        if (listener != null)
                            listener.onRecordComplete(recordedPath, recordDuration);
                        VoiceButton.this.reset();
                    }
                    break;
                case 100008:
                    dialog.timeRunningOut();
                    break;
                case permissionDelayMsg:
                    // The deferred path calls prepareAudio and cancels it at once. It shows the
                    // too-short dialog, hides it 1 s later and resets, so the user has to press
                    // again.
                    recorder.prepareAudio();
                    dialog.tooShort();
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
            // Each pass sleeps 100 ms and adds 100 to recordDuration. Up to 50000 ms it posts a
            // level update, between 50000 and 60000 ms a time-running-out warning, and from 60000
            // ms the limit message. For example, the 600th pass reaches 60000.
            while (recording) {
                try {
                    Thread.sleep(100);
                    recordDuration += 100;
                    if (recordDuration <= 50000) {
                        handler.sendEmptyMessage(100005);
                    } else if (recordDuration > 50000 && recordDuration < 60000) {
                        handler.sendEmptyMessage(100008);
                    } else if (recordDuration >= 60000) {
                        handler.sendEmptyMessage(100007);
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Every call site checks for a null listener before calling it.
     */
    public interface VoiceListener {
        /**
         * 录音开始的方法
         */
        void onRecordStart();

        /**
         * 录音完成的方法
         */
        void onRecordComplete(String recordPath, long duration);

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

    public String getVoiceSaveDir() {
        return voiceSaveDir;
    }

    public void setVoiceListener(VoiceListener l) {
        listener = l;
    }

    /**
     * Returns false when the key is absent.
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
     * Returns 0 when the key is absent; it uses the same "VoiceButton" file as the boolean
     * helpers.
     */
    public int getIntPref(String key) {
        SharedPreferences sp = getContext().getSharedPreferences("VoiceButton", Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public void putIntPref(String key, int value) {
        SharedPreferences sp = getContext().getSharedPreferences("VoiceButton", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

}
