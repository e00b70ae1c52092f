/*
 * Singleton wrapper over one SQLite table keyed by user id, created lazily from the app context.
 * The static getter and every instance method are synchronized, so calls from different threads
 * run one at a time.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.qcloud.tim.uikit.TUIKit;

/**
 * Local SQLite store of the names shown for other users: user id -> name (remark or nickname) and
 * face url. Filled from the IM friend list at login; emptied with deleteDatabase() at logout.
 */
public class DBUtils {
    private static final String DB_NAME = "tuikit_user.db";
    private static final String TABLE = "user";
    private static DBUtils sInstance;
    private final Context mContext;
    private final SQLiteOpenHelper mHelper;

    public static class User {
        private final String name;

        User(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static synchronized DBUtils getInstance() {
        if (sInstance == null) {
            sInstance = new DBUtils(TUIKit.getAppContext());
        }
        return sInstance;
    }

    private DBUtils(Context context) {
        mContext = context;
        // Schema version 1; a higher version drops the table and recreates it empty.
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, name TEXT, face TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
    }

    /** The record stored for id, or null when there is none. */
    public synchronized User selectisData(String id) {
        if (id == null) {
            return null;
        }
        // Matches the TEXT id exactly; the cursor is closed in finally even when reading fails.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{"name"}, "id=?", new String[]{id}, null, null, null);
        try {
            // Only the name column is read, so User carries no face url.
            return cursor.moveToFirst() ? new User(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void insertData(String id, String name, String face) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("face", face);
        // CONFLICT_REPLACE makes a second insert for the same id overwrite the row instead of
        // failing.
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void modifyData(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The int id is compared as its decimal string, so 42 matches the row with id "42".
        mHelper.getWritableDatabase().update(TABLE, values, "id=?", new String[]{String.valueOf(id)});
    }

    public synchronized void delData(int id) {
        mHelper.getWritableDatabase().delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }

    public synchronized void deleteDatabase() {
        // Closing the helper first releases the open connection before the file is deleted; a
        // later call reopens through the helper, which creates the file and table again.
        mHelper.close();
        mContext.deleteDatabase(DB_NAME);
    }
}
