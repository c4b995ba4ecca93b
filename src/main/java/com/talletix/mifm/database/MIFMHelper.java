/*
 * Opens mifm.db through a lazily built single helper, whose onCreate runs each DAO's table
 * definition behind the shared CREATE TABLE IF NOT EXISTS prefix and whose onUpgrade drops all
 * five tables and rebuilds them. DAOs take the helper from getInstance when they are constructed.
 * closeDB closes the database and clears the instance, so the next getInstance builds a fresh
 * helper.
 */
package com.talletix.mifm.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.more.carCenter.datebase.CarDao;

/**
 * Single shared open helper for the mifm.db file, holding the update_apk, push_message, newspeek,
 * violate_rule and newcarinfo tables.
 */
public class MIFMHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "mifm.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops every table, so all
     * stored rows are lost.
     */
    private static final int VERSION = 14;

    private static final String CREATE_TABLE_HEADER = "CREATE TABLE IF NOT EXISTS ";
    private static final String DELETE_TABLE_HEADER = "DROP TABLE ";

    private static MIFMHelper ms_instance = null;

    private MIFMHelper() {
        super(ApplicationInstance.getInstance().getApplication(), DB_NAME, null, VERSION);
    }

    public static MIFMHelper getInstance() {
        if (ms_instance == null) {
            ms_instance = new MIFMHelper();
        }
        return ms_instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_HEADER + UpdateApkDao.CREATE_TABLE);
            db.execSQL(CREATE_TABLE_HEADER + PushMessageDao.CREATE_TABLE);
            db.execSQL(CREATE_TABLE_HEADER + NewsDao.CREATE_TABLE);
            db.execSQL(CREATE_TABLE_HEADER + ViolateDao.CREATE_TABLE);
            // An exception in any statement skips the tables after it and is only printed.
            db.execSQL(CREATE_TABLE_HEADER + CarDao.CREATE_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DELETE_TABLE_HEADER + "IF EXISTS " + UpdateApkDao.TABLE_NAME);
        db.execSQL(DELETE_TABLE_HEADER + "IF EXISTS " + PushMessageDao.TABLE_NAME);
        db.execSQL(DELETE_TABLE_HEADER + "IF EXISTS " + "newspeek");
        db.execSQL(DELETE_TABLE_HEADER + "IF EXISTS " + "violate_rule");
        db.execSQL(DELETE_TABLE_HEADER + "IF EXISTS " + "newcarinfo");
        onCreate(db);
    }

    public static void closeDB() {
        if (ms_instance != null) {
            try {
                ms_instance.getWritableDatabase().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // DAOs built earlier still hold the old helper; only later getInstance callers see the
            // new one.
            ms_instance = null;
        }
    }

}
