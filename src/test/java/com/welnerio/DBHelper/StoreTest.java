/*
 * Writes rows through the trip, GPS point and motion DAOs on a fresh SDK under Robolectric and
 * reads them back. The trip helper inserts a trip whose insert callback stores the generated id on
 * the entry. The tests check that values round-trip and that delete works. They also check that
 * only stopped trips are read, that the ten-minute stale rule closes trips, that count returns -1
 * on a failure, and that a version-1 store without the satellites column is upgraded.
 */
package com.welnerio.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.welnerio.Entry.GPSEntry;
import com.welnerio.Entry.MotionEntry;
import com.welnerio.Entry.TripEntry;
import com.welnerio.FreshSdk;
import com.welnerio.WelneRioSDK;
import com.welnerio.example.AndroidHost;

import java.util.LinkedList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private AndroidHost host;

    @Before
    public void start() throws Exception {
        // Each test resets the SDK statics and then creates the SDK before any DAO is used.
        host = FreshSdk.start();
        WelneRioSDK.getInstance(host.app);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /**
     * The trip starts one minute before timestampEnd. Its driver id contains an apostrophe, so a
     * round trip checks that quotes inside values survive.
     */
    private static TripEntry trip(int stoped, long timestampEnd) {
        TripEntry trip = new TripEntry();
        trip.setStoped(stoped);
        trip.setTimestamp(timestampEnd - 60000);
        trip.setTimestampEnd(timestampEnd);
        trip.setDriverId("O'Brien");
        TripDao.getInstance().insert(trip, id -> trip.setId((Integer) id));
        return trip;
    }

    @Test
    public void rowsWrittenThroughTheDaosReadBackWithTheirValues() {
        TripEntry trip = trip(0, System.currentTimeMillis());
        trip.setDistance(1234.5);
        trip.setAverageSpeed(12.5);
        // Marking the trip stopped matters, because queryAll returns only stopped trips, as the
        // second test shows.
        trip.setStoped(1);
        TripDao.getInstance().update(trip);
        TripEntry read = (TripEntry) TripDao.getInstance().queryAll().getFirst();
        assertEquals(trip.getId(), read.getId());
        assertEquals(1234.5, read.getDistance(), 0);
        assertEquals(12.5, read.getAverageSpeed(), 0);
        assertEquals("quotes stay inside their value", "O'Brien", read.getDriverId());

        GPSEntry gps = new GPSEntry();
        gps.setTripId(77L);
        gps.setLatitude("31.23001");
        gps.setRawSpeed(15.5f);
        gps.setSatellites((short) 9);
        gps.setTimestamp(5);
        GpsPointDao.getInstance().insert(gps);
        GPSEntry gpsRead = GpsPointDao.getInstance().query().getFirst();
        assertEquals(77L, gpsRead.getTripId());
        assertEquals("31.23001", gpsRead.getLatitude());
        assertEquals(15.5f, gpsRead.getRawSpeed(), 0);
        assertEquals(9, gpsRead.getSatellites());
        // Provider was never set, so it must read back as null.
        assertNull("a missing value stays missing", gpsRead.getProvider());

        MotionEntry motion = new MotionEntry();
        motion.setTripId(77L);
        motion.setR("[1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0]");
        motion.setGyroscopeX(0.25);
        MotionDao.getInstance().insert(motion);
        MotionEntry motionRead = (MotionEntry) MotionDao.getInstance().queryAll().getFirst();
        assertEquals("[1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0]", motionRead.getR());
        assertEquals(77L, motionRead.getTripId());
        assertEquals(0.25, motionRead.getGyroscopeX(), 0);

        boolean[] deleted = new boolean[1];
        // delete gets a copy of the rows. Its callback's flag is asserted right after, so the
        // callback has run by the time delete returns.
        MotionDao.getInstance().delete(new LinkedList<>(MotionDao.getInstance().queryAll()), done -> deleted[0] = true);
        assertTrue(deleted[0]);
        assertEquals(0, DatabaseManager.getInstance().count("Motion"));
    }

    @Test
    public void staleTripsAreClosedAfterTenMinutesAndOnlyStoppedTripsAreRead() {
        long now = System.currentTimeMillis();
        // This trip ended 11 minutes ago, past the ten-minute limit, while the next one ended 5
        // minutes ago and stays open.
        TripEntry stale = trip(0, now - 11 * 60000);
        trip(0, now - 5 * 60000);
        // Neither trip is stopped yet, so neither is read.
        assertEquals(0, TripDao.getInstance().queryAll().size());

        TripDao.getInstance().markStaleAsStopped();
        LinkedList stopped = TripDao.getInstance().queryAll();
        assertEquals(1, stopped.size());
        assertEquals(stale.getId(), ((TripEntry) stopped.getFirst()).getId());
        // Closing a stale trip updates it in place, so both rows remain.
        assertEquals(2, DatabaseManager.getInstance().count("Trip"));
        assertEquals("a failed count", -1, DatabaseManager.getInstance().count("NoSuchTable"));
    }

    @Test
    public void aVersionOneStoreIsUpgradedWithSatellites() {
        // The store is laid down at version 1, with a GpsPoint table that lacks satellites. The
        // next insert reads satellites back only if the store was upgraded to add that column.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(host.app.getDatabasePath("welnerio.db"), null);
        old.execSQL("create table GpsPoint(id integer primary key autoincrement, tripId integer, longitude text,"
                + " provider text, latitude text, rawSpeed real, course real, accuracy real, altitude real,"
                + " timestamp integer, driverId text)");
        old.setVersion(1);
        old.close();

        GPSEntry gps = new GPSEntry();
        gps.setSatellites((short) 6);
        gps.setLatitude("1.5");
        GpsPointDao.getInstance().insert(gps);
        assertEquals(6, GpsPointDao.getInstance().query().getFirst().getSatellites());
    }
}
