/*
 * Implements CarPurifierDataDao over a RoomDatabase. The constructor prepares an insert adapter
 * and a delete adapter that bind entity getters to statement parameters, and the two write methods
 * run those adapters inside a transaction. The two queries bind arguments, walk a cursor and copy
 * each column into a new CarPurifierData through its setters. Both queries close the cursor and
 * release the pooled statement in a finally block.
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

import com.talletix.mifm.app.carpurifier_pro.bean.CarPurifierData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CarPurifierDataDao_Impl implements CarPurifierDataDao {
  // Shared database used for transactions and queries, and by both adapters, which cache their
  // compiled statements against it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CarPurifierData> __insertionAdapterOfCarPurifierData;

  private final EntityDeletionOrUpdateAdapter<CarPurifierData> __deletionAdapterOfCarPurifierData;

  public CarPurifierDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCarPurifierData = new EntityInsertionAdapter<CarPurifierData>(__db) {
      @Override
      public String createQuery() {
        // Parameter positions 1 to 13 follow this column list, so bind must use the same order.
        // REPLACE removes any existing row with the same mac before inserting.
        return "INSERT OR REPLACE INTO `CarPurifierData` (`mac`,`uid`,`quite`,`screen`,`turbo`,`round`,`model`,`sensor`,`firmware`,`mcuFirmware`,`voltage`,`runTime`,`rest`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarPurifierData value) {
        // The entity's device_mac field feeds the mac column. A null mac is bound as NULL, which
        // the NOT NULL primary key rejects, so that insert throws.
        if (value.getDevice_mac() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDevice_mac());
        }
        if (value.getUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUid());
        }
        // Numeric fields are bound with bindLong and have no null branch, matching their NOT NULL
        // columns.
        stmt.bindLong(3, value.getQuite());
        stmt.bindLong(4, value.getScreen());
        stmt.bindLong(5, value.getTurbo());
        stmt.bindLong(6, value.getRound());
        stmt.bindLong(7, value.getModel());
        stmt.bindLong(8, value.getSensor());
        stmt.bindLong(9, value.getFirmware());
        stmt.bindLong(10, value.getMcuFirmware());
        if (value.getVoltage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getVoltage());
        }
        stmt.bindLong(12, value.getRunTime());
        stmt.bindLong(13, value.getRest());
      }
    };
    this.__deletionAdapterOfCarPurifierData = new EntityDeletionOrUpdateAdapter<CarPurifierData>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on the primary key only, so other fields of the passed object are
        // ignored; a mac with no stored row deletes nothing.
        return "DELETE FROM `CarPurifierData` WHERE `mac` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarPurifierData value) {
        if (value.getDevice_mac() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDevice_mac());
        }
      }
    };
  }

  @Override
  public void insert(CarPurifierData data) {
    // Blocking DAO calls are rejected inside a suspending transaction. The explicit transaction
    // makes the insert atomic, and endTransaction in finally rolls back if insert threw before
    // setTransactionSuccessful.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCarPurifierData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(CarPurifierData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE bound from data's mac; the row count it returns is dropped because
      // delete returns void.
      __deletionAdapterOfCarPurifierData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CarPurifierData getEfficiency(String mac) {
    final String _sql = "select * from CarPurifierData where mac=?";
    // The statement comes from Room's shared pool with room for one argument and must be released
    // in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null mac is bound as NULL; since mac = NULL is never true in SQL, the query finds no row
    // and the method returns null.
    if (mac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mac);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved once by name, so the mapping survives any reordering of table
      // columns; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfQuite = CursorUtil.getColumnIndexOrThrow(_cursor, "quite");
      final int _cursorIndexOfScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "screen");
      final int _cursorIndexOfTurbo = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo");
      final int _cursorIndexOfRound = CursorUtil.getColumnIndexOrThrow(_cursor, "round");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "sensor");
      final int _cursorIndexOfFirmware = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware");
      final int _cursorIndexOfMcuFirmware = CursorUtil.getColumnIndexOrThrow(_cursor, "mcuFirmware");
      final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
      final int _cursorIndexOfRunTime = CursorUtil.getColumnIndexOrThrow(_cursor, "runTime");
      final int _cursorIndexOfRest = CursorUtil.getColumnIndexOrThrow(_cursor, "rest");
      final CarPurifierData _result;
      // mac is the primary key, so at most one row matches. With no row the result is null, for
      // example when called with a mac that was never inserted.
      if(_cursor.moveToFirst()) {
        _result = new CarPurifierData();
        // The mac column is copied into the entity's device_mac field, mirroring the binding used
        // for insert and delete.
        _result.setDevice_mac(_cursor.getString(_cursorIndexOfMac));
        _result.setUid(_cursor.getString(_cursorIndexOfUid));
        _result.setQuite(_cursor.getInt(_cursorIndexOfQuite));
        _result.setScreen(_cursor.getInt(_cursorIndexOfScreen));
        _result.setTurbo(_cursor.getInt(_cursorIndexOfTurbo));
        _result.setRound(_cursor.getInt(_cursorIndexOfRound));
        _result.setModel(_cursor.getInt(_cursorIndexOfModel));
        _result.setSensor(_cursor.getInt(_cursorIndexOfSensor));
        _result.setFirmware(_cursor.getInt(_cursorIndexOfFirmware));
        _result.setMcuFirmware(_cursor.getInt(_cursorIndexOfMcuFirmware));
        _result.setVoltage(_cursor.getString(_cursorIndexOfVoltage));
        _result.setRunTime(_cursor.getInt(_cursorIndexOfRunTime));
        _result.setRest(_cursor.getInt(_cursorIndexOfRest));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, so the statement is
      // reused only after its results are no longer read.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CarPurifierData> findAll() {
    final String _sql = "select * from CarPurifierData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfQuite = CursorUtil.getColumnIndexOrThrow(_cursor, "quite");
      final int _cursorIndexOfScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "screen");
      final int _cursorIndexOfTurbo = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo");
      final int _cursorIndexOfRound = CursorUtil.getColumnIndexOrThrow(_cursor, "round");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "sensor");
      final int _cursorIndexOfFirmware = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware");
      final int _cursorIndexOfMcuFirmware = CursorUtil.getColumnIndexOrThrow(_cursor, "mcuFirmware");
      final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
      final int _cursorIndexOfRunTime = CursorUtil.getColumnIndexOrThrow(_cursor, "runTime");
      final int _cursorIndexOfRest = CursorUtil.getColumnIndexOrThrow(_cursor, "rest");
      // The list is presized to the row count; an empty table yields an empty list, never null.
      final List<CarPurifierData> _result = new ArrayList<CarPurifierData>(_cursor.getCount());
      // moveToNext starts before the first row, so each iteration maps exactly one row; for three
      // stored purifiers the list gets three entries in cursor order.
      while(_cursor.moveToNext()) {
        final CarPurifierData _item;
        _item = new CarPurifierData();
        _item.setDevice_mac(_cursor.getString(_cursorIndexOfMac));
        _item.setUid(_cursor.getString(_cursorIndexOfUid));
        _item.setQuite(_cursor.getInt(_cursorIndexOfQuite));
        _item.setScreen(_cursor.getInt(_cursorIndexOfScreen));
        _item.setTurbo(_cursor.getInt(_cursorIndexOfTurbo));
        _item.setRound(_cursor.getInt(_cursorIndexOfRound));
        _item.setModel(_cursor.getInt(_cursorIndexOfModel));
        _item.setSensor(_cursor.getInt(_cursorIndexOfSensor));
        _item.setFirmware(_cursor.getInt(_cursorIndexOfFirmware));
        _item.setMcuFirmware(_cursor.getInt(_cursorIndexOfMcuFirmware));
        _item.setVoltage(_cursor.getString(_cursorIndexOfVoltage));
        _item.setRunTime(_cursor.getInt(_cursorIndexOfRunTime));
        _item.setRest(_cursor.getInt(_cursorIndexOfRest));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
