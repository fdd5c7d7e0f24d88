/*
 * Stores trip GPS fixes in the GpsPoint table. Each fix is written with its tripId and satellites
 * count, all fixes can be read back as GPSEntry objects, and chosen ones are deleted in one batch
 * by id. The same synchronized singleton guards all three operations. Failures are logged rather
 * than thrown, so a caller sees a missing row or a shorter list instead of an exception.
 */
package com.welnerio.DBHelper;

import com.welnerio.Entry.GPSEntry;
import com.welnerio.callback.ICallBack1MWithObject;
import com.welnerio.others.DriveManager;

import java.util.LinkedList;

import net.sqlcipher.Cursor;

/**
 * OK Dao
 * 描述：持久层之GpsPoint
 */
public final class GpsPointDao {

    private static GpsPointDao instance;

    /**
     * Lazy creation under the class lock; the GPSEntry fields are cached once, together with the
     * first instance.
     */
    public static synchronized GpsPointDao getInstance() {
        if (instance == null){
            instance = new GpsPointDao();
            DriveManager.cacheClassFields(GPSEntry.class);
        }
        return instance;
    }

    public synchronized void insert(GPSEntry gpsEntry) {
        try {
            // Eleven columns match eleven placeholders, %1$s to %11$s, in the same order as the
            // array below, so adding a field means extending both. id is omitted because the table
            // assigns it.
            String sql = "insert into GpsPoint(tripId, longitude, provider, latitude, rawSpeed, " +
                    "course, accuracy, altitude, timestamp, driverId, satellites) values('%1$s', " +
                    "'%2$s', '%3$s', '%4$s', '%5$s', '%6$s', '%7$s', '%8$s', '%9$s', '%10$s', '%11$s')";
            Object[] objects = new Object[] {
                    gpsEntry.getTripId(),
                    gpsEntry.getLongitude(),
                    gpsEntry.getProvider(),
                    gpsEntry.getLatitude(),
                    gpsEntry.getRawSpeed(),
                    gpsEntry.getCourse(),
                    gpsEntry.getAccuracy(),
                    gpsEntry.getAltitude(),
                    gpsEntry.getTimestamp(),
                    gpsEntry.getDriverId(),
                    gpsEntry.getSatellites()
            };

            DatabaseManager.getInstance().execSQL(sql, objects);
        } catch (Exception e) {
            DriveManager.log("GpsPoint插入失败：" + e.getMessage());
        }
    }

    /**
     * Each id becomes its own delete statement, and the statements are handed together with the
     * callback to executeTransaction. If building the batch throws, the error is only logged and
     * the callback is never passed on.
     */
    public synchronized void delete(LinkedList<GPSEntry> list, ICallBack1MWithObject iCallBack) {
        try {
            String sql = "delete from GpsPoint where id = '%1$s'";
            LinkedList<String> listSql = new LinkedList<>();

            for (GPSEntry entry : list) {
                listSql.add(String.format(sql, entry.getId()));
            }

            DatabaseManager.getInstance().executeTransaction(listSql, iCallBack);
        } catch (Exception e) {
            DriveManager.log("GpsPoint删除失败：" + e.getMessage());
        }
    }

    public synchronized LinkedList<GPSEntry> query() {
        LinkedList<GPSEntry> listGPS = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getInstance().query("GpsPoint");
            // Each cursor row becomes one GPSEntry. Speed, course and accuracy are read as float,
            // altitude as double, and both coordinates as strings.
            while (cursor.moveToNext()) {
                GPSEntry entry = new GPSEntry();
                entry.setTripId(cursor.getLong(cursor.getColumnIndex("tripId")));
                entry.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                entry.setProvider(cursor.getString(cursor.getColumnIndex("provider")));
                entry.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                entry.setRawSpeed(cursor.getFloat(cursor.getColumnIndex("rawSpeed")));
                entry.setCourse(cursor.getFloat(cursor.getColumnIndex("course")));
                entry.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
                entry.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
                entry.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                entry.setDriverId(cursor.getString(cursor.getColumnIndex("driverId")));
                entry.setId(cursor.getInt(cursor.getColumnIndex("id")));
                // Read as a short to match the type that the ALTER in DBHelper gives this column.
                // Rows stored before that column was added read as its default of 0.
                entry.setSatellites(cursor.getShort(cursor.getColumnIndex("satellites")));
                listGPS.add(entry);
            }
        } catch (Exception e) {
            DriveManager.log("GpsPoint查询失败：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listGPS;
    }
}
