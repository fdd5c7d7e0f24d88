package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

/**
 * Uploads the next batch of GPS points with the same callback once the rows are deleted.
 */
final class GpsRetryCallback implements ICallBack1MWithObject
{
    final GpsUploadCallback parent;

    GpsRetryCallback(GpsUploadCallback parent) { this.parent = parent; }

    @Override
    public final void callBack(Object objNull)
    {
        // Uploads the next GPS batch with the first callback, so the final result reaches the
        // original caller.
        UploadManager.uploadGpsData(this.parent.owner, this.parent.callback);
    }
}
