package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

/**
 * First step of the flush chain; it ignores the upload result and always continues to the next
 * stage.
 */
final class FlushStepOne implements ICallBack1MWithObject {
	final UploadGpsCallback parent;

	FlushStepOne(UploadGpsCallback parent) {
		this.parent = parent;
	}

	@Override
	public final void callBack(Object success) {
		UploadManager.access$600(this.parent.parent.parent, new FlushStepTwo(this));
	}
}
