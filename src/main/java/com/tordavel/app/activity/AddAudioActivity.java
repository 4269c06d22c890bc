/*
 * Records a voice clip of up to 30 seconds, lets the user play it back, and uploads it as a chat
 * assistant entry whose URL, duration and id are returned to the calling screen. A tap on the
 * record area asks for the microphone permission. Once it is granted, toggleRecording either
 * finishes a running recording or requests audio focus and prepares the recorder. The recorder's
 * prepared callback resets duration and starts a once-per-second tick on tickHandler, which
 * updates the labels and ends the recording at 30. Saving hands audioPath and duration to the
 * presenter, whose reply arrives in onAssistantCreated.
 */
package com.tordavel.app.activity;

import android.Manifest;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletia.chatinput.voice.AudioPlayer;
import com.braletia.chatinput.voice.AudioRecorder;
import com.app.model.protocol.bean.ChatAssistant;
import com.app.presenter.BasePresenter;
import com.app.util.FileUtil;
import com.app.util.MLog;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.AudioUploadPresenter;
import com.tordavel.app.view.ChatAssistantView;

import java.util.List;

public class AddAudioActivity extends BaseActivity implements ChatAssistantView {

    private LinearLayout recordLayout;
    private TextView durationText;
    private TextView clickRecordText;
    private TextView durationSecondText;
    private ImageView audioIcon;
    private AudioManager audioManager;
    private AudioRecorder audioRecorder;
    private AudioPlayer audioPlayer;

    private AudioUploadPresenter presenter;
    private String audioPath;

    /**
     * Seconds counted by the tick loop; it is reset in onRecorderPrepared and sent with both the
     * upload and the result.
     */
    private int duration;
    private final int tickWhat = 1;
    /**
     * Each message shows the current count, then increments it and schedules the next tick one
     * second later. Trace: prepared sets 0, so the first tick shows "0s" and stores 1. The tick
     * that shows "29s" stores 30, and the tick after it sees 30 and ends the recording.
     */
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == tickWhat) {
                if (duration == 30) {
                    finishRecording();
                } else {
                    durationText.setText(duration + "s");
                    durationSecondText.setText(duration + "\"");
                    duration++;
                    tickHandler.sendEmptyMessageDelayed(tickWhat, 1000);
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.view_top_left) {
                stopRecording();
                finish();
            } else if (id == R.id.ll_start_record) {
                // Ignores a tap that follows the previous one too quickly, because each accepted
                // tap toggles recording on or off.
                if (!com.luck.picture.lib.tools.DoubleUtils.isFastDoubleClick()) {
                    requestRecordPermission();
                }
            } else if (id == R.id.iv_close) {
                // Returns the screen to its recording state; audioPath keeps its value until the
                // next finishRecording.
                findViewById(R.id.ll_start_record).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_audio_success).setVisibility(View.GONE);
                clickRecordText.setText(R.string.click_record_duration_max_twenty);
                durationText.setVisibility(View.GONE);
            } else if (id == R.id.iv_save || id == R.id.tv_save) {
                // Uploads the last finished recording's path together with its counted seconds.
                presenter.uploadAudio(audioPath, duration);
            } else if (id == R.id.rl_play) {
                // Nothing can be played until finishRecording has set a path; the player is
                // created on the first playback and reused.
                if (TextUtils.isEmpty(audioPath)) {
                    return;
                }
                if (audioPlayer == null) {
                    audioPlayer = new AudioPlayer(playerCallback);
                }
                MLog.i("AddAudio", "播放地址:" + audioPath);
                audioPlayer.play(AddAudioActivity.this, audioPath, null, true);
            }
        }
    };


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_audio);
        super.onCreateContent(savedInstanceState);
        recordLayout = (LinearLayout) findViewById(R.id.ll_start_record);
        durationText = (TextView) findViewById(R.id.tv_duration);
        clickRecordText = (TextView) findViewById(R.id.tv_click_record);
        durationSecondText = (TextView) findViewById(R.id.tv_duration_second);
        audioIcon = (ImageView) findViewById(R.id.iv_start_audio);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioRecorder = AudioRecorder.getInstance(FileUtil.getAudioCachePath());
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.audio_message);
        recordLayout.setOnClickListener(clickListener);
        audioRecorder.setCallback(recorderCallback);
        findViewById(R.id.iv_close).setOnClickListener(clickListener);
        findViewById(R.id.iv_save).setOnClickListener(clickListener);
        findViewById(R.id.tv_save).setOnClickListener(clickListener);
        findViewById(R.id.rl_play).setOnClickListener(clickListener);
    }

    /**
     * The base behaviour runs first, then the recorder is released and pending ticks are
     * cancelled.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopRecording();
    }

    public void stopRecording() {
        if (audioRecorder != null) {
            audioRecorder.release();
        }
        // Removing queued tick messages breaks the self-rescheduling loop; otherwise the handler
        // would keep updating labels and could call finishRecording after release.
        tickHandler.removeMessages(tickWhat);

    }

    public void requestRecordPermission() {
        // Code 200 is the only permission request this activity makes, which is why
        // onPermissionsGranted toggles recording without checking the code.
        requestPermissions(200, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        toggleRecording();
    }

    private void toggleRecording() {
        if (audioRecorder.isRecording()) {
            finishRecording();
        } else {
            // 申请焦点
            int request = audioManager.requestAudioFocus(null,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // The UI switches to recording only when onRecorderPrepared fires.
                audioRecorder.prepareAudio();
            }
        }
    }

    private void finishRecording() {
        // The path is read before release, then the record button gives way to the playback and
        // save panel.
        audioPath = audioRecorder.getFilePath();
        audioRecorder.release();
        tickHandler.removeMessages(tickWhat);
        audioIcon.setImageResource(R.mipmap.icon_click_start_audio);
        findViewById(R.id.ll_start_record).setVisibility(View.GONE);
        findViewById(R.id.rl_audio_success).setVisibility(View.VISIBLE);
    }


    private AudioPlayer.PlayerCallback playerCallback = new AudioPlayer.PlayerCallback() {
        @Override
        public void onPlayStart() {

        }

        @Override
        public void onPlayError(String s) {

        }

        @Override
        public void onPlayComplete() {

        }
    };


    private AudioRecorder.RecorderCallback recorderCallback = new AudioRecorder.RecorderCallback() {
        @Override
        public void onRecorderError(String s) {
            // Errors are only logged; no view changes and no tick starts.
            Log.i("AddAudio", "111 录音出错");
        }

        // Switches the UI to its recording state and starts the tick loop from zero with an
        // immediate first message.
        @Override
        public void onRecorderPrepared(String time) {
            Log.i("AddAudio", "111 录音准备完成：" + time);
            durationText.setVisibility(View.VISIBLE);
            clickRecordText.setText(R.string.click_finish);
            audioIcon.setImageResource(R.mipmap.icon_click_finish_audio);
            duration = 0;
            tickHandler.sendEmptyMessage(tickWhat);
        }
    };

    @Override
    public void onAssistantCreated(ChatAssistant assistant) {
        // The assistant's content is returned as the file URL, along with the counted seconds and
        // the assistant id.
        Intent intent = new Intent();
        intent.putExtra("fileUrl", assistant.getContent());
        intent.putExtra("duration", duration);
        intent.putExtra("id", assistant.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new AudioUploadPresenter(this);
        }
        return presenter;
    }
}
