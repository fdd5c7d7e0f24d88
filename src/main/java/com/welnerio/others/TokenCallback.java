/*
 * Parses the upload-token response from requestUploadToken. On result_code 10000 it stores
 * result.token on the UploadManager and starts the upload chain. Any other code, bad JSON or a
 * plain string result is only logged, and nothing is uploaded.
 */
package com.welnerio.others;

import com.welnerio.callback.MessageCallBack;

import org.json.JSONException;
import org.json.JSONObject;

final class TokenCallback implements MessageCallBack {

	final UploadManager uploader;

	TokenCallback(UploadManager uploader) {
		this.uploader = uploader;
	}

	@Override
	public final void onObjectResult(Object result) {
		try {
			JSONObject json = new JSONObject(result.toString());
			if ("10000".equals(json.getString("result_code"))) {
				uploader.token = json.getJSONObject("result").getString(
						"token");
				// The token must be set before startUpload, because compressAndUpload sends it
				// with every file.
				UploadManager.startUpload(uploader);
			} else {
				DriveManager.log(new StringBuilder("token获取失败：").append(json.getString("reason")).toString());
			}
		} catch (JSONException e) {
			DriveManager.log("token获取失败：服务器返回结果json异常");
		}
	}

	@Override
	public final void onStringResult(String result) {
		DriveManager.log(new StringBuilder("token获取失败：").append(result).toString());
	}

}
