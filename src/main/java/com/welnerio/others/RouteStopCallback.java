/*
 * When invoked, logs that the walking condition was met, cancels tripEndTimer so it cannot also
 * fire later, then ends the trip.
 */
package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

final class RouteStopCallback implements ICallBack1MWithObject {
	final TripTracker driver;

	RouteStopCallback(TripTracker driver) {
		this.driver = driver;
	}

	@Override
	public final void callBack(Object objNull) {
		DriveManager.log("行程步行条件满足，行程停止");
		driver.tripEndTimer.cancel();
		driver.endTrip();
	}
}
