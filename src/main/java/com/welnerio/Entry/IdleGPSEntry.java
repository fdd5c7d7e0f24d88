/*
 * Holds one location point with no trip link. It has the same fields as GPSEntry except tripId,
 * accStd and positionStd. Its getters and setters store and return values unchanged. Adding or
 * removing a field changes the table's columns.
 */
package com.welnerio.Entry;

/**
 * 闲时定位点（不关联行程），对应 IdleGpsPoint 表。<br>
 * DBHelper.createTable makes one column from each declared field, so only columns stand here.
 */
public class IdleGPSEntry {
    private int id;
    /**
     * Coordinates are Strings, so any number format the caller chose is kept; nothing here parses
     * or validates them.
     */
    private String longitude;
    private String latitude;
    private String provider;
    private float rawSpeed;
    private float course;
    private float accuracy;
    private double altitude;
    /**
     * No unit is fixed for timestamp; the long is stored as given.
     */
    private long timestamp;
    private String driverId;
    /**
     * A short holds at most 32767, so a caller with an int count must cast it.
     */
    private short satellites;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public float getRawSpeed() {
        return rawSpeed;
    }

    public void setRawSpeed(float rawSpeed) {
        this.rawSpeed = rawSpeed;
    }

    public float getCourse() {
        return course;
    }

    public void setCourse(float course) {
        this.course = course;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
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

    public short getSatellites() {
        return satellites;
    }

    public void setSatellites(short satellites) {
        this.satellites = satellites;
    }
}
