/*
 * Five-minute countdown (300000 ms) that, unless cancelled, logs, ends the tracker's current trip
 * and only then clears its GPS-timer-running flag.
 */
package com.welnerio.others;

import android.os.CountDownTimer;

final class EmptyRoadTimer extends CountDownTimer {
	final TripTracker driver;

	EmptyRoadTimer(TripTracker driver) {
		super(300000L, 1000L);
		this.driver = driver;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}

	@Override
	public final void onFinish() {
		DriveManager.log("5分钟空，行程停止");
		driver.endTrip();
		TripTracker.clearGpsTimerRunning(this.driver);
	}
}
