/*
 * Keeps motion extract records in the MotionExtract table, each tied to a trip, a timestamp and a
 * driver. The pattern is the same as the other DAOs: a synchronized lazy singleton, a formatted
 * insert without id, deletes batched by id through executeTransaction, and a full read that closes
 * its cursor in finally. Errors are logged, not thrown.
 */
package com.welnerio.DBHelper;

import com.welnerio.Entry.MotionExtractEntry;
import com.welnerio.callback.ICallBack1MWithObject;
import com.welnerio.others.DriveManager;

import java.util.LinkedList;

import net.sqlcipher.Cursor;

/**
 * OK Dao
 * 描述：持久层之MotionExtractEntry
 */
public final class MotionExtractDao {


    private static MotionExtractDao instance;

    public static synchronized MotionExtractDao getInstance() {
        if (instance == null){
            instance = new MotionExtractDao();
            // The MotionExtractEntry fields are cached only when the single instance is first
            // created.
            DriveManager.cacheClassFields(MotionExtractEntry.class);
        }
        return instance;
    }

    public synchronized void insert(MotionExtractEntry motionExtractEntry) {
        try {
            // Four columns fill four placeholders in array order. The quoted values rely on
            // SQLite's type affinity for numeric columns.
            String sql = "insert into MotionExtract" + "(tripId, timestamp, " +
                    "driverId, motionExtract) " + "values" + "('%1$s', '%2$s', '%3$s', '%4$s')";
            Object[] objects = new Object[] {
              motionExtractEntry.getTripId(),
              motionExtractEntry.getTimestamp(),
              motionExtractEntry.getDriverId(),
              motionExtractEntry.getMotionExtract()
            };
            DatabaseManager.getInstance().execSQL(sql, objects);
        } catch (Exception e) {
            DriveManager.log("MotionExtract插入失败：" + e.getMessage());
        }
    }

    /**
     * One delete per item, matched on the id set by query, all passed with the callback to
     * executeTransaction.
     */
    public synchronized void delete(LinkedList<MotionExtractEntry> list, ICallBack1MWithObject iCallBack) {
        try {
            String sql = "delete from MotionExtract where id = '%1$s'";
            LinkedList<String> objects = new LinkedList<>();

            for (MotionExtractEntry item : list) {
                objects.add(String.format(sql, item.getId()));
            }

            DatabaseManager.getInstance().executeTransaction(objects, iCallBack);
        } catch (Exception e) {
            DriveManager.log("MotionExtract删除失败：" + e.getMessage());
        }
    }

    /**
     * Maps rows by column name, and an exception leaves only the entries built so far in the
     * returned list.
     */
    public synchronized LinkedList<MotionExtractEntry> query() {
        LinkedList<MotionExtractEntry> list = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getInstance().query("MotionExtract");
            while (cursor.moveToNext()) {
                MotionExtractEntry entry = new MotionExtractEntry();
                entry.setId(cursor.getInt(cursor.getColumnIndex("id")));
                entry.setTripId(cursor.getLong(cursor.getColumnIndex("tripId")));
                entry.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                entry.setDriverId(cursor.getString(cursor.getColumnIndex("driverId")));
                // The value is stored as quoted text on insert and is read back here as an int.
                entry.setMotionExtract(cursor.getInt(cursor.getColumnIndex("motionExtract")));
                list.add(entry);
            }
        } catch (Exception e) {
            DriveManager.log("MotionExtract查询失败：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
