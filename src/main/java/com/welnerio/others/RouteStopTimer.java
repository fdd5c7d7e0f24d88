/*
 * Five-minute countdown (300000 ms) that, unless cancelled, logs that the stop condition was met
 * and ends the tracker's current trip.
 */
package com.welnerio.others;

import android.os.CountDownTimer;

final class RouteStopTimer extends CountDownTimer {
	final TripTracker driver;

	RouteStopTimer(TripTracker driver) {
		super(300000L, 1000L);
		this.driver = driver;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}

	@Override
	public final void onFinish() {
		DriveManager.log("行程停止条件满足，行程停止");
		driver.endTrip();

	}
}
