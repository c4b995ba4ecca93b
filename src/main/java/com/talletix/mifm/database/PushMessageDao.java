/*
 * Stores push notifications in the push_message table of the shared mifm.db, keyed by message id,
 * and reads them back as PushInfo objects. A message is saved with look set to 0 and updateRead
 * sets it to 1. getAllMsgOfNotLook returns only rows still at 0 whose timeout, in seconds, lies
 * after the current time, while getAllPushMessages returns every row newest first. Each method
 * catches and prints its own exceptions, so callers get an empty or partial list, or 0, instead of
 * an error.
 */
package com.talletix.mifm.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletix.mifm.lib.base.notification.PushInfo;

import java.util.ArrayList;
import java.util.List;

public class PushMessageDao {

    static final String TABLE_NAME = "push_message";
    //消息id
    private static final String COLUMN_ID = "messageId";
    //消息推送类型
    private static final String COLUMN_TYPE = "type";
    //图标
    private static final String COLUMN_ICON = "icon";
    //标题
    private static final String COLUMN_TITLE = "title";
    //描述
    private static final String COLUMN_DES = "description";
    //跳转链接
    private static final String COLUMN_URL = "url";
    //推送时间
    private static final String COLUMN_TIME_PUSH = "push_time";
    //推送失效时间
    private static final String COLUMN_TIME_OUT = "push_time_out";
    //消息是否查看
    private static final String COLUMN_LOOK = "look";

    /**
     * Table definition without the CREATE TABLE prefix, which MIFMHelper adds; messageId is the
     * primary key, so ids must be unique.
     */
    static final String CREATE_TABLE = TABLE_NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_TYPE + " INTEGER, "
            + COLUMN_ICON + " TEXT, "
            + COLUMN_TITLE + " TEXT, "
            + COLUMN_DES + " TEXT, "
            + COLUMN_URL + " TEXT, "
            + COLUMN_LOOK + " INTEGER, "
            + COLUMN_TIME_PUSH + " INTEGER, "
            + COLUMN_TIME_OUT + " INTEGER);";


    /**
     * Taken once per DAO instance, so a DAO built before MIFMHelper.closeDB keeps using the
     * previous helper.
     */
    private final MIFMHelper m_dbHelper = MIFMHelper.getInstance();

    /**
     * Synchronized only on this DAO instance, so two DAO objects can still write at the same time.
     */
    public synchronized void savePushMessage(PushInfo pushInfo) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, pushInfo.getMessageId());
            values.put(COLUMN_TYPE, pushInfo.getType());
            values.put(COLUMN_TITLE, pushInfo.getTitle());
            values.put(COLUMN_DES, pushInfo.getDescription());
            values.put(COLUMN_URL, pushInfo.getUrl());
            values.put(COLUMN_TIME_PUSH, pushInfo.getPush_time());
            values.put(COLUMN_TIME_OUT, pushInfo.getPush_timeout());
            //默认此条消息未查看
            values.put(COLUMN_LOOK, 0);
            SQLiteDatabase sqLiteDatabase = m_dbHelper.getWritableDatabase();
            if (sqLiteDatabase.isOpen()) {
                // insert reports a constraint failure by returning -1 rather than throwing, so
                // saving an id already stored leaves the old row as it is, and the result is not
                // checked.
                sqLiteDatabase.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every stored message, including read and expired ones, into a new list.
     */
    public List<PushInfo> getAllPushMessages() {
        List<PushInfo> pushInfoList = new ArrayList<>();
        try {
            SQLiteDatabase db = m_dbHelper.getReadableDatabase();
            if (db.isOpen()) {
                // Ordering by push_time desc puts the latest push first, e.g. times 300, 100, 200
                // come back as 300, 200, 100; the try-with-resources closes the cursor even if
                // reading a row throws.
                try (Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "push_time desc")) {
                    while (cursor.moveToNext()) {
                        PushInfo pushInfo = new PushInfo();
                        int idColumn = cursor.getColumnIndex(COLUMN_ID);
                        // getColumnIndex returns -1 for a missing column, so each field is only
                        // set when its column is present and otherwise keeps the PushInfo default.
                        if (idColumn >= 0) {
                            pushInfo.setMessageId(cursor.getLong(idColumn));
                        }
                        int typeColumn = cursor.getColumnIndex(COLUMN_TYPE);
                        if (typeColumn >= 0) {
                            pushInfo.setType(cursor.getInt(typeColumn));
                        }
                        int titleColumn = cursor.getColumnIndex(COLUMN_TITLE);
                        if (titleColumn >= 0) {
                            pushInfo.setTitle(cursor.getString(titleColumn));
                        }
                        int desColumn = cursor.getColumnIndex(COLUMN_DES);
                        if (desColumn >= 0) {
                            pushInfo.setDescription(cursor.getString(desColumn));
                        }
                        int urlColumn = cursor.getColumnIndex(COLUMN_URL);
                        if (urlColumn >= 0) {
                            pushInfo.setUrl(cursor.getString(urlColumn));
                        }
                        int lookColumn = cursor.getColumnIndex(COLUMN_LOOK);
                        if (lookColumn >= 0) {
                            pushInfo.setLook(cursor.getInt(lookColumn));
                        }
                        int timePushColumn = cursor.getColumnIndex(COLUMN_TIME_PUSH);
                        if (timePushColumn >= 0) {
                            pushInfo.setPush_time(cursor.getLong(timePushColumn));
                        }
                        int timeOutColumn = cursor.getColumnIndex(COLUMN_TIME_OUT);
                        if (timeOutColumn >= 0) {
                            pushInfo.setPush_timeout(cursor.getLong(timeOutColumn));
                        }
                        pushInfoList.add(pushInfo);
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way through still returns the rows added before it.
            e.printStackTrace();
        }
        return pushInfoList;
    }

    public List<PushInfo> getAllMsgOfNotLook() {
        List<PushInfo> pushInfoList = new ArrayList<>();
        try {
            SQLiteDatabase db = m_dbHelper.getReadableDatabase();
            if (db.isOpen()) {
                // Selects unread rows only, in no set order, since no ORDER BY is given.
                try (Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_LOOK + " =?", new String[]{"0"})) {
                    while (cursor.moveToNext()) {
                        //消息失效时间戳
                        int messageTimeoutColumn = cursor.getColumnIndex(COLUMN_TIME_OUT);
                        // A row is skipped, not failed, when the timeout column cannot be found.
                        if (messageTimeoutColumn == -1) {
                            continue;
                        }
                        // The timeout is compared in seconds while currentTimeMillis is in
                        // milliseconds, hence the division: at 5,000 ms the time is 5 s, so a
                        // timeout of 6 is kept and a timeout of 5 is dropped as expired.
                        long messageTimeOut = cursor.getLong(messageTimeoutColumn);
                        //判断消息是否失效
                        if (System.currentTimeMillis() / 1000 < messageTimeOut) {
                            //消息未失效
                            PushInfo pushInfo = new PushInfo();
                            // Expired rows stay in the table; they are only left out of this list.
                            int idColumn = cursor.getColumnIndex(COLUMN_ID);
                            if (idColumn >= 0) {
                                pushInfo.setMessageId(cursor.getLong(idColumn));
                            }
                            int typeColumn = cursor.getColumnIndex(COLUMN_TYPE);
                            if (typeColumn >= 0) {
                                pushInfo.setType(cursor.getInt(typeColumn));
                            }
                            int titleColumn = cursor.getColumnIndex(COLUMN_TITLE);
                            if (titleColumn >= 0) {
                                pushInfo.setTitle(cursor.getString(titleColumn));
                            }
                            int desColumn = cursor.getColumnIndex(COLUMN_DES);
                            if (desColumn >= 0) {
                                pushInfo.setDescription(cursor.getString(desColumn));
                            }
                            int urlColumn = cursor.getColumnIndex(COLUMN_URL);
                            if (urlColumn >= 0) {
                                pushInfo.setUrl(cursor.getString(urlColumn));
                            }
                            int timePushColumn = cursor.getColumnIndex(COLUMN_TIME_PUSH);

                            if (timePushColumn >= 0) {
                                pushInfo.setPush_time(cursor.getLong(timePushColumn));
                            }
                            int timeOutColumn = cursor.getColumnIndex(COLUMN_TIME_OUT);
                            if (timeOutColumn >= 0) {
                                pushInfo.setPush_timeout(cursor.getLong(timeOutColumn));
                            }
                            pushInfoList.add(pushInfo);
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushInfoList;
    }

    /**
     * After this, the message no longer appears in getAllMsgOfNotLook; an id with no row updates
     * nothing and raises no error.
     */
    public void updateRead(long msgId) {
        try {
            SQLiteDatabase sqLiteDatabase = m_dbHelper.getWritableDatabase();
            if (sqLiteDatabase.isOpen()) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_LOOK, 1);
                sqLiteDatabase.update(TABLE_NAME, values, COLUMN_ID + " =?", new String[]{String.valueOf(msgId)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of rows removed: 1 for a stored id, and 0 when the id is absent, the
     * database is not open or the delete throws.
     */
    public int deletePushMessage(long msgId) {
        SQLiteDatabase db;
        try {
            db = m_dbHelper.getReadableDatabase();
            if (db.isOpen()) {
                return db.delete(TABLE_NAME, COLUMN_ID + " =?", new String[]{String.valueOf(msgId)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
