/*
 * Writes, batch-deletes and reads driver user records in the Driver table through the shared
 * DatabaseManager. A single synchronized instance serializes these operations. insert and delete
 * log exceptions instead of throwing them, and query always returns a list, which may be empty or
 * partial.
 */
package com.welnerio.DBHelper;

import com.welnerio.Entry.DriverUserEntry;
import com.welnerio.callback.ICallBack1MWithObject;
import com.welnerio.others.DriveManager;

import java.util.LinkedList;

import net.sqlcipher.Cursor;

/**
 * OK Dao
 * 描述：持久层之DriverUserEntry
 */
public final class DriverUserDao {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static DriverUserDao instance;

    /**
     * The class-level lock makes the null check and the creation atomic. cacheClassFields runs
     * only once, on the call that creates the instance.
     */
    public static synchronized DriverUserDao getInstance() {
        if (instance == null){
            instance = new DriverUserDao();
            DriveManager.cacheClassFields(DriverUserEntry.class);
        }
        return instance;
    }

    public synchronized void insert(DriverUserEntry driverUserEntry) {
        try {
            // id is left out so that the autoincrement primary key assigns it. Every value is
            // wrapped in single quotes; SQLite stores a quoted number as a number in a column
            // declared integer or real.
            String sql = "insert into Driver" + "(userId, installationId, applicationId, attributes, groupId," +
                    " timestamp, driverId, deviceInfo) values('%1$s', '%2$s', '%3$s', '%4$s', '%5$s', '%6$s', '%7$s', '%8$s')";
            // Element k of this array fills placeholder %k$s, so userId goes to %1$s and
            // deviceInfo to %8$s. Reordering either the array or the column list breaks the
            // mapping.
            Object[] objects = new Object[] {
                    driverUserEntry.getUserId(),
                    driverUserEntry.getInstallationId(),
                    driverUserEntry.getApplicationId(),
                    driverUserEntry.getAttributes(),
                    driverUserEntry.getGroupId(),
                    driverUserEntry.getTimestamp(),
                    driverUserEntry.getDriverId(),
                    driverUserEntry.getDeviceInfo()
            };

            DatabaseManager.getInstance().execSQL(sql, objects);
        } catch (Exception e) {
            DriveManager.log("Driver插入失败：" + e.getMessage());
        }
    }

    /**
     * Builds one delete statement per entry, keyed by the id that query copied back, and passes
     * the whole batch with the callback to executeTransaction. An empty list gives an empty batch.
     */
    public synchronized void delete(LinkedList<DriverUserEntry> list, ICallBack1MWithObject iCallBack) {
        try {
            String sql = "delete from Driver where id = '%1$s'";
            LinkedList<String> objects = new LinkedList<>();
            for (DriverUserEntry driverUserEntry : list) {
                objects.add(String.format(sql, driverUserEntry.getId()));
            }
            DatabaseManager.getInstance().executeTransaction(objects, iCallBack);
        } catch (Exception e) {
            DriveManager.log("Driver删除失败：" + e.getMessage());
        }
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter. If reading fails
     * partway, the rows gathered so far are returned and the finally block still closes the
     * cursor.
     */
    public synchronized LinkedList<DriverUserEntry> query() {
        LinkedList<DriverUserEntry> listEntries = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getInstance().query("Driver");
            while (cursor.moveToNext()) {
                DriverUserEntry entry = new DriverUserEntry();
                entry.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                entry.setInstallationId(cursor.getString(cursor.getColumnIndex("installationId")));
                entry.setApplicationId(cursor.getString(cursor.getColumnIndex("applicationId")));
                entry.setAttributes(cursor.getString(cursor.getColumnIndex("attributes")));
                entry.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                entry.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                entry.setDriverId(cursor.getString(cursor.getColumnIndex("driverId")));
                entry.setDeviceInfo(cursor.getString(cursor.getColumnIndex("deviceInfo")));
                // delete matches rows on this id, so it has to be copied back from the row.
                entry.setId(cursor.getInt(cursor.getColumnIndex("id")));
                listEntries.add(entry);
            }
        } catch (Exception e) {
            DriveManager.log("Driver查询失败：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listEntries;
    }
}
