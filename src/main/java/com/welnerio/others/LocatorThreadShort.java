/*
 * Same sequence as LocatorThreadLong but with a 2000 ms locating argument: wait five seconds,
 * clear paused, prepare a looper, start locating, loop.
 */
package com.welnerio.others;

import android.os.Looper;

final class LocatorThreadShort extends Thread {
	final TripTracker driver;

	LocatorThreadShort(TripTracker driver) {
		this.driver = driver;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(5000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		TripTracker.clearPaused(driver);
		Looper.prepare();
		driver.gpsLocator.startLocating(2000L);
		Looper.loop();
	}
}
