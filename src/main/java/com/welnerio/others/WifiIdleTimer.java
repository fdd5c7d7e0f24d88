/*
 * Five-minute countdown that, if the tracker still has no GPS fix when it ends, marks the config
 * as sleeping, releases the tracker and stops the driver service.
 */
package com.welnerio.others;

import android.os.CountDownTimer;

final class WifiIdleTimer extends CountDownTimer {
	final TripTracker driver;

	WifiIdleTimer(TripTracker driver) {
		super(300000L, 1000L);
		this.driver = driver;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}

	@Override
	public final void onFinish() {
		if (!driver.gpsFixed) {
			DriveManager.log("wifi环境下五分钟内定位失败，认为在家开始休眠");
			driver.config.sleeping(true);
			driver.release();
			DriveManager.stopDriverService(true);
		}
	}
}
