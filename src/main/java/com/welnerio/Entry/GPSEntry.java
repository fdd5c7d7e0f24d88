/*
 * Holds one location point tied to a trip through tripId, as plain fields whose getters and
 * setters neither check nor convert values. Unset strings stay null and numbers stay 0. Adding or
 * removing a field changes the table's columns.
 */
package com.welnerio.Entry;

/**
 * 行程中的定位点，对应 GpsPoint 表。<br>
 * DBHelper.createTable makes one column from each declared field, so only columns stand here.
 */
public class GPSEntry {
    private int id;
    /**
     * tripId is a long while id is an int; both stay 0 until set.
     */
    private long tripId;
    /**
     * Longitude and latitude are kept as Strings, so their number format is whatever the caller
     * wrote; nothing here parses them.
     */
    private String longitude;
    private String latitude;
    private String provider;
    /**
     * rawSpeed, course and accuracy are floats while altitude is a double; the class fixes no
     * units.
     */
    private float rawSpeed;
    private float course;
    private float accuracy;
    private double altitude;
    private long timestamp;
    private String driverId;
    /**
     * A short holds at most 32767, so a caller with an int count must narrow it first.
     */
    private short satellites;
    /**
     * accStd and positionStd appear here but not in IdleGPSEntry; both are Strings stored as
     * given.
     */
    private String accStd;
    private String positionStd;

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

    public String getAccStd() {
        return accStd;
    }

    public void setAccStd(String accStd) {
        this.accStd = accStd;
    }

    public String getPositionStd() {
        return positionStd;
    }

    public void setPositionStd(String positionStd) {
        this.positionStd = positionStd;
    }
}
