/*
 * Plain holder for one driver row: each getter returns its field and each setter stores the
 * argument as given, with no checks. Unset strings stay null, and id and timestamp stay 0. Adding
 * or removing a field changes the table's columns.
 */
package com.welnerio.Entry;

/**
 * 司机用户信息，对应 Driver 表。<br>
 * DBHelper.createTable makes one column from each declared field, so only columns stand here.
 */
public class DriverUserEntry {
    /**
     * id is an int that the bean neither assigns nor checks.
     */
    private int id;
    private String userId;
    private String installationId;
    private String applicationId;
    private String attributes;
    private String groupId;
    /**
     * No unit is fixed for timestamp; the setter stores whatever long it is given.
     */
    private long timestamp;
    private String driverId;
    private String deviceInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getInstallationId() {
        return installationId;
    }

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
