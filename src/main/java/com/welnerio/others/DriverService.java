/*
 * Runs the trip tracker for as long as the service lives. onCreate registers the no-kill receiver
 * and then builds the tracker, and onDestroy undoes both in reverse order before calling super.
 */
package com.welnerio.others;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 行程服务：运行 TripTracker，并注册防杀广播
 */
public final class DriverService extends Service {
    private TripTracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        DriveManager.registerNoKillReceiver(this);
        tracker = new TripTracker(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to restart the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        tracker.release();
        DriveManager.unregisterNoKillReceiver(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, never bound.
        return null;
    }
}
