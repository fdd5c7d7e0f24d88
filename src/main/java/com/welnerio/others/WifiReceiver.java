package com.welnerio.others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络变化广播：休眠中断开 Wi-Fi 一分钟后唤醒行程记录，期间 Wi-Fi 恢复则取消
 */
public final class WifiReceiver extends BroadcastReceiver {
    /**
     * Static, since the system makes a new receiver for each broadcast and a later one has to
     * cancel the timer.
     */
    private static WifiTimeoutTimer timeoutTimer;

    @Override
    public void onReceive(Context context, Intent intent) {
        DriveManager.init(context.getApplicationContext());
        // Only a running, sleeping SDK reacts; otherwise a pending timer is left as it is.
        if (!DriveManager.driveConfig.isSDKRunning() || !DriveManager.driveConfig.isSleeping()) {
            return;
        }
        // Any network change cancels the pending wait, so Wi-Fi coming back within the minute
        // stops it.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (!DriveManager.isWifiConnected()) {
            timeoutTimer = new WifiTimeoutTimer(this);
            timeoutTimer.start();
        }
    }

    /**
     * Called when Wi-Fi has been gone for a minute.
     */
    void onWifiTimeout() {
        // Checked again at timeout, because Wi-Fi or the SDK state may have changed during the
        // minute.
        if (!DriveManager.isWifiConnected() && DriveManager.driveConfig.isSDKRunning()
                && DriveManager.driveConfig.isSleeping()) {
            DriveManager.endTrip();
        }
    }
}
