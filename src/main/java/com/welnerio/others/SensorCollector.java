/*
 * Listens to five motion sensors, keeps their latest readings in a shared MotionEntry and drives
 * three periodic tasks on separate timers. Linear acceleration is clamped, rounded and queued only
 * when a sensor reference is stored; when none is stored, startSampling instead collects absolute
 * gravity values until SensorReferenceTimer calls finalizeGravity. stopSampling cancels sensors
 * and tasks but keeps the timers, so sampling can restart, while release also destroys the timers.
 */
package com.welnerio.others;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;

import com.welnerio.DBHelper.MotionExtractDao;
import com.welnerio.Entry.MotionEntry;
import com.welnerio.Entry.MotionExtractEntry;
import com.welnerio.callback.ObjectCallBack;
import com.welnerio.utils.DriveConfig;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public final class SensorCollector implements SensorEventListener {

    /**
     * Holds the latest value of each sensor axis; every event overwrites its axes, and the
     * periodic tasks read from it.
     */
    MotionEntry motion = new MotionEntry();
    private final SensorManager sensorManager;
    private Timer sampleTimer;
    private TimerTask sampleTask;
    private Timer extractTimer;
    private TimerTask extractTask;
    private Timer impactTimer;
    private TimerTask impactTask;

    /**
     * Cloned copies of the last accelerometer and magnetometer readings, kept apart from the
     * event's own array.
     */
    float[] accelValues;
    float[] magneticValues;

    public SensorCollector(Context context, ObjectCallBack callBack) {
        this.callback = callBack;
        config = DriveConfig.getInstance(context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sampleTimer = new Timer();
        extractTimer = new Timer();
        impactTimer = new Timer();
    }

    final ObjectCallBack callback;
    DriveConfig config;

    /**
     * All listeners use SENSOR_DELAY_UI, so event rate depends on the device.
     */
    public final void startSampling() {

        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);

        startOrientationTimer(this);
        startMotionTimer(this);
        startImpactTimer(this);

        if (config.getSensorReference().equals("NO_REFERENCE")) {
            gravityAbsX = new LinkedList();
            gravityAbsY = new LinkedList();
            gravityAbsZ = new LinkedList();
            referenceTimer = new SensorReferenceTimer(this);
            // Cancel before start makes a repeated startSampling restart the reference countdown.
            referenceTimer.cancel();
            referenceTimer.start();
            gravityCollecting = true;
        }
    }

    /**
     * Any earlier task is cancelled first, since a cancelled TimerTask cannot be scheduled again;
     * the first run comes after 1 s, then every stored sensor-frequency milliseconds.
     */
    static void startOrientationTimer(SensorCollector collector) {
        // After release the timer is null and nothing is scheduled.
        if (collector.sampleTimer != null) {
            if (collector.sampleTask != null) collector.sampleTask.cancel();
            collector.sampleTask = new OrientationTask(collector);
            collector.sampleTimer.scheduleAtFixedRate(collector.sampleTask, 1000, collector.config.getSensorFrequency());
        }
    }

    static void startMotionTimer(SensorCollector collector) {
        if (collector.extractTimer != null) {
            if (collector.extractTask != null) collector.extractTask.cancel();
            collector.extractTask = new MotionTask(collector);
            // Motion task runs every 2 s, first after 1 s.
            collector.extractTimer.scheduleAtFixedRate(collector.extractTask, 1000, 2000);
        }
    }

    static void startImpactTimer(SensorCollector collector) {
        if (collector.impactTimer != null) {
            if (collector.impactTask != null) collector.impactTask.cancel();
            collector.impactTask = new ImpactTask(collector);
            // Impact task runs every 2 s, first after 2 s.
            collector.impactTimer.scheduleAtFixedRate(collector.impactTask, 2000, 2000);
        }
    }

    /**
     * Tasks are cancelled and nulled but the timers are kept alive so a later startSampling can
     * schedule new tasks on them.
     */
    public final void stopSampling() {
        sensorManager.unregisterListener(this);

        // A reference countdown still running would start the periodic tasks again after the stop.
        if (referenceTimer != null) {
            referenceTimer.cancel();
        }

        if (sampleTask != null) {
            sampleTask.cancel();
            sampleTask = null;
        }

        if (extractTask != null) {
            extractTask.cancel();
            extractTask = null;
        }

        if (impactTask != null) {
            impactTask.cancel();
            impactTask = null;
        }
    }

    /**
     * After release the timers are null, so the start*Timer methods schedule nothing until a new
     * collector is made.
     */
    public final void release() {
        stopSampling();

        if (sampleTimer != null) {
            sampleTimer.cancel();
            sampleTimer.purge();
            sampleTimer = null;
        }

        if (extractTimer != null) {
            extractTimer.cancel();
            extractTimer.purge();
            extractTimer = null;
        }

        if (impactTimer != null) {
            impactTimer.cancel();
            impactTimer.purge();
            impactTimer = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (Sensor.TYPE_GYROSCOPE == event.sensor.getType()) {
            motion.setGyroscopeX(event.values[0]);
            motion.setGyroscopeY(event.values[1]);
            motion.setGyroscopeZ(event.values[2]);
        } else if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
            accelValues = event.values.clone();
            motion.setAccelerationX(event.values[0]);
            motion.setAccelerationY(event.values[1]);
            motion.setAccelerationZ(event.values[2]);
        } else if (Sensor.TYPE_LINEAR_ACCELERATION == event.sensor.getType()) {
            // Linear values are queued only once a reference exists; during the NO_REFERENCE phase
            // gravity is collected instead.
            if (!config.getSensorReference().equals("NO_REFERENCE")) {
                // Taken from the first event; 0 means not read yet.
                if (maxRange == 0) maxRange = event.sensor.getMaximumRange();

                // Values beyond the range are clamped to maxRange, keeping their sign. Each value
                // is rounded to 6 decimals through a CHINA-locale format, which uses '.' as the
                // decimal point, so parseDouble can read it.
                double x = Double.parseDouble(DriveManager.format("%.6f", Math.abs(event.values[0]) > maxRange ? Math.copySign(maxRange, event.values[0]) : event.values[0]));
                double y = Double.parseDouble(DriveManager.format("%.6f", Math.abs(event.values[1]) > maxRange ? Math.copySign(maxRange, event.values[1]) : event.values[1]));
                double z = Double.parseDouble(DriveManager.format("%.6f", Math.abs(event.values[2]) > maxRange ? Math.copySign(maxRange, event.values[2]) : event.values[2]));

                // Each value goes into both the linear and the ref lists.
                linearX.add(x);
                linearY.add(y);
                linearZ.add(z);
                refX.add(x);
                refY.add(y);
                refZ.add(z);
            }
        } else if (Sensor.TYPE_MAGNETIC_FIELD == event.sensor.getType()) {
            magneticValues = event.values.clone();
            motion.setMagneticX(event.values[0]);
            motion.setMagneticY(event.values[1]);
            motion.setMagneticZ(event.values[2]);
        } else if (Sensor.TYPE_GRAVITY == event.sensor.getType()) {
            motion.setGravtiyX(event.values[0]);
            motion.setGravtiyY(event.values[1]);
            motion.setGravtiyZ(event.values[2]);

            // gravityAbs lists exist only when startSampling saw NO_REFERENCE, and this flag is
            // only true then.
            if (gravityCollecting) {
                gravityAbsX.add(Math.abs(event.values[0]));
                gravityAbsY.add(Math.abs(event.values[1]));
                gravityAbsZ.add(Math.abs(event.values[2]));
            }
        }
    }

    // The gravity sampling ends when SensorReferenceTimer finishes.
    static void finalizeGravity(SensorCollector collector) {
        collector.gravityCollecting = false;
    }

    /**
     * 用旋转矩阵把加速度转到世界坐标系，统计竖直方向偏离重力且水平分量较大的次数，
     * 每300次采样保存一条统计记录
     */
    void recordMotionExtract(float[] rotation) {
        // rotation is a row-major 3x3 matrix applied to the latest accelerometer vector to give
        // world-frame components.
        double worldX = rotation[0] * motion.getAccelerationX() + rotation[1] * motion.getAccelerationY() + rotation[2] * motion.getAccelerationZ();
        double worldY = rotation[3] * motion.getAccelerationX() + rotation[4] * motion.getAccelerationY() + rotation[5] * motion.getAccelerationZ();
        double worldZ = rotation[6] * motion.getAccelerationX() + rotation[7] * motion.getAccelerationY() + rotation[8] * motion.getAccelerationZ();
        // Example: identity rotation with acceleration (1.0, 0.5, 11.0) gives worldZ 11.0, above
        // 10.78, and horizontal sqrt(1.25) about 1.118, above 0.98, so it counts.
        if ((worldZ > 10.780000000000001 || worldZ < 8.82) && Math.sqrt(worldX * worldX + worldY * worldY) > 0.9800000000000001) {
            extractCount++;
        }
        sampleCount++;
        // Every 300 calls one record is saved with the count and the motion's current driver, trip
        // and timestamp, then both counters restart.
        if (sampleCount == 300) {
            sampleCount = 0;
            MotionExtractEntry entry = new MotionExtractEntry();
            entry.setDriverId(motion.getDriverId());
            entry.setTimestamp(motion.getTimestamp());
            entry.setTripId(motion.getTripId());
            entry.setMotionExtract(extractCount);
            MotionExtractDao.getInstance().insert(entry);
            extractCount = 0;
        }
    }

    LinkedList refX = new LinkedList();
    LinkedList refY = new LinkedList();
    LinkedList refZ = new LinkedList();
    LinkedList azimuthHistory = new LinkedList();
    LinkedList pitchHistory = new LinkedList();
    LinkedList rollHistory = new LinkedList();

    LinkedList linearX = new LinkedList();
    LinkedList linearY = new LinkedList();
    LinkedList linearZ = new LinkedList();
    /**
     * Created only in startSampling for the NO_REFERENCE case; null otherwise.
     */
    LinkedList gravityAbsX;
    LinkedList gravityAbsY;
    LinkedList gravityAbsZ;
    CountDownTimer referenceTimer;
    boolean gravityCollecting = false;
    /**
     * Calls to recordMotionExtract since the last saved record, from 0 to 299.
     */
    int sampleCount = 0;
    int extractCount = 0;
    private float maxRange = 0;
}
