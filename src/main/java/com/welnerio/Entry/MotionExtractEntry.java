/*
 * Holds one extract row with tripId, timestamp, driverId and an int motionExtract. Its getters and
 * setters store and return values unchanged, so unset numbers stay 0.
 */
package com.welnerio.Entry;

/**
 * 每 300 次采样的统计记录，对应 MotionExtract 表。<br>
 * DBHelper.createTable makes one column from each declared field, so only columns stand here.
 */
public class MotionExtractEntry {
    private int id;
    private long tripId;
    private long timestamp;
    private String driverId;
    /**
     * A single int, so whatever value it carries must fit in int range.
     */
    private int motionExtract;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public int getMotionExtract() {
        return motionExtract;
    }

    public void setMotionExtract(int motionExtract) {
        this.motionExtract = motionExtract;
    }
}
