/*
 * Background thread that waits two seconds, resets trips, then on its own looper starts the
 * periodic task if Wi-Fi is connected, otherwise starts locating with 60000 ms.
 */
package com.welnerio.others;

import android.os.Looper;

final class StartWifiThread extends Thread {
	final TripTracker driver;

	StartWifiThread(TripTracker driver) {
		this.driver = driver;
	}

	@Override
	public final void run() {
		try {
			sleep(2000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Looper.prepare();

		TripTracker.resetTrips();

		if (DriveManager.isWifiConnected()) {
			TripTracker.startPeriodicTask(driver);

		} else {
			driver.gpsLocator.startLocating(60000L);

		}
		Looper.loop();
	}
}
