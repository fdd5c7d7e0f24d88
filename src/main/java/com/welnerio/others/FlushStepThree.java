/*
 * Third flush step: regardless of the result, it uploads motion data via the uploader four parent
 * links up, continuing with FlushStepFour.
 */
package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

final class FlushStepThree implements ICallBack1MWithObject {
	final FlushStepTwo parent;

	FlushStepThree(FlushStepTwo parent) {
		this.parent = parent;
	}

	@Override
	public final void callBack(Object success) {
		UploadManager.uploadMotionData(this.parent.parent.parent.parent.uploader, new FlushStepFour(this));
	}
}
