/*
 * Maps EfficiencyBean objects to rows of the `EfficiencyDao` table through Room, implementing the
 * EfficiencyDao interface. The constructor builds two reusable statement adapters on the shared
 * RoomDatabase, one for upserts and one for deletes, and insert and delete each run their adapter
 * inside a transaction of their own. The two readers instead acquire a pooled query, bind their
 * arguments, look up column indices by name, copy each row into a new bean through its setters,
 * and release the cursor and query in a finally block. Every method runs synchronously on the
 * caller's thread.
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

import com.talletix.mifm.app.carpurifier_pro.bean.EfficiencyBean;

import java.util.ArrayList;
import java.util.List;

public final class EfficiencyDao_Impl implements EfficiencyDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<EfficiencyBean> __insertionAdapterOfEfficiencyBean;
    private final EntityDeletionOrUpdateAdapter<EfficiencyBean> __deletionAdapterOfEfficiencyBean;

    public EfficiencyDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE means a bean whose key collides with an existing row overwrites that
        // row instead of failing; the four placeholders are filled positionally by bind below.
        this.__insertionAdapterOfEfficiencyBean = new EntityInsertionAdapter<EfficiencyBean>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `EfficiencyDao` (`creatTime`,`changeTime`,`efficiency`,`device_mac`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EfficiencyBean value) {
                // Indices are 1-based and follow the column order written in createQuery, so
                // reordering either side without the other stores values in the wrong columns.
                stmt.bindLong(1, value.getCreatTime());
                stmt.bindLong(2, value.getChangeTime());
                // The two string fields become SQL NULL when absent, while the two times are
                // primitives and are always bound as longs.
                if (value.getEfficiency() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getEfficiency());
                }
                if (value.getDevice_mac() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDevice_mac());
                }
            }
        };
        // Deletion matches rows on creatTime alone, so the passed bean's device_mac and efficiency
        // play no part in which row is removed.
        this.__deletionAdapterOfEfficiencyBean = new EntityDeletionOrUpdateAdapter<EfficiencyBean>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `EfficiencyDao` WHERE `creatTime` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EfficiencyBean value) {
                stmt.bindLong(1, value.getCreatTime());
            }
        };
    }

    @Override
    public void insert(final EfficiencyBean efficiencyBean) {
        __db.assertNotSuspendingTransaction();
        // setTransactionSuccessful marks the write for commit; if the adapter throws first,
        // endTransaction in the finally block rolls it back instead.
        __db.beginTransaction();
        try {
            __insertionAdapterOfEfficiencyBean.insert(efficiencyBean);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final EfficiencyBean efficiencyBean) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of rows removed, which this method discards, so deleting a
            // bean with no matching row passes silently.
            __deletionAdapterOfEfficiencyBean.handle(efficiencyBean);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public EfficiencyBean getEfficiency(String mac) {
        final String _sql = "select * from EfficiencyDao where device_mac=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null mac binds SQL NULL, and device_mac=NULL is never true in SQL, so a null argument
        // finds no row and the method returns null.
        if (mac == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, mac);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indices are resolved once before any row is read, and each lookup throws if the
            // result lacks that column.
            final int _cursorIndexOfCreatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creatTime");
            final int _cursorIndexOfChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "changeTime");
            final int _cursorIndexOfEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "efficiency");
            final int _cursorIndexOfDeviceMac = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac");
            final EfficiencyBean _result;
            // Only the first row is used. Any extra rows with the same `device_mac` are ignored.
            if(_cursor.moveToFirst()) {
                _result = new EfficiencyBean();
                _result.setCreatTime(_cursor.getLong(_cursorIndexOfCreatTime));
                _result.setChangeTime(_cursor.getLong(_cursorIndexOfChangeTime));
                _result.setEfficiency(_cursor.getString(_cursorIndexOfEfficiency));
                _result.setDevice_mac(_cursor.getString(_cursorIndexOfDeviceMac));
            } else {
                _result = null;
            }
            // Callers get null rather than an exception when no row matches, so they must check
            // the result before using it.
            return _result;
        } finally {
            // The cursor is closed and the pooled query returned even when reading a column
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<EfficiencyBean> findAll() {
        // Reads every row in the table, whatever its device_mac.
        final String _sql = "select * from EfficiencyDao";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCreatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creatTime");
            final int _cursorIndexOfChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "changeTime");
            final int _cursorIndexOfEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "efficiency");
            final int _cursorIndexOfDeviceMac = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac");
            // The list is sized from the row count up front; an empty table yields an empty list,
            // never null.
            final List<EfficiencyBean> _result = new ArrayList<EfficiencyBean>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final EfficiencyBean _item;
                _item = new EfficiencyBean();
                _item.setCreatTime(_cursor.getLong(_cursorIndexOfCreatTime));
                _item.setChangeTime(_cursor.getLong(_cursorIndexOfChangeTime));
                _item.setEfficiency(_cursor.getString(_cursorIndexOfEfficiency));
                _item.setDevice_mac(_cursor.getString(_cursorIndexOfDeviceMac));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
