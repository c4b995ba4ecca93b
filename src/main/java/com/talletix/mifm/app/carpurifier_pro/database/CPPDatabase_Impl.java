/*
 * Supplies the concrete schema behind CPPDatabase. createOpenHelper wires a RoomOpenHelper whose
 * delegate creates, drops and validates the three tables, and createInvalidationTracker names
 * those tables for change tracking. clearAllTables empties them, and the three DAO getters each
 * build one DAO implementation on first use. Room calls createOpenHelper and
 * createInvalidationTracker while the database is built; the DAO objects then share this instance
 * for transactions and queries.
 */
package com.talletix.mifm.app.carpurifier_pro.database;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class CPPDatabase_Impl extends CPPDatabase {
  // Cached DAO instances, volatile so that a value written inside the synchronized block is seen
  // by threads taking the unsynchronized fast path in the getters.
  private volatile EfficiencyDao _efficiencyDao;

  private volatile CarPurifierDataDao _carPurifierDataDao;

  private volatile FilterListDao _filterListDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match the version in the @Database annotation. The two hash strings
    // at the end go to RoomOpenHelper, which compares them with the identity_hash kept in
    // room_master_table to detect a schema change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Table names differ from entity class names: EfficiencyBean rows live in EfficiencyDao
        // and FilterBean rows in filterDao, so any query must use these table names. Numeric
        // fields are INTEGER NOT NULL, while text columns are nullable TEXT except the primary
        // keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EfficiencyDao` (`creatTime` INTEGER NOT NULL, `changeTime` INTEGER NOT NULL, `efficiency` TEXT, `device_mac` TEXT, PRIMARY KEY(`creatTime`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CarPurifierData` (`mac` TEXT NOT NULL, `uid` TEXT, `quite` INTEGER NOT NULL, `screen` INTEGER NOT NULL, `turbo` INTEGER NOT NULL, `round` INTEGER NOT NULL, `model` INTEGER NOT NULL, `sensor` INTEGER NOT NULL, `firmware` INTEGER NOT NULL, `mcuFirmware` INTEGER NOT NULL, `voltage` TEXT, `runTime` INTEGER NOT NULL, `rest` INTEGER NOT NULL, PRIMARY KEY(`mac`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `filterDao` (`mac` TEXT, `name` TEXT, `number` TEXT NOT NULL, `timeFilterDis` TEXT, `pmFilterDis` TEXT, `uid` TEXT, `timeFilter` INTEGER NOT NULL, `firstUserTime` INTEGER NOT NULL, `filterType` INTEGER NOT NULL, `isUse` INTEGER NOT NULL, `surplus` INTEGER NOT NULL, `isUpdate` INTEGER NOT NULL, `lastTime` INTEGER NOT NULL, PRIMARY KEY(`number`))");
        // room_master_table holds a single row with id 42 whose identity_hash records which schema
        // created the file; INSERT OR REPLACE keeps it at one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e97985aa16a48949741e491d06935b08')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three entity tables, not room_master_table, then tells each registered
        // callback that a destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `EfficiencyDao`");
        _db.execSQL("DROP TABLE IF EXISTS `CarPurifierData`");
        _db.execSQL("DROP TABLE IF EXISTS `filterDao`");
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
        // Stores the opened database and sets up the invalidation tracker on it before the
        // registered callbacks see onOpen.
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
        // Removes full-text-search sync triggers before any migration runs; the empty shadow-table
        // map in createInvalidationTracker shows none of the three tables is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each column is described by name, SQL type, NOT NULL flag, position in the primary key
        // (0 when not part of it) and default value. For example, creatTime is INTEGER, NOT NULL,
        // primary-key position 1, with no default. The map is compared with what TableInfo.read
        // finds in the file.
        final HashMap<String, TableInfo.Column> _columnsEfficiencyDao = new HashMap<String, TableInfo.Column>(4);
        _columnsEfficiencyDao.put("creatTime", new TableInfo.Column("creatTime", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEfficiencyDao.put("changeTime", new TableInfo.Column("changeTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEfficiencyDao.put("efficiency", new TableInfo.Column("efficiency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEfficiencyDao.put("device_mac", new TableInfo.Column("device_mac", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEfficiencyDao = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEfficiencyDao = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEfficiencyDao = new TableInfo("EfficiencyDao", _columnsEfficiencyDao, _foreignKeysEfficiencyDao, _indicesEfficiencyDao);
        final TableInfo _existingEfficiencyDao = TableInfo.read(_db, "EfficiencyDao");
        // The first table that differs ends validation with false and an Expected/Found message. A
        // false result makes RoomOpenHelper fail the open with that message, so changing an
        // entity's columns without a new version stops the database from opening.
        if (! _infoEfficiencyDao.equals(_existingEfficiencyDao)) {
          return new RoomOpenHelper.ValidationResult(false, "EfficiencyDao(com.talletix.mifm.app.carpurifier_pro.bean.EfficiencyBean).\n"
                  + " Expected:\n" + _infoEfficiencyDao + "\n"
                  + " Found:\n" + _existingEfficiencyDao);
        }
        final HashMap<String, TableInfo.Column> _columnsCarPurifierData = new HashMap<String, TableInfo.Column>(13);
        _columnsCarPurifierData.put("mac", new TableInfo.Column("mac", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarPurifierData.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarPurifierData.put("quite", new TableInfo.Column("quite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarPurifierData.put("screen", new TableInfo.Column("screen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarPurifierData.put("turbo", new TableInfo.Column("turbo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarPurifierData.put("round", new TableInfo.Column("round", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarPurifierData.put("model", new TableInfo.Column("model", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarPurifierData.put("sensor", new TableInfo.Column("sensor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarPurifierData.put("firmware", new TableInfo.Column("firmware", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarPurifierData.put("mcuFirmware", new TableInfo.Column("mcuFirmware", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarPurifierData.put("voltage", new TableInfo.Column("voltage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarPurifierData.put("runTime", new TableInfo.Column("runTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarPurifierData.put("rest", new TableInfo.Column("rest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCarPurifierData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCarPurifierData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCarPurifierData = new TableInfo("CarPurifierData", _columnsCarPurifierData, _foreignKeysCarPurifierData, _indicesCarPurifierData);
        final TableInfo _existingCarPurifierData = TableInfo.read(_db, "CarPurifierData");
        if (! _infoCarPurifierData.equals(_existingCarPurifierData)) {
          return new RoomOpenHelper.ValidationResult(false, "CarPurifierData(com.talletix.mifm.app.carpurifier_pro.bean.CarPurifierData).\n"
                  + " Expected:\n" + _infoCarPurifierData + "\n"
                  + " Found:\n" + _existingCarPurifierData);
        }
        // filterDao has 13 columns. Here mac is nullable and the primary key is number, unlike
        // CarPurifierData where mac is the key.
        final HashMap<String, TableInfo.Column> _columnsFilterDao = new HashMap<String, TableInfo.Column>(13);
        _columnsFilterDao.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterDao.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterDao.put("number", new TableInfo.Column("number", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterDao.put("timeFilterDis", new TableInfo.Column("timeFilterDis", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterDao.put("pmFilterDis", new TableInfo.Column("pmFilterDis", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterDao.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterDao.put("timeFilter", new TableInfo.Column("timeFilter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterDao.put("firstUserTime", new TableInfo.Column("firstUserTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterDao.put("filterType", new TableInfo.Column("filterType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterDao.put("isUse", new TableInfo.Column("isUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterDao.put("surplus", new TableInfo.Column("surplus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterDao.put("isUpdate", new TableInfo.Column("isUpdate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterDao.put("lastTime", new TableInfo.Column("lastTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilterDao = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilterDao = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFilterDao = new TableInfo("filterDao", _columnsFilterDao, _foreignKeysFilterDao, _indicesFilterDao);
        final TableInfo _existingFilterDao = TableInfo.read(_db, "filterDao");
        if (! _infoFilterDao.equals(_existingFilterDao)) {
          return new RoomOpenHelper.ValidationResult(false, "filterDao(com.talletix.mifm.app.carpurifier_pro.bean.FilterBean).\n"
                  + " Expected:\n" + _infoFilterDao + "\n"
                  + " Found:\n" + _existingFilterDao);
        }
        // Reached only when all three tables match exactly, including foreign keys and indices,
        // which are empty for each table.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e97985aa16a48949741e491d06935b08", "a6c4c64a32269526ea0d633c7d252d33");
    // Passes the database file name from the builder and the callback above to the open-helper
    // factory the configuration carries; the helper opens the file on first access, not here.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps are empty and only the three base tables
    // are observed. A write to any of them notifies observers registered on that table name.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "EfficiencyDao","CarPurifierData","filterDao");
  }

  @Override
  public void clearAllTables() {
    // Main-thread check from RoomDatabase; the builder's allowMainThreadQueries setting governs
    // whether it throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three DELETEs run in one transaction, so either all tables are emptied or, if one
      // statement throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `EfficiencyDao`");
      _db.execSQL("DELETE FROM `CarPurifierData`");
      _db.execSQL("DELETE FROM `filterDao`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes logged pages back into the main
      // file, and VACUUM then shrinks it. VACUUM is skipped while an outer transaction is still
      // open, because SQLite refuses to vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CarPurifierDataDao carPurifierDataDao() {
    // Double-checked lazy creation: the unsynchronized read serves the common case, and the second
    // null check under the lock keeps two racing threads from building two DAO instances.
    if (_carPurifierDataDao != null) {
      return _carPurifierDataDao;
    } else {
      synchronized(this) {
        if(_carPurifierDataDao == null) {
          _carPurifierDataDao = new CarPurifierDataDao_Impl(this);
        }
        return _carPurifierDataDao;
      }
    }
  }

  @Override
  public EfficiencyDao efficiencyDao() {
    // Same one-instance pattern as carPurifierDataDao, guarded by the same lock on this database.
    if (_efficiencyDao != null) {
      return _efficiencyDao;
    } else {
      synchronized(this) {
        if(_efficiencyDao == null) {
          _efficiencyDao = new EfficiencyDao_Impl(this);
        }
        return _efficiencyDao;
      }
    }
  }

  @Override
  public FilterListDao filterListDao() {
    // Same pattern again; all three getters lock on this, so creating one DAO briefly blocks the
    // first creation of the others.
    if (_filterListDao != null) {
      return _filterListDao;
    } else {
      synchronized(this) {
        if(_filterListDao == null) {
          _filterListDao = new FilterListDao_Impl(this);
        }
        return _filterListDao;
      }
    }
  }
}
