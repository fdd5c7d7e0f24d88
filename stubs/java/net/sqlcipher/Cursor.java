/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor: the cursor type that this stand-in's
 * SQLiteDatabase.rawQuery returns. SQLCipher itself ships native libraries built only for Android
 * devices, which a JVM cannot load.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
