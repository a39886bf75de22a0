/*
 * Keeps pay exceptions in a single SQLite table so they can be sent later. init must run before
 * getInstance returns anything but null; after that, one helper bound to the application context
 * serves every caller. insertException adds a row, queryException reads the row with the lowest
 * _id, and deleteException removes a row by that id, so a sender can walk the cache by querying,
 * sending and deleting. All three are synchronized on the one instance, so a query and the delete
 * of its row don't interleave with another call into this class.
 */
package com.talnero.paysdk.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Pay exceptions cached until ExceptionUploadHelper has sent them, oldest first.
 */
public class ExceptionDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sp_pay_exception.db";
    /**
     * Version 1 with an empty onUpgrade: raising the number would run onUpgrade and keep the old
     * table unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "exception";

    private static ExceptionDatabase instance;

    private ExceptionDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Opens the cache on the application; ComponentInitializer calls it at pay init.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            // The application context is held rather than the caller's, so an activity passed in
            // is not kept alive by this static.
            instance = new ExceptionDatabase(context.getApplicationContext());
        }
    }

    /**
     * Null until init has run, so callers must check before use.
     */
    public static synchronized ExceptionDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes _id grow with every insert and never reuse a deleted id, which is
        // what lets ordering by _id give insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, build_type TEXT,"
                + " error_type TEXT, error_message TEXT, error_detail TEXT, merchant_id TEXT, create_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized boolean insertException(String buildType, String errorType, String errorMessage,
                                                String errorDetail, String merchantId, long createTime) {
        ContentValues values = new ContentValues();
        values.put("build_type", buildType);
        values.put("error_type", errorType);
        values.put("error_message", errorMessage);
        values.put("error_detail", errorDetail);
        values.put("merchant_id", merchantId);
        values.put("create_time", createTime);
        // SQLite's insert returns -1 on failure, so false means the row was not stored.
        return getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    /**
     * The oldest cached exception, or null when there is none.
     */
    public synchronized ExceptionEntity queryException() {
        // Ordered by _id ascending with a limit of "1", so only the oldest row is read; for
        // example, rows 4, 7 and 9 give row 4.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new ExceptionEntity(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("build_type")),
                    cursor.getString(cursor.getColumnIndexOrThrow("error_type")),
                    cursor.getString(cursor.getColumnIndexOrThrow("error_message")),
                    cursor.getString(cursor.getColumnIndexOrThrow("error_detail")),
                    cursor.getString(cursor.getColumnIndexOrThrow("merchant_id")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
        } finally {
            // Closed in finally, so the cursor is released on the empty path and also when a
            // getColumnIndexOrThrow call throws.
            cursor.close();
        }
    }

    public synchronized boolean deleteException(long id) {
        // True only when a row with that id existed; deleting the same id twice gives false the
        // second time.
        return getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }
}
