/*
 * Holds one sensor row tied to a trip: gyroscope, acceleration, magnetic and gravtiy readings as
 * three doubles each, plus R, a timestamp and a driver id. Getters and setters only read and write
 * their field, so unset numbers stay 0 and strings stay null. Adding or removing a field changes
 * the table's column set.
 */
package com.welnerio.Entry;

/**
 * 传感器读数，对应 Motion 表。<br>
 * DBHelper.createTable makes one column from each declared field, so only columns stand here.
 */
public class MotionEntry {
    private int id;
    /**
     * tripId is a long and id an int; neither is assigned here.
     */
    private long tripId;
    /**
     * Each sensor is split into X, Y and Z fields rather than an array, so one row carries one
     * reading per axis.
     */
    private double gyroscopeX;
    private double gyroscopeY;
    private double gyroscopeZ;
    private double accelerationX;
    private double accelerationY;
    private double accelerationZ;
    private double magneticX;
    private double magneticY;
    private double magneticZ;
    /**
     * The spelling gravtiy also runs through getGravtiyX and setGravtiyX and the Y and Z pairs, so
     * callers must use it too.
     */
    private double gravtiyX;
    private double gravtiyY;
    private double gravtiyZ;
    /**
     * Upper-case R with accessors getR and setR; the String is stored as given.
     */
    private String R;
    /**
     * No unit is fixed for the long timestamp here.
     */
    private long timestamp;
    private String driverId;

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

    public double getGyroscopeX() {
        return gyroscopeX;
    }

    public void setGyroscopeX(double gyroscopeX) {
        this.gyroscopeX = gyroscopeX;
    }

    public double getGyroscopeY() {
        return gyroscopeY;
    }

    public void setGyroscopeY(double gyroscopeY) {
        this.gyroscopeY = gyroscopeY;
    }

    public double getGyroscopeZ() {
        return gyroscopeZ;
    }

    public void setGyroscopeZ(double gyroscopeZ) {
        this.gyroscopeZ = gyroscopeZ;
    }

    public double getAccelerationX() {
        return accelerationX;
    }

    public void setAccelerationX(double accelerationX) {
        this.accelerationX = accelerationX;
    }

    public double getAccelerationY() {
        return accelerationY;
    }

    public void setAccelerationY(double accelerationY) {
        this.accelerationY = accelerationY;
    }

    public double getAccelerationZ() {
        return accelerationZ;
    }

    public void setAccelerationZ(double accelerationZ) {
        this.accelerationZ = accelerationZ;
    }

    public double getMagneticX() {
        return magneticX;
    }

    public void setMagneticX(double magneticX) {
        this.magneticX = magneticX;
    }

    public double getMagneticY() {
        return magneticY;
    }

    public void setMagneticY(double magneticY) {
        this.magneticY = magneticY;
    }

    public double getMagneticZ() {
        return magneticZ;
    }

    public void setMagneticZ(double magneticZ) {
        this.magneticZ = magneticZ;
    }

    public double getGravtiyX() {
        return gravtiyX;
    }

    public void setGravtiyX(double gravtiyX) {
        this.gravtiyX = gravtiyX;
    }

    public double getGravtiyY() {
        return gravtiyY;
    }

    public void setGravtiyY(double gravtiyY) {
        this.gravtiyY = gravtiyY;
    }

    public double getGravtiyZ() {
        return gravtiyZ;
    }

    public void setGravtiyZ(double gravtiyZ) {
        this.gravtiyZ = gravtiyZ;
    }

    public String getR() {
        return R;
    }

    public void setR(String R) {
        this.R = R;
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
