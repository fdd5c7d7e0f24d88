/*
 * Robolectric tests for when the SDK goes to sleep and when it wakes up. A network fix at home on
 * wifi, or five minutes on wifi without a fix, puts the SDK to sleep: DriverService stops and
 * AlarmService schedules a wake-up. The alarm or a lasting loss of wifi wakes a sleeping SDK, and
 * the time tick restarts the service. Each test gets a fresh host from FreshSdk with a user id and
 * wifi on. Clock time passes only through host.idle, so each test checks a delay by idling to just
 * below the threshold and then just past it.
 */
package com.welnerio.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.welnerio.FreshSdk;
import com.welnerio.WelneRioSDK;
import com.welnerio.example.AndroidHost;
import com.welnerio.utils.DriveConfig;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SleepWakeTest {
    private AndroidHost host;
    private WelneRioSDK sdk;
    private DriveConfig config;
    /**
     * Shadow of the app's AlarmManager. Tests read it to inspect the next scheduled alarm and to
     * fire it.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void start() throws Exception {
        host = FreshSdk.start();
        sdk = WelneRioSDK.getInstance(host.app);
        config = DriveConfig.getInstance(host.app);
        config.setUser_id("u1");
        alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        // Wifi is on from the start because the home and sleep rules tested here depend on it.
        host.wifi(true);
    }

    @After
    public void stop() throws Exception {
        // Stops any DriverService a test left running, and lets the pending service work run
        // before the host's server stops.
        DriveManager.stopDriverService(false);
        host.runServices();
        host.server.stop();
    }

    /** Starts DriverService and waits until its tracker listens for fixes. */
    private void startTracker() throws Exception {
        DriveManager.startDriverService();
        host.runServices();
        assertTrue(host.running(DriverService.class));
        // Waits up to 20000 ms for the tracker to listen, so fixes sent afterwards reach it.
        assertTrue(host.waitFor(host::locating, 20000));
    }

    private void broadcastNetwork(boolean wifi) throws Exception {
        host.wifi(wifi);
        // host.wifi only changes the network state; this broadcast reports the change to the app.
        // The 30-second idle counts toward the timings in the wifi test.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle(Duration.ofSeconds(30));
    }

    private void assertAsleep() {
        assertTrue(config.isSleeping());
        assertFalse(host.running(DriverService.class));
    }

    @Test
    public void aNetworkFixAtHomeOnWifiSleepsAndSetsTheHalfHourAlarm() throws Exception {
        startTracker();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // The fix goes out through the GPS provider's listeners but keeps NETWORK_PROVIDER as its
        // own provider, which is what makes it a network fix.
        shadowOf(locations).simulateLocation(LocationManager.GPS_PROVIDER, fix);
        host.idle(Duration.ofSeconds(1));

        assertAsleep();
        assertTrue(host.running(AlarmService.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is due half an hour ahead: a trigger 1,800,000 ms away divided by 60000 rounds
        // to 30 minutes.
        assertEquals(30, Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 60000.0));
        // The alarm's PendingIntent must start AlarmService with ACTION_ALARM.
        Intent wake = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), wake.getComponent().getClassName());
        assertEquals(AlarmService.ACTION_ALARM, wake.getAction());
    }

    @Test
    public void fiveMinutesOnWifiWithoutAFixSleepsUnlessAFixCame() throws Exception {
        startTracker();
        // Stopping and restarting the service checks that the released first tracker's five-minute
        // timer cannot put the SDK to sleep.
        DriveManager.stopDriverService(false);
        host.runServices();
        startTracker();
        host.fix(31.23, 121.47, 0f);
        host.idle(Duration.ofMinutes(5));
        assertFalse("a GPS fix came in time, and the released tracker's timer stopped", config.isSleeping());
        assertTrue(host.running(DriverService.class));

        DriveManager.stopDriverService(false);
        host.runServices();
        startTracker();
        // The five-minute timer counts from startTracker: the SDK is still awake at 299 s and
        // asleep at 301 s.
        host.idle(Duration.ofSeconds(299));
        assertFalse(config.isSleeping());
        host.idle(Duration.ofSeconds(2));
        assertAsleep();
        assertTrue(host.running(AlarmService.class));
    }

    @Test
    public void theAlarmWakesASleepingSdkFiveSecondsLaterButNotAfterDestory() throws Exception {
        // Sets the sleeping flag directly, without going through a fix.
        config.sleeping(true);
        setAndFireAlarm(false);
        // The SDK stays asleep 4 s after the alarm fires and wakes at 5 s.
        host.idle(Duration.ofSeconds(4));
        assertAsleep();
        host.idle(Duration.ofSeconds(1));
        assertFalse(config.isSleeping());
        assertTrue(host.running(DriverService.class));
        assertTrue(host.waitFor(host::locating, 20000));

        config.sleeping(true);
        setAndFireAlarm(true);
        // After destory the fired alarm wakes nothing, even 10 s later.
        host.idle(Duration.ofSeconds(10));
        assertAsleep();
    }

    /**
     * Starts AlarmService so that it schedules its alarm, optionally destroys the SDK first, then
     * fires the next scheduled alarm.
     */
    private void setAndFireAlarm(boolean destoryFirst) throws Exception {
        host.app.startService(new Intent(host.app, AlarmService.class));
        host.runServices();
        if (destoryFirst) {
            sdk.destory();
            host.runServices();
        }
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        host.runServices();
    }

    @Test
    public void wifiGoneForAMinuteWakesASleepingSdkUnlessItComesBack() throws Exception {
        config.sleeping(true);
        broadcastNetwork(false);
        broadcastNetwork(true);
        // Wifi came back within the 30 s idle of the first broadcast, so a further minute leaves
        // the SDK asleep.
        host.idle(Duration.ofMinutes(1));
        assertAsleep();

        broadcastNetwork(false);
        // 30 s inside broadcastNetwork plus 34 s is 64 s without wifi and the SDK is still asleep;
        // one more second, 65 s, wakes it.
        host.idle(Duration.ofSeconds(34));
        assertAsleep();
        host.idle(Duration.ofSeconds(1));
        assertFalse(config.isSleeping());
        assertTrue(host.running(DriverService.class));
        assertTrue(host.waitFor(host::locating, 20000));

        sdk.destory();
        host.runServices();
        config.sleeping(true);
        broadcastNetwork(false);
        // Once the SDK is destroyed, two minutes without wifi do not wake it.
        host.idle(Duration.ofMinutes(2));
        assertAsleep();
    }

    @Test
    public void theTimeTickRestartsTheServiceOnlyWhileItRunsAwake() throws Exception {
        startTracker();
        Intent tick = new Intent(Intent.ACTION_TIME_TICK);
        host.app.sendBroadcast(tick);
        // Idles the main looper so the tick receiver runs before the started services are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DriverService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());

        config.sleeping(true);
        host.app.sendBroadcast(tick);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host.app).getNextStartedService());

        // Clears sleeping so that the last null can only come from the stopped service.
        config.sleeping(false);
        DriveManager.stopDriverService(false);
        host.runServices();
        host.app.sendBroadcast(tick);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the stopped service unregistered the receiver", shadowOf(host.app).getNextStartedService());
    }
}
