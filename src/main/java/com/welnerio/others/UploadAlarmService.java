/*
 * Acts on each start command by its intent. An alarm intent runs one upload round and stops that
 * start, while any other start, a null intent included, schedules the alarm through AlarmService.
 */
package com.welnerio.others;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 上传重试服务：上传失败后设置 30 分钟后的闹钟；闹钟到时重新检查网络、行程与数据并上传
 */
public final class UploadAlarmService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DriveManager.init(getApplicationContext());
        if (intent != null && AlarmService.ACTION_ALARM.equals(intent.getAction())) {
            DriveManager.startUploadService();
            stopSelf(startId);
        } else {
            AlarmService.setAlarm(this, UploadAlarmService.class);
        }
        // Not sticky, so the system does not restart it with a null intent, which would schedule
        // the alarm again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
