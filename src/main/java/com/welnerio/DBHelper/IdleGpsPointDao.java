/*
 * Stores GPS fixes that carry no tripId in the IdleGpsPoint table, using the same insert, batch
 * delete and full read pattern as GpsPointDao. Its column set is the GpsPoint one without tripId,
 * and that includes the satellites column added on upgrade. Every operation runs under one
 * synchronized instance and logs failures instead of throwing, so a caller gets a shorter or empty
 * list rather than an exception.
 */
package com.welnerio.DBHelper;

import com.welnerio.Entry.IdleGPSEntry;
import com.welnerio.callback.ICallBack1MWithObject;
import com.welnerio.others.DriveManager;

import java.util.LinkedList;

import net.sqlcipher.Cursor;

/**
 * OK Dao
 * 描述：持久层之IdleGpsPoint(闲置数据)
 */
public final class IdleGpsPointDao {

    /**
     * Set once by getInstance and then kept for the life of the process.
     */
    private static IdleGpsPointDao instance;

    /**
     * The lock around the null check keeps two threads from creating two instances or caching
     * IdleGPSEntry's fields twice.
     */
    public static synchronized IdleGpsPointDao getInstance() {
        if (instance == null){
            instance = new IdleGpsPointDao();
            DriveManager.cacheClassFields(IdleGPSEntry.class);
        }
        return instance;
    }

    public synchronized void insert(IdleGPSEntry idleGpsPoint) {
        try {
            // Ten columns pair with ten placeholders, %1$s to %10$s. There is no tripId here,
            // unlike the GpsPoint insert, so the numbering starts at longitude.
            String sql = "insert into IdleGpsPoint(longitude, provider, latitude, rawSpeed, " +
                    "course, accuracy, altitude, timestamp, driverId, satellites) values('%1$s', " +
                    "'%2$s', '%3$s', '%4$s', '%5$s', '%6$s', '%7$s', '%8$s', '%9$s', '%10$s')";
            // The order here has to follow the placeholder numbers. For example, moving provider
            // after latitude would store each value in the other's column.
            Object[] objects = new Object[] {
                    idleGpsPoint.getLongitude(),
                    idleGpsPoint.getProvider(),
                    idleGpsPoint.getLatitude(),
                    idleGpsPoint.getRawSpeed(),
                    idleGpsPoint.getCourse(),
                    idleGpsPoint.getAccuracy(),
                    idleGpsPoint.getAltitude(),
                    idleGpsPoint.getTimestamp(),
                    idleGpsPoint.getDriverId(),
                    idleGpsPoint.getSatellites()
            };
            DatabaseManager.getInstance().execSQL(sql, objects);
        } catch (Exception e) {
            DriveManager.log("IdleGpsPoint插入失败：" + e.getMessage());
        }
    }

    /**
     * The statements are built from each entry's id, so only entries read back through query,
     * where the id is set, match stored rows. An empty list sends an empty batch to
     * executeTransaction.
     */
    public synchronized void delete(LinkedList<IdleGPSEntry> list, ICallBack1MWithObject iCallBack) {
        try {
            String sql = "delete from IdleGpsPoint where id = '%1$s'";
            LinkedList<String> objects = new LinkedList<>();

            for (IdleGPSEntry entry : list) {
                objects.add(String.format(sql, entry.getId()));
            }

            DatabaseManager.getInstance().executeTransaction(objects, iCallBack);
        } catch (Exception e) {
            DriveManager.log("IdleGpsPoint删除失败：" + e.getMessage());
        }
    }

    /**
     * The list is created before the try, so a failed query still returns a non-null, possibly
     * partial list.
     */
    public synchronized LinkedList<IdleGPSEntry> query() {
        LinkedList<IdleGPSEntry> listGPS = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getInstance().query("IdleGpsPoint");
            while (cursor.moveToNext()) {
                IdleGPSEntry entry = new IdleGPSEntry();
                entry.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                entry.setProvider(cursor.getString(cursor.getColumnIndex("provider")));
                entry.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                entry.setRawSpeed(cursor.getFloat(cursor.getColumnIndex("rawSpeed")));
                entry.setCourse(cursor.getFloat(cursor.getColumnIndex("course")));
                entry.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
                entry.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
                entry.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                entry.setDriverId(cursor.getString(cursor.getColumnIndex("driverId")));
                // Copying the row id back is what lets delete target exactly these rows later.
                entry.setId(cursor.getInt(cursor.getColumnIndex("id")));
                entry.setSatellites(cursor.getShort(cursor.getColumnIndex("satellites")));
                listGPS.add(entry);
            }

        } catch (Exception e) {
            // Any failure, including one from a missing column, ends the loop. The rows mapped
            // before it are still returned.
            DriveManager.log("IdleGpsPoint查询失败：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listGPS;
    }
}
