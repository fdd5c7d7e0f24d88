/*
 * Counts down for three seconds and does nothing on each one-second tick. At the end it averages
 * each of the collector's gravityAbsX, gravityAbsY and gravityAbsZ lists, sums the three averages
 * and stores the sensor reference from that sum. Whatever the outcome, it then starts the
 * collector's periodic timers.
 */
package com.welnerio.others;

import android.os.CountDownTimer;

import java.util.LinkedList;

/**
 * @class SensorReferenceTimer
 * @description 3 秒重力采样倒计时器：
 *              启动阶段收集的重力绝对值 (gravityAbsX/Y/Z) 求平均得出重力系数。
 *              结束后回写到 config 的 sensorReference（9.8 或 1），并依次启动各定时器
 */
final class SensorReferenceTimer extends CountDownTimer {
    /** 所属收集器实例 */
    final SensorCollector collector;

    SensorReferenceTimer(SensorCollector sensorCollector) {
        super(3000, 1000);
        this.collector = sensorCollector;
    }

    public final void onTick(long millisUntilFinished) {
    }

    public final void onFinish() {
        SensorCollector.finalizeGravity(collector);
        float sumX = 0.0f;
        for (Float value : (LinkedList<Float>) collector.gravityAbsX) {
            sumX += value;
        }
        // An empty list makes this 0/0, which is NaN; the NaN check below then skips setting the
        // reference, so it stays as it was.
        sumX /= collector.gravityAbsX.size();
        float sumY = 0.0f;
        for (Float value : (LinkedList<Float>) collector.gravityAbsY) {
            sumY += value;
        }
        sumY /= collector.gravityAbsY.size();
        float sumZ = 0.0f;
        for (Float value : (LinkedList<Float>) collector.gravityAbsZ) {
            sumZ += value;
        }
        sumZ /= collector.gravityAbsZ.size();
        sumX = (sumX + sumY) + sumZ;
        if (!(Float.isNaN(sumX) || sumX <= 0.0f)) {
            // Example: averages of 0.2, 0.3 and 9.7 sum to 10.2, above 9, giving "9.8"; averages
            // of 0.02, 0.03 and 0.98 sum to 1.03, giving "1".
            if (sumX > 9.0f) {
                collector.config.setSensorReference("9.8");
            } else {
                collector.config.setSensorReference("1");
            }
            DriveManager.log("传感器系数:" + collector.config.getSensorReference() + ":" + sumX);
        }
        SensorCollector.startImpactTimer(collector);
        SensorCollector.startMotionTimer(collector);
        SensorCollector.startImpactTimer(collector);
        SensorCollector.startOrientationTimer(collector);
    }
}
