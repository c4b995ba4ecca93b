/*
 * Keeps a table of player entries, one row per package name, in the SQLite database reached
 * through the shared helper singleton. save writes a list of beans, first clearing older rows
 * unless only the recommended entries are being added. The read methods either list package names
 * by state code or build one bean from the state-3 row. Every method gets the database from the
 * helper, does nothing when it is not open, and prints any exception instead of passing it to the
 * caller.
 */
package com.talletix.mifm.app.bc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletix.mifm.app.bc.database.bean.BWRBean;

import java.util.ArrayList;
import java.util.List;

public class BWRDao {
    /**
     * Holds only the table name and its column list. Because packagename is the primary key, the
     * table holds at most one row per package.
     */
    static final String CREATE_TABLE =
            "bwr_player(packagename TEXT PRIMARY KEY,name TEXT,state INTEGER,img_url TEXT,app_url TEXT);";
    private static final String TABLE_NAME = "bwr_player";
    private static final String COLUMN_PACKAGE_NAME = "packagename";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_STATE = "state";
    private static final String COLUMN_IMG_URL = "img_url";
    private static final String COLUMN_APP_URL = "app_url";

    /**
     * When saveRecommendOnly is false, every row whose state is not 4 is deleted before inserting.
     * With true, nothing is deleted, so a bean whose package already has a row hits the primary
     * key and SQLiteDatabase.insert returns -1 rather than replacing that row. A null flag throws
     * on unboxing, which is caught, so nothing is written.
     */
    public static void save(List<BWRBean> bwrList, Boolean saveRecommendOnly) {
        try {
            SQLiteDatabase db = BCDBHelper.getInstance().getWritableDatabase();
            if (db.isOpen()) {
                // Clear every row except those with state 4 before saving
                if (!saveRecommendOnly) {
                    db.delete(TABLE_NAME, "state !=?", new String[]{"4"});
                }
                ContentValues contentValues;
                for (BWRBean bean : bwrList) {
                    contentValues = new ContentValues();
                    contentValues.put(COLUMN_NAME, bean.getName());
                    contentValues.put(COLUMN_PACKAGE_NAME, bean.getPackageName());
                    contentValues.put(COLUMN_STATE, bean.getState());
                    contentValues.put(COLUMN_IMG_URL, bean.getImg_url());
                    contentValues.put(COLUMN_APP_URL, bean.getApp_url());
                    db.insert(TABLE_NAME, null, contentValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the package names of rows in the given state plus rows in state 4. For example,
     * state 2 yields rows with state 2 or 4. The list is empty if the database is closed or the
     * query fails.
     */
    public static List<String> getPackageByState(int state) {
        List<String> list = new ArrayList<>();
        try {
            SQLiteDatabase db = BCDBHelper.getInstance().getReadableDatabase();
            if (db.isOpen()) {
                // Rows with state 4 are always included
                Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + "state = " + state + " or state = 4", null);
                // Try-with-resources on the existing variable closes the cursor even when reading
                // a column throws.
                try (cursor) {
                    while (cursor.moveToNext()) {
                        String packageName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PACKAGE_NAME));
                        list.add(packageName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The loop overwrites the same bean for each state-3 row, so with several such rows the last
     * one read wins. With no rows, a bean that is still at its defaults is returned. Null is
     * returned only when the database is closed or an exception occurs.
     */
    public static BWRBean getRecommendPlayer() {
        try {
            SQLiteDatabase db = BCDBHelper.getInstance().getReadableDatabase();
            if (db.isOpen()) {
                BWRBean bwrBean = new BWRBean();
                try (Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + "state = " + 3, null)) {
                    while (cursor.moveToNext()) {
                        // getColumnIndex returns -1 for a missing column, so each check skips that
                        // field instead of throwing.
                        int index = cursor.getColumnIndex(COLUMN_NAME);
                        if (index >= 0) {
                            bwrBean.setName(cursor.getString(index));
                        }
                        index = cursor.getColumnIndex(COLUMN_PACKAGE_NAME);
                        if (index >= 0) {
                            bwrBean.setPackageName(cursor.getString(index));
                        }
                        index = cursor.getColumnIndex(COLUMN_IMG_URL);
                        if (index >= 0) {
                            bwrBean.setImg_url(cursor.getString(index));
                        }
                        index = cursor.getColumnIndex(COLUMN_APP_URL);
                        if (index >= 0) {
                            bwrBean.setApp_url(cursor.getString(index));
                        }
                        // The state is set only inside the loop, so it stays unset when no row
                        // matched.
                        bwrBean.setState(3);
                    }
                }
                return bwrBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the row for that package whatever its state. The name is passed as a bound argument
     * rather than joined into the SQL.
     */
    public static void delete(String packageName) {
        try {
            SQLiteDatabase db = BCDBHelper.getInstance().getWritableDatabase();
            if (db.isOpen()) {
                db.delete(TABLE_NAME, "packagename =?", new String[]{packageName});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
