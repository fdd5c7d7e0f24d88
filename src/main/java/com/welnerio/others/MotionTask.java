/*
 * Every run snapshots the collector's three acceleration queues and its azimuth, pitch and roll
 * histories into a Motion and delivers it through callback.onResult. It then empties all six
 * queues. As in the impact task, nothing is delivered until the config holds a sensor reference.
 */
package com.welnerio.others;

import com.welnerio.Entry.Motion;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.TimerTask;

/**
 * @class MotionTask
 * @description 定时发布设备运动状态快照的任务：
 *              将当前加速度与方位角队列组装为 Motion 对象通过 callback 回调，
 *              之后清空所有队列，准备下一周期数据累积
 */
final class MotionTask extends TimerTask {
    /** 所属收集器实例 */
    final SensorCollector collector;

    MotionTask(SensorCollector sensorCollector) {
        this.collector = sensorCollector;
    }

    @Override
    public final void run() {
        try {
            if (!collector.config.getSensorReference().equals("NO_REFERENCE")) {
                Motion motion = new Motion();
                // LinkedList.clone gives a shallow copy, so the Motion keeps its values after the
                // shared queues are cleared below.
                motion.setAccelerationXList((LinkedList) collector.refX.clone());
                motion.setAccelerationYList((LinkedList) collector.refY.clone());
                motion.setAccelerationZList((LinkedList) collector.refZ.clone());
                motion.setAzimuthList((LinkedList) collector.azimuthHistory.clone());
                motion.setPitchList((LinkedList) collector.pitchHistory.clone());
                motion.setRollList((LinkedList) collector.rollHistory.clone());
                collector.callback.onResult(motion);
            }
        } catch (Exception e) {
            DriveManager.log("MySensor：start()：disposeTimer：" + e.getMessage() + "：" + Arrays.toString(e.getStackTrace()));
        }
        // Clearing happens after the try, so samples never carry over into the next period, even
        // when delivery is skipped or fails.
        collector.refX.clear();
        collector.refY.clear();
        collector.refZ.clear();
        collector.azimuthHistory.clear();
        collector.pitchHistory.clear();
        collector.rollHistory.clear();
    }
}
