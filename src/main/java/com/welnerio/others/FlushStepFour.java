/*
 * Final flush step: ignoring the result, it climbs five parent links to the uploader and calls
 * finishUpload.
 */
package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

final class FlushStepFour implements ICallBack1MWithObject {
	final FlushStepThree parent;

	FlushStepFour(FlushStepThree parent) {
		this.parent = parent;
	}

	@Override
	public final void callBack(Object success) {
		UploadManager.finishUpload(this.parent.parent.parent.parent.parent.uploader);
	}
}
