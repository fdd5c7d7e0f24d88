package com.welnerio.others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ACTION_TIME_TICK once a minute and starts the trip service again while the SDK runs and
 * is not sleeping, so a service the system stopped comes back.
 */
final class NoKillReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A stopped SDK is never restarted from here, and a sleeping one leaves the service down.
        if (DriveManager.driveConfig.isSDKRunning() && !DriveManager.driveConfig.isSleeping()) {
            DriveManager.startDriverService();
        }
    }
}
