/*
 * Creates and upgrades the SDK's SQLCipher database. onCreate builds one table per entry class:
 * createTable reads each class's declared fields by reflection and turns them into columns after
 * an autoincrement id. onUpgrade applies fixed ALTER TABLE steps, each in its own try, so a failed
 * step is logged and the remaining steps still run. The table names used here must match the
 * literal names that the DAO classes put in their SQL.
 */
package com.welnerio.DBHelper;

import android.content.Context;

import com.welnerio.Entry.DriverUserEntry;
import com.welnerio.Entry.GPSEntry;
import com.welnerio.Entry.IdleGPSEntry;
import com.welnerio.Entry.MotionEntry;
import com.welnerio.Entry.MotionExtractEntry;
import com.welnerio.Entry.TripEntry;
import com.welnerio.others.DriveManager;

import java.lang.reflect.Field;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * OK DB Helper
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * DBHelper 包含数据表的创建和修改
     * 
     * @param context 上下文
     */
    public DBHelper(Context context) {
        // SQLiteOpenHelper calls onCreate for a new database file, and calls onUpgrade when the
        // stored schema version is below the 2 given here.
        super(context, "welnerio.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String sql;
        // Every generated statement uses "if not exists", so a table that is already present is
        // left as it is.
        sql = createTable(DriverUserEntry.class, "Driver");
        database.execSQL(sql);
        sql = createTable(IdleGPSEntry.class, "IdleGpsPoint");
        database.execSQL(sql);
        sql = createTable(GPSEntry.class, "GpsPoint");
        database.execSQL(sql);
        sql = createTable(TripEntry.class, "Trip");
        database.execSQL(sql);
        sql = createTable(MotionExtractEntry.class, "MotionExtract");
        database.execSQL(sql);
        sql = createTable(MotionEntry.class, "Motion");
        database.execSQL(sql);
    }

    /**
     * 用于创建表
     * 
     * @param entryClass 实体类
     * @param tableName 表名
     * @return 返回SQL表创建语句
     */
    private String createTable(Class entryClass, String tableName) {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists " + tableName + "("
                + "id integer not null primary key autoincrement,");
        try {
            // getDeclaredFields returns only the class's own fields, in no guaranteed order.
            // Column order may therefore vary, which does not matter because each DAO names its
            // columns explicitly.
            Field[] field = Class.forName(entryClass.getName()).getDeclaredFields();
            for (Field f : field) {
                if (f.getName().equals("id")
                        || f.getName().equals("$change")
                        || f.getName().equals("serialVersionUID")) {}
                else {
                    // Matching is by simple type name. int, short and long become integer, while
                    // boxed types, booleans and every other type fall through to text.
                    switch (f.getType().getSimpleName()) {
                        case "int":
                        case "short":
                        case "long":
                            sql.append(f.getName() + " integer,");
                            break;
                        case "float":
                        case "double":
                            sql.append(f.getName() + " real,");
                            break;
                        case "String":
                        default:
                            sql.append(f.getName() + " text,");
                            break;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Removes the trailing comma. For example, fields int tripId and float speed give
        // "...autoincrement,tripId integer,speed real," and then "...speed real);". If no field
        // qualifies, the comma after the id definition is the one removed.
        sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        DriveManager.log("-----更新数据库操作(" + oldVersion + ")(" + newVersion + ")-----");

        // 向GpsPoint和IdleGpsPoint表新增satellites字段
        try {
            // Runs on every upgrade whatever oldVersion is. An SQLiteException, such as one for a
            // column that already exists, is logged and the next ALTER still runs.
            database.execSQL("alter table GpsPoint add column satellites short default 0");
        } catch (SQLiteException e) {
            DriveManager.log("GpsPoint添加satellites字段失败：" + e.getMessage());
        }
        try {
            database.execSQL("alter table IdleGpsPoint add column satellites short default 0");
        } catch (SQLiteException e) {
            DriveManager.log("IdleGpsPoint添加satellites字段失败：" + e.getMessage());
        }

        // accStd and positionStd are added only when the target version is exactly 3.
        switch (newVersion) {
            case 3:
                // 向GpsPoint表新增positionStd、accStd字段
                try {
                    database.execSQL("alter table GpsPoint add column accStd text");
                } catch (SQLiteException e) {
                    DriveManager.log("GpsPoint添加accStd字段失败：" + e.getMessage());
                }
                try {
                    database.execSQL("alter table GpsPoint add column positionStd text");
                } catch (SQLiteException e) {
                    DriveManager.log("GpsPoint添加positionStd字段失败：" + e.getMessage());
                }
        }
    }
}
