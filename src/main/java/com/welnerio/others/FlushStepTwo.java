/*
 * Second flush step: regardless of the result, it uploads motion extract data via the uploader
 * three parent links up, then FlushStepThree.
 */
package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

final class FlushStepTwo implements ICallBack1MWithObject {
	final FlushStepOne parent;

	FlushStepTwo(FlushStepOne parent) {
		this.parent = parent;
	}

	@Override
	public final void callBack(Object success) {
		UploadManager.uploadMotionExtractData(this.parent.parent.parent.uploader, new FlushStepThree(this));
	}
}
