/*
 * Stores events as a key, a JSON text and an insert time in the events table, and reads the
 * exception events back for the crash log screen. Each method gets the database through
 * AnalyticsDBHelper and returns quietly when it is closed. Any SQLite or JSON error is printed
 * rather than thrown.
 */
package com.talletix.mifm.lib.analytics.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventDao {
    private static final String TABLE_NAME = "events";

    private static final String COLUMN_ID = "id";

    private static final String COLUMN_EVENT_KEY = "event_key";

    private static final String COLUMN_EVENT_VALUE = "event_value";

    private static final String COLUMN_TIME = "event_time";

    /**
     * Package-private so that AnalyticsDBHelper can prefix it with CREATE TABLE IF NOT EXISTS.
     * SQLite assigns the id.
     */
    static final String CREATE_TABLE = TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
            ", " + COLUMN_EVENT_KEY + " TEXT" +
            ", " + COLUMN_EVENT_VALUE + " TEXT" +
            ", " + COLUMN_TIME + " INTEGER" +
            ");";

    /**
     * Synchronized so that concurrent callers insert one at a time. event_time records when the
     * row was inserted, not when the event happened.
     */
    public static synchronized void save(String key, String value) {
        try {
            SQLiteDatabase db = AnalyticsDBHelper.getInstance().getWritableDatabase();
            if (!db.isOpen()) return;
            ContentValues values = new ContentValues();
            values.put(COLUMN_EVENT_KEY, key);
            values.put(COLUMN_EVENT_VALUE, value);
            values.put(COLUMN_TIME, System.currentTimeMillis());
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void delete(long id) {
        try {
            SQLiteDatabase db = AnalyticsDBHelper.getInstance().getWritableDatabase();
            if (!db.isOpen()) {
                return;
            }

            db.delete(TABLE_NAME, COLUMN_ID + " =?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the database is closed, and also when the query fails before the array
     * exists. A row whose value is not valid JSON throws out of the loop, and the rows read before
     * it are still returned. No ORDER BY is given. Example: with 15 exception rows where the third
     * has a null value, rows 1 to 11 are counted and 10 objects come back.
     */
    public static JSONArray getCrashInfo() {
        JSONArray array = null;
        try {
            SQLiteDatabase db = AnalyticsDBHelper.getInstance().getWritableDatabase();
            if (!db.isOpen()) return null;
            try (Cursor cursor = db.query(TABLE_NAME, null,
                    COLUMN_EVENT_KEY + " = ?",
                    new String[]{"exception"},
                    null, null, null)
            ) {
                array = new JSONArray();
                int count = 0;
                //最多读取11条记录,跳过的记录也计数
                while (cursor.moveToNext() && ++count <= 11) {
                    int columnIndex = cursor.getColumnIndex(COLUMN_EVENT_VALUE);
                    if (columnIndex == -1) {
                        continue;
                    }
                    String value = cursor.getString(columnIndex);
                    if (value == null) {
                        continue;
                    }
                    // The insert time is copied into each returned object as time, so readers can
                    // see when each event was saved.
                    long time = cursor.getLong(cursor.getColumnIndex(COLUMN_TIME));
                    JSONObject jsonObject = new JSONObject(value);
                    jsonObject.put("time", time);
                    array.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

}
