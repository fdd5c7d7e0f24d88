package com.welnerio.others;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.welnerio.location.GpsLocator;

import java.lang.ref.WeakReference;

/**
 * On any message, starts locating with 1800000 ms, sets trackingStarted and restarts the given
 * countdown timer from its full length. The locator and timer are held only weakly, so once either
 * has been collected a message does nothing.
 */
final class TimerResetHandler extends Handler {
	private WeakReference locatorRef;
	private WeakReference timerRef;

	public TimerResetHandler(GpsLocator locator, CountDownTimer timer) {
		locatorRef = new WeakReference(locator);
		timerRef = new WeakReference(timer);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		GpsLocator locator = locatorRef == null ? null : (GpsLocator) locatorRef
				.get();
		CountDownTimer timer = timerRef == null ? null : (CountDownTimer) timerRef
				.get();
		if ((locator != null) && (timer != null)) {
			// 30分钟定位
			locator.startLocating(1800000L);
			TripTracker.trackingStarted = true;
			timer.cancel();
			timer.start();
		}
	}
}
