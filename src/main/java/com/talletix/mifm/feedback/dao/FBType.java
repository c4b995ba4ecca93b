/*
 * Keeps a local copy of feedback type codes and their descriptions. update replaces the whole
 * table with the given pairs, and get reads them back into a SparseArray keyed by code; both go
 * through the shared FBDBHelper database.
 */
package com.talletix.mifm.feedback.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

public class FBType {

    private static final String TABLE_NAME = "type";
    private static final String COLUMN_CODE = "sb_code";
    private static final String COLUMN_DESC = "sb_desc";

    static final String CREATE_TABLE = TABLE_NAME + "(" + COLUMN_CODE + " INTEGER PRIMARY KEY," + COLUMN_DESC + " TEXT);";


    public static void update(SparseArray<String> types) {
        // An empty input leaves the stored types untouched instead of wiping them.
        if (types.size() <= 0)
            return;
        try {
            FBDBHelper helper = FBDBHelper.getInstance();
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db.isOpen()) {
                // All old rows go first, so the table ends up holding exactly the given pairs; for
                // example {1: A, 2: B} yields two rows whatever was stored before.
                db.delete(TABLE_NAME, null, null);
                for (int i = 0; i < types.size(); ++i) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_CODE, types.keyAt(i));
                    values.put(COLUMN_DESC, types.valueAt(i));
                    db.insert(TABLE_NAME, null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SparseArray<String> get() {
        SparseArray<String> result = null;
        try {
            FBDBHelper helper = FBDBHelper.getInstance();
            SQLiteDatabase db = helper.getWritableDatabase();
            if (!db.isOpen()) return result;
            try (Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null)) {
                // An empty table, like a failure, gives null rather than an empty array, so
                // callers must check for null.
                if(cursor.getCount() > 0 ){
                    result = new SparseArray<>();
                    while (cursor.moveToNext()) {
                        result.put(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CODE)), cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DESC)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
