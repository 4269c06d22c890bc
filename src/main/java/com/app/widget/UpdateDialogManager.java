/*
 * Drives the in-app update flow: a prompt dialog describing the new version, then a progress
 * dialog that downloads the package and offers to install it. One shared instance remembers the
 * most recently shown dialog through setCurrentDialog. The update button in showUpdateDialog leads
 * to showDownloadDialog, which queues a DownloadManager task. That task's listener posts messages
 * to a Handler, which updates the progress, switches to the install state, or dismisses the dialog
 * with a toast. Both methods return without showing anything when the file URL is empty.
 */
package com.app.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.controller.MainApi;
import com.app.core.R;
import com.app.dialog.BaseDialog;
import com.app.download.DownloadInfo;
import com.app.download.DownloadListener;
import com.app.download.DownloadManager;
import com.app.listener.DialogClickListener;
import com.app.model.RuntimeData;
import com.app.model.protocol.UpdateP;
import com.app.util.MLog;
import com.app.util.Util;

public class UpdateDialogManager {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static UpdateDialogManager dialogManager;

    public static UpdateDialogManager getInstance() {
        if (dialogManager == null) {
            dialogManager = new UpdateDialogManager();
        }
        return dialogManager;

    }

    /**
     * The most recent dialog from either method; each method stores its dialog here before showing
     * it.
     */
    private Dialog dialog;

    public void setCurrentDialog(Dialog dialog) {
        this.dialog = dialog;
    }


    /**
     * 显示更新窗口
     */
    public void showUpdateDialog(final MainApi mainApi, final UpdateP updateInfo, final DialogClickListener listener) {
        final Activity activity = mainApi.getCurrentActivity2();
        // No dialog is built for an activity that Util reports as unusable, or when there is no
        // file URL to download.
        if (!Util.isActivityUseable(activity)) {
            return;
        }
        MLog.i(activity.getClass().getName());
        if (TextUtils.isEmpty(updateInfo.file_url)) {
            return;
        }
        final Dialog dialog = new BaseDialog(activity, R.style.myDialogTheme);
        setCurrentDialog(dialog);
        // Not cancelable, so only the dialog's own buttons close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_version_update);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_update_tip_title);//更新的版本号
        TextView txtFeature = (TextView) dialog.findViewById(R.id.txt_update_tip_feature);//更新的内容
        TextView txtVersionName = dialog.findViewById(R.id.tv_version);
        // version_name is formatted into the version_name resource. tv_update_time may be absent
        // from the layout; when present, it gets the update_time string followed by
        // created_at_text.
        txtVersionName.setText(String.format(activity.getResources().getString(R.string.version_name),updateInfo.version_name));
        TextView tv_update_time = dialog.findViewById(R.id.tv_update_time);
        if (tv_update_time != null){
            tv_update_time.setText( activity.getResources().getString(R.string.update_time)+  updateInfo.created_at_text);
        }
        if (txtTitle != null) {
            // An empty version name uses the default title; otherwise the name is formatted into
            // update_title.
            if (TextUtils.isEmpty(updateInfo.version_name)) {
                txtTitle.setText(activity.getResources().getString(R.string.update_title_default));
            } else {
                txtTitle.setText(String.format(activity.getResources().getString(R.string.update_title), updateInfo.version_name));
            }
        }
        if (txtFeature != null && !TextUtils.isEmpty(updateInfo.feature)) {
        	// CRLF line breaks become <br> because Html.fromHtml treats plain newlines as spaces.
        	// Feature text longer than 200 characters is also made scrollable.
        	String feature=updateInfo.feature.replace("\r\n","<br>");

            txtFeature.setText(Html.fromHtml(feature));
            if (updateInfo.feature!=null&&updateInfo.feature.length()>200){
                txtFeature.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
        }

        //进行更新
        View btn_update = dialog.findViewById(R.id.btn_update_tip_update);
        //取消更新
        View btn_ignore = dialog.findViewById(R.id.btn_update_tip_ignore);
        View view_line_split = dialog.findViewById(R.id.view_line_split);
        if (view_line_split != null) {
            // force_update 1 hides both the divider and the ignore button. Since the dialog is not
            // cancelable, update is then the only way out.
            view_line_split.setVisibility(updateInfo.force_update == 1 ? View.GONE : View.VISIBLE);
        }
        if (updateInfo.force_update == 1) {
            btn_ignore.setVisibility(View.GONE);  //强制更新
        } else {
            btn_ignore.setVisibility(View.VISIBLE);  //弱更新
        }

        btn_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    // Ignoring reports to the listener with a null first argument and 1 as the
                    // second.
                    listener.onClick(null, 1);
                }
            }
        });
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Update dismisses this prompt and opens the download dialog with the same update
                // data.
                showDownloadDialog(mainApi, updateInfo);
            }
        });
        // An exception from show is printed and swallowed, so the caller never sees it.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示下载的进度条
     *
     * @param mainApi
     * @param updateInfo
     */
    @SuppressLint("HandlerLeak")
    public void showDownloadDialog(final MainApi mainApi, final UpdateP updateInfo) {
        final Activity activity = mainApi.getCurrentActivity2();
        // This checks only isFinishing, so the current activity must be non-null when this method
        // is called.
        if (activity.isFinishing()) {
            return;
        }

        if (TextUtils.isEmpty(updateInfo.file_url)) {
            return;
        }

        final Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
        setCurrentDialog(dialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.update_dialog_down);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
        final TextView textTitle = dialog.findViewById(R.id.txt_update_down_title);
        final TextView timeView = (TextView) dialog.findViewById(R.id.txt_update_down_time);
        final TextView speedView = (TextView) dialog.findViewById(R.id.txt_update_down_speed);

        final Button buttonInstall = (Button) dialog.findViewById(R.id.btn_update_down_install);  //安装按钮
        // The install button stays hidden until the success message arrives.
        buttonInstall.setVisibility(View.GONE);

        final ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.pgb_update_down);
        progress.setMax(100);
        String newName = "V" + updateInfo.version_name;
        // The title uses update_title_down with "V" plus the version name, for example V2.1, or
        // the default title when the version name is empty.
        String str = TextUtils.isEmpty(updateInfo.version_name) ? activity.getResources().getString(R.string.update_title_default) : String.format(activity.getResources().getString(R.string.update_title_down), newName);
        if (textTitle != null) {
            textTitle.setText(str);
        }
        //处理下载进度、完成和失败
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) { // 下载完成
                    // On success it shows the install button, hides the bar, time and speed, and
                    // puts the task's name into the update_down_success title.
                    if (msg.obj != null) {
                        DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
                        buttonInstall.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        timeView.setVisibility(View.GONE);
                        speedView.setVisibility(View.GONE);
                        String title = String.format(activity.getString(R.string.update_down_success), downloadInfo.getName());
                        textTitle.setText(title);
                    }
                } else if (msg.what == 1) {//下载失败
                    // On failure it closes the dialog and shows the update_fail toast.
                    dialog.dismiss();
                    Toast.makeText(activity, activity.getString(R.string.update_fail), Toast.LENGTH_LONG).show();
                } else if (msg.what == 2)  //下载中
                {
                    if (msg.obj == null) {
                        return;
                    }
                    DownloadInfo mInfo = (DownloadInfo) msg.obj;
                    // Same percent rule as the notification; for example, 512,000 of 2,048,000
                    // bytes gives 25. A speed of 0 returns right after the bar is set, leaving the
                    // time and speed text unchanged.
                    int percent = mInfo.getTotalBytes() > 0 ? (int) (mInfo.getDownloadedBytes() * 100L / mInfo.getTotalBytes()) : 0;
                    progress.setProgress(percent);

                    if (mInfo.getSpeed() == 0)  //下载速度为0
                    {
                        return;
                    }
                    // For example, 1,536,000 remaining bytes at speed 102,400 gives 15, which
                    // formatTime renders with the second and minute strings.
                    int time = (int) ((mInfo.getTotalBytes() - mInfo.getDownloadedBytes()) / mInfo.getSpeed());
                    String sTime = Util.formatTime(time, activity.getString(R.string.notify_time_second),
                            activity.getString(R.string.notify_time_minute));
                    timeView.setText(sTime);
                    String sSpeed = Util.formatSpeed(mInfo.getSpeed());
                    speedView.setText(sSpeed);
                }
            }
        };
        //开始下载
        final DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setName(newName);
        // The URL is resolved through RuntimeData and written back into updateInfo, so that object
        // carries the resolved URL afterwards.
        updateInfo.file_url = RuntimeData.getInstance().getURL(updateInfo.file_url);

        downloadInfo.setCurrentUrl(updateInfo.file_url);
        // Only the update, success and failure callbacks act; start, resume, pause and cancel do
        // nothing.
        DownloadManager.getInstance().addTask(downloadInfo, new DownloadListener() {
            @Override
            public void onDownloadStart(DownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloadUpdated(DownloadInfo downloadInfo) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = downloadInfo;
                handler.sendMessage(msg);
            }

            @Override
            public void onDownloadResumed(DownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloadPaused(DownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloadSuccessed(DownloadInfo downloadInfo) {
                // On success the package is opened at once and the task is removed from
                // DownloadManager before the dialog switches to its install state.
                Util.openAPK(activity, downloadInfo.getFilePath());
                DownloadManager.getInstance().removeTask(downloadInfo);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = downloadInfo;
                handler.sendMessage(msg);
            }

            @Override
            public void onDownloadFailed(DownloadInfo downloadInfo) {
                // A failed task is removed from DownloadManager, and the empty message 1 closes
                // the dialog.
                DownloadManager.getInstance().removeTask(downloadInfo);
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onDownloadCanceled(DownloadInfo downloadInfo) {

            }
        });
        buttonInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Install opens the package at downloadInfo's file path again, clears the session
                // and ends the process with System.exit(0).
                Util.openAPK(activity, downloadInfo.getFilePath());
                mainApi.clearSession();
                System.exit(0);   //关闭APP

            }
        });
        // The width is set after show, from the screen metrics: 90% of the width when the screen
        // is taller than wide, otherwise 50%. For example, 1080×1920 gives 972 and 1920×1080 gives
        // 960.
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int height = metrics.heightPixels;
        int wight = metrics.widthPixels;
        if (height > wight) { //竖屏
            layoutParams.width = (int) (wight * 0.9);
        } else { //横屏
            layoutParams.width = (int)(wight * 0.5);
        }
        dialog.getWindow().setAttributes(layoutParams);
    }
}
