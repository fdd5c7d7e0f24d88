package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

/**
 * Goes on to upload trips with the same callback once the rows are deleted.
 */
final class DriverDeletedCallback implements ICallBack1MWithObject
{
    final DriverUploadCallback parent;

    DriverDeletedCallback(DriverUploadCallback parent) { this.parent = parent; }

    @Override
    public final void callBack(Object objNull)
    {
        // Passes on the first callback, not this one, so the final result still reaches the
        // original caller.
        UploadManager.uploadTripData(this.parent.owner, this.parent.callback);
    }
}
