/*
 * Counts down 100 seconds and, unless cancelled first, logs a message and switches the tracker
 * into idle mode through enterIdleMode; ticks do nothing.
 */
package com.welnerio.others;

import android.os.CountDownTimer;

final class BusyTimer extends CountDownTimer {
	final TripTracker driver;

	BusyTimer(TripTracker driver) {
		super(100000L, 1000L);
		this.driver = driver;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}

	@Override
	public final void onFinish() {

		DriveManager.log("忙时100个低于2.2235，切换为闲时");
		driver.enterIdleMode();

	}
}
