/*
 * Timer task that, whenever gpsFixed is set, posts one message to the tracker's handler and then
 * clears the flag; catching exceptions keeps them out of the timer thread.
 */
package com.welnerio.others;

import java.util.TimerTask;

final class WifiScanTask extends TimerTask {
	final TripTracker driver;

	WifiScanTask(TripTracker driver) {
		this.driver = driver;
	}

	@Override
	public final void run() {
		try {
			if (driver.gpsFixed) {
				driver.handler.sendMessage(driver.handler.obtainMessage());
				TripTracker.clearGpsFixed(driver);
			}
		} catch (Exception e) {
			DriveManager.log("DriverManager：startWifi()：" + e.getMessage());
		}
	}
}
