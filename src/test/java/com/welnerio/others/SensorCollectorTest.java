/*
 * Exercises SensorCollector and its orientation, motion-extract and impact tasks, plus the
 * sudden-stop check, both inside a TripTracker trip and on a lone collector. Setup stores a user,
 * removes the active network and registers five shadow sensors whose maximum range is 156.8.
 * Events arrive through the sensor manager's listeners or through direct onSensorChanged calls,
 * and the tasks are run by hand. host.idle advances time so that timed windows and the gravity
 * reference can run. Results are read from the DAOs, the stored config, private fields and the
 * SDK's log file.
 */
package com.welnerio.others;

import static com.welnerio.others.TripTrackerTest.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;

import com.welnerio.DBHelper.MotionDao;
import com.welnerio.DBHelper.MotionExtractDao;
import com.welnerio.Entry.MotionEntry;
import com.welnerio.FreshSdk;
import com.welnerio.example.AndroidHost;
import com.welnerio.utils.DriveConfig;
import com.welnerio.utils.StoragePaths;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorCollectorTest {
    private AndroidHost host;
    private DriveConfig stored;
    private SensorManager sensors;
    private TripTracker tracker;

    @Before
    public void start() throws Exception {
        host = FreshSdk.start();
        DriveManager.init(host.app);
        stored = DriveConfig.getInstance(host.app);
        stored.setUser_id("u1");
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        sensors = host.app.getSystemService(SensorManager.class);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY,
                Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE}) {
            Sensor sensor = ShadowSensor.newInstance(type);
            // 156.8 is 16 × 9.8, and readings beyond it come back clamped to ±156.8 with their
            // sign kept.
            shadowOf(sensor).setMaximumRange(156.8f);
            shadowOf(sensors).addSensor(sensor);
        }
    }

    @After
    public void stop() {
        if (tracker != null) {
            // Only the tests that build a TripTracker set this field, so the others skip the
            // release.
            tracker.release();
        }
        host.server.stop();
    }

    private SensorEvent event(int type, float... values) {
        return SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).build();
    }

    private void send(int type, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(event(type, values));
    }

    /** The collector of the tracker's trip. */
    private SensorCollector collector() {
        // Returns the first registered listener that is a SensorCollector, or null when none is
        // registered.
        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            if (listener instanceof SensorCollector) return (SensorCollector) listener;
        }
        return null;
    }

    /** Lines of the SDK's log that tell of a sudden stop. */
    private static long warnings(String text) throws Exception {
        File log = new File(StoragePaths.DRIVER_DIR, "DriverLog");
        return Files.readAllLines(log.toPath()).stream().filter(line -> line.contains(text)).count();
    }

    private String reference(float[]... gravity) throws Exception {
        // Resetting the reference first shows whether this run computed a new one, since with no
        // gravity events it stays NO_REFERENCE.
        stored.setSensorReference("NO_REFERENCE");
        SensorCollector collector = new SensorCollector(host.app, null);
        collector.startSampling();
        for (float[] values : gravity) {
            send(Sensor.TYPE_GRAVITY, values);
        }
        // Three seconds of idle time let the collector's timed reference step run before release.
        host.idle(Duration.ofSeconds(3));
        collector.release();
        return stored.getSensorReference();
    }

    /**
     * One accelerometer event sets the current acceleration, and each recordMotionExtract call
     * adds one sample under the given rotation matrix.
     */
    private void extract(SensorCollector collector, float[] rotation, int times, float... acceleration) {
        collector.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, acceleration));
        for (int i = 0; i < times; i++) {
            collector.recordMotionExtract(rotation);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aTripSamplesMotionRowsAndTheAccelerationSpreadOfItsGpsPoints() throws Exception {
        tracker = new TripTracker(host.app);
        // A gps fix at speed 12 starts the trip and registers its collector, and unpausing the
        // tracker lets samples be stored.
        TripTracker.onLocationResult(tracker, at(0, 12, "gps"));
        tracker.paused = false;
        SensorCollector collector = collector();
        // Gravity (0.2, -0.3, 9.6) has absolute axes summing to 10.1, which is above 9, so the
        // reference becomes 9.8.
        send(Sensor.TYPE_GRAVITY, 0.2f, -0.3f, 9.6f);
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 8);
        send(Sensor.TYPE_MAGNETIC_FIELD, 0, 32, -40);
        host.idle(Duration.ofSeconds(3));
        assertEquals("9.8", stored.getSensorReference());
        // Motion rows are written by a timed task, so the test waits for the first one.
        assertTrue(host.waitFor(() -> !MotionDao.getInstance().queryAll().isEmpty(), 20000));
        MotionEntry motion = (MotionEntry) MotionDao.getInstance().queryAll().getFirst();
        assertEquals(8, motion.getAccelerationZ(), 0);
        assertEquals(stored.getTripId(), motion.getTripId());

        send(Sensor.TYPE_LINEAR_ACCELERATION, 1, 2, -200);
        send(Sensor.TYPE_LINEAR_ACCELERATION, 3, 2, 200);
        assertTrue("the motion task took the samples", host.waitFor(() -> collector.refX.isEmpty(), 20000));
        // With the n−1 standard deviation, x (1, 3) gives √2 ≈ 1.41421, y gives 0, and z (−156.8,
        // 156.8) gives 156.8·√2 ≈ 221.74869. Their sum, 223.16290, is kept with five decimals.
        TripTracker.onLocationResult(tracker, at(0, 12, "gps"));
        // std of x (1, 3) + y (2, 2) + z clamped to the 156.8 range, signs kept (-156.8, 156.8)
        assertEquals("223.16290", field(tracker.tripRecorder, "accStd"));
    }

    @Test
    public void theGravityReferenceIs98WhenTheMeanAbsoluteAxesAddUpToMoreThan9AndElse1() throws Exception {
        // The mean absolute axes of the two events are 3, 3.1 and 3, which sum to 9.1 > 9 and give
        // 9.8, so the signs do not matter.
        assertEquals("9.8", reference(new float[] {-3, 3.1f, 3}, new float[] {3, -3.1f, -3}));
        // Here the sum is exactly 9, not more than 9, so the reference is 1.
        assertEquals("1", reference(new float[] {3, -3, 3}));
        assertEquals("no gravity, no reference", "NO_REFERENCE", reference());
    }

    @Test
    public void motionRowsKeepTheRotationMatrixAndEvery300SamplesAddAMotionExtractRow() throws Exception {
        SensorCollector collector = new SensorCollector(host.app, null);
        collector.onSensorChanged(event(Sensor.TYPE_MAGNETIC_FIELD, 0, 32, -40));
        collector.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0, 0, 8));
        // One run of the orientation task turns the magnetic and accelerometer readings into a
        // motion row that holds the rotation matrix, here the identity with some negative zeros.
        new OrientationTask(collector).run();
        MotionEntry motion = (MotionEntry) MotionDao.getInstance().queryAll().getFirst();
        assertEquals("[1.0, -0.0, 0.0, 0.0, 1.0, -0.0, 0.0, 0.0, 1.0]", motion.getR());

        float[] identity = {1, 0, 0, 0, 1, 0, 0, 0, 1};
        // These four calls add 99 + 100 + 50 + 49 samples and still write no extract row. The
        // single sample on the next call completes the first row.
        extract(collector, identity, 99, 0, 0, 9.8f);
        extract(collector, identity, 100, 1, 0, 8);
        extract(collector, identity, 50, 0.9f, 0, 8);
        extract(collector, identity, 49, 0, -1, 11);
        assertTrue(MotionExtractDao.getInstance().query().isEmpty());
        extract(collector, identity, 1, 0, -1, 11);
        // The value 150 matches the 100 samples at x = 1 plus the 50 at x = 0.9, while the 99
        // upright samples and the 50 with y = −1 add nothing.
        assertEquals(150, MotionExtractDao.getInstance().query().getFirst().getMotionExtract());
        // With a rotation that swaps x and z, an acceleration of (9.8, 0, 1.5) yields a row of 0.
        extract(collector, new float[] {0, 0, 1, 0, 1, 0, 1, 0, 0}, 300, 9.8f, 0, 1.5f);
        assertEquals(0, MotionExtractDao.getInstance().query().get(1).getMotionExtract());
    }

    @Test
    public void anImpactOf8GOpensAFiveSecondSpeedWindowThatFlagsASuddenStop() throws Exception {
        stored.setSensorReference("9.8");
        tracker = new TripTracker(host.app);
        TripTracker.onLocationResult(tracker, at(0, 15, "gps"));
        tracker.paused = false;
        SensorCollector collector = collector();
        collector.stopSampling(); // the test runs the impact task itself
        // The magnitude √(45² + 45² + 44²) ≈ 77.37 stays below 8 × 9.8 = 78.4, so no speed window
        // opens.
        collector.onSensorChanged(event(Sensor.TYPE_LINEAR_ACCELERATION, 45, 45, 44));
        new ImpactTask(collector).run();
        assertFalse(tracker.speedSampling);
        // −170 is clamped to −156.8, well past 78.4, so the next impact task opens the window.
        collector.onSensorChanged(event(Sensor.TYPE_LINEAR_ACCELERATION, -170, 0, 0));
        assertEquals("out of range, sign kept", -156.8, (Double) collector.linearX.getFirst(), 1e-5);
        new ImpactTask(collector).run();
        assertTrue(tracker.speedSampling);
        // Speeds 15 and 12 go into the open window.
        TripTracker.onLocationResult(tracker, at(0, 15, "gps"));
        TripTracker.onLocationResult(tracker, at(0, 12, "gps"));
        host.idle(Duration.ofSeconds(3));
        // A second impact inside the window does not restart it, so the window still closes five
        // seconds after it opened.
        collector.onSensorChanged(event(Sensor.TYPE_LINEAR_ACCELERATION, -170, 0, 0));
        new ImpactTask(collector).run();
        // After 3 + 2 seconds the window [15, 12, 1.5] closes. Its top speed 15 is above 10 and
        // its last 1.5 is under 2.235, so one warning is logged.
        TripTracker.onLocationResult(tracker, at(0, 1.5f, "gps"));
        host.idle(Duration.ofSeconds(2));
        assertFalse("the window was not restarted", tracker.speedSampling);
        assertEquals(1, warnings("警告警告!!!!!!===>[15.0, 12.0, 1.5]"));

        collector.onSensorChanged(event(Sensor.TYPE_LINEAR_ACCELERATION, -170, 0, 0));
        new ImpactTask(collector).run();
        // This window holds [15, 3], and its last speed 3 is not under 2.235, so no new warning is
        // logged and the count stays 1.
        TripTracker.onLocationResult(tracker, at(0, 15, "gps"));
        TripTracker.onLocationResult(tracker, at(0, 3, "gps"));
        host.idle(Duration.ofSeconds(5));
        assertFalse(tracker.speedSampling);
        assertEquals(1, warnings("警告警告"));
    }

    @Test
    public void impactsAndSuddenStopsFollowTheirThresholds() {
        // 78.4 is 8 × 9.8 and counts, since the check uses >=.
        assertTrue(WelneRioUtils.range8(new double[] {0, 78.4}, new double[] {0, 0}, new double[] {0, 0}));
        // 45.2 on each axis gives 45.2·√3 ≈ 78.29, just under the limit, while 45.3 gives ≈ 78.46,
        // just over.
        assertFalse(WelneRioUtils.range8(new double[] {45.2}, new double[] {45.2}, new double[] {45.2}));
        assertTrue(WelneRioUtils.range8(new double[] {45.3}, new double[] {45.3}, new double[] {45.3}));
        // Only the shortest array's length is scanned, so the 80 at index 1 of x is never seen.
        assertFalse(WelneRioUtils.range8(new double[] {0, 80}, new double[] {0}, new double[] {0}));
        // A top of 10.01 > 10 with a last of 2.2 < 2.235 flags a stop, while a top of exactly 10
        // or a last of exactly 2.235 does not.
        assertTrue(WelneRioUtils.speed(new double[] {3, 10.01, 2.2}));
        assertFalse(WelneRioUtils.speed(new double[] {10, 1}));
        assertFalse(WelneRioUtils.speed(new double[] {12, 2.235}));
    }
}
