/*
 * Each run turns the collector's latest accelerometer and magnetic readings into a rotation matrix
 * and orientation angles. The matrix is stamped with the time, driver id and trip id on the
 * collector's shared Motion. That Motion is inserted through MotionDao, and the matrix is passed
 * to recordMotionExtract. Once a sensor reference exists, the angles are also rounded and appended
 * to the histories that MotionTask drains.
 */
package com.welnerio.others;

import android.hardware.SensorManager;

import com.welnerio.DBHelper.MotionDao;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimerTask;

/**
 * @class OrientationTask
 * @description 定时计算并记录设备方位数据的任务：
 *              结合加速度与磁场读数计算旋转矩阵与方位角（azimuth/pitch/roll），
 *              写入 Motion 并持久化；已有传感器系数时同时记入历史队列
 */
final class OrientationTask extends TimerTask {
    /** 所属收集器实例 */
    final SensorCollector collector;

    OrientationTask(SensorCollector sensorCollector) {
        this.collector = sensorCollector;
    }

    @Override
    public final void run() {
        try {
            float[] r = new float[9];
            float[] values = new float[3];
            SensorManager.getRotationMatrix(r, null, collector.accelValues, collector.magneticValues);
            // getOrientation fills values with azimuth, pitch and roll in radians, in that order.
            SensorManager.getOrientation(r, values);
            collector.motion.setR(Arrays.toString(r));
            collector.motion.setTimestamp(System.currentTimeMillis());
            collector.motion.setDriverId(collector.config.getDriver_id());
            collector.motion.setTripId(collector.config.getTripId());
            MotionDao.getInstance().insert(collector.motion);
            collector.recordMotionExtract(r);
            if (!collector.config.getSensorReference().equals("NO_REFERENCE")) {
                // Formatting to five places and parsing back rounds each angle; Locale.CHINA
                // writes a '.' decimal separator, which Double.parseDouble needs.
                double azimuth = Double.parseDouble(String.format(Locale.CHINA, "%.5f", values[0]));
                double pitch = Double.parseDouble(String.format(Locale.CHINA, "%.5f", values[1]));
                double roll = Double.parseDouble(String.format(Locale.CHINA, "%.5f", values[2]));
                collector.azimuthHistory.add(azimuth);
                collector.pitchHistory.add(pitch);
                collector.rollHistory.add(roll);
            }
        } catch (Exception e) {
            DriveManager.log("MySensor：start()：timer：" + e.getMessage());
        }
    }
}
