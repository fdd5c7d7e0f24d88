/*
 * Handles the key-verify reply: on a success code it stores upload type and sensor period, inserts
 * a new driver-user row when the user id changed, and runs SetupCallback to save settings and
 * report success; otherwise it reports failure. Both result paths clear DriveManager.verifying.
 */
package com.welnerio.others;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.welnerio.Entry.DriverUserEntry;
import com.welnerio.DBHelper.DriverUserDao;
import com.welnerio.callback.CallBack;
import com.welnerio.callback.MessageCallBack;
import com.welnerio.utils.HashUtil;
import com.welnerio.utils.WelneRioConfig;
import com.welnerio.utils.TripRecorder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class KeyVerifyCallback implements MessageCallBack {
    final WelneRioConfig config;
    final CallBack callback;

    KeyVerifyCallback(WelneRioConfig welneRioConfig, CallBack callBack) {
        this.config = welneRioConfig;
        this.callback = callBack;
    }

    @Override
    public void onObjectResult(Object message) {
        try {
            DriveManager.log(message.toString());
            JSONObject root = new JSONObject(message.toString());
            // The code is compared as a string, so a numeric result_code in the JSON still matches
            // through getString.
            if ("10000".equals(root.getString("result_code"))) {
                String appId = root.getJSONObject("result").getString("applicationId");
                String uploadType = root.getJSONObject("result").getString("uploadType");
                // Writes only when the value changed, avoiding a needless config write.
                if (!DriveManager.driveConfig.getUploadType().equals(uploadType)) {
                    DriveManager.driveConfig.setUploadType(uploadType);
                }

                // The server gives seconds; the stored period is milliseconds, e.g. 0.2 becomes
                // 200, later used as the orientation task period.
                long sensorFrequency = Math.round(root.getJSONObject("result").getDouble("sensorFrequency") * 1000);
                if (DriveManager.driveConfig.getSensorFrequency() != sensorFrequency) {
                    DriveManager.driveConfig.setSensorFrequency(sensorFrequency);
                }

                final SetupCallback setupCallback = new SetupCallback(this, appId);

                // A new DriverUserEntry is built only when the verified user id differs from the
                // stored one; otherwise setup runs directly.
                if (!DriveManager.driveConfig.getUser_id().equals(config.getUser_id())) {
                    TripRecorder recorder = new TripRecorder();
                    String newUserId = config.getUser_id();

                    SensorManager manager = (SensorManager) DriveManager.appContext.getSystemService(Context.SENSOR_SERVICE);
                    // The stored user id is the application id with the user id appended, and both
                    // driver and installation ids are hashes of that same string.
                    String userId = appId + newUserId;
                    DriverUserEntry entry = new DriverUserEntry();
                    entry.setUserId(userId);
                    entry.setGroupId("");
                    entry.setAttributes("");
                    entry.setTimestamp(System.currentTimeMillis());
                    entry.setDriverId(HashUtil.hash(entry.getUserId()));
                    entry.setInstallationId(HashUtil.hash(entry.getUserId()));
                    entry.setApplicationId(appId);
                    // Every sensor on the device is listed by name with available true; a name
                    // that fails to go into the JSON is skipped.
                    List<Sensor> list = manager.getSensorList(Sensor.TYPE_ALL);
                    JSONObject sensorsJSONObject = new JSONObject();
                    for (Sensor sensor : list) {
                        try {
                            sensorsJSONObject.put(sensor.getName(), new JSONObject().put("available", true));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        JSONObject deviceInfoObject = new JSONObject();
                        deviceInfoObject.put("sensors", sensorsJSONObject);
                        deviceInfoObject.put("driver_version", "2.0.1024");
                        entry.setDeviceInfo(deviceInfoObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DriverUserDao.getInstance().insert(entry);
                }
                // Runs for every success reply, new user or not, and saves the verified settings
                // before onSuccess is called.
                setupCallback.callBack(null);
            } else {
                // The server's reason text is passed to the caller as the failure message.
                callback.onFail(root.getString("reason"));
            }
        } catch (JSONException e) {
            // A missing field or bad JSON anywhere above ends in this generic failure, possibly
            // after config values were already written.
            callback.onFail("json异常");
        }
        // Cleared after success or failure so the next verifyKey call can send a request.
        DriveManager.verifying = false;
    }

    @Override
    public void onStringResult(String message) {
        DriveManager.log(message);
        // Network errors and non-200 replies arrive here as text and are passed on unchanged.
        callback.onFail(message);
        DriveManager.verifying = false;
    }
}
