package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

/**
 * Continues to stage 700 with the same callback once the rows are deleted.
 */
final class SaveDoneB implements ICallBack1MWithObject
{
    final SaveStepB parent;

    SaveDoneB(SaveStepB parent) { this.parent = parent; }

    @Override
    public final void callBack(Object objNull)
    {
        UploadManager.uploadGpsData(this.parent.owner, this.parent.callback);
    }
}
