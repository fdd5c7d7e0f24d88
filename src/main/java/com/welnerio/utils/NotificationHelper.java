/*
 * Shows a notification whose tap opens the system location settings screen. The
 * NotificationManager is looked up once and kept in a static field, while a fresh builder is made
 * on each call. The short ticker also serves as the content text, and the longer text appears in
 * the expanded big-text style.
 */
package com.welnerio.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * @class NotificationHelper
 * @description 系统通知工具类：
 *              显示通知，点击后跳转到系统定位设置页，使用 NotificationCompat 构建，
 *              单例 manager 保证通知管理器只获取一次
 */
public class NotificationHelper {
    private static NotificationManager manager;
    private static NotificationCompat.Builder builder;

    private static NotificationManager getManager(Context context) {
        if (manager == null) {
            // Double-checked locking: the field is tested again under the class lock so two first
            // callers fetch the manager only once.
            synchronized (NotificationHelper.class) {
                if (manager == null) {
                    manager = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                }
            }
        }
        return manager;
    }

    public static void showNotification(Context context, String ticker, String text) {
        manager = getManager(context);
        builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        builder.setContentTitle("WelneRio").setContentText(ticker)
                .setContentIntent(PendingIntent.getActivity(context, 1, intent,
                        16))
                .setTicker(ticker).setSmallIcon(android.R.drawable.ic_dialog_map)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        notification.icon = android.R.drawable.ic_dialog_map;
        // Posting with a fixed id replaces any earlier notification from this method instead of
        // adding another; setAutoCancel removes it once tapped.
        manager.notify(2017, notification);
    }

}
