/*
 * Opens one shared SQLite database holding the feedback type table and a per-user feedback table.
 * A lazily created singleton supplies it to FBType and FeedBackDao. Opening it runs the table
 * creation, which also sets the feedback table name from the current user ID. closeDB drops the
 * singleton so the next access opens the database afresh.
 */
package com.talletix.mifm.feedback.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletix.mifm.lib.common_util.ApplicationInstance;

public class FBDBHelper extends SQLiteOpenHelper {

    private static FBDBHelper ms_instance;

    private final static String DB_NAME = "feedback.db";

    private final static int VERSION = 1;

    private FBDBHelper() {
        super(ApplicationInstance.getInstance().getApplication(), DB_NAME, null, VERSION);
    }

    public static FBDBHelper getInstance() {

        // Created on first call with the application context; later calls return the same helper
        // until closeDB clears it.
        if (null == ms_instance) {
            ms_instance = new FBDBHelper();
        }

        return ms_instance;
    }

    private final static String CREATE_TABLE_HEADER = "CREATE TABLE IF NOT EXISTS ";

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(CREATE_TABLE_HEADER).append(FBType.CREATE_TABLE);
            db.execSQL(sql.toString());

            sql = new StringBuilder();
            sql.append(CREATE_TABLE_HEADER).append(FeedBackDao.CREATE_TABLE());
            db.execSQL(sql.toString());
        } catch (Exception e) {
            // A failed statement is only logged, so opening the database still succeeds.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // The feedback table name depends on the current user, so make sure it exists on every open
        onCreate(db);
    }

    public static void closeDB() {
        if (null != ms_instance) {
            try {
                ms_instance.getWritableDatabase().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ms_instance = null;
        }
    }
}
