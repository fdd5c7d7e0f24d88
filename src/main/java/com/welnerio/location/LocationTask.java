/*
 * Timer task that, on each run, picks one enabled provider and sends it to the locator's handler.
 * The handler then makes the update request on its own thread, not on the timer thread.
 */
package com.welnerio.location;

import android.location.LocationManager;
import android.os.Message;
import android.text.TextUtils;

import com.welnerio.others.DriveManager;

import java.util.List;
import java.util.TimerTask;

final class LocationTask extends TimerTask {
	final GpsLocator locator;
	final long interval;

	LocationTask(GpsLocator locator, long interval) {
		super();
		this.locator = locator;
		this.interval = interval;
	}

	@Override
	public final void run() {
		try {
			String provider = "";
			List<String> providers = locator.locationManager.getProviders(true);
			if (providers != null && providers.size() > 0) {
		        // With a 2000 ms interval or a GPS fix, the order is GPS, then network, then
		        // passive; otherwise GPS is skipped and network comes before passive.
		        if (2000L == interval || locator.gpsFixed) {
					if (providers.contains(LocationManager.GPS_PROVIDER)) {
						provider = LocationManager.GPS_PROVIDER;
					} else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
						provider = LocationManager.NETWORK_PROVIDER;
					} else if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
						provider = LocationManager.PASSIVE_PROVIDER;
					}
		        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
					provider = LocationManager.NETWORK_PROVIDER;
		        } else if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
		        	provider = LocationManager.PASSIVE_PROVIDER;
				}
			}
			if(!TextUtils.isEmpty(provider)) {
				locator.handler.sendMessage(Message.obtain(locator.handler, LocationHandler.REQUEST_LOCATION, provider));
			} else locator.callback.callBack(null);
		} catch (Exception e) {
			// An exception ends only this run, after being logged; the timer keeps its schedule.
			DriveManager.log("OKLocation：start(final long interval)：" + e.getMessage());
		}
	}
}
