package com.calnerio.au_weather_pro.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import v0.d_2;

/**
 * Room implementation of AppDatabase. The CREATE statements, the validation maps and both hashes
 * describe one schema and must change together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile, so the lock-free first check in observationDao() only sees a DAO that has been fully
  // constructed.
  private volatile ObservationDao _observationDao;

  private volatile PwsDao _pwsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 5. Any table change needs a new version and matching hashes, or Room will not
    // accept an existing file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Keyed by locationId alone, so each location holds at most one row. Only stationName,
        // latitude and longitude are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Observation` (`locationId` INTEGER NOT NULL, `aId` INTEGER, `code` TEXT, `stationName` TEXT NOT NULL, `shortName` TEXT, `suburb` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `state` TEXT, `altitude` REAL, `temperature` REAL, `humidity` REAL, `feelsLike` REAL, `dewPoint` REAL, `deltaT` REAL, `windDir` INTEGER, `windSpeedKph` REAL, `windSpeedKts` REAL, `gustKph` REAL, `gustKts` REAL, `pressure` REAL, `rain` REAL, `rainFrom` TEXT, `rainRate` REAL, `high` REAL, `highTime` TEXT, `low` REAL, `lowTime` TEXT, `bomUpdate` TEXT, `issueDate` TEXT, `issueTime` TEXT, `sunrise` TEXT, `sunset` TEXT, `lastUpdate` TEXT, `uv` REAL, `uvMax` REAL, `uvMaxDate` TEXT, `uvMaxAlert` TEXT, `uvMaxLocation` TEXT, `solarRadiation` REAL, PRIMARY KEY(`locationId`))");
        // Composite key (locationId, day) allows one row per day for each location.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Forecast` (`locationId` INTEGER NOT NULL, `day` INTEGER NOT NULL, `forecast` TEXT, `forecastLocationId` INTEGER, `forecastLocation` TEXT, `forecastDetail` TEXT, `forecastDetailLocation` TEXT, `forecastDetailLocationId` INTEGER, PRIMARY KEY(`locationId`, `day`))");
        // Every Pws column is NOT NULL. Here lastUpdate is INTEGER, while Observation.lastUpdate
        // is TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Pws` (`pwsId` TEXT NOT NULL, `apiKey` TEXT NOT NULL, `stationName` TEXT NOT NULL, `locationId` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `nearestLocId` INTEGER NOT NULL, `lastUpdate` INTEGER NOT NULL, PRIMARY KEY(`pwsId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room keeps the identity hash under the fixed id 42. It must equal the first hash passed
        // to RoomOpenHelper below so the file is recognised on later opens.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '58a0df49801f9c88ad76c8bdf07d813d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Callbacks learn of the destructive migration only after all three tables are gone.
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
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the invalidation tracker and user callbacks run, because both
        // rely on the open database.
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
        v0.b_2.a(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Capacity 40 matches Observation's 40 columns. Entries must mirror the CREATE statement
        // column for column, or the comparison below fails.
        final HashMap<String, d_2.a_2> _columnsObservation = new HashMap<String, d_2.a_2>(40);
        _columnsObservation.put("locationId", new d_2.a_2("locationId", "INTEGER", true, 1, null, 1));
        _columnsObservation.put("aId", new d_2.a_2("aId", "INTEGER", false, 0, null, 1));
        _columnsObservation.put("code", new d_2.a_2("code", "TEXT", false, 0, null, 1));
        _columnsObservation.put("stationName", new d_2.a_2("stationName", "TEXT", true, 0, null, 1));
        _columnsObservation.put("shortName", new d_2.a_2("shortName", "TEXT", false, 0, null, 1));
        _columnsObservation.put("suburb", new d_2.a_2("suburb", "TEXT", false, 0, null, 1));
        _columnsObservation.put("latitude", new d_2.a_2("latitude", "REAL", true, 0, null, 1));
        _columnsObservation.put("longitude", new d_2.a_2("longitude", "REAL", true, 0, null, 1));
        _columnsObservation.put("state", new d_2.a_2("state", "TEXT", false, 0, null, 1));
        _columnsObservation.put("altitude", new d_2.a_2("altitude", "REAL", false, 0, null, 1));
        _columnsObservation.put("temperature", new d_2.a_2("temperature", "REAL", false, 0, null, 1));
        _columnsObservation.put("humidity", new d_2.a_2("humidity", "REAL", false, 0, null, 1));
        _columnsObservation.put("feelsLike", new d_2.a_2("feelsLike", "REAL", false, 0, null, 1));
        _columnsObservation.put("dewPoint", new d_2.a_2("dewPoint", "REAL", false, 0, null, 1));
        _columnsObservation.put("deltaT", new d_2.a_2("deltaT", "REAL", false, 0, null, 1));
        _columnsObservation.put("windDir", new d_2.a_2("windDir", "INTEGER", false, 0, null, 1));
        _columnsObservation.put("windSpeedKph", new d_2.a_2("windSpeedKph", "REAL", false, 0, null, 1));
        _columnsObservation.put("windSpeedKts", new d_2.a_2("windSpeedKts", "REAL", false, 0, null, 1));
        _columnsObservation.put("gustKph", new d_2.a_2("gustKph", "REAL", false, 0, null, 1));
        _columnsObservation.put("gustKts", new d_2.a_2("gustKts", "REAL", false, 0, null, 1));
        _columnsObservation.put("pressure", new d_2.a_2("pressure", "REAL", false, 0, null, 1));
        _columnsObservation.put("rain", new d_2.a_2("rain", "REAL", false, 0, null, 1));
        _columnsObservation.put("rainFrom", new d_2.a_2("rainFrom", "TEXT", false, 0, null, 1));
        _columnsObservation.put("rainRate", new d_2.a_2("rainRate", "REAL", false, 0, null, 1));
        _columnsObservation.put("high", new d_2.a_2("high", "REAL", false, 0, null, 1));
        _columnsObservation.put("highTime", new d_2.a_2("highTime", "TEXT", false, 0, null, 1));
        _columnsObservation.put("low", new d_2.a_2("low", "REAL", false, 0, null, 1));
        _columnsObservation.put("lowTime", new d_2.a_2("lowTime", "TEXT", false, 0, null, 1));
        _columnsObservation.put("bomUpdate", new d_2.a_2("bomUpdate", "TEXT", false, 0, null, 1));
        _columnsObservation.put("issueDate", new d_2.a_2("issueDate", "TEXT", false, 0, null, 1));
        _columnsObservation.put("issueTime", new d_2.a_2("issueTime", "TEXT", false, 0, null, 1));
        _columnsObservation.put("sunrise", new d_2.a_2("sunrise", "TEXT", false, 0, null, 1));
        _columnsObservation.put("sunset", new d_2.a_2("sunset", "TEXT", false, 0, null, 1));
        _columnsObservation.put("lastUpdate", new d_2.a_2("lastUpdate", "TEXT", false, 0, null, 1));
        _columnsObservation.put("uv", new d_2.a_2("uv", "REAL", false, 0, null, 1));
        _columnsObservation.put("uvMax", new d_2.a_2("uvMax", "REAL", false, 0, null, 1));
        _columnsObservation.put("uvMaxDate", new d_2.a_2("uvMaxDate", "TEXT", false, 0, null, 1));
        _columnsObservation.put("uvMaxAlert", new d_2.a_2("uvMaxAlert", "TEXT", false, 0, null, 1));
        _columnsObservation.put("uvMaxLocation", new d_2.a_2("uvMaxLocation", "TEXT", false, 0, null, 1));
        _columnsObservation.put("solarRadiation", new d_2.a_2("solarRadiation", "REAL", false, 0, null, 1));
        final HashSet<d_2.b_2> _foreignKeysObservation = new HashSet<d_2.b_2>(0);
        final HashSet<d_2.d_3> _indicesObservation = new HashSet<d_2.d_3>(0);
        final d_2 _infoObservation = new d_2("Observation", _columnsObservation, _foreignKeysObservation, _indicesObservation);
        final d_2 _existingObservation = d_2.a(db, "Observation");
        // On a mismatch, validation stops here and returns the expected and found descriptions.
        // Later tables are not checked.
        if (! _infoObservation.equals(_existingObservation)) {
          return new RoomOpenHelper.ValidationResult(false, "Observation(com.calnerio.au_weather_pro.data.Observation).\n"
                  + " Expected:\n" + _infoObservation + "\n"
                  + " Found:\n" + _existingObservation);
        }
        // Eight entries, one for each Forecast column in its CREATE statement.
        final HashMap<String, d_2.a_2> _columnsForecast = new HashMap<String, d_2.a_2>(8);
        _columnsForecast.put("locationId", new d_2.a_2("locationId", "INTEGER", true, 1, null, 1));
        _columnsForecast.put("day", new d_2.a_2("day", "INTEGER", true, 2, null, 1));
        _columnsForecast.put("forecast", new d_2.a_2("forecast", "TEXT", false, 0, null, 1));
        _columnsForecast.put("forecastLocationId", new d_2.a_2("forecastLocationId", "INTEGER", false, 0, null, 1));
        _columnsForecast.put("forecastLocation", new d_2.a_2("forecastLocation", "TEXT", false, 0, null, 1));
        _columnsForecast.put("forecastDetail", new d_2.a_2("forecastDetail", "TEXT", false, 0, null, 1));
        _columnsForecast.put("forecastDetailLocation", new d_2.a_2("forecastDetailLocation", "TEXT", false, 0, null, 1));
        _columnsForecast.put("forecastDetailLocationId", new d_2.a_2("forecastDetailLocationId", "INTEGER", false, 0, null, 1));
        final HashSet<d_2.b_2> _foreignKeysForecast = new HashSet<d_2.b_2>(0);
        final HashSet<d_2.d_3> _indicesForecast = new HashSet<d_2.d_3>(0);
        final d_2 _infoForecast = new d_2("Forecast", _columnsForecast, _foreignKeysForecast, _indicesForecast);
        final d_2 _existingForecast = d_2.a(db, "Forecast");
        if (! _infoForecast.equals(_existingForecast)) {
          return new RoomOpenHelper.ValidationResult(false, "Forecast(com.calnerio.au_weather_pro.data.Forecast).\n"
                  + " Expected:\n" + _infoForecast + "\n"
                  + " Found:\n" + _existingForecast);
        }
        // Eight entries, matching the Pws CREATE statement.
        final HashMap<String, d_2.a_2> _columnsPws = new HashMap<String, d_2.a_2>(8);
        _columnsPws.put("pwsId", new d_2.a_2("pwsId", "TEXT", true, 1, null, 1));
        _columnsPws.put("apiKey", new d_2.a_2("apiKey", "TEXT", true, 0, null, 1));
        _columnsPws.put("stationName", new d_2.a_2("stationName", "TEXT", true, 0, null, 1));
        _columnsPws.put("locationId", new d_2.a_2("locationId", "INTEGER", true, 0, null, 1));
        _columnsPws.put("latitude", new d_2.a_2("latitude", "REAL", true, 0, null, 1));
        _columnsPws.put("longitude", new d_2.a_2("longitude", "REAL", true, 0, null, 1));
        _columnsPws.put("nearestLocId", new d_2.a_2("nearestLocId", "INTEGER", true, 0, null, 1));
        _columnsPws.put("lastUpdate", new d_2.a_2("lastUpdate", "INTEGER", true, 0, null, 1));
        final HashSet<d_2.b_2> _foreignKeysPws = new HashSet<d_2.b_2>(0);
        final HashSet<d_2.d_3> _indicesPws = new HashSet<d_2.d_3>(0);
        final d_2 _infoPws = new d_2("Pws", _columnsPws, _foreignKeysPws, _indicesPws);
        final d_2 _existingPws = d_2.a(db, "Pws");
        if (! _infoPws.equals(_existingPws)) {
          return new RoomOpenHelper.ValidationResult(false, "Pws(com.calnerio.au_weather_pro.data.Pws).\n"
                  + " Expected:\n" + _infoPws + "\n"
                  + " Found:\n" + _existingPws);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }
    }, "58a0df49801f9c88ad76c8bdf07d813d", "42908d720bdbba32221c9cfe85535a57");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty. Changes to all three tables
    // are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Observation","Forecast","Pws");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread, because the deletes, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three DELETEs share one transaction, so a failure leaves all tables as they were.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Observation`");
      _db.execSQL("DELETE FROM `Forecast`");
      _db.execSQL("DELETE FROM `Pws`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM run after the transaction ends, even if a delete threw. SQLite
      // rejects VACUUM inside an open transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ObservationDao observationDao() {
    // No lock once the DAO exists. The second null check inside the lock stops two threads from
    // each creating an instance.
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
    // Same double-checked lazy creation as observationDao().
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
