/*
 * Keeps one shared handle to an encrypted SQLCipher database and runs SQL text against it for the
 * DAO classes. getInstance loads the native libraries and builds the open helper on first use.
 * Every data method then reaches the database through acquireDatabase, which opens it with
 * DriveManager.clientId as the password only when the reference count moves from zero to one.
 * Statements are filled in from positional %n$s templates by execSQL, grouped into one transaction
 * by executeTransaction, or read back as cursors by count and query.
 */
package com.welnerio.DBHelper;

import com.welnerio.callback.ICallBack1MWithObject;
import com.welnerio.others.DriveManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public final class DatabaseManager {
    /**
     * Created once by init, with openHelper stored beside it; no code here resets either field.
     */
    private static DatabaseManager instance;
    private static SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    /**
     * Counts acquisitions against releases. The database is opened when the count rises to 1 and
     * closed when release brings it back to 0; for example acquire, acquire, release leaves 1 and
     * the database open.
     */
    private AtomicInteger refCount = new AtomicInteger();

    private static synchronized void init(SQLiteOpenHelper helper) {
        synchronized (DatabaseManager.class) {
            if (instance == null) {
                instance = new DatabaseManager();
                openHelper = helper;
            }
        }
    }

    public static synchronized DatabaseManager getInstance() {
        DatabaseManager databaseManager;
        synchronized (DatabaseManager.class) {
            if (instance == null) {
                // The native SQLCipher libraries have to be loaded before the helper can open the
                // encrypted file, so this runs ahead of init.
                SQLiteDatabase.loadLibs(DriveManager.appContext);
                init(new DBHelper(DriveManager.appContext));
            }
            databaseManager = instance;
        }
        return databaseManager;
    }

    // Opens the database on the first reference only
    private synchronized SQLiteDatabase acquireDatabase() {
        if (this.refCount.incrementAndGet() == 1) {
            // Later calls reuse the handle kept here, so the password is supplied only on the step
            // from 0 to 1.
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
    public final void execSQL(String sql, Object[] args) {
        if (args == null) {
            acquireDatabase().execSQL(sql);
        } else {
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) {
                    // The quotes around the placeholder are removed along with it, so a null
                    // becomes the bare keyword rather than quoted text. Example: values('%1$s',
                    // '%2$s') with {"a", null} becomes values('%1$s', NULL), then formats to
                    // values('a', NULL).
                    sql = sql.replace("'%" + (i + 1) + "$s'", "NULL");
                }
            }
            // Escaping is done on a copy, so the caller's array keeps its raw values; a value it's
            // is written into the SQL as 'it''s'.
            acquireDatabase().execSQL(String.format(sql, escapeQuotes(args)));
        }
    }

    // Doubles single quotes in text values so they stay inside the quoted SQL literals
    private static Object[] escapeQuotes(Object[] args) {
        Object[] escaped = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            escaped[i] = args[i] instanceof String ? ((String) args[i]).replace("'", "''") : args[i];
        }
        return escaped;
    }

    public final void executeTransaction(LinkedList sqlList, ICallBack1MWithObject callback) {
        try {
            try {
                acquireDatabase().beginTransaction();
                // Statements pass through execSQL with no arguments, so each one must already be
                // complete SQL text.
                Iterator<String> it = ((LinkedList<String>) sqlList).iterator();
                while (it.hasNext()) {
                    execSQL(it.next(), null);
                }
                acquireDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                // Any failure is rethrown unchecked after endTransaction rolls back; the callback
                // fires, with null, only after a successful transaction.
                throw sneakyThrow(new Exception(e));
            }
        } finally {
            // endTransaction runs on both paths. It commits only if setTransactionSuccessful was
            // reached; otherwise the whole batch is rolled back.
            acquireDatabase().endTransaction();
        }
        if (callback != null) {
            callback.callBack(null);
        }
    }

    public final void insertAndGetId(String sql, Object[] args, ICallBack1MWithObject callback) {
        Cursor cursor = null;
        try {
            execSQL(sql, args);
            // last_insert_rowid() is read on the same connection right after the insert. Selecting
            // it from Trip yields one row per Trip row, each with the same value, so only the
            // first row is read.
            cursor = acquireDatabase().rawQuery("select last_insert_rowid() from Trip", null);
            if (cursor.moveToFirst()) {
                // Nothing is called back when the cursor is empty or the insert fails; a failure
                // is only logged.
                callback.callBack(Integer.valueOf(cursor.getInt(0)));
            }
        } catch (Exception e) {
            DriveManager.log("Trip插入失败：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final long count(String table) {
        long count;
        Cursor cursor = null;
        try {
            try {
                cursor = acquireDatabase().rawQuery("select count(*) from ".concat(String.valueOf(table)), null);
                cursor.moveToFirst();
                count = cursor.getLong(0);
            } catch (Exception e) {
                DriveManager.log(table + "查询条数失败：" + e.getMessage());
                // -1 marks a failed count, since a real count is never negative.
                count = -1L;
            }
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final Cursor query(String table) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(table);
        // Only rows with a non-negative timestamp are returned, and Trip rows must also be
        // stopped. Motion is capped at 2000 rows and every other table at 4000.
        sb.append(" where 0 <= timestamp");
        if (table.equals("Trip")) {
            sb.append(" and stoped = 1");
        }
        sb.append(" limit ");
        sb.append("Motion".equals(table) ? 2000 : 4000);
        // The caller owns the returned cursor and must close it.
        return acquireDatabase().rawQuery(sb.toString(), null);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
