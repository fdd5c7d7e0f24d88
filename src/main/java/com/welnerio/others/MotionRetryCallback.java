package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

/**
 * Uploads the next batch of motion rows with the same callback once the rows are deleted.
 */
final class MotionRetryCallback implements ICallBack1MWithObject
{
    final MotionUploadCallback parent;

    MotionRetryCallback(MotionUploadCallback parent) { this.parent = parent; }

    @Override
    public final void callBack(Object objNull)
    {
        // Uploads the next motion batch with the first callback, so the final result reaches the
        // original caller.
        UploadManager.uploadMotionData(this.parent.owner, this.parent.callback);
    }
}
