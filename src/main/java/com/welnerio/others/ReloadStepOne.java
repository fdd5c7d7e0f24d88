package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

/**
 * First step of the reload chain; it uploads GPS points, then trips and motion extracts.
 */
final class ReloadStepOne implements ICallBack1MWithObject {
	final UploadManager owner;

	ReloadStepOne(UploadManager owner) {
		this.owner = owner;
	}

	@Override
	public final void callBack(Object object) {
		UploadManager.uploadGpsData(this.owner, new ReloadStepTwo(this));
	}
}
