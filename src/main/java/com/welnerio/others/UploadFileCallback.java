/*
 * Receives the JSON response for one file upload. On success it logs, deletes the local file and
 * passes true to the callback; on failure it logs with the exception message, marks the uploader's
 * run as failed and passes false, so the callback always learns which branch ran.
 */
package com.welnerio.others;

import com.welnerio.callback.ICallBack1MWithObject;
import com.welnerio.net.JsonCallback;

import java.io.File;

import org.json.JSONObject;

final class UploadFileCallback extends JsonCallback {
	final UploadManager owner;
	final File file;
	final ICallBack1MWithObject callback;

	UploadFileCallback(UploadManager owner, File file,
					   ICallBack1MWithObject callback) {
		this.owner = owner;
		this.file = file;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(JSONObject jsonObject) {
		DriveManager.log(this.file.getName() + "上传成功");
		this.file.delete();
		this.callback.callBack(true);
	}

	@Override
	public final void onFailure(Exception exception) {
		DriveManager.log(this.file.getName() + "上传失败" + exception.getMessage());
		UploadManager.markUploadFailed(this.owner);
		this.callback.callBack(false);
	}
}
