/*
 * Records a drive. start builds and inserts a TripEntry and sets the trip id in DriveConfig.
 * updateDistance refreshes the trip's end time, duration, distance and average speed. stop marks
 * the trip stopped and starts the upload service. In between, addMotion buffers Motion snapshots.
 * Each saveGpsEntry call flattens them into per-axis lists, reduces these to acceleration and
 * orientation deviation strings, clears the buffers and stores a GPSEntry with the location. The
 * processing flag keeps addMotion from changing the buffer while that reduction runs.
 */
package com.welnerio.utils;

import android.location.Location;
import android.os.Build;

import com.welnerio.DBHelper.GpsPointDao;
import com.welnerio.DBHelper.IdleGpsPointDao;
import com.welnerio.DBHelper.TripDao;
import com.welnerio.Entry.GPSEntry;
import com.welnerio.Entry.IdleGPSEntry;
import com.welnerio.Entry.Motion;
import com.welnerio.Entry.TripEntry;
import com.welnerio.others.DriveManager;
import com.welnerio.others.TripTracker;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * @class TripRecorder
 * @description 行程记录器：
 *              saveGpsEntry：汇总缓存的 Motion 数据计算加速度与方位角标准差，连同位置信息持久化 GPSEntry；
 *              start/stop/updateDistance 管理当前 TripEntry 的生命周期。
 *              processing 标志在汇总期间阻止写入 motions
 */
public final class TripRecorder {
    /**
     * Null until start runs; updateDistance and stop leave the trip alone while it is null.
     */
    TripEntry currentTrip;
    /**
     * Last computed values, "0" until the first saveGpsEntry.
     */
    private String accStd = "0";
    /**
     * Scratch lists filled and emptied within one saveGpsEntry call.
     */
    private LinkedList accelY = new LinkedList();
    private boolean processing = false;
    private String positionStd = "0";
    private LinkedList accelX = new LinkedList();
    private LinkedList accelZ = new LinkedList();
    private LinkedList pitch = new LinkedList();
    private LinkedList roll = new LinkedList();
    private LinkedList azimuth = new LinkedList();
    /**
     * Motion snapshots waiting for the next saveGpsEntry; addMotion bounds its size.
     */
    private LinkedList motions = new LinkedList();

    /**
     * 停止行程
     */
    public final void stop() {
        // Turns off TripTracker logging first, then persists the stopped flag before the upload
        // service starts, and finally drops buffered motion data.
        TripTracker.logEnabled = false;
        if (this.currentTrip != null) {
            this.currentTrip.setStoped(1);
            TripDao.getInstance().update(this.currentTrip);
        }
        DriveManager.log("行程结束");
        DriveManager.startUploadService();
        clearBuffers();
    }

    public final void updateDistance(double distance) {
        if (this.currentTrip != null) {
            this.currentTrip.setTimestampEnd(System.currentTimeMillis());
            // Integer division gives whole seconds: a trip from 1,000 to 4,500 ms lasts 3 s, and a
            // distance of 60 then gives an average speed of 20 per second.
            this.currentTrip.setDriveTime((this.currentTrip.getTimestampEnd() - this.currentTrip.getTimestamp()) / 1000);
            this.currentTrip.setDistance(distance);
            // Within the first second the drive time is zero, and 0 is stored instead of NaN or
            // Infinity.
            this.currentTrip.setAverageSpeed(this.currentTrip.getDriveTime() == 0 ? 0.0d : distance / ((double) this.currentTrip.getDriveTime()));
            TripDao.getInstance().update(this.currentTrip);
        }
    }

    /**
     * 开始行程
     */
    public final void start(long startTime) {
        TripTracker.logEnabled = true;
        // A startTime of 0 falls back to now, for the trip id and the trip's times alike.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        // The trip id stored in DriveConfig is the start time, and saveGpsEntry stamps each
        // GPSEntry with it.
        DriveManager.driveConfig.setTripId(startTime);
        this.currentTrip = new TripEntry();
        this.currentTrip.setDriverId(DriveManager.driveConfig.getDriver_id());
        this.currentTrip.setTimestamp(startTime);
        this.currentTrip.setTrackingId("");
        this.currentTrip.setDeviceMode("Android");
        this.currentTrip.setSessionId("");
        this.currentTrip.setAutoStart(DriveManager.driveConfig.getAuto_drive() ? 1 : 0);
        this.currentTrip.setDeviceVersion(Build.VERSION.RELEASE);
        this.currentTrip.setDeviceType(Build.MODEL);
        this.currentTrip.setBuildNumber("2.0.1024");
        this.currentTrip.setTimezone(TimeZone.getDefault().getID());
        this.currentTrip.setAccelerometerFrequency(5);
        this.currentTrip.setMaxIdleTimeSeconds(0);
        this.currentTrip.setMinDriveSpeedMPS(0);
        this.currentTrip.setTripType("drive");
        this.currentTrip.setStoped(0);
        // The end time starts equal to the start time, so a trip that never gets a distance update
        // keeps matching start and end.
        this.currentTrip.setTimestampEnd(startTime);
        // The row id is not known yet; TripIdCallback writes it into currentTrip when the DAO
        // reports it.
        TripDao.getInstance().insert(this.currentTrip, new TripIdCallback(this));
    }

    public final void saveGpsEntry(Location location) {
        // Set before the buffers are read, so addMotion ignores new motions until the finally
        // block clears it.
        this.processing = true;
        try {
            // Each Motion holds six lists, and all their values are appended to the matching flat
            // list, so deviations cover every sample since the last call.
            Iterator it = this.motions.iterator();
            while (it.hasNext()) {
                Double d;
                Motion motion = (Motion) it.next();
                Iterator it2 = motion.getAccelerationXList().iterator();
                while (it2.hasNext()) {
                    d = (Double) it2.next();
                    this.accelX.add(d);
                }
                it2 = motion.getAccelerationYList().iterator();
                while (it2.hasNext()) {
                    d = (Double) it2.next();
                    this.accelY.add(d);
                }
                it2 = motion.getAccelerationZList().iterator();
                while (it2.hasNext()) {
                    d = (Double) it2.next();
                    this.accelZ.add(d);
                }
                it2 = motion.getAzimuthList().iterator();
                while (it2.hasNext()) {
                    d = (Double) it2.next();
                    this.azimuth.add(d);
                }
                it2 = motion.getPitchList().iterator();
                while (it2.hasNext()) {
                    d = (Double) it2.next();
                    this.pitch.add(d);
                }
                it2 = motion.getRollList().iterator();
                while (it2.hasNext()) {
                    d = (Double) it2.next();
                    this.roll.add(d);
                }
            }
            // Both strings are computed before clearBuffers, which empties these flat lists as
            // well as motions.
            this.accStd = DeviceStatsUtils.formatCombinedStdDev(this.accelX, this.accelY, this.accelZ);
            this.positionStd = DeviceStatsUtils.formatCombinedStdDev(this.azimuth, this.pitch, this.roll);
            clearBuffers();
            GPSEntry gpsEntry = new GPSEntry();
            gpsEntry.setProvider(location.getProvider());
            gpsEntry.setAccuracy(location.getAccuracy());
            gpsEntry.setAltitude(location.getAltitude());
            gpsEntry.setCourse(location.getBearing());
            gpsEntry.setLatitude(DeviceStatsUtils.truncateDecimals(location.getLatitude() + ""));
            gpsEntry.setLongitude(DeviceStatsUtils.truncateDecimals(location.getLongitude() + ""));
            // The speed goes through DriveManager.format with "%.2f" and is parsed back as a
            // float, so that formatted text must be a plain number.
            gpsEntry.setRawSpeed(Float.parseFloat(DriveManager.format("%.2f", Float.valueOf(location.getSpeed()))));
            gpsEntry.setTimestamp(System.currentTimeMillis());
            gpsEntry.setDriverId(DriveManager.driveConfig.getDriver_id());
            gpsEntry.setTripId(DriveManager.driveConfig.getTripId());
            // getExtras may be null for some providers; no extras or no SATELLITES key reads as 0.
            gpsEntry.setSatellites(location.getExtras() == null ? 0 : location.getExtras().getShort("SATELLITES"));
            gpsEntry.setAccStd(this.accStd);
            gpsEntry.setPositionStd(this.positionStd);
            GpsPointDao.getInstance().insert(gpsEntry);
        } finally {
            // Cleared even when a step above throws, so later motions are kept again.
            this.processing = false;
        }
    }

    /**
     * 保存空闲状态的GPS数据（不关联行程）
     */
    public static void saveIdleGps(Location location) {
        // Fills the same location fields as saveGpsEntry but without a trip id or deviation
        // strings, and uses no recorder state.
        IdleGPSEntry idleGPSEntry = new IdleGPSEntry();
        idleGPSEntry.setProvider(location.getProvider());
        idleGPSEntry.setAccuracy(location.getAccuracy());
        idleGPSEntry.setAltitude(location.getAltitude());
        idleGPSEntry.setCourse(location.getBearing());
        idleGPSEntry.setLatitude(DeviceStatsUtils.truncateDecimals(String.valueOf(location.getLatitude())));
        idleGPSEntry.setLongitude(DeviceStatsUtils.truncateDecimals(String.valueOf(location.getLongitude())));
        idleGPSEntry.setRawSpeed(Float.parseFloat(DriveManager.format("%.2f", Float.valueOf(location.getSpeed()))));
        idleGPSEntry.setTimestamp(System.currentTimeMillis());
        idleGPSEntry.setDriverId(DriveManager.driveConfig.getDriver_id());
        idleGPSEntry.setSatellites(location.getExtras() == null ? 0 : location.getExtras().getShort("SATELLITES"));
        IdleGpsPointDao.getInstance().insert(idleGPSEntry);
    }

    public final void addMotion(Motion motion) {
        // Motions arriving during saveGpsEntry are dropped, not queued.
        if (!this.processing) {
            // Holds at most 11 snapshots: with 11 buffered, the next call clears them all and that
            // motion becomes the only entry.
            if (this.motions.size() > 10 && !this.processing) {
                this.motions.clear();
            }
            this.motions.add(motion);
        }
    }

    /**
     * 清空数据缓存
     */
    private void clearBuffers() {
        // Empties the raw motions and every flat list; stop and saveGpsEntry both rely on it.
        if (this.motions != null)
            motions.clear();
        if (this.accelX != null)
            accelX.clear();
        if (this.accelY != null)
            accelY.clear();
        if (this.accelZ != null)
            accelZ.clear();
        if (this.azimuth != null)
            azimuth.clear();
        if (this.pitch != null)
            pitch.clear();
        if (this.roll != null)
            roll.clear();
    }
}
