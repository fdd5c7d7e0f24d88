/*
 * Background thread that waits five seconds, clears the tracker's paused flag, prepares its own
 * looper, starts locating with 60000 ms and then blocks in Looper.loop.
 */
package com.welnerio.others;

import android.os.Looper;

final class LocatorThreadLong extends Thread {
	final TripTracker driver;

	LocatorThreadLong(TripTracker driver) {
		this.driver = driver;
	}

	@Override
	public final void run() {
		// An interrupted sleep only prints the trace; the thread still goes on to start locating.
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		TripTracker.clearPaused(this.driver);
		Looper.prepare();
		driver.gpsLocator.startLocating(60000L);
		Looper.loop();
	}
}
