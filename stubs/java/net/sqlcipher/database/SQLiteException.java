/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException, thrown by this stand-in's
 * SQLiteDatabase where Android's SQLite throws its own.
 */
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException {
    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
