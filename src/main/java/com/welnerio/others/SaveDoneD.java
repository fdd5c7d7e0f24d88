package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

/**
 * Continues to stage 500 with the same callback once the rows are deleted.
 */
final class SaveDoneD implements ICallBack1MWithObject
{
    final SaveStepD parent;

    SaveDoneD(SaveStepD parent) { this.parent = parent; }

    @Override
    public final void callBack(Object objNull)
    {
        UploadManager.uploadMotionExtractData(this.parent.owner, this.parent.callback);
    }
}
