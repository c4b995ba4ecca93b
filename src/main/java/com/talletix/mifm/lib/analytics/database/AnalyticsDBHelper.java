/*
 * Keeps one shared SQLiteOpenHelper for analytics.db and creates the page path and event tables
 * from the DDL strings the two DAOs expose. closeDB releases the database and drops the instance,
 * so the next getInstance builds a new helper that reopens the file.
 */
package com.talletix.mifm.lib.analytics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletix.mifm.lib.common_util.ApplicationInstance;

public class AnalyticsDBHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    private static final String DB_NAME = "analytics.db";

    private static final String CREATE_TABLE_HEADER = "CREATE TABLE IF NOT EXISTS ";

    private static AnalyticsDBHelper dbHeper;

    public static AnalyticsDBHelper getInstance() {
        if (dbHeper == null) {
            dbHeper = new AnalyticsDBHelper(ApplicationInstance.getInstance().getApplication());
        }
        return dbHeper;
    }

    private AnalyticsDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Called only when the database file is first created. Each table statement uses CREATE TABLE
     * IF NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL(CREATE_TABLE_HEADER + PagePathDao.CREATE_TABLE);
            sqLiteDatabase.execSQL(CREATE_TABLE_HEADER + EventDao.CREATE_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no code here, raising VERSION leaves the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public static void closeDB() {
        if (dbHeper != null) {
            try {
                // getWritableDatabase opens the database if it is not already open, and close then
                // releases it.
                dbHeper.getWritableDatabase().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dbHeper = null;
        }
    }
}
