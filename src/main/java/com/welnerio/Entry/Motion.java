/*
 * Groups six lists: three acceleration axes plus azimuth, pitch and roll, each null until its
 * setter runs. Getters hand back the stored list and setters keep the caller's list, so both sides
 * share it and later changes show through. Nothing ties the lists to equal lengths or to the same
 * sample times.
 */
package com.welnerio.Entry;

import java.util.LinkedList;

/**
 * 一个周期内的加速度与方位角快照
 */
public class Motion {
    private LinkedList<Double> accelerationXList;
    private LinkedList<Double> accelerationYList;
    private LinkedList<Double> accelerationZList;
    /**
     * The orientation lists hold Doubles like the acceleration ones; the class fixes no unit for
     * the angles.
     */
    private LinkedList<Double> azimuthList;
    private LinkedList<Double> pitchList;
    private LinkedList<Double> rollList;

    public LinkedList<Double> getAccelerationXList() {
        return accelerationXList;
    }

    public void setAccelerationXList(LinkedList<Double> accelerationXList) {
        this.accelerationXList = accelerationXList;
    }

    public LinkedList<Double> getAccelerationYList() {
        return accelerationYList;
    }

    public void setAccelerationYList(LinkedList<Double> accelerationYList) {
        this.accelerationYList = accelerationYList;
    }

    public LinkedList<Double> getAccelerationZList() {
        return accelerationZList;
    }

    public void setAccelerationZList(LinkedList<Double> accelerationZList) {
        this.accelerationZList = accelerationZList;
    }

    public LinkedList<Double> getAzimuthList() {
        return azimuthList;
    }

    public void setAzimuthList(LinkedList<Double> azimuthList) {
        this.azimuthList = azimuthList;
    }

    public LinkedList<Double> getPitchList() {
        return pitchList;
    }

    public void setPitchList(LinkedList<Double> pitchList) {
        this.pitchList = pitchList;
    }

    public LinkedList<Double> getRollList() {
        return rollList;
    }

    public void setRollList(LinkedList<Double> rollList) {
        this.rollList = rollList;
    }
}
