/*
 * Third reload step: ignoring its argument, it uploads motion extract data through ReloadStepOne's
 * owner and continues with ReloadStepFour.
 */
package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

final class ReloadStepThree implements ICallBack1MWithObject {
	final ReloadStepTwo parent;

	ReloadStepThree(ReloadStepTwo parent) {
		this.parent = parent;
	}

	@Override
	public final void callBack(Object object) {
		UploadManager.uploadMotionExtractData(this.parent.parent.owner, new ReloadStepFour(this));
	}
}
