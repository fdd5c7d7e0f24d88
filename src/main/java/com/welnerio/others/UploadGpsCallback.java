/*
 * Runs when the idle GPS stage finishes, starts the GPS point upload, and passes FlushStepOne as
 * the next stage.
 */
package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

final class UploadGpsCallback
        implements ICallBack1MWithObject {

    final UploadIdleGpsCallback parent;

    UploadGpsCallback(UploadIdleGpsCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void callBack(Object obj) {// 通过上一步的回调方法启动下一步
        UploadManager.uploadGpsData(parent.uploader, new FlushStepOne(this));
    }
}
