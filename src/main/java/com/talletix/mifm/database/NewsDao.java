/*
 * Tracks which news items have already been recorded, by their rid, in a one-column SQLite table
 * reached through the shared helper instance. saveNews asks shure whether the rid is present and
 * inserts it only when it is absent, ignoring empty rids and "weather".
 */
package com.talletix.mifm.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletix.mifm.bean.NewsBean;
import com.talletix.mifm.lib.common_util.StringUtil;

public class NewsDao {
    public static final String TABLE_NAME = "newspeek";
    private static final String ID = "id";
    /**
     * Holds the table name followed by its single column; id is the primary key, so a second row
     * with the same rid cannot be stored.
     */
    static final String CREATE_TABLE = TABLE_NAME
            + "(" + ID + " TEXT PRIMARY KEY);";
    private final MIFMHelper m_dbHelper = MIFMHelper.getInstance();

    /**
     * Synchronized so two threads calling this on the same instance cannot both pass the existence
     * check and insert the same rid.
     */
    public synchronized void saveNews(NewsBean info) {
        if (StringUtil.isEmpty(info.getRid()) || info.getRid().equals("weather")) {
            return;
        }
        if (!shure(info.getRid())) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(ID, info.getRid());
                SQLiteDatabase db = m_dbHelper.getWritableDatabase();
                if (db.isOpen()) {
                    db.insert(TABLE_NAME, null, cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for "weather" or when no row matches. It returns true when a row exists, when
     * the database is not open, or when any exception is caught, including a null rid, and in each
     * of those cases saveNews skips the insert.
     */
    public boolean shure(final String rid) {
        try {
            if (rid.equals("weather")) {
                return false;
            }
            SQLiteDatabase db = m_dbHelper.getReadableDatabase();
            if (db.isOpen()) {
                String sql = "select * from " + NewsDao.TABLE_NAME + "  where " + ID + "=?";
                Cursor cursor = db.rawQuery(sql, new String[]{rid});
                // The result of moveToFirst is not used; only the row count decides the answer.
                cursor.moveToFirst();
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return false;
                }
                cursor.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    private void delete(String rid){
        try {
            if (!StringUtil.isEmpty(rid)) {
                SQLiteDatabase db = m_dbHelper.getWritableDatabase();
                if (db.isOpen()) {
                    db.delete(TABLE_NAME, ID + " =?", new String[]{rid});
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
