package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

/**
 * Uploads the next batch of motion extracts with the same callback once the rows are deleted.
 */
final class MotionExtractRetryCallback implements ICallBack1MWithObject
{
    final MotionExtractUploadCallback parent;

    MotionExtractRetryCallback(MotionExtractUploadCallback parent) { this.parent = parent; }

    @Override
    public final void callBack(Object objNull)
    {
        // Uploads the next motion extract batch with the first callback, so the final result
        // reaches the original caller.
        UploadManager.uploadMotionExtractData(this.parent.owner, this.parent.callback);
    }
}
