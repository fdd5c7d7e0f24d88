/*
 * Handles the outcome of a motion extract batch upload: success deletes that same list from the
 * local motion extract store and continues through MotionExtractRetryCallback, while failure
 * passes null to the caller's callback.
 */
package com.welnerio.others;

import com.welnerio.DBHelper.MotionExtractDao;
import com.welnerio.callback.ICallBack1MWithObject;

import java.util.LinkedList;

final class MotionExtractUploadCallback implements ICallBack1MWithObject
{
    final LinkedList list;
    final ICallBack1MWithObject callback;
    final UploadManager owner;

    MotionExtractUploadCallback(UploadManager owner, LinkedList list, ICallBack1MWithObject callback) {
        this.owner = owner;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public final void callBack(Object objSuccess)
    {
        // A null or non-Boolean result throws here instead of reaching either branch.
        if (((Boolean)objSuccess).booleanValue()) {
            MotionExtractDao.getInstance().delete(this.list, new MotionExtractRetryCallback(this));
            return;
        }
        this.callback.callBack(null);
    }
}
