package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

/**
 * Uploads the next batch of trips with the same callback once the rows are deleted.
 */
final class TripRetryCallback implements ICallBack1MWithObject
{
    final TripUploadCallback parent;

    TripRetryCallback(TripUploadCallback parent) { this.parent = parent; }

    @Override
    public final void callBack(Object objNull)
    {
        // Uploads the next trip batch with the first callback, so the final result reaches the
        // original caller.
        UploadManager.uploadTripData(this.parent.owner, this.parent.callback);
    }
}
