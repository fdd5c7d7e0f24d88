/*
 * Robolectric tests of the SDK's upload path. Each test starts a fresh host with user "u1", an app
 * key and Wi-Fi, fills tables through the DAOs and triggers an upload through DriveManager or
 * UploadManager. It then checks which rows are left and what the host's server received.
 * uploaded() unzips the received files by their "u1_<table>_v2_" prefix, and count() reads row
 * counts through DatabaseManager. The tests cover Wi-Fi against mobile draining, a refused upload
 * and its retry alarm, when the upload service may start, and CompressUtil's return codes.
 */
package com.welnerio.others;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.welnerio.DBHelper.DatabaseManager;
import com.welnerio.DBHelper.DriverUserDao;
import com.welnerio.DBHelper.GpsPointDao;
import com.welnerio.DBHelper.IdleGpsPointDao;
import com.welnerio.DBHelper.MotionDao;
import com.welnerio.DBHelper.MotionExtractDao;
import com.welnerio.DBHelper.TripDao;
import com.welnerio.Entry.DriverUserEntry;
import com.welnerio.Entry.GPSEntry;
import com.welnerio.Entry.IdleGPSEntry;
import com.welnerio.Entry.MotionEntry;
import com.welnerio.Entry.MotionExtractEntry;
import com.welnerio.Entry.TripEntry;
import com.welnerio.FreshSdk;
import com.welnerio.example.AndroidHost;
import com.welnerio.stubs.StandInServer;
import com.welnerio.utils.DriveConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Reassigned by start() before every test; host.server receives the uploads, and host.uploads
     * is the folder uploaded() reads them from.
     */
    private AndroidHost host;
    private DriveConfig config;
    private DatabaseManager db;

    @Before
    public void start() throws Exception {
        host = FreshSdk.start();
        DriveManager.init(host.app);
        config = DriveConfig.getInstance(host.app);
        // "u1" must match the "u1_" name prefix in uploaded() and the userId checked in the first
        // test; later a test sets "unknown" to mean no user.
        config.setUser_id("u1");
        config.setApp_key("key");
        // Wi-Fi is the default; the mobile and retry tests switch it off.
        host.wifi(true);
        db = DatabaseManager.getInstance();
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** One row in each table, with the given numbers of IdleGpsPoint and Motion rows. */
    private static void insertRows(int idleGps, int motion) {
        DriverUserEntry driver = new DriverUserEntry();
        driver.setUserId("u1");
        DriverUserDao.getInstance().insert(driver);
        for (int i = 1; i <= idleGps; i++) {
            IdleGPSEntry fix = new IdleGPSEntry();
            // Timestamps run 1..idleGps, so the fix left after a Wi-Fi upload can be identified as
            // the newest one, timestamp 3 when idleGps is 3.
            fix.setTimestamp(i);
            IdleGpsPointDao.getInstance().insert(fix);
        }
        GpsPointDao.getInstance().insert(new GPSEntry());
        TripEntry trip = new TripEntry();
        // Marks the trip stopped; the mobile test adds a second trip without this flag, and that
        // trip is expected to stay.
        trip.setStoped(1);
        TripDao.getInstance().insert(trip, id -> { });
        MotionExtractDao.getInstance().insert(new MotionExtractEntry());
        for (int i = 0; i < motion; i++) {
            MotionDao.getInstance().insert(new MotionEntry());
        }
    }

    /** The JSON lines of each file of the type that reached the stand-in. */
    private List<List<String>> uploaded(String type) throws Exception {
        List<List<String>> files = new ArrayList<>();
        for (File file : host.uploads.listFiles()) {
            // The "_v2_" right after the type keeps "Motion" from matching MotionExtract files:
            // "u1_MotionExtract_v2_…" does not start with "u1_Motion_v2_".
            if (file.getName().startsWith("u1_" + type + "_v2_")) {
                try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
                    // Only the first entry is read, and it must be named like its file with .dat
                    // turned into .txt, e.g. u1_Trip_v2_x.dat holding u1_Trip_v2_x.txt.
                    assertEquals(file.getName().replace(".dat", ".txt"), in.getNextEntry().getName());
                    // Blank lines are dropped so a trailing newline is not counted; every other
                    // line is one row's JSON.
                    files.add(new BufferedReader(new InputStreamReader(in, UTF_8)).lines()
                            .filter(line -> !line.isEmpty()).collect(Collectors.toList()));
                }
            }
        }
        return files;
    }

    private long count(String table) {
        return db.count(table);
    }

    @Test
    public void theUploadServiceSendsTheRowsAsZippedJsonLinesAndDeletesThem() throws Exception {
        insertRows(0, 0);
        DriveManager.startUploadService();
        // Runs the services started so far, so the upload service is checked as running before the
        // tables are polled.
        host.runServices();
        assertTrue(host.running(UploadDriverDataService.class));
        // Polls for up to 20 seconds until the Driver, GpsPoint and Trip tables are all empty.
        assertTrue(host.waitFor(() -> count("Driver") + count("GpsPoint") + count("Trip") == 0, 20000));

        List<List<String>> drivers = uploaded("Driver");
        assertEquals(1, drivers.size());
        assertEquals(1, drivers.get(0).size());
        assertTrue(drivers.get(0).get(0).contains("\"userId\":\"u1\""));
        assertEquals(1, uploaded("Trip").get(0).size());
    }

    @Test
    public void onWifiEveryTableIsDrainedInBatchesKeepingTheLastIdleFix() throws Exception {
        // 2001 Motion rows are one more than a 2000-row batch, so Motion is expected to arrive as
        // two files of 2000 and 1 rows (checked below).
        insertRows(3, 2001);
        new UploadManager(host.app).requestUploadToken();
        // The wait is on Motion, the largest table, with the longest timeout.
        assertTrue(host.waitFor(() -> count("Motion") == 0, 60000));

        for (String table : new String[] {"Driver", "GpsPoint", "Trip", "MotionExtract"}) {
            assertEquals(table, 0, count(table));
            assertEquals(table, 1, uploaded(table).size());
        }
        assertEquals(3, uploaded("IdleGpsPoint").get(0).size());
        // All three idle fixes were uploaded, yet the newest one (timestamp 3) must stay in the
        // table.
        List<IdleGPSEntry> kept = IdleGpsPointDao.getInstance().query();
        assertEquals(1, kept.size());
        assertEquals(3, kept.get(0).getTimestamp());
        List<List<String>> motion = uploaded("Motion");
        assertEquals(2, motion.size());
        assertEquals(2001, motion.get(0).size() + motion.get(1).size());
        assertEquals(2000, Math.max(motion.get(0).size(), motion.get(1).size()));
    }

    @Test
    public void onMobileIdleFixesMotionAndOpenTripsStay() throws Exception {
        host.wifi(false);
        insertRows(2, 1);
        TripDao.getInstance().insert(new TripEntry(), id -> { });
        new UploadManager(host.app).requestUploadToken();
        // After MotionExtract drains, the test waits a further second with a condition that is
        // never true, so that a late upload of the rows expected to stay would show.
        assertTrue(host.waitFor(() -> count("MotionExtract") == 0, 20000));
        host.waitFor(() -> false, 1000);

        assertEquals(0, count("Driver"));
        assertEquals(0, count("GpsPoint"));
        // The trip inserted just above, without the stopped flag, stays, while the stopped trip
        // from insertRows is uploaded.
        assertEquals("the open trip", 1, count("Trip"));
        assertEquals(1, uploaded("Trip").get(0).size());
        assertEquals(2, count("IdleGpsPoint"));
        assertEquals(1, count("Motion"));
        assertTrue(uploaded("IdleGpsPoint").isEmpty());
        assertTrue(uploaded("Motion").isEmpty());
    }

    @Test
    public void aRefusedUploadKeepsTheRowsAndItsRetryAlarmUploadsThemWithANetwork() throws Exception {
        insertRows(0, 0);
        // Each StandInServer accepts only tokens it issued itself, so uploads sent here with a
        // token from another instance get a 401.
        StandInServer other = new StandInServer(new File(host.app.getCacheDir(), "other"));
        config.set("upload_host", other.url());
        try {
            new UploadManager(host.app).requestUploadToken();
            assertTrue(host.waitFor(() -> host.running(UploadAlarmService.class), 20000));
        } finally {
            // Stops the second server even when the wait fails.
            other.stop();
        }
        assertEquals(1, count("Driver"));
        assertEquals(1, count("GpsPoint"));
        assertEquals(1, count("Trip"));
        assertEquals(0, host.uploads.listFiles().length);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Milliseconds to the trigger, divided by 60000 and rounded: for example, 1,799,000 ms is
        // 29.98, which rounds to 30 minutes.
        assertEquals(30, Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 60000.0));
        Intent retry = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(UploadAlarmService.class.getName(), retry.getComponent().getClassName());

        // Uploads go back to the host's server, so the retry can succeed once there is a network.
        config.set("upload_host", host.server.url());
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The alarm's service runs with no active network and must not start the upload service.
        alarm.operation.send();
        host.runServices();
        assertFalse("no network", host.running(UploadDriverDataService.class));

        // A mobile network is enough here, since the mobile test shows Driver, GpsPoint and Trip
        // rows drain on mobile.
        host.wifi(false);
        alarm.operation.send();
        host.runServices();
        assertTrue(host.running(UploadDriverDataService.class));
        assertTrue(host.waitFor(() -> count("Driver") + count("GpsPoint") + count("Trip") == 0, 20000));
    }

    private boolean startsTheUploadService() {
        DriveManager.startUploadService();
        // Takes the oldest service start recorded by Robolectric, which removes it, so each call
        // checks against the starts that are still queued.
        Intent started = shadowOf(host.app).getNextStartedService();
        return started != null && started.getComponent().getClassName().equals(UploadDriverDataService.class.getName());
    }

    @Test
    public void theUploadServiceStartsOnlyForAUserWithANetworkNoTripAndDriverGpsOrTripRows() {
        MotionDao.getInstance().insert(new MotionEntry());
        IdleGpsPointDao.getInstance().insert(new IdleGPSEntry());
        // Motion and IdleGpsPoint rows alone must not start the upload; the GpsPoint row added
        // next must.
        assertFalse(startsTheUploadService());
        GpsPointDao.getInstance().insert(new GPSEntry());
        assertTrue(startsTheUploadService());

        config.setUser_id("unknown");
        assertFalse("no user", startsTheUploadService());
        config.setUser_id("u1");
        // The flag set to true makes the SDK see a trip as being logged, which blocks the start
        // until it is reset.
        TripTracker.logEnabled = true;
        assertFalse("a trip is being logged", startsTheUploadService());
        TripTracker.logEnabled = false;
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(startsTheUploadService());
    }

    @Test
    public void compressZipsTheSourceAsOneEntryNamedAfterIt() throws Exception {
        File src = new File(host.app.getCacheDir(), "rows.txt");
        Files.write(src.toPath(), "{\"a\":1}\n{\"a\":2}\n".getBytes(UTF_8));
        File dest = new File(host.app.getCacheDir(), "rows.dat");
        assertEquals(0, CompressUtil.compress(src.getPath(), dest.getPath()));
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(dest))) {
            // The single entry takes the source's file name without its folder.
            assertEquals("rows.txt", in.getNextEntry().getName());
            assertEquals("{\"a\":1}\n{\"a\":2}\n", new String(in.readAllBytes(), UTF_8));
            assertNull(in.getNextEntry());
        }
        // Return code 1 is expected when the source file does not exist.
        assertEquals(1, CompressUtil.compress(src.getPath() + ".missing", dest.getPath()));
        // Return code 2 is expected when the destination cannot be created, here because its
        // parent is the regular file rows.txt.
        assertEquals(2, CompressUtil.compress(src.getPath(), new File(src, "no-dir.dat").getPath()));
    }
}
