/*
 * Counts steps for a short check. start registers the step detector, or else the step counter, or
 * else a StepDetector on the accelerometer, and schedules StepTimeoutTask to stop after 20
 * seconds. Every sensor event or detector step goes through countStep, which adds one. The 21st
 * step stops the sensors and calls the destination callback with null, while a timeout stops
 * without calling it. start, stop and countStep are synchronized and guarded by running, so
 * repeated calls do nothing.
 */
package com.welnerio.others;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.welnerio.callback.ICallBack1MWithObject;

import java.util.Timer;
import java.util.TimerTask;

public final class StepManager implements SensorEventListener {

	/**
	 * Static, so it is shared by every StepManager; start resets it to zero.
	 */
	private static int stepCount = 0;// 步数累计

	private Sensor stepCounterSensor;// 计步传感器

	private Sensor stepDetectorSensor;// 脉冲传感器

	private Sensor accelerometer;// 加速传感器

	private SensorManager sensorManager;// 计步计脉冲传感

	private StepDetector accelListener = null;// 加速传感器监听类（使用自己实现的加速传感器判断）

	private boolean running = false;// 标志传感器是否活动

	private ICallBack1MWithObject callback;// 步数检测完成的回调

	private Timer timeoutTimer;// 传感器超时倒计时（20秒后自动停止传感器）

	private TimerTask timeoutTask;// 传感器超时任务

	public StepManager(Context context, ICallBack1MWithObject destination) {
		callback = destination;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		stepDetectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (stepCounterSensor == null && stepDetectorSensor == null) {
			DriveManager.log("---------->暂不支持姿态传感器<----------");
		}
	}

	public final synchronized void start() {
		if (!running) {
			stepCount = 0;
			running = true;
			// The counter is used only without a detector, so one step is not counted twice.
			if (stepCounterSensor != null && stepDetectorSensor == null) {// 是否支持计步
				sensorManager.registerListener(this, stepCounterSensor,
						SensorManager.SENSOR_DELAY_UI);
			}
			if (stepDetectorSensor != null) {// 是否支持计脉冲
				sensorManager.registerListener(this, stepDetectorSensor,
						SensorManager.SENSOR_DELAY_UI);
			}
			if (stepCounterSensor == null && stepDetectorSensor == null) {
				if (accelerometer != null) {
					// The accelerometer detector is registered only once per run; stop unregisters
					// it and sets it back to null, so the next start registers a fresh one.
					if (accelListener == null) {
						accelListener = new StepDetector();
						sensorManager.registerListener(accelListener,
								accelerometer,
								SensorManager.SENSOR_DELAY_UI);// 监听事件
					}
					accelListener.stepListener = new StepCountCallback(this);// 步子回调
				}
			}
			DriveManager.log("(｡･ˇ_ˇ･｡)");
			// stop cancels and nulls both the timer and the task, so each run gets a new pair; a
			// TimerTask can be scheduled only once, so the old one cannot be reused.
			if (timeoutTimer == null) {// 启动20秒超时，超时后停止传感器
				timeoutTimer = new Timer();
			}
			if (timeoutTask == null) {
				timeoutTask = new StepTimeoutTask(this);
			}
			if (timeoutTimer != null && timeoutTask != null) {
				timeoutTimer.schedule(timeoutTask, 20 * 1000);
			}
		}
	}

	public final synchronized void stop() {
		try {
			if (!running) {
				return;
			}
			running = false;
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer.purge();
				timeoutTimer = null;
			}
			if (timeoutTask != null) {
				timeoutTask.cancel();
				timeoutTask = null;
			}
			// One call covers both step sensors; the accelerometer detector is a separate listener
			// and needs its own unregister.
			sensorManager.unregisterListener(this);// 注销所有传感器
			if (accelListener != null) {
				sensorManager.unregisterListener(accelListener);
				accelListener = null;
			}
			String logstr;
			// Above 20 steps the count is not shown; otherwise the count reached before the
			// timeout is logged.
			if (stepCount > 20) {
				logstr = "\u0669(\u0e51^o^\u0e51)\u06f6 ：";
			} else {
				logstr = "( ˘•ω•˘ ) ：" + stepCount;
			}
			DriveManager.log(logstr);
		} catch (Exception e) {
			DriveManager.log("StepManager：stop()：" + e.getMessage());
		}
	}

	/**
	 * 传感器接口中的回调方法
	 */
	public final void onSensorChanged(SensorEvent event) {
		// Every event counts as one step; the event values, including the step counter's running
		// total, are not read.
		countStep();
	}

	/**
	 * 传感器接口中的回调方法
	 */
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	final synchronized void countStep() {
		// Steps that arrive after stop, such as an event already queued, are ignored.
		if (!running) {
			return;
		}
		stepCount++;
		// Counts 1 to 20 do nothing. The 21st step calls stop first, so running is false and later
		// events are dropped, and only then fires the callback once.
		if (stepCount > 20) {
			stop();
			callback.callBack(null);
		}
	}
}
