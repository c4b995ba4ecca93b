/*
 * Implements FilterListDao over Room for the `filterDao` table, converting between FilterBean and
 * a 13-column row. The constructor prepares one upsert adapter and one delete adapter against the
 * shared RoomDatabase; the two insert overloads and delete wrap those adapters in a transaction
 * each. getFilter and findAll bind their string arguments into a pooled query, resolve all 13
 * column indices by name, and copy rows into new beans through setters, releasing cursor and query
 * in finally. Nothing is cached between calls, so each read reflects the table as it stands.
 */
package com.talletix.mifm.app.carpurifier_pro.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talletix.mifm.app.carpurifier_pro.bean.FilterBean;

import java.util.ArrayList;
import java.util.List;

public final class FilterListDao_Impl implements FilterListDao {
    private final RoomDatabase __db;

    /**
     * Built once and reused by both insert overloads, so the SQL is prepared against the same
     * column list for single and batch writes.
     */
    private final EntityInsertionAdapter<FilterBean> __insertionAdapterOfFilterBean;

    private final EntityDeletionOrUpdateAdapter<FilterBean> __deletionAdapterOfFilterBean;

    public FilterListDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE makes every insert an upsert: a bean whose key matches an existing row
        // replaces the whole row, including its uid, rather than failing.
        this.__insertionAdapterOfFilterBean = new EntityInsertionAdapter<FilterBean>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `filterDao` (`mac`,`name`,`number`,`timeFilterDis`,`pmFilterDis`,`uid`,`timeFilter`,`firstUserTime`,`filterType`,`isUse`,`surplus`,`isUpdate`,`lastTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FilterBean value) {
                // The six string fields bind SQL NULL when unset, so a missing mac or uid is
                // stored as NULL rather than raising an error.
                if (value.getMac() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMac());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getNumber() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getNumber());
                }
                if (value.getTimeFilterDis() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTimeFilterDis());
                }
                if (value.getPmFilterDis() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPmFilterDis());
                }
                if (value.getUid() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUid());
                }
                // The seven numeric fields are bound as longs in positions 7 to 13, matching the
                // order of the column list in createQuery exactly; adding a column means updating
                // the list, the placeholder count and these indices together.
                stmt.bindLong(7, value.getTimeFilter());
                stmt.bindLong(8, value.getFirstUserTime());
                stmt.bindLong(9, value.getFilterType());
                stmt.bindLong(10, value.getIsUse());
                stmt.bindLong(11, value.getSurplus());
                stmt.bindLong(12, value.getIsUpdate());
                stmt.bindLong(13, value.getLastTime());
            }
        };
        this.__deletionAdapterOfFilterBean = new EntityDeletionOrUpdateAdapter<FilterBean>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched on number only, so deleting a bean removes every row carrying
                // that number whatever its uid or mac.
                return "DELETE FROM `filterDao` WHERE `number` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FilterBean value) {
                // A null number binds NULL, and number = NULL never matches in SQL, so deleting a
                // bean without a number removes nothing.
                if (value.getNumber() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getNumber());
                }
            }
        };
    }

    @Override
    public void insert(final FilterBean list) {
        __db.assertNotSuspendingTransaction();
        // The write commits only if setTransactionSuccessful is reached; an exception from the
        // adapter leaves the transaction unmarked and endTransaction rolls it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfFilterBean.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final List<FilterBean> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfFilterBean.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final FilterBean filterBean) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The count of deleted rows returned by handle is dropped, so a bean with no matching
            // row gives no signal to the caller.
            __deletionAdapterOfFilterBean.handle(filterBean);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public FilterBean getFilter(String number, String uid) {
        // Both filters must hold, so a number stored under another uid is not returned.
        final String _sql = "select * from filterDao where number=? and uid=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Arguments are bound by position: number goes to placeholder 1 and uid to placeholder 2,
        // in the order they appear in the SQL.
        if (number == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, number);
        }
        _argIndex = 2;
        // A null uid binds NULL, which no row can equal in SQL, so getFilter then returns null and
        // findAll an empty list.
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Every column index is looked up by name once, before the first row is read, and each
            // lookup throws if the result lacks that column.
            final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
            final int _cursorIndexOfTimeFilterDis = CursorUtil.getColumnIndexOrThrow(_cursor, "timeFilterDis");
            final int _cursorIndexOfPmFilterDis = CursorUtil.getColumnIndexOrThrow(_cursor, "pmFilterDis");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfTimeFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "timeFilter");
            final int _cursorIndexOfFirstUserTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstUserTime");
            final int _cursorIndexOfFilterType = CursorUtil.getColumnIndexOrThrow(_cursor, "filterType");
            final int _cursorIndexOfIsUse = CursorUtil.getColumnIndexOrThrow(_cursor, "isUse");
            final int _cursorIndexOfSurplus = CursorUtil.getColumnIndexOrThrow(_cursor, "surplus");
            final int _cursorIndexOfIsUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "isUpdate");
            final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
            final FilterBean _result;
            // Only the first matching row is copied; if several rows share this number and uid,
            // the rest are ignored.
            if(_cursor.moveToFirst()) {
                _result = new FilterBean();
                _result.setMac(_cursor.getString(_cursorIndexOfMac));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setNumber(_cursor.getString(_cursorIndexOfNumber));
                _result.setTimeFilterDis(_cursor.getString(_cursorIndexOfTimeFilterDis));
                _result.setPmFilterDis(_cursor.getString(_cursorIndexOfPmFilterDis));
                _result.setUid(_cursor.getString(_cursorIndexOfUid));
                _result.setTimeFilter(_cursor.getLong(_cursorIndexOfTimeFilter));
                _result.setFirstUserTime(_cursor.getLong(_cursorIndexOfFirstUserTime));
                // The five flag and counter fields are read back as ints, although bind writes
                // them as longs.
                _result.setFilterType(_cursor.getInt(_cursorIndexOfFilterType));
                _result.setIsUse(_cursor.getInt(_cursorIndexOfIsUse));
                _result.setSurplus(_cursor.getInt(_cursorIndexOfSurplus));
                _result.setIsUpdate(_cursor.getInt(_cursorIndexOfIsUpdate));
                _result.setLastTime(_cursor.getInt(_cursorIndexOfLastTime));
            } else {
                _result = null;
            }
            // Callers receive null when no row matches and must check before use.
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled statement in finally keeps both from
            // leaking when a read throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FilterBean> findAll(String uid) {
        // Returns every row stored for the given uid, in whatever order SQLite yields them, since
        // the query has no ORDER BY.
        final String _sql = "select * from filterDao where uid=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
            final int _cursorIndexOfTimeFilterDis = CursorUtil.getColumnIndexOrThrow(_cursor, "timeFilterDis");
            final int _cursorIndexOfPmFilterDis = CursorUtil.getColumnIndexOrThrow(_cursor, "pmFilterDis");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfTimeFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "timeFilter");
            final int _cursorIndexOfFirstUserTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstUserTime");
            final int _cursorIndexOfFilterType = CursorUtil.getColumnIndexOrThrow(_cursor, "filterType");
            final int _cursorIndexOfIsUse = CursorUtil.getColumnIndexOrThrow(_cursor, "isUse");
            final int _cursorIndexOfSurplus = CursorUtil.getColumnIndexOrThrow(_cursor, "surplus");
            final int _cursorIndexOfIsUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "isUpdate");
            final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
            // Pre-sized from the cursor's row count; when no row matches the list is empty, never
            // null.
            final List<FilterBean> _result = new ArrayList<FilterBean>(_cursor.getCount());
            // moveToNext starts before the first row, so the loop visits each row exactly once,
            // building a new bean for each so that no list entries share an instance.
            while(_cursor.moveToNext()) {
                final FilterBean _item;
                _item = new FilterBean();
                _item.setMac(_cursor.getString(_cursorIndexOfMac));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setNumber(_cursor.getString(_cursorIndexOfNumber));
                _item.setTimeFilterDis(_cursor.getString(_cursorIndexOfTimeFilterDis));
                _item.setPmFilterDis(_cursor.getString(_cursorIndexOfPmFilterDis));
                _item.setUid(_cursor.getString(_cursorIndexOfUid));
                _item.setTimeFilter(_cursor.getLong(_cursorIndexOfTimeFilter));
                _item.setFirstUserTime(_cursor.getLong(_cursorIndexOfFirstUserTime));
                _item.setFilterType(_cursor.getInt(_cursorIndexOfFilterType));
                _item.setIsUse(_cursor.getInt(_cursorIndexOfIsUse));
                _item.setSurplus(_cursor.getInt(_cursorIndexOfSurplus));
                _item.setIsUpdate(_cursor.getInt(_cursorIndexOfIsUpdate));
                _item.setLastTime(_cursor.getInt(_cursorIndexOfLastTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
