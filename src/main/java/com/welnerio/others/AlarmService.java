/*
 * One service both arms the alarm and receives it. A start without ACTION_ALARM sets an alarm that
 * restarts this service with ACTION_ALARM. That restart calls DriveManager.endTrip when the config
 * says the SDK is running and sleeping, then stops the service. DriveManager is initialised on
 * every start, before its static config is read.
 */
package com.welnerio.others;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 休眠闹钟服务：启动时设置 30 分钟后的闹钟；闹钟到时，若 SDK 仍在运行且在休眠，则唤醒行程记录
 */
public final class AlarmService extends Service {
    /** The action of the intent that the alarm delivers back to the service */
    static final String ACTION_ALARM = "com.welnerio.action.ALARM";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DriveManager.init(getApplicationContext());
        if (intent != null && ACTION_ALARM.equals(intent.getAction())) {
            if (DriveManager.driveConfig.isSDKRunning() && DriveManager.driveConfig.isSleeping()) {
                DriveManager.endTrip();
            }
            // stopSelf(startId) stops the service only if no later start has arrived since.
            stopSelf(startId);
        } else {
            setAlarm(this, AlarmService.class);
        }
        return START_NOT_STICKY;
    }

    /**
     * Sets an alarm 30 minutes on whose intent starts the given service with ACTION_ALARM.
     */
    static void setAlarm(Context context, Class service) {
        Intent alarmIntent = new Intent(context, service).setAction(ACTION_ALARM);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so
        // set replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1800000L, pendingIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
