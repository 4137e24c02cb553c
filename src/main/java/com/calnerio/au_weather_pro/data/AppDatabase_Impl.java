/*
 * Implements AppDatabase on Room by creating, checking and dropping the three tables Observation,
 * Forecast and Pws, and by handing out a lazily built ObservationDao and PwsDao. createOpenHelper
 * wraps a RoomOpenHelper delegate in the SQLite open helper built by the configuration's factory,
 * so table creation, schema validation and callback dispatch happen when the file is opened.
 * onOpen stores the live database and starts the invalidation tracker, which watches the same
 * three table names listed in createInvalidationTracker. clearAllTables and the DAO getters work
 * through that open helper and this shared database object.
 */
package com.calnerio.au_weather_pro.data;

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
public final class AppDatabase_Impl extends AppDatabase {
  // Built on the first call to observationDao and cached. It is volatile so that a thread reading
  // it outside the lock sees a fully constructed instance.
  private volatile ObservationDao _observationDao;

  // Uses the same lazy, volatile caching as _observationDao, for pwsDao.
  private volatile PwsDao _pwsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 5. RoomOpenHelper compares it with the version stored in an existing file to
    // decide whether to migrate.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Only locationId, stationName, latitude and longitude are NOT NULL, and every other
        // column may hold NULL. locationId alone is the primary key, so there is one row per
        // location.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Observation` (`locationId` INTEGER NOT NULL, `aId` INTEGER, `code` TEXT, `stationName` TEXT NOT NULL, `shortName` TEXT, `suburb` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `state` TEXT, `altitude` REAL, `temperature` REAL, `humidity` REAL, `feelsLike` REAL, `dewPoint` REAL, `deltaT` REAL, `windDir` INTEGER, `windSpeedKph` REAL, `windSpeedKts` REAL, `gustKph` REAL, `gustKts` REAL, `pressure` REAL, `rain` REAL, `rainFrom` TEXT, `rainRate` REAL, `high` REAL, `highTime` TEXT, `low` REAL, `lowTime` TEXT, `bomUpdate` TEXT, `issueDate` TEXT, `issueTime` TEXT, `sunrise` TEXT, `sunset` TEXT, `lastUpdate` TEXT, `uv` REAL, `uvMax` REAL, `uvMaxDate` TEXT, `uvMaxAlert` TEXT, `uvMaxLocation` TEXT, `solarRadiation` REAL, PRIMARY KEY(`locationId`))");
        // The primary key is composite, so a location has one row per day value: (locationId 7,
        // day 0) and (7, 1) can coexist, but a second (7, 0) would clash.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Forecast` (`locationId` INTEGER NOT NULL, `day` INTEGER NOT NULL, `forecast` TEXT, `forecastLocationId` INTEGER, `forecastLocation` TEXT, `forecastDetail` TEXT, `forecastDetailLocation` TEXT, `forecastDetailLocationId` INTEGER, PRIMARY KEY(`locationId`, `day`))");
        // Every Pws column is NOT NULL, and the text pwsId is the key. lastUpdate is INTEGER here,
        // unlike the TEXT lastUpdate column in Observation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Pws` (`pwsId` TEXT NOT NULL, `apiKey` TEXT NOT NULL, `stationName` TEXT NOT NULL, `locationId` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `nearestLocId` INTEGER NOT NULL, `lastUpdate` INTEGER NOT NULL, PRIMARY KEY(`pwsId`))");
        // Room's bookkeeping table. Its single row, with id 42, holds the schema identity hash
        // that later opens compare against.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '58a0df49801f9c88ad76c8bdf07d813d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // All three tables are dropped before the registered callbacks run, so their data is
        // already gone when onDestructiveMigration is called.
        db.execSQL("DROP TABLE IF EXISTS `Observation`");
        db.execSQL("DROP TABLE IF EXISTS `Forecast`");
        db.execSQL("DROP TABLE IF EXISTS `Pws`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Only notifies the callbacks registered on the builder, in list order, once a new file's
        // tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The connection is saved before the tracker is set up and the callbacks run, so anything
        // they trigger through this database object already finds it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes full-text-search sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The capacity of 40 matches the forty columns of the Observation CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsObservation = new HashMap<String, TableInfo.Column>(40);
        // The Column arguments are name, SQL type, NOT NULL flag, position in the primary key (0
        // when not part of it), default value and where the definition came from. Here locationId
        // is NOT NULL and sits at key position 1.
        _columnsObservation.put("locationId", new TableInfo.Column("locationId", "INTEGER", true, 1, null, 1));
        _columnsObservation.put("aId", new TableInfo.Column("aId", "INTEGER", false, 0, null, 1));
        _columnsObservation.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, 1));
        _columnsObservation.put("stationName", new TableInfo.Column("stationName", "TEXT", true, 0, null, 1));
        _columnsObservation.put("shortName", new TableInfo.Column("shortName", "TEXT", false, 0, null, 1));
        _columnsObservation.put("suburb", new TableInfo.Column("suburb", "TEXT", false, 0, null, 1));
        _columnsObservation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsObservation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsObservation.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, 1));
        _columnsObservation.put("altitude", new TableInfo.Column("altitude", "REAL", false, 0, null, 1));
        _columnsObservation.put("temperature", new TableInfo.Column("temperature", "REAL", false, 0, null, 1));
        _columnsObservation.put("humidity", new TableInfo.Column("humidity", "REAL", false, 0, null, 1));
        _columnsObservation.put("feelsLike", new TableInfo.Column("feelsLike", "REAL", false, 0, null, 1));
        _columnsObservation.put("dewPoint", new TableInfo.Column("dewPoint", "REAL", false, 0, null, 1));
        _columnsObservation.put("deltaT", new TableInfo.Column("deltaT", "REAL", false, 0, null, 1));
        _columnsObservation.put("windDir", new TableInfo.Column("windDir", "INTEGER", false, 0, null, 1));
        _columnsObservation.put("windSpeedKph", new TableInfo.Column("windSpeedKph", "REAL", false, 0, null, 1));
        _columnsObservation.put("windSpeedKts", new TableInfo.Column("windSpeedKts", "REAL", false, 0, null, 1));
        _columnsObservation.put("gustKph", new TableInfo.Column("gustKph", "REAL", false, 0, null, 1));
        _columnsObservation.put("gustKts", new TableInfo.Column("gustKts", "REAL", false, 0, null, 1));
        _columnsObservation.put("pressure", new TableInfo.Column("pressure", "REAL", false, 0, null, 1));
        _columnsObservation.put("rain", new TableInfo.Column("rain", "REAL", false, 0, null, 1));
        _columnsObservation.put("rainFrom", new TableInfo.Column("rainFrom", "TEXT", false, 0, null, 1));
        _columnsObservation.put("rainRate", new TableInfo.Column("rainRate", "REAL", false, 0, null, 1));
        _columnsObservation.put("high", new TableInfo.Column("high", "REAL", false, 0, null, 1));
        _columnsObservation.put("highTime", new TableInfo.Column("highTime", "TEXT", false, 0, null, 1));
        _columnsObservation.put("low", new TableInfo.Column("low", "REAL", false, 0, null, 1));
        _columnsObservation.put("lowTime", new TableInfo.Column("lowTime", "TEXT", false, 0, null, 1));
        _columnsObservation.put("bomUpdate", new TableInfo.Column("bomUpdate", "TEXT", false, 0, null, 1));
        _columnsObservation.put("issueDate", new TableInfo.Column("issueDate", "TEXT", false, 0, null, 1));
        _columnsObservation.put("issueTime", new TableInfo.Column("issueTime", "TEXT", false, 0, null, 1));
        _columnsObservation.put("sunrise", new TableInfo.Column("sunrise", "TEXT", false, 0, null, 1));
        _columnsObservation.put("sunset", new TableInfo.Column("sunset", "TEXT", false, 0, null, 1));
        _columnsObservation.put("lastUpdate", new TableInfo.Column("lastUpdate", "TEXT", false, 0, null, 1));
        _columnsObservation.put("uv", new TableInfo.Column("uv", "REAL", false, 0, null, 1));
        _columnsObservation.put("uvMax", new TableInfo.Column("uvMax", "REAL", false, 0, null, 1));
        _columnsObservation.put("uvMaxDate", new TableInfo.Column("uvMaxDate", "TEXT", false, 0, null, 1));
        _columnsObservation.put("uvMaxAlert", new TableInfo.Column("uvMaxAlert", "TEXT", false, 0, null, 1));
        _columnsObservation.put("uvMaxLocation", new TableInfo.Column("uvMaxLocation", "TEXT", false, 0, null, 1));
        _columnsObservation.put("solarRadiation", new TableInfo.Column("solarRadiation", "REAL", false, 0, null, 1));
        // Both sets are empty, so the table on disk must also have no foreign keys or indices, or
        // the comparison below fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysObservation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesObservation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoObservation = new TableInfo("Observation", _columnsObservation, _foreignKeysObservation, _indicesObservation);
        // Reads the table's actual layout from the open file. A missing table gives an info that
        // does not equal the expected one.
        final TableInfo _existingObservation = TableInfo.read(db, "Observation");
        // Any difference in columns, keys or indices stops validation at this first failing table
        // and reports expected against found. Forecast and Pws are then not checked.
        if (! _infoObservation.equals(_existingObservation)) {
          return new RoomOpenHelper.ValidationResult(false, "Observation(com.calnerio.au_weather_pro.data.Observation).\n"
                  + " Expected:\n" + _infoObservation + "\n"
                  + " Found:\n" + _existingObservation);
        }
        final HashMap<String, TableInfo.Column> _columnsForecast = new HashMap<String, TableInfo.Column>(8);
        _columnsForecast.put("locationId", new TableInfo.Column("locationId", "INTEGER", true, 1, null, 1));
        // Key position 2, after locationId's 1, makes the primary key (locationId, day) in that
        // order, which matches the CREATE statement.
        _columnsForecast.put("day", new TableInfo.Column("day", "INTEGER", true, 2, null, 1));
        _columnsForecast.put("forecast", new TableInfo.Column("forecast", "TEXT", false, 0, null, 1));
        _columnsForecast.put("forecastLocationId", new TableInfo.Column("forecastLocationId", "INTEGER", false, 0, null, 1));
        _columnsForecast.put("forecastLocation", new TableInfo.Column("forecastLocation", "TEXT", false, 0, null, 1));
        _columnsForecast.put("forecastDetail", new TableInfo.Column("forecastDetail", "TEXT", false, 0, null, 1));
        _columnsForecast.put("forecastDetailLocation", new TableInfo.Column("forecastDetailLocation", "TEXT", false, 0, null, 1));
        _columnsForecast.put("forecastDetailLocationId", new TableInfo.Column("forecastDetailLocationId", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysForecast = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesForecast = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoForecast = new TableInfo("Forecast", _columnsForecast, _foreignKeysForecast, _indicesForecast);
        final TableInfo _existingForecast = TableInfo.read(db, "Forecast");
        if (! _infoForecast.equals(_existingForecast)) {
          return new RoomOpenHelper.ValidationResult(false, "Forecast(com.calnerio.au_weather_pro.data.Forecast).\n"
                  + " Expected:\n" + _infoForecast + "\n"
                  + " Found:\n" + _existingForecast);
        }
        // Same check for Pws, where every column is expected to be NOT NULL and pwsId sits at key
        // position 1.
        final HashMap<String, TableInfo.Column> _columnsPws = new HashMap<String, TableInfo.Column>(8);
        _columnsPws.put("pwsId", new TableInfo.Column("pwsId", "TEXT", true, 1, null, 1));
        _columnsPws.put("apiKey", new TableInfo.Column("apiKey", "TEXT", true, 0, null, 1));
        _columnsPws.put("stationName", new TableInfo.Column("stationName", "TEXT", true, 0, null, 1));
        _columnsPws.put("locationId", new TableInfo.Column("locationId", "INTEGER", true, 0, null, 1));
        _columnsPws.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsPws.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsPws.put("nearestLocId", new TableInfo.Column("nearestLocId", "INTEGER", true, 0, null, 1));
        _columnsPws.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPws = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPws = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPws = new TableInfo("Pws", _columnsPws, _foreignKeysPws, _indicesPws);
        final TableInfo _existingPws = TableInfo.read(db, "Pws");
        if (! _infoPws.equals(_existingPws)) {
          return new RoomOpenHelper.ValidationResult(false, "Pws(com.calnerio.au_weather_pro.data.Pws).\n"
                  + " Expected:\n" + _infoPws + "\n"
                  + " Found:\n" + _existingPws);
        }
        // Reached only when all three tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }
    }, "58a0df49801f9c88ad76c8bdf07d813d", "42908d720bdbba32221c9cfe85535a57");
    // The open helper gets the Room configuration's context and file name, with the RoomOpenHelper
    // as its callback, so SQLite's create, upgrade and open events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker watches only the three base tables named
    // below. A write to any of them notifies that table's observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Observation","Forecast","Pws");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries,
    // because the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so either every table is emptied or, if a delete
      // throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Observation`");
      _db.execSQL("DELETE FROM `Forecast`");
      _db.execSQL("DELETE FROM `Pws`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete fails. The FULL checkpoint writes the write-ahead log back into
      // the main file before compaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so the file is compacted only when no outer
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ObservationDao observationDao() {
    // Double-checked locking: the unlocked read serves the cached case, and the second null check
    // under the lock stops two threads from each building an ObservationDao_Impl.
    if (_observationDao != null) {
      return _observationDao;
    } else {
      synchronized(this) {
        if(_observationDao == null) {
          _observationDao = new ObservationDao_Impl(this);
        }
        return _observationDao;
      }
    }
  }

  @Override
  public PwsDao pwsDao() {
    // Same double-checked pattern as observationDao, giving one PwsDao_Impl per database object.
    if (_pwsDao != null) {
      return _pwsDao;
    } else {
      synchronized(this) {
        if(_pwsDao == null) {
          _pwsDao = new PwsDao_Impl(this);
        }
        return _pwsDao;
      }
    }
  }
}
