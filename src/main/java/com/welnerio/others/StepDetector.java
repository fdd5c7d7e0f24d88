/*
 * Counts steps from accelerometer samples by tracking the rise and fall of the acceleration
 * magnitude. A turn from rising to falling after at least two rises, with the peak inside the
 * allowed band, is a candidate step. It counts only when the time since the last accepted step and
 * the peak-to-valley drop both pass their limits. Each drop also feeds a five-slot window whose
 * average resets stepThreshold.
 */
package com.welnerio.others;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * @class StepDetector
 * @description 惯性传感器步数检测器：
 *              采用波峰波谷检测算法判定步行周期，结合自适应阈值与时间窗口
 *              聚合TEMP_STEP计数；进入正式计步状态后回调StepListener.onStep()。
 */
public final class StepDetector implements SensorEventListener {
    /** 自适应阈值窗口，用最近 5 个波峰波谷差的平均值调整阈值 */
    final int windowSize = 5;
    /**
     * Holds the last five peak-to-valley drops; windowIndex counts the filled slots, up to
     * windowSize.
     */
    float[] window = new float[windowSize];
    int windowIndex = 0;
    StepListener stepListener;
    Timer timer;
    private final String tag = "StepDcretor";
    /** 是否正在上升（加速度幅度增加中） */
    boolean rising = false;
    /** 连续上升次数 */
    int risingCount = 0;
    /** 上一次上升段的长度 */
    int lastRunLength = 0;
    /** 上一轮是否处于上升段（用于跨样本判定掉头） */
    boolean wasRising = false;
    /** 当前候选波峰值 */
    float peakValue = 0.0f;
    /** 当前候选波谷值 */
    float valleyValue = 0.0f;
    /** 上次步数时间戳 */
    long lastStepTime = 0;
    /** 上上次步数时间戳 */
    long prevStepTime = 0;
    /** 当前时间戳 */
    long currentTime = 0;
    float lastAmplitude = 0.0f;
    /** 上一样本加速度幅度（用于判定上升/下降） */
    float prevMagnitude = 0.0f;
    /** 最小步幅阈值 */
    final float minStepDelta = 1.7f;
    /** 动态步幅阈值 */
    float stepThreshold = 2.0f;
    /** 波峰下限（小于此值视为噪音） */
    float minPeak = 11.0f;
    /** 波峰上限 */
    float maxPeak = 19.6f;
    private List stepLog = Collections.synchronizedList(new ArrayList());
    /** 检测状态：0=未计时、1=计时中(TEMP_STEP)、2=正式计步 */
    int state = 0;
    /**
     * stepCount, tempStepCount and magnitude are static, so every detector instance shares them.
     */
    public static int stepCount = 0;
    /** 计时期间累积的临时步数 */
    public static int tempStepCount = 0;
    int lastIndex = -1;
    public static float magnitude = 0.0f;
    private long windowMillis = 3500;
    /** 临时计步窗口计时器 */
    StepWindowTimer stepWindowTimer;

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void onSensorChanged(SensorEvent sensorEvent) {
        Sensor sensor = sensorEvent.sensor;
        synchronized (this) {
            // All sensor events other than the accelerometer's are ignored.
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                processAcceleration(sensorEvent);
            }
        }
    }

    private synchronized void processAcceleration(final SensorEvent sensorEvent) {
        int stepDetected = 0;
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        // This local timestamp only goes into the log line; the step timing below uses the
        // currentTime field.
        long currentTime = new Date().getTime();
        String text = currentTime + "," + x + "," + y + "," + z + "\n";
        this.stepLog.add(text);
        magnitude = (float) Math.sqrt((Math.pow(x, 2.0) + Math.pow(y, 2.0)) + Math.pow(z, 2.0));
        float mag = magnitude;
        // A zero previous magnitude marks the first sample, which only seeds prevMagnitude since
        // there is nothing to compare with yet.
        if (this.prevMagnitude == 0.0f) {
            this.prevMagnitude = mag;
        } else {
            float prev = this.prevMagnitude;
            this.wasRising = this.rising;
            if (mag >= prev) {
                this.rising = true;
                this.risingCount++;
            } else {
                this.lastRunLength = this.risingCount;
                this.risingCount = 0;
                this.rising = false;
            }
            // Example: magnitudes 9.5, 10.5, 12.0, 11.0 give two rises then a fall, so
            // lastRunLength is 2, and the peak 12.0 lies in [11.0, 19.6), making it a candidate.
            if (!this.rising && this.wasRising && this.lastRunLength >= 2 && prev >= this.minPeak && prev < this.maxPeak) {
                stepDetected = 1;
                this.peakValue = prev;
            } else if (!this.wasRising && this.rising) {
                stepDetected = 0;
                this.valleyValue = prev;
            } else {
                stepDetected = 0;
            }
            if (stepDetected != 0) {
                this.prevStepTime = this.lastStepTime;
                this.currentTime = System.currentTimeMillis();
                // Steps must be 200 to 2000 ms apart. The very first candidate fails because
                // lastStepTime starts at 0, but the update below still sets lastStepTime, so a
                // following peak within two seconds can count.
                if (this.currentTime - this.prevStepTime >= 200 && this.peakValue - this.valleyValue >= this.stepThreshold && this.currentTime - this.prevStepTime <= 2000) {
                    this.lastStepTime = this.currentTime;
                    // Here state only moves from 0 to 1; the first accepted step opens the timed
                    // window rather than being counted.
                    if (this.state == 0) {
                        this.stepWindowTimer = new StepWindowTimer(this, this.windowMillis);
                        this.stepWindowTimer.start();
                        this.state = 1;
                        Log.v(this.tag, "开启计时器");
                    } else if (this.state == 1) {
                        tempStepCount++;
                        Log.v(this.tag, "计步中 TEMP_STEP:" + tempStepCount);
                    } else if (this.state == 2) {
                        stepCount++;
                        if (this.stepListener != null) {
                            this.stepListener.onStep();
                        }
                    }
                }
                // Any drop of at least minStepDelta refreshes lastStepTime and feeds the adaptive
                // threshold, even when it fell short of stepThreshold.
                if (this.currentTime - this.prevStepTime >= 200 && this.peakValue - this.valleyValue >= this.minStepDelta) {
                    this.lastStepTime = this.currentTime;
                    this.stepThreshold = adaptThreshold(this.peakValue - this.valleyValue);
                }
            }
        }
        this.prevMagnitude = mag;
    }

    /**
     * The first five calls only fill the window and return the current threshold. After that, the
     * average of the window as it stood before this value picks the threshold; then the oldest
     * value is dropped and f appended. Example: a window of 8, 9, 8, 8, 9 averages 8.4 and yields
     * 4.3; an average of 5 yields 2.3.
     */
    private float adaptThreshold(float f) {
        float threshold = this.stepThreshold;
        if (this.windowIndex < this.windowSize) {
            this.window[this.windowIndex] = f;
            this.windowIndex++;
        } else {
            float[] values = this.window;
            int length = values.length;
            float sum = 0.0f;
            for (int i = 0; i < length; i++) {
                sum += values[i];
            }
            if ((sum / this.windowSize) >= 8.0f) {
                Log.v(this.tag, "超过8");
                threshold = 4.3f;
            } else if ((sum / this.windowSize) >= 7.0f && (sum / this.windowSize) < 8.0f) {
                Log.v(this.tag, "7-8");
                threshold = 3.3f;
            } else if ((sum / this.windowSize) >= 4.0f && (sum / this.windowSize) < 7.0f) {
                Log.v(this.tag, "4-7");
                threshold = 2.3f;
            } else if ((sum / this.windowSize) >= 3.0f && (sum / this.windowSize) < 4.0f) {
                Log.v(this.tag, "3-4");
                threshold = 2.0f;
            } else {
                Log.v(this.tag, "else");
                threshold = 1.7f;
            }
            for (int i = 1; i < this.windowSize; i++) {
                this.window[i - 1] = this.window[i];
            }
            this.window[this.windowSize - 1] = f;
        }
        return threshold;
    }
}
