/*
 * Opens the shared SQLite file through one lazily built helper bound to the application context.
 * On the first open of a new file, onCreate runs the two table definitions. closeDB closes the
 * connection and forgets the helper, so a later getInstance starts over.
 */
package com.talletix.mifm.app.bc.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletix.mifm.lib.common_util.ApplicationInstance;

/**
 * One shared helper for the database file that holds the bwr_player and channels tables.
 */
public class BCDBHelper extends SQLiteOpenHelper {

    private static final String CREATE_TABLE_HEADER = "CREATE TABLE IF NOT EXISTS ";
    private static final String DB_NAME = "roidmi_bc.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * the file's version is lower.
     */
    private static final int VERSION = 1;
    private static BCDBHelper ms_instance;

    private BCDBHelper() {
        super(ApplicationInstance.getInstance().getApplication(), DB_NAME, null, VERSION);
    }


    /**
     * Building the helper does not open the file; SQLiteOpenHelper opens it on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public static BCDBHelper getInstance() {
        if (ms_instance == null) {
            ms_instance = new BCDBHelper();
        }
        return ms_instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // The prefix makes each statement do nothing when the table already exists. The table
            // definitions come from the DAOs.
            sqLiteDatabase.execSQL(CREATE_TABLE_HEADER + BWRDao.CREATE_TABLE);
            sqLiteDatabase.execSQL(CREATE_TABLE_HEADER + ChannelDao.CREATE_TABLE);
        } catch (Exception e) {
            // A failing statement is only logged, so opening the database does not fail here.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }


    public static void closeDB() {
        if (ms_instance != null) {
            try {
                // getWritableDatabase returns the open connection, opening it first if needed, and
                // that connection is what gets closed.
                ms_instance.getWritableDatabase().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dropping the instance makes the next getInstance build a new helper, which reopens
            // the file when it is first used.
            ms_instance = null;

        }
    }
}
