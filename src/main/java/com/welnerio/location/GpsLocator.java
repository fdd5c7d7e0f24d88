/*
 * Periodically asks Android for a location fix, filters each fix and hands the result to one
 * callback. startLocating schedules a LocationTask on a Timer. Each run of the task picks an
 * enabled provider and posts it to a LocationHandler, which registers this object for updates from
 * that provider. onLocationChanged runs each fix through validateLocation, which checks it against
 * the last accepted fix kept in DriveManager.driveConfig and stores it there if it passes.
 * Satellite status events update gpsFixed and satelliteCount, which the task and the callback
 * read.
 */
package com.welnerio.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.welnerio.callback.ICallBack1MWithObject;
import com.welnerio.others.DriveManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class provides a thin wrapper around Android's native {@link LocationManager}.
 */
@SuppressWarnings("deprecation")
public final class GpsLocator implements GpsStatus.Listener, LocationListener {
    /**
     * Starts true, so the task may choose GPS before any satellite status has arrived;
     * onGpsStatusChanged overwrites it later.
     */
    boolean gpsFixed = true;

    ICallBack1MWithObject callback;
    LocationManager locationManager;
	private LocationListener listener;
    LocationHandler handler;
	private Timer timer;
	private TimerTask timerTask;
	private short satelliteCount;
	private int rejectedCount = 0;

	public GpsLocator(Context context, ICallBack1MWithObject callback) {
		this.callback = callback;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.listener = this;
		// The handler keeps the manager and this listener only through weak references.
		this.handler = new LocationHandler(locationManager, listener);
	}

	/**
	 * 开启定位
	 * 
	 * @param interval 定位间隔
	 */
	public final void startLocating(final long interval) {
		if (locationManager == null) {
			DriveManager.log("GPS定位初始化失败：(start)");
			return;
		}
        // An interval of exactly 1800000 ms selects a 200 m accuracy limit and one-shot mode, in
        // which locating stops after the first callback; any other interval uses a 50 m limit.
        if (1800000L == interval) {
			DriveManager.log("WIFI环境下定位开始");
			DriveManager.driveConfig.setMinAccuracy(200);
        } else {
			DriveManager.log("定位开始");
			DriveManager.driveConfig.setMinAccuracy(50);
		}
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new LocationTask(this, interval);
		}
		if (timer != null && timerTask != null) {
			// The first run comes 1 s after this call, then one every interval ms; stopLocating
			// nulls both fields, so a later start builds a new Timer and task, because a cancelled
			// Timer cannot be scheduled again.
			timer.scheduleAtFixedRate(timerTask, 1000L, interval);
		}
		rejectedCount = 0;
		locationManager.addGpsStatusListener(this);
	}

	/** 关闭定位 */
	public final void stopLocating() {
		if (locationManager == null) {
			DriveManager.log("GPS定位初始化失败：(stop)");
			return;
		}
		DriveManager.log("定位结束：" + rejectedCount);
		if (timer != null) {
			timer.cancel();
	        timer.purge();
	        timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		// Also drops the update registration that LocationHandler made with this listener.
		locationManager.removeUpdates(this);
		locationManager.removeGpsStatusListener(this);
	}

	//
	//////////////////////////////////////////// Location Callback methods ///////////////////////////////////////////
	//

	private Location validLocation = null;
	@Override
	public void onLocationChanged(Location location) {
		if (locationManager == null) {
			DriveManager.log("GPS定位初始化失败：(onLocationChanged)");
			return;
		}
		if (location != null) {
			validLocation = validateLocation(location, System.currentTimeMillis());
			// In 50 m mode a rejected fix is only counted, and stopLocating logs the count; in 200
			// m mode a rejected fix still reaches the callback as null.
			if (validLocation == null && DriveManager.driveConfig.getMinAccuracy() == 50) {
				rejectedCount++;
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putShort("SATELLITES", satelliteCount);
	        // The extras go on the incoming fix, which validateLocation returns as the same object
	        // when it accepts it.
	        location.setExtras(bundle);
			callback.callBack(validLocation);
			if (DriveManager.driveConfig.getMinAccuracy() == 200) {
				stopLocating();
			}
		} else {
			callback.callBack(null);
			DriveManager.log("定位为空");
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Do nothing.
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Do nothing.
	}

	@Override
	public void onProviderDisabled(String provider) {
		DriveManager.log("GPS手动关闭");
		// Turning the provider off stops the driver service through DriveManager.
		DriveManager.stopDriverService(false);
	}

	@Override
	public void onGpsStatusChanged(int event) {
		if (GpsStatus.GPS_EVENT_SATELLITE_STATUS == event) {
			// SAT_STATUS
			satelliteCount = 0;
			for (GpsSatellite satellite : locationManager.getGpsStatus(null).getSatellites()) {
				if (satellite.usedInFix()) {
					satelliteCount++;
				}
			}
			// Three or more satellites used in the fix count as fixed; with 0 to 2, LocationTask
			// skips GPS unless the interval is 2000 ms.
			gpsFixed = (satelliteCount > 2);
		}
	}

	/** 销毁 */
	public final void destroy() {
		stopLocating();
		// Discards any provider request the timer task has queued but not yet handled.
		handler.removeCallbacksAndMessages(null);
		// A destroyed locator starts no more: startLocating and stopLocating return at once.
		locationManager = null;
	}

	private Location validateLocation(Location location, long now) {
		// filter out bad locations
		Location localLocation = location;
		if (DriveManager.driveConfig.getCurrentLocationInfo() != null) {
			// The speed implied by the last accepted fix may be at most 357 m/s: 1000 m in 2 s
			// gives 500 m/s and is dropped. Equal timestamps give an infinite speed, which is
			// dropped, unless the distance is also 0, where NaN passes.
			long timeDiffMs = Math.abs(localLocation.getTime() - DriveManager.driveConfig.getCurrentLocationInfo().getTime());
			double distanceDiffM = GeoUtils.distance(localLocation.getLatitude(), localLocation.getLongitude(), DriveManager.driveConfig.getCurrentLocationInfo().getLatitude(), DriveManager.driveConfig.getCurrentLocationInfo().getLongitude());
			double timeDiffSec = timeDiffMs / 1000.0;
			// speed in m/s since the last accepted location
			double speedMps = distanceDiffM / timeDiffSec;
			boolean latLonOk = !(Math.abs(speedMps) > 357);
			if (!latLonOk) {
				// discard bad location
				localLocation = null;
			}
		}
		if (localLocation != null) {
			// A fix with no accuracy or with accuracy 0 is dropped; otherwise it must be within
			// the limit, so an 80 m fix fails the 50 m limit.
			if (localLocation.hasAccuracy() && 0 != localLocation.getAccuracy()) {
				boolean accuracyOk = !(DriveManager.driveConfig.getMinAccuracy() < Math.abs(localLocation.getAccuracy()));
				if (!accuracyOk) {
					// Discard bad location
					long retryIntervalMs = 60 * 1000;
					// The first inaccurate fix opens a 60 s window in the shared config;
					// inaccurate fixes are dropped both inside and after it, and once 60 s have
					// passed the window resets to 0.
					if (DriveManager.driveConfig.getFirstRetryTimeStamp() == 0) {
						DriveManager.driveConfig.setFirstRetryTimeStamp(System.currentTimeMillis());
					}
					if ((now - DriveManager.driveConfig.getFirstRetryTimeStamp()) <= retryIntervalMs) {
						localLocation = null;
						Log.d("aaa(1)", "已丢弃不精确点:" + location.getAccuracy());
					} else if (now - DriveManager.driveConfig.getFirstRetryTimeStamp() > retryIntervalMs) {
						localLocation = null;
						Log.d("aaa(2)", "已丢弃不精确点:" + location.getAccuracy());
						// reset retry timer
						DriveManager.driveConfig.setFirstRetryTimeStamp(0);
					} else {
						// clear timestamp
						DriveManager.driveConfig.setFirstRetryTimeStamp(0);
					}
				}
			} else {
				localLocation = null;
			}
		}
		if (localLocation != null) {
			if (DriveManager.driveConfig.hasValidLocation()) {
				double distSinceCurrentLocation = GeoUtils.distance(localLocation.getLatitude(), localLocation.getLongitude(), DriveManager.driveConfig.getCurrentLatitude(), DriveManager.driveConfig.getCurrentLongitude());
				if (0.0 > distSinceCurrentLocation) {
					// discard bad location
					localLocation = null;
				}
			}

			// An accepted fix clears any open inaccuracy window.
			if (localLocation != null)
				DriveManager.driveConfig.setFirstRetryTimeStamp(0);
		}
		if (localLocation != null) {
			// The accepted fix becomes the reference for the next speed check.
			DriveManager.driveConfig.setCurrentLocationInfo(localLocation);
		}
		return localLocation;
	}
}
