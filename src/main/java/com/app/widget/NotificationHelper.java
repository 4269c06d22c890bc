/*
 * Posts message notifications described by a NotificationForm, each under the form's id. The large
 * icon is either loaded from the form's image URL or decoded from the configured app icon. One
 * shared instance is created on the first getInstance call, and on Android 8.0+ it creates its
 * high-importance channel at that moment. showNotification picks the icon source, and both paths
 * end in buildAndNotify, which attaches a broadcast PendingIntent carrying the form and posts the
 * notification.
 */
package com.app.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.app.controller.BaseController;
import com.app.controller.DataCallback;
import com.app.model.form.NotificationForm;

public class NotificationHelper {
    /**
     * Fixed channel id, shared by the channel created in the constructor and by every Android 8.0+
     * builder.
     */
    private String channelId = "channelId1";

    private Context context;
    private NotificationManager notificationManager; // 通知管理者
    private static NotificationHelper instance;


    private NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 8.0 以上创建通道
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "消息提醒", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Only the context passed on the first call is kept; later calls get the same instance
     * whatever context they pass.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public void showNotification(final NotificationForm form) {
        // Without an image URL, the configured icon is decoded and posted at once. Otherwise the
        // notification is posted only when the loader answers, and a null bitmap falls back to the
        // configured icon.
        if (TextUtils.isEmpty(form.getImageUrl())) {
            int iconResourceId = BaseController.getMainApi().getAppConfig2().iconResourceId;
            showNotificationWithIcon(form, iconResourceId);
        } else {
            BaseController.getImageLoader().loadBitmapSimple(form.getImageUrl(), false, new
                    DataCallback() {
                        @Override
                        public void dataCallback(Object data) {
                            onIconLoaded((Bitmap) data);
                        }

                        public void onIconLoaded(
                                Bitmap bitmap) {
                            if (bitmap == null) {
                                showNotificationWithIcon(
                                        form, BaseController.getMainApi()
                                                .getAppConfig2().iconResourceId);
                            } else {
                                buildAndNotify(form, bitmap);
                            }
                        }
                    });
        }
    }

    public void showNotificationWithIcon(NotificationForm form, int iconResId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconResId);
        buildAndNotify(form, bitmap);
    }

    public void buildAndNotify(NotificationForm form, Bitmap bitmap) {
        // The broadcast action is the package name plus .action.notification. The form is stored
        // under the key param so a receiver can read it back.
        Intent mainIntent = new Intent(context.getPackageName() + ".action.notification");
        // 将通知对象传递给mainIntent
        if (form != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", form);
            mainIntent.putExtras(bundle);
        }
        // The form id as request code gives forms with different ids separate PendingIntents, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same id.
        PendingIntent mainPendingIntent = PendingIntent.getBroadcast(context, form.getId(), mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // On Android 8.0+ the notification always auto-cancels and gets no sound here; the form's
        // isAutoCancel and getHasSound are read only in the older branch.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            // 具体的通知对象
            Notification.Builder builder = new Notification.Builder(context, channelId);
            builder.setSmallIcon(BaseController.getMainApi().getAppConfig2().iconResourceId).setLargeIcon(bitmap).setContentTitle(form.getTitle()).setContentText(form.getContent()).setNumber(1); // 消息数量

            builder.setContentIntent(mainPendingIntent);
            builder.setAutoCancel(true); // 自动消除

            // Posting under form.getId() replaces any earlier notification with the same id.
            notificationManager.notify(form.getId(), builder.build()); // 发送通知
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(BaseController.getMainApi().getAppConfig2().iconResourceId);
            builder.setContentIntent(mainPendingIntent);
            builder.setAutoCancel(form.isAutoCancel()); // 设置点击后是否自动删除通知栏消息
            builder.setLargeIcon(bitmap);
            builder.setContentTitle(form.getTitle()); // 通知标题
            builder.setContentText(form.getContent()); // 通知描述
            // A hasSound of 1 plays the default alarm sound; any other value leaves the sound
            // unset.
            if (form.getHasSound() == 1) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)); // 设置通知声音
            }
            notificationManager.notify(form.getId(), builder.build()); // 发送通知
        }
    }

    /**
     * Cancels every notification this app has posted through the system notification service, not
     * only the ones made by this helper.
     */
    public void cancelAllNotifications() {
        notificationManager.cancelAll();
    }
}
