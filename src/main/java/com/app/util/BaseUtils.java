/*
 * Static helpers for assets and device feedback: listing an asset folder, vibrating, and playing a
 * notification sound. playSound picks the sound by the current user's type. Type 1 plays a bundled
 * raw resource at half volume through a throwaway MediaPlayer, and any other type plays the system
 * default notification ringtone.
 */
package com.app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.app.controller.AppController;
import com.auction.base.R;

import java.io.IOException;

public class BaseUtils {
    /**
     * 列出assets资源文件夹下的文件名
     *
     * @param filePathName 文件夹路径
     * @return 文件名数组，读取失败时返回null
     */
    public static String[] getFileList(Context context, String filePathName) {
        // am.list returns the names directly under the asset folder; an IOException yields null,
        // so callers must handle null as well as an empty array.
        AssetManager am = context.getAssets();
        String[] list = null;
        try {
            list = am.list(filePathName);
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 手机震动
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    // 提示音
    public static void playSound(Context context) {
        // Reads the current user through AppController, so a user must already be loaded when this
        // is called.
        if (AppController.getUserApi().getCurrentUser().getUser_type() == 1) {
            playSoundByMedia(context, R.raw.prompt_sound);
        } else {
            playSystemSound(context);
        }
    }

    public static void playSystemSound(Context context) {

        // The default notification URI is resolved on each call, so a change in the system setting
        // applies to the next sound.
        Ringtone rt = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        MLog.i("devlog", "BaseUtils playSound");
        rt.play();
    }

    /**
     * Each call creates its own MediaPlayer and prepares it synchronously on the calling thread.
     * The completion listener releases it after playback, and the IOException path releases it at
     * once, so no player is kept between calls.
     */
    public static void playSoundByMedia(Context context, int resId) {
        final String TAG = "devlog";
        try {
            MediaPlayer mp;
            mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 设置播放音效
            try {
                // 获得res
                AssetFileDescriptor fileDescriptor = context.getResources()
                        .openRawResourceFd(resId);
                mp.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                // The descriptor can be closed here because setDataSource has already taken the
                // file descriptor.
                fileDescriptor.close();
                // 设置声音大小 , 0.0f，1.0f 之间
                mp.setVolume(0.5f, 0.5f);
                // 加载音效
                mp.prepare();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                // 播放音效
                mp.start();
                MLog.i(TAG, "BaseUtils playSoundByMedia");

            } catch (IOException e) {
                mp.release();
                e.printStackTrace();
            }
        } catch (Exception e) {
            // The outer catch only prints other runtime failures, such as state errors from the
            // player.
            e.printStackTrace();
        }
    }

}
