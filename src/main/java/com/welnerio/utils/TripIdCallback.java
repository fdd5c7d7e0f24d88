/*
 * Stores the integer id reported back after a trip insert on the owning recorder's current trip.
 */
package com.welnerio.utils;

import com.welnerio.callback.ICallBack1MWithObject;

final class TripIdCallback implements ICallBack1MWithObject {
    final TripRecorder owner;

    TripIdCallback(TripRecorder recorder) {
        this.owner = recorder;
    }

    @Override
    public final void callBack(Object obj) {
        this.owner.currentTrip.setId((Integer) obj);
    }
}
