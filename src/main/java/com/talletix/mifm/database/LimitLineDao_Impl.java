/*
 * Room DAO implementation for the limitLine table, backed by the RoomDatabase passed to the
 * constructor. insert writes one LimitLineBean inside a transaction, through an insertion adapter
 * whose statement binds the bean's eleven fields in column order. getLimitLine runs a two-argument
 * query by city and date and maps the first row's columns back onto a new bean, or returns null.
 * Both methods assert they are not inside a suspending transaction before touching the database.
 */
package com.talletix.mifm.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talletix.mifm.bean.LimitLineBean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LimitLineDao_Impl implements LimitLineDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LimitLineBean> __insertionAdapterOfLimitLineBean;

  public LimitLineDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Holds the insert SQL and its binding. Placeholders 1 to 11 follow the column list in
    // createQuery, so the bind indexes must change together with it.
    this.__insertionAdapterOfLimitLineBean = new EntityInsertionAdapter<LimitLineBean>(__db) {
      @Override
      public String createQuery() {
        // On a clash with an existing unique or primary key, OR REPLACE deletes the old row and
        // writes this one. nullif turns a px of 0 into NULL before it is written.
        return "INSERT OR REPLACE INTO `limitLine` (`px`,`city`,`cityName`,`date`,`summary`,`time`,`id`,`area`,`numberRule`,`week`,`number`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LimitLineBean value) {
        // px is the only numeric column. Each string field binds as NULL when the getter returns
        // null.
        stmt.bindLong(1, value.getPx());
        if (value.getCity() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCity());
        }
        if (value.getCityName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCityName());
        }
        if (value.getDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDate());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSummary());
        }
        if (value.getTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTime());
        }
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getId());
        }
        if (value.getArea() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getArea());
        }
        if (value.getNumberRule() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNumberRule());
        }
        if (value.getWeek() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getWeek());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getNumber());
        }
      }
    };
  }

  @Override
  public void insert(LimitLineBean bean) {
    __db.assertNotSuspendingTransaction();
    // The insert commits only if setTransactionSuccessful is reached. An exception from the
    // adapter skips it, and endTransaction then rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLimitLineBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LimitLineBean getLimitLine(String city, String date) {
    final String _sql = "SELECT  * from limitLine WHERE city =? and date=?";
    // The query object comes from Room's pool with room for two arguments and is released in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null city binds NULL. Since city = NULL is never true in SQL, a null argument always
    // yields a null result.
    if (city == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, city);
    }
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws IllegalArgumentException if the result set lacks that column.
      final int _cursorIndexOfPx = CursorUtil.getColumnIndexOrThrow(_cursor, "px");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cityName");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfNumberRule = CursorUtil.getColumnIndexOrThrow(_cursor, "numberRule");
      final int _cursorIndexOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "week");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final LimitLineBean _result;
      // Only the first matching row is mapped, so other rows with the same city and date are
      // ignored. When nothing matches, the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new LimitLineBean();
        _result.setPx(_cursor.getInt(_cursorIndexOfPx));
        _result.setCity(_cursor.getString(_cursorIndexOfCity));
        _result.setCityName(_cursor.getString(_cursorIndexOfCityName));
        _result.setDate(_cursor.getString(_cursorIndexOfDate));
        _result.setSummary(_cursor.getString(_cursorIndexOfSummary));
        _result.setTime(_cursor.getString(_cursorIndexOfTime));
        _result.setId(_cursor.getString(_cursorIndexOfId));
        _result.setArea(_cursor.getString(_cursorIndexOfArea));
        _result.setNumberRule(_cursor.getString(_cursorIndexOfNumberRule));
        _result.setWeek(_cursor.getString(_cursorIndexOfWeek));
        _result.setNumber(_cursor.getString(_cursorIndexOfNumber));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is closed and the query object goes back to
      // the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
