package com.welnerio.example;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's part: Android 15 keeps GpsStatus listeners for an app that targets SDK 29 or lower, as
 * the SDK's manifest does, while Robolectric refuses them past SDK 30 whatever the app targets.
 * Named in robolectric.properties.
 */
@Implements(LocationManager.class)
public class LegacyGpsStatusShadow extends ShadowLocationManager {
    /**
     * A concurrent set, so the SDK may add and remove listeners from any thread. Adding the same
     * listener twice keeps it once.
     */
    private final Set<GpsStatus.Listener> listeners = ConcurrentHashMap.newKeySet();

    @Override
    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // Returning true tells the SDK the listener was accepted.
        listeners.add(listener);
        return true;
    }

    @Override
    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }
}
