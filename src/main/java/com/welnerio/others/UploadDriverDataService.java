/*
 * Runs one upload round per start command by having a new UploadManager request an upload token,
 * and is not restarted once killed.
 */
package com.welnerio.others;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 数据上传服务：每次启动执行一轮上传
 */
public final class UploadDriverDataService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new UploadManager(this).requestUploadToken();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
