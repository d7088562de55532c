package com.reactlibrary.sqlcipher;

import android.database.Cursor;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The bridge to the encrypted databases, each opened by name with its key. Every call answers
 * through its ResultCallbacks: a query with its rows, any other success with "Success", a failure
 * with its message.
 */
public class SqlcipherPlugin extends ReactContextBaseJavaModule {

    /**
     * Opening a name again puts the new handle in place of the old entry.
     */
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();

    public SqlcipherPlugin(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SqlcipherPlugin";
    }

    /**
     * Opens the database, creating it when it does not exist yet.
     */
    @ReactMethod
    public void open(String name, String key, Callback success, Callback error) {
        ResultCallbacks callbacks = new ResultCallbacks(success, error);
        try {
            File file = getReactApplicationContext().getDatabasePath(name);
            // The databases directory may not exist yet, and the file can only be created inside
            // it.
            file.getParentFile().mkdirs();
            databases.put(name, SQLiteDatabase.openOrCreateDatabase(file, key, null));
            callbacks.resolve();
        } catch (Exception e) {
            // The error callback gets the exception's message, which can be null.
            callbacks.reject(e.getMessage());
        }
    }

    /**
     * Runs one statement with its parameters bound as values. SELECT and PRAGMA answer their rows,
     * each a map from column name to value.
     */
    @ReactMethod
    public void execute(String name, String sql, ReadableArray params, Callback success, Callback error) {
        ResultCallbacks callbacks = new ResultCallbacks(success, error);
        SQLiteDatabase database = databases.get(name);
        if (database == null) {
            callbacks.reject("Database " + name + " is not open");
            return;
        }
        try {
            Object[] values = params.toArrayList().toArray();
            // The statement is trimmed so leading blanks don't hide the verb, and upper-cased with
            // Locale.ROOT so the device locale can't change the letters. For example, " select 1"
            // becomes "SELECT 1" and runs as a query, while a statement starting with WITH goes to
            // execSQL.
            String verb = sql.trim().toUpperCase(Locale.ROOT);
            if (verb.startsWith("SELECT") || verb.startsWith("PRAGMA")) {
                Cursor cursor = database.rawQuery(sql, values);
                try {
                    callbacks.resolveArray(rows(cursor));
                } finally {
                    cursor.close();
                }
            } else {
                database.execSQL(sql, values);
                callbacks.resolve();
            }
        } catch (Exception e) {
            callbacks.reject(e.getMessage());
        }
    }

    @ReactMethod
    public void close(String name, Callback success, Callback error) {
        ResultCallbacks callbacks = new ResultCallbacks(success, error);
        // Removed before closing, so a later call on this name finds it not open.
        SQLiteDatabase database = databases.remove(name);
        if (database == null) {
            callbacks.reject("Database " + name + " is not open");
            return;
        }
        database.close();
        callbacks.resolve();
    }

    /**
     * Closes the database if it is open, then deletes its files.
     */
    @ReactMethod
    public void delete(String name, Callback success, Callback error) {
        ResultCallbacks callbacks = new ResultCallbacks(success, error);
        SQLiteDatabase database = databases.remove(name);
        // Deleting works whether or not the database is open; an open handle is closed first.
        if (database != null) {
            database.close();
        }
        // deleteDatabase answers false when no file was deleted, and that rejects.
        if (getReactApplicationContext().deleteDatabase(name)) {
            callbacks.resolve();
        } else {
            callbacks.reject("Database " + name + " not found");
        }
    }

    private static WritableArray rows(Cursor cursor) {
        WritableArray rows = Arguments.createArray();
        // Walks every row starting from before the first; no rows give an empty array.
        while (cursor.moveToNext()) {
            WritableMap row = Arguments.createMap();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        // Columns are keyed by name, so when two columns share a name the later
                        // value is kept.
                        row.putNull(cursor.getColumnName(i));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                    case Cursor.FIELD_TYPE_FLOAT:
                        // Integers come back as doubles, exact only up to 2^53; 9007199254740993
                        // reads as 9007199254740992.
                        row.putDouble(cursor.getColumnName(i), cursor.getDouble(i));
                        break;
                    default:
                        // Text and every other type are read with getString.
                        row.putString(cursor.getColumnName(i), cursor.getString(i));
                        break;
                }
            }
            rows.pushMap(row);
        }
        return rows;
    }
}
