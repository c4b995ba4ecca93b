/*
 * Defines the SQLite schema for the single `limitLine` table and builds the open helper that
 * enforces it. On a fresh database it creates that table plus `room_master_table`. On later opens
 * it compares the table on disk against the expected column set and reports any mismatch. On open
 * it stores the database and starts invalidation tracking before notifying any registered
 * callbacks. The invalidation tracker watches the same table, `clearAllTables` empties it, and
 * `limitLineDao` lazily builds one shared DAO per database instance.
 */
package com.talletix.mifm.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class MIFMDatabase_Impl extends MIFMDatabase {
  /**
   * Volatile so that the unlocked first check in limitLineDao sees a fully built DAO published by
   * another thread.
   */
  private volatile LimitLineDao _limitLineDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The two hash strings after the delegate are checked by RoomOpenHelper against the stored
    // identity row; the first one must equal the value inserted in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column names, types and nullability here must match the expected set in
        // onValidateSchema exactly, or every open after creation fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `limitLine` (`px` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `city` TEXT, `cityName` TEXT, `date` TEXT, `summary` TEXT, `time` TEXT, `id` TEXT, `area` TEXT, `numberRule` TEXT, `week` TEXT, `number` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row, even if this runs
        // again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '85b6d30bb47fd573338717c03ffe56f1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `limitLine`");
        // mCallbacks may be null when no callbacks were registered, so each loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the tracker is initialised and before callbacks run, so
        // both see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Only px is non-null and a primary key (position 1); the other ten columns are nullable
        // TEXT with primary-key position 0 and no default.
        final HashMap<String, TableInfo.Column> _columnsLimitLine = new HashMap<String, TableInfo.Column>(11);
        _columnsLimitLine.put("px", new TableInfo.Column("px", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLimitLine.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLimitLine.put("cityName", new TableInfo.Column("cityName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLimitLine.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLimitLine.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLimitLine.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLimitLine.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLimitLine.put("area", new TableInfo.Column("area", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLimitLine.put("numberRule", new TableInfo.Column("numberRule", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLimitLine.put("week", new TableInfo.Column("week", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLimitLine.put("number", new TableInfo.Column("number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLimitLine = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLimitLine = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLimitLine = new TableInfo("limitLine", _columnsLimitLine, _foreignKeysLimitLine, _indicesLimitLine);
        // The comparison covers columns, foreign keys and indices; on a mismatch the message
        // prints both the expected and the found layout.
        final TableInfo _existingLimitLine = TableInfo.read(_db, "limitLine");
        if (! _infoLimitLine.equals(_existingLimitLine)) {
          return new RoomOpenHelper.ValidationResult(false, "limitLine(com.talletix.mifm.bean.LimitLineBean).\n"
                  + " Expected:\n" + _infoLimitLine + "\n"
                  + " Found:\n" + _existingLimitLine);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "85b6d30bb47fd573338717c03ffe56f1", "077a911578a112dc4cd21e1bb7c92961");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in the configuration decides which concrete helper backs this database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables and no views, so only direct changes
    // to limitLine are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "limitLine");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the delete throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally block rolls the delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `limitLine`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run even after a failed delete; VACUUM is skipped while an outer
      // transaction is open, because SQLite rejects it inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LimitLineDao limitLineDao() {
    // Double-checked locking: the fast path skips the monitor once the DAO exists, and the
    // re-check under the lock stops two threads from each creating one.
    if (_limitLineDao != null) {
      return _limitLineDao;
    } else {
      synchronized(this) {
        if(_limitLineDao == null) {
          _limitLineDao = new LimitLineDao_Impl(this);
        }
        return _limitLineDao;
      }
    }
  }
}
