/*
 * Shows and updates one status-bar notification per download task, keyed by task id and built from
 * a custom RemoteViews layout. showDownloadNotification builds a notification the first time a
 * task id is seen and caches it in downloadNotifications. Every call, new or cached, then goes
 * through updateNotificationView, which rewrites the title, speed, remaining time and progress and
 * reposts the notification under the same id. cancelNotification removes both the posted
 * notification and the cache entry, so a later call for that task builds a fresh one.
 */
package com.app.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.app.controller.BaseController;
import com.app.controller.DataCallback;
import com.app.core.R;
import com.app.download.DownloadInfo;
import com.app.util.MLog;
import com.app.util.Util;

import java.util.HashMap;

public class DownloadNotifier {

    // 基于安卓8.0的通知栏的实现

    public final int notificationId = 10000;
    /**
     * Used as the visible channel name when the channel is created on Android 8.0 and later; the
     * channel id itself comes from Util.getNotificationChannelOne().
     */
    private final String channelName = "down";
    private Context context;
    private NotificationManager notificationManager;
    private int smallIconResId = 0;
    private int notificationFlags = -1;
    private int notificationImgResId = -1;
    private int defaultNotificationId = 10000;
    /**
     * Cache of built notifications by task id. It is created lazily by ensureNotificationMap and
     * reused, so repeated progress updates change one RemoteViews instead of building a new
     * notification each time.
     */
    private HashMap<Integer, Notification> downloadNotifications = null;
    private HashMap<Integer, Notification> finishedNotifications = null;
    private Vibrator vibrator = null;

    // 震动
    long[] vibratePattern = {100, 300};


    public DownloadNotifier(Context context, int smallIconResId, int notificationFlags) {
        // Keeps the application context rather than the context passed in, so the notifier holds
        // no reference to the caller's own context.
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) this.context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        this.smallIconResId = smallIconResId;
        this.notificationFlags = notificationFlags;
        // Read once here, which means BaseController's main API and its app config must already be
        // available when a notifier is constructed.
        notificationImgResId = BaseController.getMainApi().getAppConfig2().notificationImg;
        // A failing vibrator lookup is swallowed and leaves vibrator null.
        try {
            this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Exception e) {
            this.vibrator = null;
        }
    }

    private void ensureNotificationMap() {
        if (downloadNotifications == null) {
            downloadNotifications = new HashMap<Integer, Notification>();
        }
    }

    public void showDownloadNotification(final DownloadInfo downloadInfo) {
        // With notifications disabled, nothing is built or cached, so a call made after they are
        // enabled still creates the notification from scratch.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return;
        }
        ensureNotificationMap();
        // A cached notification for this task id skips all the building below and only has its
        // view updated.
        Notification n = downloadNotifications.get(downloadInfo.getTaskId());

        if (n == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//当前手机的版本>=android8.0  8.0需要开启通知渠道才会通知
                MLog.i("notifier", "创建带通知渠道的通知");
                // Creating a channel whose id already exists does not add a second channel, so
                // running this for every new task keeps one channel. Vibration is turned off with
                // a zero pattern.
                NotificationChannel channel = new NotificationChannel(Util.getNotificationChannelOne().getId(), channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(channel);
                n = new Notification.Builder(context, Util.getNotificationChannelOne().getId())
                        .build();
            } else {   //Android8.0之前的
                MLog.i("legacy", "普通通知");
                n = new Notification();

            }
            // The value from getThreadCount is used as a drawable resource id for both the
            // status-bar icon and the layout image; -1 selects the system download icon instead.
            if (downloadInfo.getThreadCount() == -1) {  //未指定图标时使用系统下载图标
                n.icon = android.R.drawable.stat_sys_download; //应用在状态栏的通知图标
            } else {
                n.icon = downloadInfo.getThreadCount();
            }

            //采用自定义的view
            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_down);
            if (downloadInfo.getThreadCount() == -1) {  //未指定图标时使用系统下载图标
                remoteViews.setImageViewResource(R.id.img_icon, android.R.drawable.stat_sys_download);
            } else {
                remoteViews.setImageViewResource(R.id.img_icon, downloadInfo.getThreadCount());
            }

            // The file name is handed to the image loader as the image source. When a bitmap
            // arrives, the callback only swaps it into this RemoteViews, so it becomes visible the
            // next time updateNotificationView posts the notification.
            if (!TextUtils.isEmpty(downloadInfo.getFileName())) {
                BaseController.getImageLoader().loadBitmapSimple(downloadInfo.getFileName(), false, new DataCallback() {

                    @Override
                    public void dataCallback(Object data) {
                        setIconBitmap((Bitmap) data);
                    }

                    public void setIconBitmap(Bitmap bitmap) {
                        remoteViews.setImageViewBitmap(R.id.img_icon, bitmap);
                    }
                });
            }
            // The same text is used for the title line and the ticker: the notify_down string
            // followed by the task's name.
            String s = context.getString(R.string.notify_down) + downloadInfo.getName();
            remoteViews.setTextViewText(R.id.txt_download_name, s);
            n.contentView = remoteViews;   //自定义通知view
            n.tickerText = s;



            //设置通知点击之后需要发生的动作
            final Intent intent1 = new Intent();
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setAction(Intent.ACTION_VIEW);
            intent1.setDataAndType(Uri.parse("file://" + downloadInfo.getFilePath()), "application/vnd.android.package-archive");
            // The task id as request code keeps one PendingIntent per task, and
            // FLAG_UPDATE_CURRENT updates an existing one instead of creating another.
            n.contentIntent = PendingIntent.getActivity(context, downloadInfo.getTaskId(), intent1, PendingIntent.FLAG_UPDATE_CURRENT);

            downloadNotifications.put(downloadInfo.getTaskId(), n);

        }
        // Runs for both new and cached notifications, so every call reposts the task's current
        // state.
        updateNotificationView(downloadInfo, n);
    }

    //更新通知
    private void updateNotificationView(final DownloadInfo downloadInfo, final Notification notification) {

        // Nothing is updated or posted when the notification has no content view.
        if (notification.contentView != null) {


            // Priority 32 takes the failure branch: a red failure title, with the time and speed
            // text cleared. The progress bar is left as it was, because the percent update sits
            // only in the else branch.
            if (downloadInfo.getPriority() == 32)  //下载出错
            {
                String s = context.getString(R.string.notify_down_fail) + downloadInfo.getName();
                notification.contentView.setTextViewText(R.id.txt_download_name, s);
                notification.contentView.setTextColor(R.id.txt_download_name, Color.RED);
                notification.contentView.setTextViewText(R.id.txt_update_notification_remaining_time, "");
                notification.contentView.setTextViewText(R.id.txt_update_notification_speed, "");
            } else {
                // Priority 16 shows the success title and puts the notify_down_install text in the
                // remaining-time slot.
                if (downloadInfo.getPriority() == 16)  //下载完毕
                {
                    String s = context.getString(R.string.notify_down_success) + downloadInfo.getName();
                    notification.contentView.setTextViewText(R.id.txt_download_name, s);
                    notification.contentView.setTextViewText(R.id.txt_update_notification_remaining_time, context.getString(R.string.notify_down_install));
                    notification.contentView.setTextViewText(R.id.txt_update_notification_speed, "");
                } else {
                    // A speed of 0 or less skips the time and speed text, leaving their earlier
                    // values and avoiding a division by zero. For example, a total of 2,048,000
                    // with 512,000 done at speed 102,400 gives 1,536,000 / 102,400 = 15, which
                    // Util.formatTime renders with the second and minute strings.
                    if (downloadInfo.getSpeed() > 0) { //获取的下载速度大于0
                        int time = (int) ((downloadInfo.getTotalBytes() - downloadInfo.getDownloadedBytes()) / downloadInfo.getSpeed());   //计算剩余时间
                        String s = Util.formatTime(time, context.getString(R.string.notify_time_second),
                                context.getString(R.string.notify_time_minute));
                        notification.contentView.setTextViewText(R.id.txt_update_notification_remaining_time, s);
                        String sS = Util.formatSpeed(downloadInfo.getSpeed());
                        notification.contentView.setTextViewText(R.id.txt_update_notification_speed, sS);
                    }
                }
                // Multiplying by 100L keeps the product in long arithmetic; for example, 512,000
                // of 2,048,000 bytes gives 25. A total of 0 or less shows 0 instead of dividing.
                int percent = downloadInfo.getTotalBytes() > 0 ? (int) (downloadInfo.getDownloadedBytes() * 100L / downloadInfo.getTotalBytes()) : 0;
                notification.contentView.setProgressBar(R.id.pgb_update_notification, 100, percent, false);
            }

            // Posting with the task id replaces this task's earlier notification rather than
            // adding another.
            notificationManager.notify(downloadInfo.getTaskId(), notification);
        }
    }

    //移除通知栏的通知
    public void cancelNotification(DownloadInfo downloadInfo) {
        // Cancels by task id and drops the cache entry, so a later showDownloadNotification for
        // this task rebuilds the notification from scratch.
        notificationManager.cancel(downloadInfo.getTaskId());
        if (downloadNotifications != null) {
            downloadNotifications.remove(downloadInfo.getTaskId());
        }
    }

}
