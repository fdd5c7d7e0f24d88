/*
 * Robolectric tests for StepDetector, fed synthetic accelerometer readings, and for how its
 * counted steps end a trip in TripTracker. Setup gives a fresh host with no active network,
 * initializes DriveManager, registers a shadow accelerometer and zeroes the static step counters.
 * step() places the previous step a chosen time in the past and sends one rise and fall of the
 * acceleration magnitude. walk() repeats that every 500 ms of looper time.
 */
package com.welnerio.others;

import static com.welnerio.others.TripTrackerTest.at;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;

import com.welnerio.FreshSdk;
import com.welnerio.WelneRioSDK;
import com.welnerio.example.AndroidHost;
import com.welnerio.utils.DriveConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StepDetectionTest {
    private AndroidHost host;
    private SensorManager sensors;
    private Sensor accelerometer;
    private TripTracker tracker;

    @Before
    public void start() throws Exception {
        host = FreshSdk.start();
        DriveConfig.getInstance(host.app).setUser_id("u1");
        // With no active network, the tests run without network access.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DriveManager.init(host.app);
        sensors = host.app.getSystemService(SensorManager.class);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The counters are static, so they are shared by every detector and would carry over from
        // earlier tests without this reset.
        StepDetector.stepCount = 0;
        StepDetector.tempStepCount = 0;
    }

    @After
    public void stop() {
        if (tracker != null) {
            // Only tests that made a tracker release one.
            tracker.release();
        }
        host.server.stop();
    }

    /** One stride: a swing of the acceleration magnitude from 9 up to a 13 peak, the last came millisAgo before. */
    private void step(StepDetector detector, long millisAgo) {
        // Makes the gap since the previous step exactly millisAgo, which the detector checks
        // against its window of 200 ms to 2 s.
        detector.lastStepTime = System.currentTimeMillis() - millisAgo;
        // Magnitudes 9, 11, 13 and 12 make a single peak, so each call is one stride.
        for (float magnitude : new float[] {9, 11, 13, 12}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, magnitude}).build());
        }
    }

    /** Two steps a second, on the main looper's clock. */
    private void walk(StepDetector detector, int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            step(detector, 500);
            // Moves the main looper's clock so the detector's timeouts see the same 500 ms
            // spacing.
            host.idle(Duration.ofMillis(500));
        }
    }

    @Test
    public void aWalkOfMoreThanTwentyCountedStepsEndsTheTripOnce() throws Exception {
        List<Object> statuses = new ArrayList<>();
        WelneRioSDK.getInstance(host.app).getDriverStatus(statuses::add);
        tracker = new TripTracker(host.app);
        // A 12 m/s fix starts the trip; with paused cleared, the slow 1 m/s fix that follows
        // counts as walking.
        TripTracker.onLocationResult(tracker, at(0, 12, "gps"));
        tracker.paused = false;
        TripTracker.onLocationResult(tracker, at(0, 1, "gps"));
        StepDetector detector = null;
        // Finds the StepDetector that the tracker registered on the shadow accelerometer.
        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            if (listener instanceof StepDetector) detector = (StepDetector) listener;
        }
        walk(detector, 7); // the 3.5 s window: these are not counted yet
        // After the 7 uncounted steps, 20 counted steps leave only the trip-start report, and the
        // 21st step adds two more.
        walk(detector, 20);
        assertEquals("the trip runs", 1, statuses.size());
        walk(detector, 1);
        assertEquals("it ended (0) and tracking went idle (-1)", 3, statuses.size());
        // 25 further steps add no report, because the trip is already over.
        walk(detector, 25);
        assertEquals("the walk ended the trip once", 3, statuses.size());
    }

    @Test
    public void theStepWindowOpensOnATimelyStepDropsWithoutStepsAndThenCountsEachStep() throws Exception {
        int[] heard = new int[1];
        StepDetector detector = new StepDetector();
        detector.stepListener = () -> heard[0]++;
        sensors.registerListener(detector, accelerometer, SensorManager.SENSOR_DELAY_UI);
        // A 100 ms gap is too short and a 2500 ms gap too long, so neither opens the window.
        step(detector, 100);
        step(detector, 2500);
        assertEquals("steps closer than 200 ms or further than 2 s apart", 0, detector.state);
        step(detector, 500);
        assertEquals(1, detector.state);
        // One second without a step closes the window again.
        host.idle(Duration.ofSeconds(1));
        assertEquals("a second without a step", 0, detector.state);

        // Of 7 steps, the first opens the window and the next 6 are counted, but none reach the
        // listener. The 2 steps after that bring the count to 8 and are both heard.
        walk(detector, 7);
        assertEquals(2, detector.state);
        assertEquals(6, StepDetector.stepCount);
        assertEquals(0, heard[0]);
        walk(detector, 2);
        assertEquals(8, StepDetector.stepCount);
        assertEquals(2, heard[0]);
    }
}
