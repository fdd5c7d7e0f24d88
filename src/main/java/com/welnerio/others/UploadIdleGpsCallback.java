/*
 * Runs after the driver stage and starts the idle GPS upload, chaining on to UploadGpsCallback.
 */
package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;

final class UploadIdleGpsCallback implements ICallBack1MWithObject {
	
	final UploadManager uploader;
	
	UploadIdleGpsCallback(UploadManager uploader){
		this.uploader = uploader;
	}
	
	@Override
	public final void callBack(Object request) {
		UploadManager.uploadIdleGpsData(uploader, new UploadGpsCallback(this));
	}
	
}
