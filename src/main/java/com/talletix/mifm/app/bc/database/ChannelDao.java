/*
 * Replaces a table of channel values with the numbers found under "data" in a JSON string, and
 * reads them back as floats. save clears the whole table before inserting, so the table holds only
 * the latest non-empty list. Errors are printed and swallowed.
 */
package com.talletix.mifm.app.bc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelDao {
    /**
     * Because the channel value is the primary key, a value repeated in the input is stored only
     * once: the second insert returns -1.
     */
    public static final String CREATE_TABLE =
            "channels(channel FLOAT PRIMARY KEY);";
    private static final String TABLE_NAME = "channels";
    private static final String COLUMN_CHANNEL = "channel";

    public static void save(String channelString) {
        try {
            JSONObject jsonObject = new JSONObject(channelString);
            if (jsonObject.has("data")) {
                JSONArray data = jsonObject.optJSONArray("data");
                // A missing, null or empty array returns early and leaves the existing rows
                // untouched.
                if (data != null && data.length() > 0) {
                    SQLiteDatabase db = BCDBHelper.getInstance().getWritableDatabase();
                    if (db.isOpen()) {
                        // Every old row is cleared before the new values go in.
                        db.delete(TABLE_NAME, null, null);
                        ContentValues contentValues;
                        for (int i = 0; i < data.length(); i++) {
                            contentValues = new ContentValues();
                            // Each entry is read as text and then parsed. For example, "87.5"
                            // becomes 87.5f. A non-numeric entry throws, and the exception is
                            // caught. The table then keeps only the entries inserted before it,
                            // since the old rows are already deleted.
                            contentValues.put(COLUMN_CHANNEL, Float.parseFloat(data.getString(i)));
                            db.insert(TABLE_NAME, null, contentValues);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored values in the order the query gives them. The list is empty when the
     * database is closed or reading fails.
     */
    public static List<Float> getChannels() {
        List<Float> list = new ArrayList<>();
        try {
            SQLiteDatabase db = BCDBHelper.getInstance().getReadableDatabase();
            if (db.isOpen()) {
                Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
                try (cursor) {
                    while (cursor.moveToNext()) {
                        float channel = cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_CHANNEL));
                        list.add(channel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
