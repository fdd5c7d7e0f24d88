/*
 * Second reload step: ignoring its argument, it uploads trip data through ReloadStepOne's owner
 * and continues with ReloadStepThree.
 */
package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

final class ReloadStepTwo implements ICallBack1MWithObject {
	final ReloadStepOne parent;

	ReloadStepTwo(ReloadStepOne parent) {
		this.parent = parent;
	}

	@Override
	public final void callBack(Object object) {
		UploadManager.uploadTripData(this.parent.owner, new ReloadStepThree(this));
	}
}
