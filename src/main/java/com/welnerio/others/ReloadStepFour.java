/*
 * Last reload step: ignoring its argument, it reaches the UploadManager held by ReloadStepOne,
 * three parent links up, and finishes the upload.
 */
package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

final class ReloadStepFour implements ICallBack1MWithObject {
	final ReloadStepThree parent;

	ReloadStepFour(ReloadStepThree parent) {
		this.parent = parent;
	}

	@Override
	public final void callBack(Object object) {
		UploadManager.finishUpload(this.parent.parent.parent.owner);
	}
}
