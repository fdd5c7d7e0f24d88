/*
 * Robolectric tests for TripTracker's trip lifecycle. A fix above 10 m/s starts a trip, idle fixes
 * are stored only away from an anchor point or after a day, and a jump over 134 m switches to a
 * busy mode. A trip ends on the stop timer, the no-fix timer, more than twenty steps, or a slow
 * non-GPS fix on wifi. Most tests call the static onLocationResult or the gpsLocator directly; two
 * go through WelneRioSDK.startDriving and DriverService. Results are read from the collected
 * status reports, from row counts of the GpsPoint, IdleGpsPoint and Trip tables, from the first
 * stored TripEntry and from the tracker's fields. The recurring "1 0 -1" means a trip started, the
 * trip ended, and tracking went idle.
 */
package com.welnerio.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.welnerio.DBHelper.DatabaseManager;
import com.welnerio.DBHelper.TripDao;
import com.welnerio.Entry.TripEntry;
import com.welnerio.FreshSdk;
import com.welnerio.WelneRioSDK;
import com.welnerio.example.AndroidHost;
import com.welnerio.utils.DriveConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntConsumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TripTrackerTest {
    private AndroidHost host;
    private DriveConfig stored;
    private TripTracker tracker;
    /**
     * Every driver status report in arrival order, each a JSON string that statuses() parses.
     */
    private final List<Object> reports = new ArrayList<>();

    @Before
    public void start() throws Exception {
        host = FreshSdk.start();
        stored = DriveConfig.getInstance(host.app);
        stored.setUser_id("u1");
        // No network: the SDK uploads nothing, so the rows stay where the tests look for them.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Registered before any tracker exists, so the report of a trip's start is never missed.
        WelneRioSDK.getInstance(host.app).getDriverStatus(reports::add);
    }

    @After
    public void stop() {
        if (tracker != null) {
            tracker.release();
        }
        host.server.stop();
    }

    /** A fix the given metres north of a start point. */
    static Location at(double north, float speed, String provider) {
        Location location = new Location(provider);
        // 111195 is the number of metres per degree of latitude, so north = 100 gives a latitude
        // about 0.0009° above 31.23.
        location.setLatitude(31.23 + north / 111195);
        location.setLongitude(121.47);
        location.setSpeed(speed);
        // An accuracy of 5 m keeps every fix inside the 50 m limit the locator enforces.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // An empty Bundle by default; a later test sets the extras to null to cover that case.
        location.setExtras(new Bundle());
        return location;
    }

    private void feed(double north, float speed) {
        TripTracker.onLocationResult(tracker, at(north, speed, "gps"));
    }

    /** The driveStatus of each status report so far. */
    private String statuses() throws Exception {
        StringBuilder text = new StringBuilder();
        for (Object report : reports) {
            // Each report is cast to String, so a report of another type would throw here.
            text.append(new JSONObject((String) report).getLong("driveStatus")).append(' ');
        }
        return text.toString().trim();
    }

    private long rows(String table) {
        return DatabaseManager.getInstance().count(table);
    }

    /** The idle locating threads alive now. */
    private static Set<Thread> idleLocators() {
        // Takes a snapshot of all live threads and keeps only the LocatorThreadLong instances.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> !(thread instanceof LocatorThreadLong));
        return threads;
    }

    /**
     * A 12 m/s fix starts the trip at once. Clearing paused lets the fixes fed next be recorded as
     * trip points.
     */
    private void startTrip() {
        tracker = new TripTracker(host.app);
        feed(0, 12);
        tracker.paused = false;
    }

    @Test
    public void driverServiceRecordsATripFromFixesUntilTheStopTimerEndsIt() throws Exception {
        // With auto_drive off, the test starts and ends the drive itself through startDriving and
        // endDriving.
        stored.setAuto_drive(false);
        WelneRioSDK sdk = WelneRioSDK.getInstance(host.app);
        assertTrue(sdk.startDriving());
        host.runServices();
        assertTrue(host.waitFor(host::locating, 20000));
        host.fix(31.23, 121.47, 15f);
        assertEquals("1", statuses());
        assertTrue(host.waitFor(host::locating, 20000));
        for (int i = 1; i <= 5; i++) {
            // Fixes 0.00014° apart. Five GpsPoint rows and a distance of four steps show that the
            // five later fixes are stored and give four segments, while the fix that started the
            // trip is not stored.
            host.fix(31.23 + i * 0.00014, 121.47, 15f);
        }
        assertEquals(5, rows("GpsPoint"));
        // The stop timer runs 300 s: the trip is still running at 298 s and has ended at 300 s.
        host.idle(Duration.ofSeconds(298));
        assertEquals("1", statuses());
        host.idle(Duration.ofSeconds(2));
        assertEquals("1 0 -1", statuses());

        TripEntry trip = (TripEntry) TripDao.getInstance().queryAll().getFirst();
        assertEquals(1, trip.getStoped());
        float[] step = new float[1];
        // Computes one step with the same library call, so the distance can be compared within
        // 0.01 m.
        Location.distanceBetween(31.23, 121.47, 31.23 + 0.00014, 121.47, step);
        assertEquals(4 * step[0], trip.getDistance(), 0.01);
        assertTrue(trip.getDriveTime() >= 5);
        assertEquals(trip.getDistance() / trip.getDriveTime(), trip.getAverageSpeed(), 1e-9);
        JSONObject ended = new JSONObject((String) reports.get(1));
        // reports.get(1) is the end report; its start timestamp must match the stored trip's.
        assertEquals(trip.getTimestamp(), ended.getLong("timestamp"));
        assertTrue(ended.getLong("timestampEnd") >= trip.getTimestampEnd());
        Notification notification = shadowOf(host.app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals("行程信息", notification.tickerText.toString());
        assertEquals("行程信息", shadowOf(notification).getContentText().toString());
        assertTrue(shadowOf(notification).getBigText().toString().contains("行驶距离：" + trip.getDistance() + "米"));
        // Ends the drive so the service does not outlive the test.
        sdk.endDriving();
        host.runServices();
    }

    @Test
    public void endingTheDriveDuringATripEndsItOnceAndTheReleasedTrackerStaysStill() throws Exception {
        stored.setAuto_drive(false);
        WelneRioSDK sdk = WelneRioSDK.getInstance(host.app);
        sdk.startDriving();
        host.runServices();
        assertTrue(host.waitFor(host::locating, 20000));
        host.fix(31.23, 121.47, 15f);
        // A snapshot of the idle locator threads before the end, so the check below catches any
        // new one.
        Set<Thread> idleLocators = idleLocators();
        sdk.endDriving();
        host.runServices();
        assertEquals("1 0 -1", statuses());
        assertTrue("the released tracker starts no idle locating", idleLocators.containsAll(idleLocators()));
        assertFalse("no locator thread starts again", host.waitFor(host::locating, 8000));
        // Six minutes take both five-minute timers past their deadline without adding a second
        // end.
        host.idle(Duration.ofMinutes(6));
        assertEquals("1 0 -1", statuses());
    }

    @Test
    public void aTripThatTheStopTimerEndedIsNotEndedAgainByTheNoFixTimer() throws Exception {
        startTrip();
        host.idle(Duration.ofMinutes(1));
        TripTracker.onLocationResult(tracker, null);
        // The stop timer fires at 300 s and ends the trip. The no-fix timer started at 60 s would
        // fire at 360 s, but two more minutes bring no second end.
        host.idle(Duration.ofSeconds(241));
        assertEquals("1 0 -1", statuses());
        host.idle(Duration.ofMinutes(2));
        assertEquals("1 0 -1", statuses());
    }

    @Test
    public void idleFixesAreKeptOnlyAwayFromTheAnchorOrAfterADayUntilOneAboveTenStartsATrip() throws Exception {
        tracker = new TripTracker(host.app);
        feed(0, 10);
        assertEquals(1, rows("IdleGpsPoint"));
        // 100 m from the anchor is not stored, 210 m is, and 120 m is only 90 m from that newer
        // point.
        feed(100, 10);
        assertEquals(1, rows("IdleGpsPoint"));
        feed(210, 10);
        assertEquals(2, rows("IdleGpsPoint"));
        feed(120, 10);
        // 23 hours since idle start still skips the 120 m fix; moving back one more hour, to a
        // full day, stores it.
        tracker.idleStartTime -= Duration.ofHours(23).toMillis();
        feed(120, 10);
        assertEquals(2, rows("IdleGpsPoint"));
        tracker.idleStartTime -= Duration.ofHours(1).toMillis();
        feed(120, 10);
        assertEquals(3, rows("IdleGpsPoint"));
        assertEquals("", statuses());

        long before = System.currentTimeMillis();
        // 10 m/s did not start a trip above, but 10.01 m/s does.
        feed(120, 10.01f);
        assertTrue(tracker.tripActive);
        assertFalse(tracker.idleMode);
        assertEquals("1", statuses());
        assertEquals(1, rows("Trip"));
        long tripId = DriveManager.driveConfig.getTripId();
        // The trip id is the start time in milliseconds.
        assertTrue(tripId >= before && tripId <= System.currentTimeMillis());
    }

    @Test
    public void aJumpOver134MetresSwitchesToBusyModeWhoseTripIsDatedFromThen() throws Exception {
        tracker = new TripTracker(host.app);
        feed(0, 1);
        feed(130, 1);
        assertTrue(tracker.idleMode);
        long before = System.currentTimeMillis();
        // A jump of 140 m from the previous fix switches to busy mode and sets busyStartTime to
        // now.
        feed(270, 1);
        assertFalse(tracker.idleMode);
        assertTrue(tracker.busyStartTime >= before && tracker.busyStartTime <= System.currentTimeMillis());
        // The busy timer runs 100 s: busy mode holds at 99 s and idle mode is back at 101 s, with
        // a -1 report.
        host.idle(Duration.ofSeconds(99));
        assertFalse(tracker.idleMode);
        host.idle(Duration.ofSeconds(2));
        assertTrue("the busy timer ran out", tracker.idleMode);
        assertEquals("-1", statuses());

        tracker.paused = false;
        feed(410, 1);
        assertFalse(tracker.idleMode);
        tracker.paused = false;
        // Moves the busy start a minute back, so the trip id check below proves the trip is dated
        // from the busy start, not from now.
        tracker.busyStartTime -= 60000;
        long idleRows = rows("IdleGpsPoint");
        feed(410, 1);
        feed(410, 2);
        assertEquals("only the first busy fix is kept", idleRows + 1, rows("IdleGpsPoint"));
        // 12 m/s starts the trip; the id equals busyStartTime, and this fix is also stored as an
        // idle point.
        feed(410, 12);
        assertTrue(tracker.tripActive);
        assertEquals(tracker.busyStartTime, DriveManager.driveConfig.getTripId());
        assertEquals(idleRows + 2, rows("IdleGpsPoint"));
        host.idle(Duration.ofSeconds(101));
        assertTrue("the trip stopped the busy timer", tracker.tripActive && !tracker.idleMode);
    }

    @Test
    public void fixesAboveWalkingSpeedPushBackTheStopTimerAndAddUpTheDistance() throws Exception {
        startTrip();
        feed(100, 12);
        host.idle(Duration.ofMinutes(4));
        // 3 m/s restarts the stop timer but 2 m/s does not: the trip ends between 299 s and 301 s
        // after the 3 m/s fix.
        feed(150, 3);
        host.idle(Duration.ofMinutes(4));
        feed(170, 2);
        host.idle(Duration.ofSeconds(59));
        assertEquals("1", statuses());
        host.idle(Duration.ofSeconds(2));
        assertEquals("1 0 -1", statuses());
        assertFalse(tracker.tripActive);
        assertTrue(tracker.idleMode);
        // The three rows come from the 100, 150 and 170 m fixes, so the distance starts at 100 m.
        assertEquals(3, rows("GpsPoint"));
        TripEntry trip = (TripEntry) TripDao.getInstance().queryAll().getFirst();
        double expected = (double) at(100, 0, "gps").distanceTo(at(150, 0, "gps"))
                + (double) at(150, 0, "gps").distanceTo(at(170, 0, "gps"));
        assertEquals(expected, trip.getDistance(), 1e-9);
    }

    @Test
    public void moreThanTwentyStepsEndTheTripOnceAndFasterFixesRestartTheCount() throws Exception {
        SensorManager sensors = host.app.getSystemService(SensorManager.class);
        Sensor stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(stepSensor);
        shadowOf(sensors).addSensor(counter);
        // Each step reaches both the step detector and the step counter listeners; the counter
        // value is the loop index.
        IntConsumer walk = steps -> { // each step reaches both sensors' listeners
            for (int i = 0; i < steps; i++) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepSensor, new float[] {1}).build(), stepSensor);
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {i}).build(), counter);
            }
        };
        startTrip();
        feed(0, 1);
        walk.accept(15);
        // A 5 m/s fix drops the 15 steps, so 20 later steps are still not enough and the 21st ends
        // the trip.
        feed(0, 5); // a faster fix stops the count, the next slow one starts over
        feed(0, 1);
        walk.accept(20);
        assertEquals("1", statuses());
        walk.accept(1);
        assertEquals("1 0 -1", statuses());
        walk.accept(5);
        assertEquals("1 0 -1", statuses());
    }

    @Test
    public void fiveMinutesWithoutAFixEndTheTrip() throws Exception {
        startTrip();
        // Cancels the stop timer so only the no-fix timer can end this trip.
        tracker.tripEndTimer.cancel(); // leaves the no-fix timer alone
        TripTracker.onLocationResult(tracker, null);
        host.idle(Duration.ofMinutes(4));
        feed(0, 1);
        host.idle(Duration.ofMinutes(2));
        assertEquals("a fix stops the no-fix timer", "1", statuses());
        // The second null result does not restart the no-fix timer: the trip is still running 299
        // s after this null and ends at 301 s.
        TripTracker.onLocationResult(tracker, null);
        host.idle(Duration.ofMinutes(3));
        TripTracker.onLocationResult(tracker, null);
        host.idle(Duration.ofSeconds(119));
        assertEquals("1", statuses());
        host.idle(Duration.ofSeconds(2));
        assertEquals("1 0 -1", statuses());
    }

    @Test
    public void aSlowNonGpsFixOnWifiMeansHomeEndingTheTripThenSleeping() throws Exception {
        startTrip();
        // A slow network fix ends nothing before wifi is on. On wifi, 3 m/s and a GPS fix keep the
        // trip going, and a 2 m/s network fix ends it.
        TripTracker.onLocationResult(tracker, at(0, 1, "network"));
        host.wifi(true);
        TripTracker.onLocationResult(tracker, at(0, 3, "network"));
        feed(0, 1);
        assertEquals("1", statuses());
        TripTracker.onLocationResult(tracker, at(0, 2, "network"));
        assertEquals("1 0 -1", statuses());

        tracker.paused = false;
        // With no trip running, another slow network fix on wifi sets sleeping and stops
        // DriverService.
        TripTracker.onLocationResult(tracker, at(0, 0, "network"));
        assertTrue(stored.isSleeping());
        assertEquals(DriverService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theLocatorDropsInaccurateFixesAndJumpsFasterThan357MetresPerSecond() throws Exception {
        tracker = new TripTracker(host.app);
        Location inaccurate = at(0, 0, "gps");
        inaccurate.setAccuracy(51);
        // Accuracy 51 is dropped and 50 is kept.
        tracker.gpsLocator.onLocationChanged(inaccurate);
        assertEquals(0, rows("IdleGpsPoint"));
        Location first = at(0, 0, "gps");
        first.setAccuracy(50);
        tracker.gpsLocator.onLocationChanged(first);
        assertEquals(1, rows("IdleGpsPoint"));
        Location jump = at(400, 0, "gps");
        jump.setTime(first.getTime() + 1000);
        // 400 m in one second is dropped, so the tracker stays idle; 350 m in one second is
        // accepted.
        tracker.gpsLocator.onLocationChanged(jump);
        assertTrue(tracker.idleMode);
        Location fast = at(350, 0, "gps");
        fast.setTime(first.getTime() + 1000);
        tracker.gpsLocator.onLocationChanged(fast);
        assertFalse("accepted: 350 m away switches to busy", tracker.idleMode);
        Location near = at(355, 0, "gps");
        near.setTime(fast.getTime() + 500);
        // 5 m in 0.5 s is accepted, so it becomes the current location.
        tracker.gpsLocator.onLocationChanged(near);
        assertEquals("accepted: 5 m in half a second", near.getTime(), DriveManager.driveConfig.getCurrentLocationInfo().getTime());
    }

    @Test
    public void fixesWithoutExtrasAreKeptIdleAndDuringATrip() throws Exception {
        tracker = new TripTracker(host.app);
        Location idle = at(0, 1, "gps");
        // Null extras must not stop the fix being stored, in idle mode here and during a trip
        // below.
        idle.setExtras(null);
        TripTracker.onLocationResult(tracker, idle);
        assertEquals(1, rows("IdleGpsPoint"));
        feed(0, 12);
        tracker.paused = false;
        Location driving = at(10, 12, "gps");
        driving.setExtras(null);
        TripTracker.onLocationResult(tracker, driving);
        assertEquals(1, rows("GpsPoint"));
    }

    @Test
    public void aTripRecordedWithoutAStartTimeIsDatedFromNow() throws Exception {
        tracker = new TripTracker(host.app);
        long before = System.currentTimeMillis();
        // A start time of 0 dates the trip from now, and the trip's timestamp equals the stored
        // trip id.
        tracker.tripRecorder.start(0);
        tracker.tripRecorder.stop();
        TripEntry trip = (TripEntry) TripDao.getInstance().queryAll().getFirst();
        assertEquals(DriveManager.driveConfig.getTripId(), trip.getTimestamp());
        assertTrue(trip.getTimestamp() >= before);
    }
}
