/*
 * Records how long each screen was shown. Each row holds the current and previous screen names,
 * the resume and pause times, and the accumulated showing time. save merges a visit into the
 * newest row when it repeats the same screen and origin within 30 seconds, so a brief interruption
 * does not split one stay into many rows. The writes come from pool threads that AnalyticsManager
 * queues on every pause.
 */
package com.talletix.mifm.lib.analytics.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 存放页面路径
 */
public class PagePathDao {
    private static final String TABLE_NAME = "page_path";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "cur_page";
    private static final String COLUMN_FROM = "from_page";
    private static final String COLUMN_TIME_RESUME = "time_resume";
    private static final String COLUMN_TIME_PAUSE = "time_pause";
    /**
     * Total milliseconds the screen was visible across all visits merged into this row.
     */
    private static final String COLUMN_TIME_SHOW = "time_show";


    //SQLITE DDL no DATETIME,and no LONG
    static final String CREATE_TABLE = TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
            ", " + COLUMN_NAME + " TEXT" +
            ", " + COLUMN_FROM + " TEXT" +
            ", " + COLUMN_TIME_RESUME + " INTEGER" +
            ", " + COLUMN_TIME_PAUSE + " INTEGER" +
            ", " + COLUMN_TIME_SHOW + " INTEGER" +
            ");";

    //数据库自动优化近似相同的记录
    public static synchronized void save(String cur, String from, long timeResume, long timePause) {
        try {
            SQLiteDatabase db = AnalyticsDBHelper.getInstance().getWritableDatabase();
            if (!db.isOpen()) {
                return;
            }
            boolean needInsert = true;
            ContentValues values = new ContentValues();
            // Reads every row only to reach the last one. With no ORDER BY, the last row is
            // whichever one SQLite returns last.
            try (Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null)) {
                if (cursor.getCount() > 0) {
                    //取出最后一条记录比较
                    cursor.moveToLast();
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME));
                    String lastFrom = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FROM));
                    if (name.equals(cur) && lastFrom.equals(from)) {
                        long oldPause = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME_PAUSE));
                        //取差值,若不超过30秒则累加到最后一条记录
                        if (timeResume - oldPause <= 1000 * 30) {
                            needInsert = false;
                            // The id is read as an int and widened to long for the WHERE argument.
                            long id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
                            long show = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME_SHOW));
                            values.put(COLUMN_TIME_RESUME, timeResume);
                            values.put(COLUMN_TIME_PAUSE, timePause);
                            values.put(COLUMN_TIME_SHOW, show + timePause - timeResume);
                            db.update(TABLE_NAME, values, COLUMN_ID + " =?",
                                    new String[]{String.valueOf(id)});
                        }
                    }
                }
            }
            // values is still empty here, because only the merge branch fills it, and that branch
            // also clears needInsert.
            if (needInsert) {
                values.put(COLUMN_NAME, cur);
                values.put(COLUMN_FROM, from);
                values.put(COLUMN_TIME_RESUME, timeResume);
                values.put(COLUMN_TIME_PAUSE, timePause);
                values.put(COLUMN_TIME_SHOW, timePause - timeResume);
                db.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row with this id. A closed database or an SQLite error leaves the table
     * unchanged.
     */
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


}
