/*
 * First flush step: for any result, it uploads trip data through the uploader held by its
 * UploadGpsCallback's parent, then continues with FlushStepTwo.
 */
package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

final class FlushStepOne implements ICallBack1MWithObject {
	final UploadGpsCallback parent;

	FlushStepOne(UploadGpsCallback parent) {
		this.parent = parent;
	}

	@Override
	public final void callBack(Object success) {
		UploadManager.uploadTripData(this.parent.parent.uploader, new FlushStepTwo(this));
	}
}
