/*
 * Handles every message by registering the held listener with the provider named in msg.obj,
 * asking for updates every 1000 ms with no minimum distance. Because it holds only weak
 * references, once the manager or the listener has been collected, messages do nothing.
 */
package com.welnerio.location;

import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class LocationHandler extends Handler {
	public static final int REQUEST_LOCATION = 8;
	private WeakReference managerRef;
	private WeakReference listenerRef;

	public LocationHandler(LocationManager locationManager, LocationListener listener) {
		managerRef = new WeakReference(locationManager);
		listenerRef = new WeakReference(listener);
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		LocationManager manager = managerRef == null ? null : (LocationManager) managerRef.get();
		LocationListener listener = listenerRef == null ? null : (LocationListener) listenerRef.get();
		if(manager != null && listener != null) {
			manager.requestLocationUpdates(msg.obj + "", 1000, 0, listener);
		}  
	}
}
