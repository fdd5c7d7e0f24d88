/*
 * Five-second one-shot countdown started by endTrip; when it ends it clears sleeping, restarts the
 * drive service and drops its own reference.
 */
package com.welnerio.others;

import android.os.CountDownTimer;

final class IdleTimer extends CountDownTimer {

    IdleTimer() {
        super(5 * 1000, 1000);
    }

    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {
        DriveManager.driveConfig.sleeping(false);
        DriveManager.startDriverService();
        DriveManager.idleTimer = null;
    }
}
