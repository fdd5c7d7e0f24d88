/*
 * Holds one trip row: device and build details, recording settings, summary figures such as drive
 * time, average speed and distance, and start and end timestamps. Each getter returns its field
 * and each setter stores the argument unchanged; nothing checks ranges or consistency between
 * fields. Adding or removing a field changes the table's columns.
 */
package com.welnerio.Entry;

/**
 * 行程，对应 Trip 表。<br>
 * DBHelper.createTable makes one column from each declared field, so only columns stand here.
 */
public class TripEntry {
    private int id;
    /**
     * accelerometerFrequency is an int with no unit fixed here.
     */
    private int accelerometerFrequency;
    /**
     * stoped is an int, not a boolean, and keeps its spelling in getStoped and setStoped; any int
     * value is accepted.
     */
    private int stoped;
    private String deviceVersion;
    /**
     * Nothing here requires timestampEnd to be at or after timestamp; it stays 0 until set.
     */
    private long timestampEnd;
    private String trackingId;
    /**
     * maxIdleTimeSeconds and minDriveSpeedMPS are ints, so a double must be cast before it can be
     * stored, which drops its fraction.
     */
    private int maxIdleTimeSeconds;
    private String deviceType;
    private String tripType;
    private int minDriveSpeedMPS;
    private String buildNumber;
    private String deviceMode;
    private String sessionId;
    /**
     * driveTime, averageSpeed and distance are doubles stored as given; the class neither computes
     * them nor fixes their units.
     */
    private double driveTime;
    private double averageSpeed;
    private double distance;
    /**
     * timezone is a String kept as given, not parsed.
     */
    private String timezone;
    /**
     * autoStart is an int; the class puts no limit on its values.
     */
    private int autoStart;
    private long timestamp;
    private String driverId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAccelerometerFrequency() {
        return accelerometerFrequency;
    }

    public void setAccelerometerFrequency(int accelerometerFrequency) {
        this.accelerometerFrequency = accelerometerFrequency;
    }

    public int getStoped() {
        return stoped;
    }

    public void setStoped(int stoped) {
        this.stoped = stoped;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public long getTimestampEnd() {
        return timestampEnd;
    }

    public void setTimestampEnd(long timestampEnd) {
        this.timestampEnd = timestampEnd;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public int getMaxIdleTimeSeconds() {
        return maxIdleTimeSeconds;
    }

    public void setMaxIdleTimeSeconds(int maxIdleTimeSeconds) {
        this.maxIdleTimeSeconds = maxIdleTimeSeconds;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getTripType() {
        return tripType;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }

    public int getMinDriveSpeedMPS() {
        return minDriveSpeedMPS;
    }

    public void setMinDriveSpeedMPS(int minDriveSpeedMPS) {
        this.minDriveSpeedMPS = minDriveSpeedMPS;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(String deviceMode) {
        this.deviceMode = deviceMode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public double getDriveTime() {
        return driveTime;
    }

    public void setDriveTime(double driveTime) {
        this.driveTime = driveTime;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getAutoStart() {
        return autoStart;
    }

    public void setAutoStart(int autoStart) {
        this.autoStart = autoStart;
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
}
