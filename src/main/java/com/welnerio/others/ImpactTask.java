/*
 * Every run publishes the linear acceleration samples gathered in the shared collector since the
 * last run, then empties those queues for the next period. Publishing happens only after a sensor
 * reference has been stored in the config; until then each run just discards the samples. The
 * three queues are copied element by element into fresh lists on an ImpactEntry, which goes to the
 * collector's callback through onError.
 */
package com.welnerio.others;

import com.welnerio.Entry.ImpactEntry;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimerTask;

/**
 * @class ImpactTask
 * @description 定时发布冲击检测数据的任务：
 *              将当前 linearX/Y/Z 队列复制到 ImpactEntry 通过 callback 回调，
 *              之后清空这些队列
 */
final class ImpactTask extends TimerTask {
    /** 所属收集器实例 */
    final SensorCollector collector;

    ImpactTask(SensorCollector sensorCollector) {
        this.collector = sensorCollector;
    }

    @Override
    public final void run() {
        try {
            if (!collector.config.getSensorReference().equals("NO_REFERENCE")) {
                ImpactEntry impactEntry = new ImpactEntry();
                // Copies are needed because the collector's queues are cleared below; handing over
                // the queues themselves would leave the entry holding empty lists.
                LinkedList xList = new LinkedList();
                Iterator it = collector.linearX.iterator();
                while (it.hasNext()) {
                    Double value = (Double) it.next();
                    xList.add(value);
                }
                LinkedList yList = new LinkedList();
                it = collector.linearY.iterator();
                while (it.hasNext()) {
                    Double value = (Double) it.next();
                    yList.add(value);
                }
                LinkedList zList = new LinkedList();
                it = collector.linearZ.iterator();
                while (it.hasNext()) {
                    Double value = (Double) it.next();
                    zList.add(value);
                }
                impactEntry.setAccelerationXList(xList);
                impactEntry.setAccelerationYList(yList);
                impactEntry.setAccelerationZList(zList);
                collector.callback.onError(impactEntry);
            }
        } catch (Exception e) {
            DriveManager.log("MySensor：start()：impactTimer：" + e.getMessage() + "：" + Arrays.toString(e.getStackTrace()));
        }
        // Runs outside the try, so the queues are emptied whether publishing was skipped,
        // succeeded or threw.
        collector.linearX.clear();
        collector.linearY.clear();
        collector.linearZ.clear();
    }
}
