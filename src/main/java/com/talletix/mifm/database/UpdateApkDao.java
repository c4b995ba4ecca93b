/*
 * Records downloaded update packages in the update_apk table, one row per version string with the
 * file path and size. saveApk first reads all stored versions through getAllApks to choose between
 * inserting a new row and updating the existing one. getApk returns the path and size for a
 * version as strings in a map. Each method keeps its handle in the shared db field and closes it
 * in finally, which closes the database opened by the shared MIFMHelper; the next get…Database
 * call reopens it.
 */
package com.talletix.mifm.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateApkDao {

    public static final String TABLE_NAME = "update_apk";

    //版本号
    public static final String COLUMN_VERSION = "version";
    //升级包存放地址
    public static final String COLUMN_PATH_APK = "path_apk";
    //升级包大小
    public static final String COLUMN_SIZE_APK = "size_apk";

    /**
     * version is TEXT PRIMARY KEY, so at most one row exists per version string.
     */
    public static final String CREATE_TABLE = TABLE_NAME + "(" + COLUMN_VERSION + " TEXT PRIMARY KEY," + COLUMN_PATH_APK + " TEXT," + COLUMN_SIZE_APK + " INTEGER);";

    private final MIFMHelper m_dbHelper = MIFMHelper.getInstance();

    /**
     * Shared by all three methods; saveApk reassigns it after getAllApks has already closed it.
     */
    private SQLiteDatabase db;

    public void saveApk(String version, String path_apk, long apk_size, int check) {
        try {
            List<String> versionList = getAllApks();
            boolean insert = true;
            // Linear scan over all versions: with stored versions "1.0" and "1.1", saving "1.1"
            // updates that row and saving "1.2" inserts a new one.
            if (!versionList.isEmpty()) {
                for (String item : versionList) {
                    if (version.equals(item)) {
                        insert = false;
                        break;
                    }

                }
            }
            db = m_dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_VERSION, version);
                values.put(COLUMN_PATH_APK, path_apk);
                values.put(COLUMN_SIZE_APK, apk_size);
                if (insert) {
                    db.insert(TABLE_NAME, null, values);
                } else {
                    String[] args = {version};
                    db.update(TABLE_NAME, values, COLUMN_VERSION + " =?", args);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public Map<String, String> getApk(String version) {
        Map<String, String> item = new HashMap<>();
        try {
            db = m_dbHelper.getReadableDatabase();
            if (db.isOpen()) {
                // A version with no row leaves the map empty; since version is the key, the loop
                // sees at most one row.
                try (Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_VERSION + " =?", new String[]{version})) {
                    while (cursor.moveToNext()) {
                        int pathColumn = cursor.getColumnIndex(COLUMN_PATH_APK);
                        if (pathColumn >= 0) {
                            item.put(COLUMN_PATH_APK, cursor.getString(pathColumn));
                        }
                        int sizeColumn = cursor.getColumnIndex(COLUMN_SIZE_APK);
                        if (sizeColumn >= 0) {
                            // The INTEGER size comes back as text, e.g. 1048576 becomes "1048576",
                            // so callers must parse it.
                            item.put(COLUMN_SIZE_APK, cursor.getString(sizeColumn));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return item;
    }

    /**
     * Returns every stored version, or those read before an exception, which saveApk uses to tell
     * new versions from known ones.
     */
    private List<String> getAllApks() {
        List<String> list = new ArrayList<>();
        try {
            db = m_dbHelper.getReadableDatabase();
            if (db.isOpen()) {
                try (Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null)) {
                    while (cursor.moveToNext()) {
                        int versionColumn = cursor.getColumnIndex(COLUMN_VERSION);
                        if (versionColumn >= 0) {
                            list.add(cursor.getString(versionColumn));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

}
