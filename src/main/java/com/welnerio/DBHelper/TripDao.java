/*
 * Records trips in the Trip table and reads the finished ones back as TripEntry objects through
 * the shared DatabaseManager. insert writes a new trip and hands its generated row id to a
 * callback. update later rewrites that row's end time, drive time, distance, average speed and
 * stopped flag by id, and markStaleAsStopped closes open trips whose end time is more than ten
 * minutes old. delete removes a batch of trips in one transaction. queryAll returns only stopped
 * trips, so a trip is read back only once its stoped column is 1.
 */
package com.welnerio.DBHelper;

import com.welnerio.Entry.TripEntry;
import com.welnerio.callback.ICallBack1MWithObject;
import com.welnerio.others.DriveManager;

import java.util.Iterator;
import java.util.LinkedList;

import net.sqlcipher.Cursor;

public final class TripDao {
    private static TripDao instance;

    public static synchronized TripDao getInstance() {
        TripDao tripDao;
        synchronized (TripDao.class) {
            if (instance == null) {
                instance = new TripDao();
                // The field cache for TripEntry is filled once, when the single instance is
                // created.
                DriveManager.cacheClassFields(TripEntry.class);
            }
            tripDao = instance;
        }
        return tripDao;
    }

    public final synchronized void insert(TripEntry tripEntry, ICallBack1MWithObject callback) {
        try {
            // The callback receives the new row id as an Integer. If the insert or the id lookup
            // fails, the callback is not called and the error is logged inside insertAndGetId.
            DatabaseManager.getInstance().insertAndGetId("insert into Trip(accelerometerFrequency, stoped, deviceVersion, timestampEnd, trackingId, maxIdleTimeSeconds, deviceType, tripType, minDriveSpeedMPS, buildNumber, deviceMode, sessionId, driveTime, averageSpeed, distance, timezone, autoStart, timestamp, driverId) values('%1$s', '%2$s', '%3$s', '%4$s', '%5$s', '%6$s', '%7$s', '%8$s', '%9$s', '%10$s', '%11$s', '%12$s', '%13$s', '%14$s', '%15$s', '%16$s', '%17$s', '%18$s', '%19$s')", new Object[]{tripEntry.getAccelerometerFrequency(), tripEntry.getStoped(), tripEntry.getDeviceVersion(), tripEntry.getTimestampEnd(), tripEntry.getTrackingId(), tripEntry.getMaxIdleTimeSeconds(), tripEntry.getDeviceType(), tripEntry.getTripType(), tripEntry.getMinDriveSpeedMPS(), tripEntry.getBuildNumber(), tripEntry.getDeviceMode(), tripEntry.getSessionId(), tripEntry.getDriveTime(), tripEntry.getAverageSpeed(), tripEntry.getDistance(), tripEntry.getTimezone(), tripEntry.getAutoStart(), tripEntry.getTimestamp(), tripEntry.getDriverId()}, callback);
        } catch (Exception e) {
            DriveManager.log("Trip插入失败：" + e.getMessage());
        }
    }

    public final synchronized void delete(LinkedList list, ICallBack1MWithObject callback) {
        try {
            // One delete statement is built per entry, matched on the id that queryAll read back.
            String sql = "delete from Trip where id = '%1$s'";
            LinkedList sqlList = new LinkedList();
            Iterator<TripEntry> it = ((LinkedList<TripEntry>) list).iterator();
            while (it.hasNext()) {
                sqlList.add(String.format(sql, it.next().getId()));
            }
            // The deletes commit or roll back together. On success the callback is called with
            // null, even for an empty list.
            DatabaseManager.getInstance().executeTransaction(sqlList, callback);
        } catch (Exception e) {
            DriveManager.log("Trip删除失败：" + e.getMessage());
        }
    }

    public final synchronized void update(TripEntry tripEntry) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("update ");
            sb.append("Trip");
            sb.append(" set");
            // Placeholders %1$s to %6$s map in order onto the argument array below; the id is the
            // sixth and is used only in the where clause.
            sb.append(" timestampEnd = '%1$s',");
            sb.append(" driveTime = '%2$s',");
            sb.append(" distance = '%3$s',");
            sb.append(" averageSpeed = '%4$s',");
            sb.append(" stoped = '%5$s'");
            sb.append(" where");
            sb.append(" id = '%6$s'");
            // If any of these values is null, execSQL turns its placeholder into an unquoted NULL,
            // which clears that column.
            DatabaseManager.getInstance().execSQL(sb.toString(), new Object[]{tripEntry.getTimestampEnd(), tripEntry.getDriveTime(), tripEntry.getDistance(), tripEntry.getAverageSpeed(), tripEntry.getStoped(), tripEntry.getId()});
        } catch (Exception e) {
            DriveManager.log("Trip更新失败：" + e.getMessage());
        }
    }

    public final synchronized void markStaleAsStopped() {
        try {
            // The current time is concatenated into the SQL as a number, so nothing passes through
            // the argument path. An open trip whose timestampEnd lies more than 600000 ms before
            // now is marked stopped. Example: now 1,000,000 and timestampEnd 300,000 give 700,000
            // > 600,000, so the row is updated; timestampEnd 500,000 gives 500,000, and that row
            // stays open.
            DatabaseManager.getInstance().execSQL("update Trip set stoped = 1 where stoped = 0 and (" + System.currentTimeMillis() + " - timestampEnd) > 600000", null);
        } catch (Exception e) {
            DriveManager.log("Trip更新失败：" + e.getMessage());
        }
    }

    public final synchronized LinkedList queryAll() {
        LinkedList<TripEntry> linkedList;
        linkedList = new LinkedList<>();
        Cursor cursor = null;
        try {
            try {
                // The query limits the result to stopped trips with non-negative timestamps, at
                // most 4000 rows.
                cursor = DatabaseManager.getInstance().query("Trip");
                while (cursor.moveToNext()) {
                    TripEntry tripEntry = new TripEntry();
                    tripEntry.setAccelerometerFrequency(cursor.getInt(cursor.getColumnIndex("accelerometerFrequency")));
                    tripEntry.setStoped(cursor.getInt(cursor.getColumnIndex("stoped")));
                    tripEntry.setDeviceVersion(cursor.getString(cursor.getColumnIndex("deviceVersion")));
                    // timestampEnd is the value that markStaleAsStopped compares with the current
                    // time.
                    tripEntry.setTimestampEnd(cursor.getLong(cursor.getColumnIndex("timestampEnd")));
                    tripEntry.setTrackingId(cursor.getString(cursor.getColumnIndex("trackingId")));
                    tripEntry.setMaxIdleTimeSeconds(cursor.getInt(cursor.getColumnIndex("maxIdleTimeSeconds")));
                    tripEntry.setDeviceType(cursor.getString(cursor.getColumnIndex("deviceType")));
                    tripEntry.setTripType(cursor.getString(cursor.getColumnIndex("tripType")));
                    tripEntry.setMinDriveSpeedMPS(cursor.getInt(cursor.getColumnIndex("minDriveSpeedMPS")));
                    tripEntry.setBuildNumber(cursor.getString(cursor.getColumnIndex("buildNumber")));
                    tripEntry.setDeviceMode(cursor.getString(cursor.getColumnIndex("deviceMode")));
                    tripEntry.setSessionId(cursor.getString(cursor.getColumnIndex("sessionId")));
                    tripEntry.setDriveTime(cursor.getDouble(cursor.getColumnIndex("driveTime")));
                    tripEntry.setAverageSpeed(cursor.getDouble(cursor.getColumnIndex("averageSpeed")));
                    tripEntry.setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
                    tripEntry.setTimezone(cursor.getString(cursor.getColumnIndex("timezone")));
                    tripEntry.setAutoStart(cursor.getInt(cursor.getColumnIndex("autoStart")));
                    tripEntry.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    tripEntry.setDriverId(cursor.getString(cursor.getColumnIndex("driverId")));
                    // The row id is kept so the entry can be passed to update or delete.
                    tripEntry.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    linkedList.add(tripEntry);
                }
            } catch (Exception e) {
                // On an error the rows read so far are still returned.
                DriveManager.log("Trip查询失败：" + e.getMessage());
            }
            if (cursor != null) {
                cursor.close();
            }
            return linkedList;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }
}
