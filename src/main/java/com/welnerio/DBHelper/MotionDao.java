/*
 * Stores motion sensor samples in the Motion table and reads them back as MotionEntry objects, all
 * through the shared DatabaseManager. insert writes one sample per call, delete removes a batch of
 * samples by id inside a single transaction, and queryAll returns up to 2000 samples with
 * non-negative timestamps. The data methods are synchronized on the one MotionDao instance, so
 * calls from different threads run one at a time. Each data method logs exceptions instead of
 * passing them to the caller.
 */
package com.welnerio.DBHelper;

import com.welnerio.Entry.MotionEntry;
import com.welnerio.callback.ICallBack1MWithObject;
import com.welnerio.others.DriveManager;

import java.util.Iterator;
import java.util.LinkedList;

import net.sqlcipher.Cursor;

public final class MotionDao {
    private static MotionDao instance;

    public static synchronized MotionDao getInstance() {
        MotionDao motionDao;
        synchronized (MotionDao.class) {
            if (instance == null) {
                instance = new MotionDao();
                // The field cache for MotionEntry is filled once, when the single instance is
                // created.
                DriveManager.cacheClassFields(MotionEntry.class);
            }
            motionDao = instance;
        }
        return motionDao;
    }

    public final synchronized void insert(MotionEntry motionEntry) {
        try {
            // Every value is put inside quotes in the SQL text; the 14th placeholder, written to
            // column R, takes the rotation matrix text from getR().
            DatabaseManager.getInstance().execSQL("insert into Motion(tripId, gyroscopeX, gyroscopeY, gyroscopeZ, accelerationX, accelerationY, accelerationZ, magneticX, magneticY, magneticZ, gravtiyX, gravtiyY, gravtiyZ, R, timestamp, driverId) values('%1$s', '%2$s', '%3$s', '%4$s', '%5$s', '%6$s', '%7$s', '%8$s', '%9$s', '%10$s', '%11$s', '%12$s', '%13$s', '%14$s', '%15$s', '%16$s')", new Object[]{motionEntry.getTripId(), motionEntry.getGyroscopeX(), motionEntry.getGyroscopeY(), motionEntry.getGyroscopeZ(), motionEntry.getAccelerationX(), motionEntry.getAccelerationY(), motionEntry.getAccelerationZ(), motionEntry.getMagneticX(), motionEntry.getMagneticY(), motionEntry.getMagneticZ(), motionEntry.getGravtiyX(), motionEntry.getGravtiyY(), motionEntry.getGravtiyZ(), motionEntry.getR(), motionEntry.getTimestamp(), motionEntry.getDriverId()});
        } catch (Exception e) {
            // A failed insert is only logged, so the sample is dropped without the caller being
            // told.
            DriveManager.log("Motion插入失败：" + e.getMessage());
        }
    }

    public final synchronized void delete(LinkedList list, ICallBack1MWithObject callback) {
        try {
            // One delete statement is built per entry, with that entry's id formatted into the
            // quoted placeholder.
            String sql = "delete from Motion where id = '%1$s'";
            LinkedList sqlList = new LinkedList();
            Iterator<MotionEntry> it = ((LinkedList<MotionEntry>) list).iterator();
            while (it.hasNext()) {
                sqlList.add(String.format(sql, it.next().getId()));
            }
            // All the deletes run in one transaction, so either every listed sample is removed or
            // none is, and the callback then receives null. An empty list still commits an empty
            // transaction and fires the callback.
            DatabaseManager.getInstance().executeTransaction(sqlList, callback);
        } catch (Exception e) {
            // A failed transaction arrives here after its rollback, and the callback is not
            // called.
            DriveManager.log("Motion删除失败：" + e.getMessage());
        }
    }

    public final synchronized LinkedList queryAll() {
        LinkedList<MotionEntry> linkedList;
        linkedList = new LinkedList<>();
        Cursor cursor = null;
        try {
            try {
                // The cursor holds at most 2000 rows, so one call may return only part of the
                // table.
                cursor = DatabaseManager.getInstance().query("Motion");
                while (cursor.moveToNext()) {
                    MotionEntry motionEntry = new MotionEntry();
                    motionEntry.setTripId(cursor.getLong(cursor.getColumnIndex("tripId")));
                    motionEntry.setGyroscopeX(cursor.getDouble(cursor.getColumnIndex("gyroscopeX")));
                    motionEntry.setGyroscopeY(cursor.getDouble(cursor.getColumnIndex("gyroscopeY")));
                    motionEntry.setGyroscopeZ(cursor.getDouble(cursor.getColumnIndex("gyroscopeZ")));
                    motionEntry.setAccelerationX(cursor.getDouble(cursor.getColumnIndex("accelerationX")));
                    motionEntry.setAccelerationY(cursor.getDouble(cursor.getColumnIndex("accelerationY")));
                    motionEntry.setAccelerationZ(cursor.getDouble(cursor.getColumnIndex("accelerationZ")));
                    motionEntry.setMagneticX(cursor.getDouble(cursor.getColumnIndex("magneticX")));
                    motionEntry.setMagneticY(cursor.getDouble(cursor.getColumnIndex("magneticY")));
                    motionEntry.setMagneticZ(cursor.getDouble(cursor.getColumnIndex("magneticZ")));
                    motionEntry.setGravtiyX(cursor.getDouble(cursor.getColumnIndex("gravtiyX")));
                    motionEntry.setGravtiyY(cursor.getDouble(cursor.getColumnIndex("gravtiyY")));
                    motionEntry.setGravtiyZ(cursor.getDouble(cursor.getColumnIndex("gravtiyZ")));
                    motionEntry.setR(cursor.getString(cursor.getColumnIndex("R")));
                    motionEntry.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    motionEntry.setDriverId(cursor.getString(cursor.getColumnIndex("driverId")));
                    // The row id is kept so the entry can later be passed to delete.
                    motionEntry.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    linkedList.add(motionEntry);
                }
            } catch (Exception e) {
                // On an error the list still comes back, holding whatever rows were read before
                // the failure.
                DriveManager.log("Motion查询失败：" + e.getMessage());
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
