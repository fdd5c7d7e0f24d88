/*
 * Passes each location result to the tracker's onLocationResult and logs any exception with its
 * message and full stack trace instead of letting it propagate to the caller.
 */
package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

import java.util.Arrays;

final class ReadPositionCallback implements ICallBack1MWithObject {
	final TripTracker driver;

	ReadPositionCallback(TripTracker driver) {
		this.driver = driver;
	}

	@Override
	public final void callBack(Object objLocation) {
		try {
			TripTracker.onLocationResult(this.driver, objLocation);
		} catch (Exception e) {
			DriveManager.log("处理定位数据异常->" + e.getMessage() + "："
					+ Arrays.toString(e.getStackTrace()));
		}
	}
}
