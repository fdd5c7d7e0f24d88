package com.welnerio.DBHelper;

import com.welnerio.callback.ICallBack1MWithObject;
import com.welnerio.others.DriveManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Singleton wrapper around one SQLCipher database; the handle is opened lazily and tracked by a
 * reference count.
 */
public final class DatabaseManager {
    private static DatabaseManager instance;
    private static SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    private AtomicInteger refCount = new AtomicInteger();

    private static synchronized void init(SQLiteOpenHelper sQLiteOpenHelper) {
        synchronized (DatabaseManager.class) {
            if (instance == null) {
                instance = new DatabaseManager();
                openHelper = sQLiteOpenHelper;
            }
        }
    }

    public static synchronized DatabaseManager getInstance() {
        DatabaseManager databaseManager;
        synchronized (DatabaseManager.class) {
            if (instance == null) {
                // The native SQLCipher libraries must be loaded before the helper opens anything.
                SQLiteDatabase.loadLibs(DriveManager.appContext);
                init(new DBHelper(DriveManager.appContext));
            }
            databaseManager = instance;
        }
        return databaseManager;
    }

    // Opens the database on the first reference only
    private synchronized SQLiteDatabase acquireDatabase() {
        // Every call increments the count, but nothing here calls release(), so the count only
        // grows and the database stays open after first use.
        if (this.refCount.incrementAndGet() == 1) {
            // DriveManager.clientId is passed as the database password, so it must be set before
            // the first query or write.
            this.database = openHelper.getReadableDatabase(DriveManager.clientId);
        }
        return this.database;
    }

    public final synchronized void release() {
        if (this.refCount.decrementAndGet() == 0) {
            this.database.close();
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * With a null argument array the SQL runs as given; with arguments, text values have their
     * quotes doubled before formatting, and a null value is written as NULL.
     */
    public final void execSQL2(String str, Object[] objArr) {
        if (objArr == null) {
            acquireDatabase().execSQL(str);
        } else {
            for (int i = 0; i < objArr.length; i++) {
                if (objArr[i] == null) {
                    str = str.replace("'%" + (i + 1) + "$s'", "NULL");
                }
            }
            acquireDatabase().execSQL(String.format(str, escapeQuotes(objArr)));
        }
    }

    // Doubles single quotes in text values so they stay inside the quoted SQL literals
    private static Object[] escapeQuotes(Object[] objArr) {
        Object[] escaped = new Object[objArr.length];
        for (int i = 0; i < objArr.length; i++) {
            escaped[i] = objArr[i] instanceof String ? ((String) objArr[i]).replace("'", "''") : objArr[i];
        }
        return escaped;
    }

    public final void executeTransaction(LinkedList linkedList, ICallBack1MWithObject iCallBack1MWithObject) {
        try {
            try {
                // Each acquireDatabase() call returns the same open handle, so begin,
                // set-successful and end all act on one transaction.
                acquireDatabase().beginTransaction();
                Iterator<String> it = ((LinkedList<String>) linkedList).iterator();
                while (it.hasNext()) {
                    execSQL2(it.next(), null);
                }
                acquireDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                // Any failure is rethrown unchecked after endTransaction rolls back; the callback
                // fires, with null, only after a successful transaction.
                throw sneakyThrow(new Exception(e));
            }
        } finally {
            acquireDatabase().endTransaction();
        }
        if (iCallBack1MWithObject != null) {
            iCallBack1MWithObject.callBack(null);
        }
    }

    public final void insertAndGetId(String str, Object[] objArr, ICallBack1MWithObject iCallBack1MWithObject) {
        Cursor cursor = null;
        try {
            execSQL2(str, objArr);
            // last_insert_rowid() is per-connection, so this returns the row just inserted; the
            // FROM Trip clause only controls how many rows are returned.
            cursor = acquireDatabase().rawQuery("select last_insert_rowid() from Trip", null);
            if (cursor.moveToFirst()) {
                // The callback receives the new row id; a null callback throws here and is logged
                // as an insert failure.
                iCallBack1MWithObject.callBack(Integer.valueOf(cursor.getInt(0)));
            }
        } catch (Exception e) {
            DriveManager.log("Trip插入失败：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final long count2(String str) {
        long j;
        Cursor cursor = null;
        try {
            try {
                cursor = acquireDatabase().rawQuery("select count(*) from ".concat(String.valueOf(str)), null);
                cursor.moveToFirst();
                j = cursor.getLong(0);
            } catch (Exception e) {
                DriveManager.log(str + "查询条数失败：" + e.getMessage());
                // -1 marks a failed count, as opposed to an empty table, which gives 0.
                j = -1L;
            }
            return j;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final Cursor query(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(str);
        // The timestamp filter also excludes rows whose timestamp is NULL.
        sb.append(" where 0 <= timestamp");
        if (str.equals("Trip")) {
            // Only finished trips are returned, so a trip still recording is never read or
            // deleted.
            sb.append(" and stoped = 1");
        }
        sb.append(" limit ");
        // Motion batches are limited to 2000 rows, every other table to 4000.
        sb.append("Motion".equals(str) ? 2000 : 4000);
        return acquireDatabase().rawQuery(sb.toString(), null);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
