package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

/**
 * Continues to stage 600 with the same callback once the rows are deleted.
 */
final class SaveDoneA implements ICallBack1MWithObject
{
    final SaveStepA parent;

    SaveDoneA(SaveStepA parent) { this.parent = parent; }

    @Override
    public final void callBack(Object objNull)
    {
        UploadManager.uploadTripData(this.parent.owner, this.parent.callback);
    }
}
