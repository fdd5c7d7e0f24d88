/*
 * Uploads locally stored rows in stages once an upload token is fetched. TokenCallback stores the
 * token and calls startUpload, which runs the driver stage. On Wi-Fi it then chains idle GPS and
 * GPS through callback objects; otherwise it hands off to ReloadStepOne. Each stage queries its
 * DAO, writes one JSON object per line, compresses the text to a .dat file and uploads it, and a
 * per-stage callback receives the rows. A stage with no rows calls its next callback with null at
 * once. finishUpload releases the database and, if uploadFailed was set, starts the upload alarm
 * service.
 */
package com.welnerio.others;

import android.content.Context;
import android.net.Uri;

import com.welnerio.DBHelper.DriverUserDao;
import com.welnerio.DBHelper.DatabaseManager;
import com.welnerio.DBHelper.GpsPointDao;
import com.welnerio.DBHelper.IdleGpsPointDao;
import com.welnerio.DBHelper.MotionDao;
import com.welnerio.DBHelper.MotionExtractDao;
import com.welnerio.DBHelper.TripDao;
import com.welnerio.Entry.DriverUserEntry;
import com.welnerio.Entry.GPSEntry;
import com.welnerio.Entry.IdleGPSEntry;
import com.welnerio.Entry.MotionEntry;
import com.welnerio.Entry.MotionExtractEntry;
import com.welnerio.Entry.TripEntry;
import com.welnerio.callback.ICallBack1MWithObject;
import com.welnerio.json.core.JsonConverter;
import com.welnerio.upload.UploadOptions;
import com.welnerio.upload.Uploader;
import com.welnerio.utils.DriveConfig;
import com.welnerio.utils.FileLogger;
import com.welnerio.utils.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public final class UploadManager {

	/**
	 * Set by TokenCallback before startUpload; every file upload sends it.
	 */
	String token;// 上传文件所需的Token

	/**
	 * Set through markUploadFailed and read only in finishUpload; nothing shown here resets it.
	 */
	boolean uploadFailed = false;// 上传是否失败

	private Context context;// 上下文

	private DriveConfig config;// 系统配置

	/**
	 * Filled on first use by buildObjectName and reused after that, as is dateFormat.
	 */
	private String userId = null;// 行程对象使用的userId

	private SimpleDateFormat dateFormat = null;// 上传上流程使用的时间格式化对象

	/**
	 * Shared by every stage to turn one row into one JSON line.
	 */
	JsonConverter jsonConverter = new JsonConverter();

	public UploadManager(Context context) {
		this.context = context;
		DriveManager.init(context);
		this.config = DriveConfig.getInstance(context);
	}

	/**
	 * 获取上传文件所需要的Token
	 */
	public final void requestUploadToken() {
		// The host comes from the config key api_host with a built-in default, and the app key is
		// the only query parameter; the response goes to TokenCallback.
		DriveManager.httpGet(new StringBuilder(
				config.get("api_host", "https://api.example")).append("/v3/upload-token-driver?")
				.append("app_key=").append(config.getApp_key()).toString(),
				new TokenCallback(this));
	}

	// 生成压缩后的文件，准备上传
	final void compressAndUpload(String objectName, String content,
			ICallBack1MWithObject callback) {
		// Writes the content to objectName.txt in the driver directory, compresses it to
		// objectName.dat in the zip directory, and uploads that file with the token under its file
		// name, which is also sent as parameter x:a.
		FileLogger fileLogger = FileLogger.getInstance();
		fileLogger.writeLine(objectName + ".txt", content);
		String srcFilePath = (new StringBuilder(StoragePaths.DRIVER_DIR)).append(File.separator)
				.append(objectName).append(".txt").toString();
		String desFilePath = (new StringBuilder(StoragePaths.ZIP_DIR)).append(File.separator)
				.append(objectName).append(".dat").toString();
		int result = CompressUtil.compress(srcFilePath, desFilePath);
		// CompressUtil returns 0 on success; any other code is logged, and the stage callback gets
		// Boolean false without an upload.
		if (result == 0) {
			DriveManager.log(new StringBuilder(objectName).append(".dat").append("压缩完毕").toString());
			// 生成要上传的新文件
			File desFile = new File(desFilePath);
			String name = desFile.getName();
			UploadOptions options = new UploadOptions();
			options.params = new HashMap();
			options.params.put("x:a", name);
			Uploader.upload(context, token, name, Uri.fromFile(desFile),
					options, new UploadFileCallback(this, desFile,
							callback));
		} else {
			DriveManager.log(new StringBuilder(objectName).append(".dat压缩失败，错误码：").append(result).toString());
			callback.callBack(false);
		}
		// The text file is deleted on both paths once compression has read it; the .dat file is
		// handed to UploadFileCallback.
		File tempFile = new File(srcFilePath);
		tempFile.delete();// 删除压缩前的原始数据文件
	}
	
	// 上传司机登录数据
	private void uploadDriverData(final ICallBack1MWithObject callback) {
		final LinkedList list;
		// Each row is cast to DriverUserEntry and ends with a newline, so three rows give three
		// JSON lines; an empty table skips straight to the next callback.
		if ((list = DriverUserDao.getInstance().query()).size() > 0) {
			DriveManager.log(new StringBuilder("检索出符合条件Driver数据有").append(list.size()).append("条").toString());
			StringBuilder dataBuilder = new StringBuilder();
			for (Object entry : list) {
			    String jsonObj = jsonConverter.toJson((DriverUserEntry) entry);
				dataBuilder.append(jsonObj);
				dataBuilder.append("\n");
			}
			compressAndUpload(buildObjectName("Driver"), 
					dataBuilder.toString(), new DriverUploadCallback(this, list,
					callback));
		} else {
			callback.callBack(null);
		}
	}

	// ********************************************

	// 上传文件名：userId_类型_v2_时间
	private String buildObjectName(String objectType) {
		// Builds userId_type_v2_ followed by the local time as yyyyMMddHHmmssSSS, so Trip gives
		// userId_Trip_v2_ and a 17-digit time. The user id is read from config only once.
		if (userId == null) {
			userId = config.getUser_id();
		}
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		}
		StringBuilder objectName = new StringBuilder();
		objectName.append(userId);
		objectName.append("_");
		objectName.append(objectType);
		objectName.append("_v2_");
		objectName.append(dateFormat.format(new Date()));
		return objectName.toString();
	}

	// 获取Token后开始上传
	static void startUpload(UploadManager manager) {
		// The zip directory must exist before compression writes the .dat file.
		File outputDir = new File(StoragePaths.ZIP_DIR);// 创建上传文件的输出目录
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		DriveManager.log(new StringBuilder("---------->开始上传数据 Trip条数：").append(DatabaseManager.getInstance().count("Trip")).append("<----------").toString());
		// On Wi-Fi, the driver stage is followed by the idle GPS and GPS uploads; otherwise
		// ReloadStepOne follows it.
		if (DriveManager.isWifiConnected()) {
			manager.uploadDriverData(new UploadIdleGpsCallback(manager));
			return;
		}
		manager.uploadDriverData(new ReloadStepOne(manager));
	}

	// 上传流程结束
	static void finishUpload(UploadManager manager) {
		// The database is released on both outcomes, before the result is checked.
		DatabaseManager.getInstance().release();
		if (manager.uploadFailed) {
			DriveManager.log("---------->数据上传失败<----------");
			DriveManager.startUploadAlarmService();
			return;
		}
		DriveManager.log("---------->数据上传完毕<----------");
	}

	// 上传Motion数据
	static void uploadMotionData(UploadManager manager, ICallBack1MWithObject callback) {
		final LinkedList list;
		// The Motion, MotionExtract, Trip and GPS stages follow the driver stage's pattern and
		// differ only in DAO, entry type, object name and stage callback.
		if ((list = MotionDao.getInstance().queryAll()).size() > 0) {
			DriveManager.log(new StringBuilder("检索出符合条件Motion数据有").append(list.size()).append("条").toString());
			StringBuilder dataBuilder = new StringBuilder();
			for (Object entry : list) {
				String jsonObj = manager.jsonConverter.toJson((MotionEntry) entry);
				dataBuilder.append(jsonObj);
				dataBuilder.append("\n");
			}
			manager.compressAndUpload(manager.buildObjectName("Motion"),
					dataBuilder.toString(), new MotionUploadCallback(manager, list,
					callback));
			return;
		}
		callback.callBack(null);
	}

	// 上传MotionExtract数据
	static void uploadMotionExtractData(UploadManager manager, ICallBack1MWithObject callback) {
		final LinkedList list;
		if ((list = MotionExtractDao.getInstance().query()).size() > 0) {
			DriveManager.log(new StringBuilder("检索出符合条件MotionExtract数据有").append(list.size()).append("条").toString());
			StringBuilder dataBuilder = new StringBuilder();
			for (Object entry : list) {
				String jsonObj = manager.jsonConverter.toJson((MotionExtractEntry) entry);
				dataBuilder.append(jsonObj);
				dataBuilder.append("\n");
			}
			manager.compressAndUpload(manager.buildObjectName("MotionExtract"),
					dataBuilder.toString(), new MotionExtractUploadCallback(manager, list,
					callback));
			return;
		}
		callback.callBack(null);
	}

	// 上传行程数据
	static void uploadTripData(UploadManager manager, ICallBack1MWithObject callback) {
		final LinkedList list;
		if ((list = TripDao.getInstance().queryAll()).size() > 0) {
			DriveManager.log(new StringBuilder("检索出符合条件Trip数据有").append(list.size()).append("条").toString());
			StringBuilder dataBuilder = new StringBuilder();
			for (Object entry : list) {
				String jsonObj = manager.jsonConverter.toJson((TripEntry) entry);
				dataBuilder.append(jsonObj);
				dataBuilder.append("\n");
			}
			manager.compressAndUpload(manager.buildObjectName("Trip"),
					dataBuilder.toString(), new TripUploadCallback(manager, list,
					callback));
			return;
		}
		callback.callBack(null);
	}

	// 上传GPS数据
	static void uploadGpsData(UploadManager manager, ICallBack1MWithObject callback) {
		final LinkedList list;
		if ((list = GpsPointDao.getInstance().query()).size() > 0) {
			DriveManager.log(new StringBuilder("检索出符合条件GPS数据有").append(list.size()).append("条").toString());
			StringBuilder dataBuilder = new StringBuilder();
			for (Object entry : list) {
				String jsonObj = manager.jsonConverter.toJson((GPSEntry) entry);
				dataBuilder.append(jsonObj);
				dataBuilder.append("\n");
			}
			manager.compressAndUpload(manager.buildObjectName("GpsPoint"),
					dataBuilder.toString(), new GpsUploadCallback(manager, list,
					callback));
			return;
		}
		callback.callBack(null);
	}

	// 上传闲时GPS数据（大于1条才执行上传）
	static void uploadIdleGpsData(UploadManager manager, ICallBack1MWithObject callback) {
		final LinkedList list;
		// Needs at least two rows. With 0 or 1, the next callback runs at once, which also ends
		// the delete-and-retry loop in IdleGpsUploadCallback that keeps one row back.
		if ((list = IdleGpsPointDao.getInstance().query()).size() > 1) {
			DriveManager.log(new StringBuilder("检索出符合条件闲时GPS数据有").append(list.size()).append("条").toString());
			StringBuilder dataBuilder = new StringBuilder();
			for (Object entry : list) {
				String jsonObj = manager.jsonConverter.toJson((IdleGPSEntry) entry);
				dataBuilder.append(jsonObj);
				dataBuilder.append("\n");
			}
			manager.compressAndUpload(manager.buildObjectName("IdleGpsPoint"),
					dataBuilder.toString(), new IdleGpsUploadCallback(manager, list,
					callback));
			return;
		}
		callback.callBack(null);
	}

	static boolean markUploadFailed(UploadManager manager) {
		// Always returns true.
		manager.uploadFailed = true;
		return true;
	}
	
}
