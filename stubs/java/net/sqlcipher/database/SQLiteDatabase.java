/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase. It hands every call to Android's
 * own android.database.sqlite.SQLiteDatabase, so it CANNOT ENCRYPT: the store is plain SQLite and
 * the password given to SQLiteOpenHelper is taken and not used. SQLCipher itself ships native
 * libraries built only for Android devices, which a JVM cannot load.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** The type that SQLiteOpenHelper takes; null selects the default cursors. */
    public interface CursorFactory {
    }

    /** Android's SQLite is loaded already: nothing to load. */
    public static void loadLibs(Context context) {
    }

    public static int releaseMemory() {
        return android.database.sqlite.SQLiteDatabase.releaseMemory();
    }

    public void execSQL(String sql) {
        try {
            database.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new QueryCursor(database.rawQuery(sql, selectionArgs));
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void close() {
        database.close();
    }

    private static final class QueryCursor extends CursorWrapper implements Cursor {
        QueryCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
