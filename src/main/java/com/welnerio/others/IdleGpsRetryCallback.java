package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

/**
 * Runs the idle GPS upload again after a delete, with the same final callback.
 */
final class IdleGpsRetryCallback
        implements ICallBack1MWithObject {

    final IdleGpsUploadCallback parent;

    IdleGpsRetryCallback(IdleGpsUploadCallback onupload) {
        parent = onupload;
    }

    @Override
    public final void callBack(Object obj) {
        UploadManager.uploadIdleGpsData(parent.uploader, parent.callback);
    }
}
