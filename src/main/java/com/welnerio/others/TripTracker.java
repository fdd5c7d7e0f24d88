/*
 * Tracks driving from location fixes and switches between idle mode, busy mode and an active trip.
 * The constructor holds a partial wake lock and builds the countdowns, locator, sensor collector
 * and step manager. Every fix then goes through onLocationResult, which may start a trip on speed,
 * switch to busy mode on distance, end a trip at a Wi-Fi location, or put the service to sleep.
 * The mode switches set paused and may start a new locating thread. The flags are shared with
 * callback, timer and thread classes. reportStatus sends 1, 0 and -1 for trip start, trip end and
 * idle.
 */
package com.welnerio.others;

import android.content.Context;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.welnerio.DBHelper.TripDao;
import com.welnerio.json.core.JsonConverter;
import com.welnerio.location.GpsLocator;
import com.welnerio.utils.DeviceStatsUtils;
import com.welnerio.utils.DriveConfig;
import com.welnerio.utils.FileLogger;
import com.welnerio.utils.NotificationHelper;
import com.welnerio.utils.StoragePaths;
import com.welnerio.utils.TripRecorder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class TripTracker {

	public static boolean logEnabled;

	public static boolean trackingStarted;

	private WakeLock wakeLock;// 保持唤醒锁

	private Context context;// 上下文

	private SensorCollector sensorCollector;

	StepManager stepManager;// 计步检测类

	GpsLocator gpsLocator;// 卫星定位数据采集类

	TripRecorder tripRecorder;// 行程记录保存类

	private CountDownTimer idleTimer;// 闲时倒计时

	CountDownTimer busyTimer;// 忙时倒计时

	CountDownTimer tripEndTimer;// 行程结束倒计时

	CountDownTimer gpsTimeoutTimer;// 行程中收不到定位时启动的倒计时

	DriveConfig config;
	/**
	 * Created by the first startPeriodicTask and reused after that; only release cancels it and
	 * drops it, while stopPeriodicTask cancels just the task.
	 */
	Timer periodicTimer;
	TimerTask periodicTask;

	// -----------------------------------

	boolean gpsFixed = true;// 收到定位回调标志

	/**
	 * Set when the no-fix countdown starts, so repeated null results do not restart it; cleared by
	 * the next fix or by clearGpsTimerRunning.
	 */
	boolean gpsTimerRunning = false;// 计时器标记（true则不允许再开启一个）

	/**
	 * Sum of the distances between consecutive fixes during a trip; startTrip zeroes it.
	 */
	double tripDistance = 0;// 行程距离（米）

	private long tripStartTime;// 行程开始时间（毫秒）

	boolean tripActive = false;// 是否行程进行中

	boolean idleMode = true;// 是否是闲时

	/**
	 * While true, onLocationResult drops every result; the mode switches set it, and clearPaused
	 * is the only reset shown here.
	 */
	boolean paused = false;// 持续定位是否暂停

	boolean released = false;// 已释放，不再开启定位

	/**
	 * Used as the trip start time when a trip begins from busy mode, so the trip is dated from the
	 * switch into busy mode.
	 */
	long busyStartTime = 0;// 忙时倒计时起始时间（毫秒）

	boolean busyLocationSent = false;// 忙时定位信息推送过后

	/**
	 * Reference fix for the 24-hour, 200-metre save filter in idle mode; it is set together with
	 * idleStartTime from the first idle fix and is not reset in this class.
	 */
	Location idleStartLocation;// 闲时时刻的定位对象

	long idleStartTime = 0;// 闲时开始时间（毫秒）

	// ---------------------------------

	Location lastLocation;// 上次的定位对象

	boolean speedSampling = false;// 是否收集速度样本

	boolean speedSamplingActive = false;// 速度采样计时器标志位（控制开关）

	LinkedList<Float> speedSamples;// 速度样本的存放容器

	CountDownTimer sampleTimer;// 速度采样计时器

	TimerResetHandler handler;

	/**
	 * Created lazily and reused for every status report.
	 */
	private Map eventData = null;// 行程状态回调数据

	// -----------------------------------

	public TripTracker(Context context) {
		// Clearing the zip directory first means no upload files left from earlier runs survive.
		this.context = context;
		FileLogger.clearDirectory(StoragePaths.ZIP_DIR);// 清空zip目录
		DriveManager.init(context);
		this.config = DriveConfig.getInstance(context);
		String driverId = config.getDriver_id();
		DriveManager.log("DriverManager创建：" + driverId + "："
				+ config.getUser_id());
		// 保持CPU唤醒
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				driverId);
		// Not reference-counted, so a single call in release() frees the lock.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();

		idleTimer = new WifiIdleTimer(this);
		busyTimer = new BusyTimer(this);
		tripEndTimer = new RouteStopTimer(this);
		gpsTimeoutTimer = new EmptyRoadTimer(this);

		tripRecorder = new TripRecorder();
		gpsLocator = new GpsLocator(context, new ReadPositionCallback(this));
		sensorCollector = new SensorCollector(context, new MotionListener(this));
		stepManager = new StepManager(context, new RouteStopCallback(this));
		handler = new TimerResetHandler(gpsLocator, idleTimer);
		new StartWifiThread(this).start();
	}

	// 取消定时任务
	private void stopPeriodicTask() {
		// Cancels only the task; the timer thread stays for the next startPeriodicTask.
		if (periodicTask != null) {
			periodicTask.cancel();
			periodicTask = null;
		}
		trackingStarted = false;
	}

	// 开始行程记录
	private void startTrip(long timestamp) {
		// Reports status 1, zeroes the distance and restarts tripEndTimer from full.
		// enterMovingMode then pauses fix handling until clearPaused runs.
		reportStatus(1);
		tripStartTime = timestamp;
		tripDistance = 0;
		tripEndTimer.cancel();
		tripEndTimer.start();
		tripActive = true;
		tripRecorder.start(timestamp);
		enterMovingMode();
		sensorCollector.startSampling();
		// sampleTimer is only created here, not started.
		sampleTimer = new SpeedCheckTimer(this);
	}

	// 进入闲时模式
	final void enterIdleMode() {
		// Pauses fix handling first, so results from the locator being stopped are dropped.
		paused = true;
		idleMode = true;
		gpsLocator.stopLocating();// 停止定位
		stopPeriodicTask();
		// Idle locating is started only when GPS is enabled and the tracker is not released; status
		// -1 is still reported.
		if (!released && DeviceStatsUtils.isGpsEnabled(context)) {
			(new LocatorThreadLong(this)).start();
		}
		reportStatus(-1);
	}

	// 进入忙时模式
	final void enterMovingMode() {
		paused = true;// 暂停状态
		idleMode = false;// 非闲时状态
		gpsLocator.stopLocating();// 停止定位
		stopPeriodicTask();
		// Starts the short locating thread with no GPS or released check.
		new LocatorThreadShort(this).start();
	}

	// 结束行程
	final void endTrip() {
		// Reports 0 with tripStartTime before anything is reset. tripActive is cleared before
		// enterIdleMode, so later fixes take the idle branch.
		reportStatus(0);
		gpsTimeoutTimer.cancel();// 行程已结束，不再由无定位倒计时再次结束
		stepManager.stop();
		sensorCollector.stopSampling();
		tripActive = false;
		tripRecorder.stop();
		// The distance is printed as the raw double in metres.
		String content = new StringBuilder("开始时间：")
				.append(DriveManager.dateFormat.format(tripStartTime))
				.append("\n结束时间：")
				.append(DriveManager.dateFormat.format(System
						.currentTimeMillis())).append("\n行驶距离：")
				.append(tripDistance).append("米").toString();
		NotificationHelper.showNotification(context, "行程信息", content);
		enterIdleMode();
	}

	public final void release() {
		// Stops the timers, handler messages and sensors before ending any trip, and frees the
		// wake lock last.
		released = true;
		stopPeriodicTask();
		if (periodicTimer != null) {
			periodicTimer.cancel();
			periodicTimer.purge();
			periodicTimer = null;
		}
		handler.removeCallbacksAndMessages(null);// 清空所有任务
		// A released tracker's countdowns no longer sleep, switch modes or end trips.
		idleTimer.cancel();
		busyTimer.cancel();
		tripEndTimer.cancel();
		gpsTimeoutTimer.cancel();
		if (stepManager != null) {
			stepManager.stop();
		}
		if (sensorCollector != null) {
			sensorCollector.release();
		}
		if (gpsLocator != null) {
			gpsLocator.destroy();
		}
		// Runs after the locator is destroyed; the enterIdleMode it reaches starts no idle locating.
		if (tripActive) {// 如果记录还没停止就先停止
			endTrip();
		}
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	private static boolean isHighSpeed(Location location) {
		// Location speed is in metres per second, so anything above 10 is faster than 36 km/h; for
		// example, 10.0 is not high but 10.1 is.
		if (location.getSpeed() > 10) {
			return true;
		}
		return false;
	}

	private void reportStatus(long status) {
		// Does nothing when DriveManager.callBack is null. Status 0 also adds the trip start and
		// end times in milliseconds, and the map is sent as JSON.
		if (DriveManager.callBack != null) {
			if (eventData == null) {
				eventData = new HashMap();
			}
			eventData.put("driveStatus", status);
			if (status == 0) {
				eventData.put("timestamp", tripStartTime);
				eventData.put("timestampEnd", System.currentTimeMillis());
			}
			DriveManager.callBack.callBack(new JsonConverter().toJson(eventData));
		}
	}

	// 处理定位结果（result为null表示未获取到定位）
	static void onLocationResult(TripTracker tracker, Object result) {
		// While paused, every result, null or not, is dropped without touching gpsFixed.
		if (tracker.paused) {
			DriveManager.log("暂停中");
			return;
		}
		// Marks that a result arrived, even a null one; clearGpsFixed resets it.
		tracker.gpsFixed = true;
		if (result == null) {
			// During a trip, a null result starts the no-fix countdown once per gap; outside a
			// trip, or while the countdown runs, null is ignored.
			if (tracker.tripActive && !tracker.gpsTimerRunning) {
				tracker.gpsTimeoutTimer.cancel();
				tracker.gpsTimeoutTimer.start();
				tracker.gpsTimerRunning = true;
				return;
			}
		} else {
			if (tracker.gpsTimerRunning) {
				tracker.gpsTimeoutTimer.cancel();
				tracker.gpsTimerRunning = false;
			}
			Location location = (Location) result;
			// Speed is rounded to two decimals by formatting and parsing it again, for example
			// 3.14159 becomes 3.14.
			if (tracker.speedSampling && tracker.speedSamples != null
					&& tracker.speedSamplingActive) {
				tracker.speedSamples.add(Float.valueOf(Float.parseFloat(DriveManager
						.format("%.2f", Float.valueOf(location.getSpeed())))));
			}
			if (tracker.idleMode) {
				// A Wi-Fi fix in idle mode ends tracking: sleep is saved in config, the tracker is
				// released and the service is stopped.
				if (DriveManager.isWifiNotGps(location.getProvider())) {
					DriveManager.log("闲时在家，开始休眠");
					tracker.config.sleeping(true);
					tracker.release();
					DriveManager.stopDriverService(true);
					return;
				}
				if (isHighSpeed(location)) {
					DriveManager.log("闲时速度满足，开启行程");
					tracker.startTrip(System.currentTimeMillis());
					return;
				}
				// A move of more than 134.1 m from the previous idle fix switches to busy mode
				// without starting a trip, and lastLocation is not updated in this case.
				if (tracker.lastLocation != null
						&& location.distanceTo(tracker.lastLocation) > 134.1) {
					DriveManager.log("距离满足，切换为忙时");
					tracker.busyStartTime = System.currentTimeMillis();
					tracker.busyTimer.start();
					tracker.enterMovingMode();
					return;
				}
				tracker.lastLocation = location;
				// A fix 150 m from idleStartLocation after 23.9 hours gives 23 by integer
				// division, so it is not saved. After 24 hours, or beyond 200 m, it is saved.
				if (tracker.idleStartLocation == null && tracker.idleStartTime == 0L) {
					tracker.idleStartLocation = location;
					tracker.idleStartTime = System.currentTimeMillis();
				} else if (location.distanceTo(tracker.idleStartLocation) < 200.0F
						&& 24L > (System.currentTimeMillis() - tracker.idleStartTime) / 1000L / 60L / 60L) {
					// 24小时内未离开200米范围则不保存
					return;
				}
				TripRecorder.saveIdleGps(location);
				return;
			}
			if (!tracker.tripActive) {
				// busyTimer is cancelled once the trip starts, and the trip is dated from
				// busyStartTime.
				if (isHighSpeed(location)) {
					DriveManager.log("忙时速度满足，开启行程");
					tracker.busyTimer.cancel();
					tracker.startTrip(tracker.busyStartTime);
				}
				// In busy mode only the first fix is saved, once; the flag is reset once a trip starts.
				if (!tracker.busyLocationSent && !tracker.tripActive) {
					tracker.busyLocationSent = true;
					TripRecorder.saveIdleGps(location);
				}
				if (tracker.tripActive) {
					tracker.busyLocationSent = false;
					TripRecorder.saveIdleGps(location);
					return;
				}
			} else {
				// The first fix of a trip only seeds lastLocation, so it adds no distance.
				if (tracker.lastLocation == null) {
					tracker.lastLocation = location;
				} else {
					float distance = location.distanceTo(tracker.lastLocation);
					tracker.tripDistance += distance;
					tracker.lastLocation = location;
				}
				// Above 2.235 m/s, about 8 km/h, the trip-end countdown restarts and step counting
				// stops. Slower fixes start the step check, and completing it calls
				// RouteStopCallback.
				if (location.getSpeed() > 2.235) {
					tracker.tripEndTimer.cancel();
					tracker.tripEndTimer.start();
					tracker.stepManager.stop();
				} else {
					if (DriveManager.isWifiNotGps(location.getProvider())) {
						DriveManager.log("小速度内在家，结束行程");
						tracker.tripEndTimer.cancel();
						tracker.endTrip();
						return;
					}
					tracker.stepManager.start();
				}
				// Slow fixes are recorded too, and the running distance is saved with each one.
				tracker.tripRecorder.saveGpsEntry(location);
				tracker.tripRecorder.updateDistance(tracker.tripDistance);
			}
		}
	}

	static void resetTrips() {
		// Marks stale trips as stopped and then starts the upload service.
		TripDao.getInstance().markStaleAsStopped();
		DriveManager.startUploadService();
	}

	// 启动周期任务（1秒后开始，每30分钟执行一次）
	static void startPeriodicTask(TripTracker tracker) {
		// Cancelling the previous task keeps only one scan scheduled on the shared timer.
		if (tracker.periodicTimer == null) {
			tracker.periodicTimer = new Timer();
		}
		if (tracker.periodicTask != null) {
			tracker.periodicTask.cancel();
		}
		tracker.periodicTask = new WifiScanTask(tracker);
		tracker.periodicTimer.scheduleAtFixedRate(tracker.periodicTask, 1000L, 1800000L);
	}

	static boolean clearGpsFixed(TripTracker tracker) {
		// Resets one flag and always returns false, like the two helpers below.
		tracker.gpsFixed = false;
		return false;
	}

	static boolean clearGpsTimerRunning(TripTracker tracker) {
		tracker.gpsTimerRunning = false;
		return false;
	}

	static boolean clearPaused(TripTracker tracker) {
		tracker.paused = false;
		return false;
	}
}
