/*
 * Runs after uploaded idle GPS rows are deleted and restarts the idle GPS stage with the parent's
 * uploader and next callback, repeating until too few rows remain.
 */
package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

final class IdleGpsRetryCallback
        implements ICallBack1MWithObject {

    final IdleGpsUploadCallback parent;

    IdleGpsRetryCallback(IdleGpsUploadCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void callBack(Object obj) {
        UploadManager.uploadIdleGpsData(parent.uploader, parent.callback);
    }
}
