package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

/**
 * Continues to stage 400 with the same callback once the rows are deleted.
 */
final class SaveDoneE implements ICallBack1MWithObject
{
    final SaveStepE parent;

    SaveDoneE(SaveStepE parent) { this.parent = parent; }

    @Override
    public final void callBack(Object objNull)
    {
        UploadManager.uploadMotionData(this.parent.owner, this.parent.callback);
    }
}
