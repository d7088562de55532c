/*
 * Stand-in for SQLCipher's database, whose served build carries only native libraries for Android
 * devices. It hands the work on to Android's own android.database.sqlite and so can't encrypt: the
 * key is accepted and not used.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

import java.io.File;

public class SQLiteDatabase {

    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** Nothing to load: Android's SQLite is already there. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    /** Android binds query arguments as text. */
    public Cursor rawQuery(String sql, Object[] args) {
        String[] texts = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            texts[i] = String.valueOf(args[i]);
        }
        return database.rawQuery(sql, texts);
    }

    public void close() {
        database.close();
    }
}
