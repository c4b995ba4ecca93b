/*
 * Stores feedback items for the current user in a table named fb_ plus the user ID, each row
 * holding an id, a type code, the question, the answer and a read flag. The table name is set when
 * FBDBHelper opens the database, so every method gets the database before touching TABLE_NAME.
 * Locally saved questions enter as read. Answers merged in by updateFeedBack are marked unread,
 * and their ids are passed to FeedBackHelper.ackFeedBack. updateRead sets the flag back to read,
 * and the query methods return lists, single items or an unread check. Failures are logged and
 * turned into empty or default results.
 */
package com.talletix.mifm.feedback.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletix.mifm.feedback.FeedBack;
import com.talletix.mifm.feedback.FeedBackHelper;
import com.talletix.mifm.lib.common_util.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

public class FeedBackDao {
    /**
     * Null until the database is first opened; it is reassigned each time CREATE_TABLE runs, which
     * FBDBHelper does on every open, e.g. fb_42 for user ID 42.
     */
    private static String TABLE_NAME;
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_CODE = "code";
    private static final String COLUMN_QUESTION = "question";
    private static final String COLUMN_ANSWER = "answer";

    private static final String COLUMN_READ = "read"; //消息阅读状态

    static String CREATE_TABLE() {
        // Side effect: assigns TABLE_NAME, which every other method here relies on.
        TABLE_NAME = "fb_" + UserInfoCache.getUserID();
        final String CREATE_TABLE = TABLE_NAME +
                "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_CODE + " INTEGER," +
                COLUMN_QUESTION + " TEXT" + ", " + COLUMN_ANSWER + " TEXT" + ", " + COLUMN_READ + " INTEGER" +
                ");";
        return CREATE_TABLE;
    }

    public static synchronized void saveFeedBack(FeedBack feedBack) {
        try {
            FBDBHelper helper = FBDBHelper.getInstance();
            SQLiteDatabase db = helper.getWritableDatabase();
            if (!db.isOpen()) {
                return;
            }
            ContentValues values;
            values = new ContentValues();
            values.put(COLUMN_ID, feedBack.getId());
            values.put(COLUMN_CODE, feedBack.getCode());
            values.put(COLUMN_QUESTION, feedBack.getQuestion());
            // A question saved locally has no answer yet and counts as read, so it never shows up
            // as unread; an id already present makes the insert fail without changing the row.
            values.put(COLUMN_READ, 1);
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void updateFeedBack(List<FeedBack> messages) {
        try {
            // IDs are read once before the loop, so an id that appears twice in messages is
            // treated as new both times and its second insert fails.
            List<Long> list = getAllIDs();
            for (FeedBack feedBack : messages) {
                boolean have = false;
                for (Long aLong : list) {
                    if (feedBack.getId() == aLong) {
                        have = true;
                        break;
                    }
                }
                // The database is fetched per message; if it is not open, that message is skipped
                // and ackFeedBack is not called for it.
                FBDBHelper helper = FBDBHelper.getInstance();
                SQLiteDatabase db = helper.getWritableDatabase();
                if (!db.isOpen()) {
                    continue;
                }

                ContentValues values;
                values = new ContentValues();
                long result = -2;
                // Both branches write the answer and mark the row unread; an existing row keeps
                // its stored question and code.
                values.put(COLUMN_ANSWER, feedBack.getAnswer());
                values.put(COLUMN_READ, 0);
                if (have) {
                    result = db.update(TABLE_NAME, values, COLUMN_ID + " =?", new String[]{feedBack.getId() + ""});
                } else {
                    values.put(COLUMN_ID, feedBack.getId());
                    values.put(COLUMN_CODE, feedBack.getCode());
                    values.put(COLUMN_QUESTION, feedBack.getQuestion());
                    result = db.insert(TABLE_NAME, null, values); // If this is successful then it must be unread
                }
                // ackFeedBack is called only when the row really changed: an update that touched
                // exactly one row, or an insert that returned a row id instead of -1.
                if ((have && 1 == result) || (!have && -1 != result)) {
                    FeedBackHelper.ackFeedBack(feedBack.getId());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateRead(long id) {
        try {
            // Only an id already stored is updated; an unknown id, or an empty table, changes
            // nothing.
            List<Long> list = getAllIDs();
            if (list.isEmpty()) {
                return;
            }
            for (Long aLong : list) {
                if (id == aLong) {
                    FBDBHelper helper = FBDBHelper.getInstance();
                    SQLiteDatabase db = helper.getWritableDatabase();
                    if (db.isOpen()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(COLUMN_READ, 1);
                        db.update(TABLE_NAME, contentValues, COLUMN_ID + " =?", new String[]{id + ""});
                    }
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Unread feedback first, then read feedback, each newest first.
     */
    public static List<FeedBack> getAllFeedBack() {
        List<FeedBack> messages = new ArrayList<>();
        try {
            FBDBHelper helper = FBDBHelper.getInstance();
            SQLiteDatabase db = helper.getReadableDatabase();
            if (!db.isOpen()) {
                return messages;
            }
            // Rows whose read value is neither 0 nor 1 match neither query and are left out; for
            // example unread ids 7 and 3 plus read id 5 come back as 7, 3, 5.
            try (Cursor cursor = db.query(TABLE_NAME, null, COLUMN_READ + " =?", new String[]{"0"}, null, null, COLUMN_ID + " desc")) {
                FeedBack feedBack;
                while (cursor.moveToNext()) {
                    feedBack = new FeedBack();
                    int index;
                    // Each column is set only if the cursor has it, so a missing column leaves
                    // that field at the FeedBack default.
                    if ((index = cursor.getColumnIndex(COLUMN_ID)) >= 0)
                        feedBack.setId(cursor.getLong(index));

                    if ((index = cursor.getColumnIndex(COLUMN_CODE)) >= 0)
                        feedBack.setCode(cursor.getInt(index));

                    if ((index = cursor.getColumnIndex(COLUMN_READ)) >= 0)
                        feedBack.setRead(cursor.getInt(index));

                    if ((index = cursor.getColumnIndex(COLUMN_QUESTION)) >= 0)
                        feedBack.setQuestion(cursor.getString(index));

                    if ((index = cursor.getColumnIndex(COLUMN_ANSWER)) >= 0)
                        feedBack.setAnswer(cursor.getString(index));

                    messages.add(feedBack);
                }
            }
            try (Cursor cursor = db.query(TABLE_NAME, null, COLUMN_READ + " =?", new String[]{"1"}, null, null, COLUMN_ID + " desc")) {
                FeedBack feedBack;
                while (cursor.moveToNext()) {
                    feedBack = new FeedBack();
                    int index;
                    if ((index = cursor.getColumnIndex(COLUMN_ID)) >= 0)
                        feedBack.setId(cursor.getLong(index));

                    if ((index = cursor.getColumnIndex(COLUMN_CODE)) >= 0)
                        feedBack.setCode(cursor.getInt(index));

                    if ((index = cursor.getColumnIndex(COLUMN_READ)) >= 0)
                        feedBack.setRead(cursor.getInt(index));

                    if ((index = cursor.getColumnIndex(COLUMN_QUESTION)) >= 0)
                        feedBack.setQuestion(cursor.getString(index));

                    if ((index = cursor.getColumnIndex(COLUMN_ANSWER)) >= 0)
                        feedBack.setAnswer(cursor.getString(index));

                    messages.add(feedBack);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    public static FeedBack getFeedBack(long id) {
        // Never returns null: when no row matches, or the database is closed or fails, the caller
        // gets a blank FeedBack whose fields keep their defaults.
        FeedBack feedBack = new FeedBack();
        try {
            FBDBHelper helper = FBDBHelper.getInstance();
            SQLiteDatabase db = helper.getReadableDatabase();
            if (!db.isOpen()) {
                return feedBack;
            }
            try (Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_ID + " =?", new String[]{id + ""})) {
                // id is the primary key, so this loop fills the object from at most one row.
                while (cursor.moveToNext()) {
                    int index;
                    if ((index = cursor.getColumnIndex(COLUMN_ID)) >= 0)
                        feedBack.setId(cursor.getLong(index));

                    if ((index = cursor.getColumnIndex(COLUMN_CODE)) >= 0)
                        feedBack.setCode(cursor.getInt(index));

                    if ((index = cursor.getColumnIndex(COLUMN_READ)) >= 0)
                        feedBack.setRead(cursor.getInt(index));

                    if ((index = cursor.getColumnIndex(COLUMN_QUESTION)) >= 0)
                        feedBack.setQuestion(cursor.getString(index));

                    if ((index = cursor.getColumnIndex(COLUMN_ANSWER)) >= 0)
                        feedBack.setAnswer(cursor.getString(index));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedBack;
    }

    public static int deleteFeedBack(String message_id) {
        try {
            FBDBHelper helper = FBDBHelper.getInstance();
            SQLiteDatabase db = helper.getReadableDatabase();
            if (!db.isOpen()) {
                return 0;
            }
            // Returns the number of rows deleted, so 0 means either no such id or a failure.
            return db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{message_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isRead() {
        try {
            FBDBHelper helper = FBDBHelper.getInstance();
            SQLiteDatabase db = helper.getReadableDatabase();
            if (!db.isOpen()) {
                return true;
            }
            try (Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_READ + " =?", new String[]{0 + ""})) {
                // True when no row has read set to 0; a closed database or an error also gives
                // true, meaning nothing unread.
                return cursor.getCount() <= 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Collects every stored id; updateFeedBack uses it to choose between update and insert, and
     * updateRead to decide whether to touch a row at all. Returns an empty list on failure.
     */
    private static List<Long> getAllIDs() {
        List<Long> list = new ArrayList<>();
        try {
            FBDBHelper helper = FBDBHelper.getInstance();
            SQLiteDatabase db = helper.getReadableDatabase();
            if (!db.isOpen()) {
                return list;
            }
            try (Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null)) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


}
