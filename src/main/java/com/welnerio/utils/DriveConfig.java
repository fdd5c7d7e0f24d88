/*
 * Wraps the "WelneRio" SharedPreferences file so SDK settings and flags survive restarts. Each
 * setting has a getter and setter, with a default for the unset case. Most values are written as
 * strings through set and parsed back in the getters, while minAccuracy and SDKRunning use typed
 * int and boolean entries. The current location and the trip id live only in the singleton's
 * memory. getDriver_id derives the driver identifier by hashing applicationId joined with user_id.
 */
package com.welnerio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/**
 * @class DriveConfig
 * @description SDK 持久化配置仓库（基于 SharedPreferences）：
 *              管理 applicationId/user_id/sensorReference 等配置与运行开关，
 *              getDriver_id() 通过 HashUtil 由 applicationId 与 user_id 生成司机标识，
 *              以及 setDaemonTime/getDaemonTime 等时间戳。
 * @see HashUtil
 */
public class DriveConfig {
    private static DriveConfig driveConfig = null;
    private SharedPreferences prefs;
    /** 当前定位信息缓存 */
    private Location currentLocationInfo;
    /**
     * Held in memory only, so it starts at the time the instance is created and resets when the
     * process restarts; TripRecorder.start replaces it with the trip's start time.
     */
    private long tripId = System.currentTimeMillis();

    /**
     * The first call creates the instance and binds its preferences; later calls return the same
     * object and ignore the context passed in.
     */
    public static DriveConfig getInstance(Context application) {
        if (driveConfig == null) {
            driveConfig = new DriveConfig();
            driveConfig.prefs = application.getSharedPreferences("WelneRio", Context.MODE_PRIVATE);
        }

        return driveConfig;
    }

    public String get(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void set(String key, String value) {
        // apply writes the change to memory at once and to disk in the background, without
        // reporting failure.
        prefs.edit().putString(key, value).apply();
    }

    public Location getCurrentLocationInfo() {
        return currentLocationInfo;
    }

    public void setCurrentLocationInfo(Location currentLocationInfo) {
        this.currentLocationInfo = currentLocationInfo;
    }

    /**
     * 首次重试时间戳
     */
    public long getFirstRetryTimeStamp() {
        // Long.valueOf throws NumberFormatException if the stored string is not a whole number; an
        // unset key reads as 0.
        return Long.valueOf(this.get("firstRetryTimeStamp", "0"));
    }

    /**
     * 首次重试时间戳
     */
    public void setFirstRetryTimeStamp(long firstRetryTimeStamp) {
        this.set("firstRetryTimeStamp", String.valueOf(firstRetryTimeStamp));
    }

    /**
     * 是否有有效定位坐标
     */
    public boolean hasValidLocation() {
        // An exact 0 latitude or longitude counts as no fix, as does a missing location.
        if (this.getCurrentLocationInfo() == null
                || this.getCurrentLatitude() == 0
                || this.getCurrentLongitude() == 0) {
            return false;
        }
        return true;

    }

    /**
     * 获取纬度
     */
    public double getCurrentLatitude() {
        if (this.getCurrentLocationInfo() != null) {
            return this.getCurrentLocationInfo().getLatitude();
        }

        return 0;
    }

    /**
     * 获取经度
     */
    public double getCurrentLongitude() {
        if (this.getCurrentLocationInfo() != null) {
            return this.getCurrentLocationInfo().getLongitude();
        }

        return 0;
    }

    /**
     * 定位精度过滤配置
     */
    public int getMinAccuracy() {
        // Stored as an int entry, so this key must be read with getInt and not through get, which
        // reads strings.
        return prefs.getInt("minAccuracy", 50);
    }

    /**
     * 定位精度过滤配置
     *
     * @param minAccuracy 定位精度
     */
    public void setMinAccuracy(int minAccuracy) {
        prefs.edit().putInt("minAccuracy", minAccuracy).apply();
    }

    public void driving(boolean isDriving) {
        this.set("driving", String.valueOf(isDriving));
    }

    /**
     * 是否处于驾车状态
     *
     * @return true:驾车；false:非驾车
     */
    public boolean isDriving() {
        // Boolean.valueOf gives true only for "true" in any letter case, so any other stored text
        // reads as false.
        return Boolean.valueOf(this.get("driving", "false"));
    }

    public void sleeping(boolean isSleeping) {
        this.set("sleeping", String.valueOf(isSleeping));
    }

    /**
     * 是否处于睡眠状态
     */
    public boolean isSleeping() {
        return Boolean.valueOf(this.get("sleeping", "false"));
    }

    public void SDKRunning(boolean isRunning) {
        prefs.edit().putBoolean("SDKRunning", isRunning).apply();
    }

    /**
     * SDK是否运行
     */
    public boolean isSDKRunning() {
        // Defaults to true, so the SDK counts as running until SDKRunning(false) is stored.
        return prefs.getBoolean("SDKRunning", true);
    }

    public void setApplicationId(String applicationId) {
        this.set("applicationId", applicationId);
    }


    public void setUploadType(String uploadType) {
        this.set("uploadType", uploadType);
    }

    /**
     * 发送数据类型
     */
    public String getUploadType() {
        return this.get("uploadType", "ZIP");
    }

    public String getUser_id() {
        return this.get("user_id", "unknown");
    }

    public void setUser_id(String user_id) {
        this.set("user_id", user_id);
    }

    public boolean getAuto_drive() {
        return Boolean.valueOf(this.get("auto_drive", "true"));
    }

    public void setAuto_drive(boolean autoDrive) {
        this.set("auto_drive", String.valueOf(autoDrive));
    }

    public void setApp_key(String app_key) {
        this.set("app_key", app_key);
    }

    public String getApp_key() {
        return this.get("app_key", "unknown");
    }


    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public String getDriver_id() {
        // An unset applicationId falls back to a fixed default and an unset user_id to "unknown",
        // so the hash input is never missing.
        return HashUtil.hash(this.get("applicationId", "orangins") + this.getUser_id());
    }

    public void setSensorReference(String reference) {
        this.set("sensorReference", reference);
    }

    public String getSensorReference() {
        // Until SensorReferenceTimer stores "9.8" or "1", this returns "NO_REFERENCE", which the
        // sensor tasks check before publishing.
        return this.get("sensorReference", "NO_REFERENCE");
    }

    public void setSensorFrequency(long frequency) {
        this.set("sensorFrequency", String.valueOf(frequency));
    }

    public long getSensorFrequency() {
        return Long.valueOf(this.get("sensorFrequency", "200"));
    }

    /**
     * 设置守护时间戳
     */
    public void setDaemonTime(long daemonTime) {
        this.set("daemon_time", String.valueOf(daemonTime));
    }

    /**
     * 获取守护时间戳
     */
    public long getDaemonTime() {
        return Long.valueOf(this.get("daemon_time", "0"));
    }
}
