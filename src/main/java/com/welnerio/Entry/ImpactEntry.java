/*
 * Groups three lists of acceleration values, one per axis, each null until set. The getters return
 * the stored list itself, so changes made through a getter change this entry. Nothing keeps the
 * three lists the same length.
 */
package com.welnerio.Entry;

import java.util.LinkedList;

/**
 * 一个周期内的线性加速度，用于冲击检测
 */
public class ImpactEntry {
    private LinkedList<Double> accelerationXList;
    private LinkedList<Double> accelerationYList;
    private LinkedList<Double> accelerationZList;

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
}
