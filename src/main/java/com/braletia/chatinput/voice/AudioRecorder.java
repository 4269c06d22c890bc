package com.braletia.chatinput.voice;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.util.UUID;

/**
 * The one voice recorder of the app (MediaRecorder, AAC in .m4a files). prepareAudio starts a
 * take in a new file of the directory given to getInstance; release ends it and keeps the file,
 * cancel ends it and deletes the file.
 */
public class AudioRecorder {

    private static AudioRecorder instance;

    private String saveDir;
    private String filePath;
    private MediaRecorder mediaRecorder;
    private boolean recording;
    private RecorderCallback callback;

    private AudioRecorder() {
    }

    /**
     * The shared recorder, from now on saving into saveDir.
     */
    public static synchronized AudioRecorder getInstance(String saveDir) {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        instance.saveDir = saveDir;
        return instance;
    }

    public void setCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts a take in a new file; reports the file's path when recording, or the cause when the
     * recorder could not start.
     */
    public void prepareAudio() {
        stopRecorder();
        try {
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            filePath = new File(dir, UUID.randomUUID().toString() + ".m4a").getAbsolutePath();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setAudioSamplingRate(16000);
            mediaRecorder.setAudioEncodingBitRate(32000);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
        } catch (Exception e) {
            Log.w("voice_input", "recorder failed to start", e);
            releaseRecorder();
            deleteFile();
            if (callback != null) callback.onRecorderError(String.valueOf(e.getMessage()));
            return;
        }
        if (callback != null) callback.onRecorderPrepared(filePath);
    }

    /**
     * Loudness of the take now, from 1 to maxLevel (1 when not recording).
     */
    public int getVoiceLevel(int maxLevel) {
        if (recording && mediaRecorder != null) {
            try {
                return maxLevel * mediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (IllegalStateException e) {
                Log.w("voice_input", "amplitude unavailable", e);
            }
        }
        return 1;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * The file of the current or last kept take; null after cancel.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Ends the take and keeps its file.
     */
    public void release() {
        stopRecorder();
    }

    /**
     * Ends the take and deletes its file.
     */
    public void cancel() {
        stopRecorder();
        deleteFile();
    }

    private void stopRecorder() {
        if (mediaRecorder != null && recording) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop right after start has no audio; the file is unusable
                Log.w("voice_input", "recorder stopped without data", e);
            }
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        recording = false;
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void deleteFile() {
        if (filePath != null) {
            new File(filePath).delete();
            filePath = null;
        }
    }

    public interface RecorderCallback {
        void onRecorderError(String cause);

        void onRecorderPrepared(String recordedPath);
    }
}
