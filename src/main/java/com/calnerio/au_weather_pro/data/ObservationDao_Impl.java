/*
 * Stores and loads weather observations in the `Observation` table of a RoomDatabase, with at most
 * one row fetched per locationId. insertObservation writes a whole Observation through a prepared
 * INSERT OR REPLACE statement inside a transaction, so a later save that clashes with an existing
 * row on a uniqueness constraint replaces it rather than failing. Reads go through two paths that
 * share the same SELECT and the same column-to-field mapping: findObservation runs the query once
 * and returns the result, and observeObservation wraps it in LiveData that re-runs whenever the
 * table changes. Columns and fields are matched by name on read and by parameter position on
 * write, so the statement text, the bind indices and both readers must change together.
 */
package com.calnerio.au_weather_pro.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

/**
 * Implements ObservationDao over Room's helper classes; every method here goes through the single
 * database handed to the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ObservationDao_Impl implements ObservationDao {
  // Database that every statement, transaction and query in this class runs against; the
  // invalidation tracker behind observeObservation also comes from it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insertObservation; it prepares the SQL from
  // createQuery and calls bind for each entity passed to insert.
  private final EntityInsertionAdapter<Observation> __insertionAdapterOfObservation;

  // Builds the insertion adapter and the other statement objects against the given database, so
  // the database must be ready to accept statements when this runs.
  public ObservationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfObservation = new EntityInsertionAdapter<Observation>(__db) {
      @Override
      public String createQuery() {
        // Lists 40 columns and 40 placeholders; the position of each column here is the index bind
        // must use for it, for example `latitude` is the 7th column and is bound at index 7.
        return "INSERT OR REPLACE INTO `Observation` (`locationId`,`aId`,`code`,`stationName`,`shortName`,`suburb`,`latitude`,`longitude`,`state`,`altitude`,`temperature`,`humidity`,`feelsLike`,`dewPoint`,`deltaT`,`windDir`,`windSpeedKph`,`windSpeedKts`,`gustKph`,`gustKts`,`pressure`,`rain`,`rainFrom`,`rainRate`,`high`,`highTime`,`low`,`lowTime`,`bomUpdate`,`issueDate`,`issueTime`,`sunrise`,`sunset`,`lastUpdate`,`uv`,`uvMax`,`uvMaxDate`,`uvMaxAlert`,`uvMaxLocation`,`solarRadiation`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Observation value) {
        // locationId is bound with no null check, unlike every other field, and is read back with
        // getInt with no null check either.
        stmt.bindLong(1, value.locationId);
        // aId is nullable and read back with getInt, so a present value is widened to long here
        // and narrowed again on read.
        if (value.aId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.aId);
        }
        // Strings go through the same null check, since bindString is handed only non-null values
        // here.
        if (value.code == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.code);
        }
        if (value.stationName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.stationName);
        }
        if (value.shortName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.shortName);
        }
        if (value.suburb == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.suburb);
        }
        // Coordinates are stored as REAL values; a missing latitude or longitude stays NULL rather
        // than becoming 0.0, which would be a real position.
        if (value.latitude == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.longitude);
        }
        if (value.state == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.state);
        }
        if (value.altitude == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.altitude);
        }
        if (value.temperature == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.temperature);
        }
        if (value.humidity == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.humidity);
        }
        if (value.feelsLike == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.feelsLike);
        }
        if (value.dewPoint == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.dewPoint);
        }
        if (value.deltaT == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.deltaT);
        }
        // windDir is the only measurement stored through bindLong, so it round-trips as a whole
        // number and readers get it back with getInt.
        if (value.windDir == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.windDir);
        }
        if (value.windSpeedKph == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.windSpeedKph);
        }
        if (value.windSpeedKts == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.windSpeedKts);
        }
        if (value.gustKph == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindDouble(19, value.gustKph);
        }
        if (value.gustKts == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindDouble(20, value.gustKts);
        }
        if (value.pressure == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindDouble(21, value.pressure);
        }
        if (value.rain == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindDouble(22, value.rain);
        }
        // rainFrom is text, unlike the numeric rain and rainRate fields bound on either side of
        // it.
        if (value.rainFrom == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.rainFrom);
        }
        if (value.rainRate == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindDouble(24, value.rainRate);
        }
        if (value.high == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindDouble(25, value.high);
        }
        // highTime and lowTime are text stored next to the numeric high and low they describe,
        // each with its own null check, so one can be present without the other.
        if (value.highTime == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.highTime);
        }
        if (value.low == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindDouble(27, value.low);
        }
        if (value.lowTime == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.lowTime);
        }
        if (value.bomUpdate == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.bomUpdate);
        }
        if (value.issueDate == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.issueDate);
        }
        if (value.issueTime == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.issueTime);
        }
        if (value.sunrise == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.sunrise);
        }
        if (value.sunset == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.sunset);
        }
        if (value.lastUpdate == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.lastUpdate);
        }
        if (value.uv == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindDouble(35, value.uv);
        }
        if (value.uvMax == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindDouble(36, value.uvMax);
        }
        if (value.uvMaxDate == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.uvMaxDate);
        }
        if (value.uvMaxAlert == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.uvMaxAlert);
        }
        if (value.uvMaxLocation == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.uvMaxLocation);
        }
        // Index 40 is the last placeholder; a field added to Observation needs a new column here,
        // a new placeholder, and matching reads in both query methods.
        if (value.solarRadiation == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindDouble(40, value.solarRadiation);
        }
      }
    };
    // Statement that deletes by locationId alone, so its bind fills just that one placeholder from
    // the entity.
    new EntityDeletionOrUpdateAdapter<Observation>(__db) {
      @Override
      public String createQuery() {
        // Matches rows only on locationId; other fields of the entity passed in play no part in
        // which row is removed.
        return "DELETE FROM `Observation` WHERE `locationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Observation value) {
        stmt.bindLong(1, value.locationId);
      }
    };
    // Statement that overwrites every column of the row whose locationId matches; OR ABORT makes a
    // constraint conflict abort this statement and undo its changes instead of replacing another
    // row.
    new EntityDeletionOrUpdateAdapter<Observation>(__db) {
      @Override
      public String createQuery() {
        // Has 41 placeholders: 40 in the SET list in the same order as the insert, then one more
        // in the WHERE clause.
        return "UPDATE OR ABORT `Observation` SET `locationId` = ?,`aId` = ?,`code` = ?,`stationName` = ?,`shortName` = ?,`suburb` = ?,`latitude` = ?,`longitude` = ?,`state` = ?,`altitude` = ?,`temperature` = ?,`humidity` = ?,`feelsLike` = ?,`dewPoint` = ?,`deltaT` = ?,`windDir` = ?,`windSpeedKph` = ?,`windSpeedKts` = ?,`gustKph` = ?,`gustKts` = ?,`pressure` = ?,`rain` = ?,`rainFrom` = ?,`rainRate` = ?,`high` = ?,`highTime` = ?,`low` = ?,`lowTime` = ?,`bomUpdate` = ?,`issueDate` = ?,`issueTime` = ?,`sunrise` = ?,`sunset` = ?,`lastUpdate` = ?,`uv` = ?,`uvMax` = ?,`uvMaxDate` = ?,`uvMaxAlert` = ?,`uvMaxLocation` = ?,`solarRadiation` = ? WHERE `locationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Observation value) {
        // Indices 1 to 40 follow exactly the same order and null handling as the insertion bind
        // above.
        stmt.bindLong(1, value.locationId);
        if (value.aId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.aId);
        }
        if (value.code == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.code);
        }
        if (value.stationName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.stationName);
        }
        if (value.shortName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.shortName);
        }
        if (value.suburb == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.suburb);
        }
        if (value.latitude == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.longitude);
        }
        if (value.state == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.state);
        }
        if (value.altitude == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.altitude);
        }
        if (value.temperature == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.temperature);
        }
        if (value.humidity == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.humidity);
        }
        if (value.feelsLike == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.feelsLike);
        }
        if (value.dewPoint == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.dewPoint);
        }
        if (value.deltaT == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.deltaT);
        }
        if (value.windDir == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.windDir);
        }
        if (value.windSpeedKph == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.windSpeedKph);
        }
        if (value.windSpeedKts == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.windSpeedKts);
        }
        if (value.gustKph == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindDouble(19, value.gustKph);
        }
        if (value.gustKts == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindDouble(20, value.gustKts);
        }
        if (value.pressure == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindDouble(21, value.pressure);
        }
        if (value.rain == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindDouble(22, value.rain);
        }
        if (value.rainFrom == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.rainFrom);
        }
        if (value.rainRate == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindDouble(24, value.rainRate);
        }
        if (value.high == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindDouble(25, value.high);
        }
        if (value.highTime == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.highTime);
        }
        if (value.low == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindDouble(27, value.low);
        }
        if (value.lowTime == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.lowTime);
        }
        if (value.bomUpdate == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.bomUpdate);
        }
        if (value.issueDate == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.issueDate);
        }
        if (value.issueTime == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.issueTime);
        }
        if (value.sunrise == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.sunrise);
        }
        if (value.sunset == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.sunset);
        }
        if (value.lastUpdate == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.lastUpdate);
        }
        if (value.uv == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindDouble(35, value.uv);
        }
        if (value.uvMax == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindDouble(36, value.uvMax);
        }
        if (value.uvMaxDate == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.uvMaxDate);
        }
        if (value.uvMaxAlert == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.uvMaxAlert);
        }
        if (value.uvMaxLocation == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.uvMaxLocation);
        }
        if (value.solarRadiation == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindDouble(40, value.solarRadiation);
        }
        // Index 41 is the WHERE placeholder; it takes the entity's own locationId, so the row
        // updated is the one whose key equals the value's key, and that key is also rewritten to
        // itself at index 1.
        stmt.bindLong(41, value.locationId);
      }
    };
    // Shared statement whose query removes every row of the table; SQLite table names are
    // case-insensitive, so `observation` here names the same table as `Observation`.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM observation";
        return _query;
      }
    };
  }

  // Writes one observation inside its own transaction so the insert either commits fully or not at
  // all.
  @Override
  public void insertObservation(final Observation o) {
    // Room rejects blocking database calls made from inside a suspending transaction; this check
    // throws in that case before a transaction is opened.
    __db.assertNotSuspendingTransaction();
    // Must be paired with endTransaction below, which is why the insert sits in try with
    // endTransaction in finally.
    __db.beginTransaction();
    try {
      // Prepares the INSERT OR REPLACE statement, binds o through bind above, and executes it; a
      // conflicting existing row is replaced.
      __insertionAdapterOfObservation.insert(o);
      // Marks success only after insert returns; if insert throws, this line is skipped and
      // endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      // Commits when success was marked, otherwise rolls back, and always releases the transaction
      // even on exceptions.
      __db.endTransaction();
    }
  }

  // Returns LiveData holding the row for locationId, or null when there is none, and recomputes it
  // each time the `observation` table is reported changed.
  @Override
  public LiveData<Observation> observeObservation(final int locationId) {
    // Selects all columns and relies on column names, not positions, when mapping them below.
    final String _sql = "SELECT * from observation WHERE locationId= ?";
    // Takes a query object with one argument slot from Room's pool; it is held for as long as the
    // LiveData's callable lives, not released after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds locationId once here; every later re-run of the callable reuses this same bound
    // statement.
    _statement.bindLong(_argIndex, locationId);
    // Registers interest in the `observation` table so writes to it invalidate and re-run the
    // callable; false means each run is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"observation"}, false, new Callable<Observation>() {
      @Override
      public Observation call() throws Exception {
        // Runs the query on whatever thread the LiveData uses for computing; false asks for the
        // cursor as returned rather than a copied one, and null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up by name on every run; OrThrow makes a missing column fail
          // with an exception instead of silently reading the wrong one.
          final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
          final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(_cursor, "aId");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
          final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
          final int _cursorIndexOfSuburb = CursorUtil.getColumnIndexOrThrow(_cursor, "suburb");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
          final int _cursorIndexOfFeelsLike = CursorUtil.getColumnIndexOrThrow(_cursor, "feelsLike");
          final int _cursorIndexOfDewPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "dewPoint");
          final int _cursorIndexOfDeltaT = CursorUtil.getColumnIndexOrThrow(_cursor, "deltaT");
          final int _cursorIndexOfWindDir = CursorUtil.getColumnIndexOrThrow(_cursor, "windDir");
          final int _cursorIndexOfWindSpeedKph = CursorUtil.getColumnIndexOrThrow(_cursor, "windSpeedKph");
          final int _cursorIndexOfWindSpeedKts = CursorUtil.getColumnIndexOrThrow(_cursor, "windSpeedKts");
          final int _cursorIndexOfGustKph = CursorUtil.getColumnIndexOrThrow(_cursor, "gustKph");
          final int _cursorIndexOfGustKts = CursorUtil.getColumnIndexOrThrow(_cursor, "gustKts");
          final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
          final int _cursorIndexOfRain = CursorUtil.getColumnIndexOrThrow(_cursor, "rain");
          final int _cursorIndexOfRainFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "rainFrom");
          final int _cursorIndexOfRainRate = CursorUtil.getColumnIndexOrThrow(_cursor, "rainRate");
          final int _cursorIndexOfHigh = CursorUtil.getColumnIndexOrThrow(_cursor, "high");
          final int _cursorIndexOfHighTime = CursorUtil.getColumnIndexOrThrow(_cursor, "highTime");
          final int _cursorIndexOfLow = CursorUtil.getColumnIndexOrThrow(_cursor, "low");
          final int _cursorIndexOfLowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lowTime");
          final int _cursorIndexOfBomUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "bomUpdate");
          final int _cursorIndexOfIssueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "issueDate");
          final int _cursorIndexOfIssueTime = CursorUtil.getColumnIndexOrThrow(_cursor, "issueTime");
          final int _cursorIndexOfSunrise = CursorUtil.getColumnIndexOrThrow(_cursor, "sunrise");
          final int _cursorIndexOfSunset = CursorUtil.getColumnIndexOrThrow(_cursor, "sunset");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
          final int _cursorIndexOfUv = CursorUtil.getColumnIndexOrThrow(_cursor, "uv");
          final int _cursorIndexOfUvMax = CursorUtil.getColumnIndexOrThrow(_cursor, "uvMax");
          final int _cursorIndexOfUvMaxDate = CursorUtil.getColumnIndexOrThrow(_cursor, "uvMaxDate");
          final int _cursorIndexOfUvMaxAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "uvMaxAlert");
          final int _cursorIndexOfUvMaxLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "uvMaxLocation");
          final int _cursorIndexOfSolarRadiation = CursorUtil.getColumnIndexOrThrow(_cursor, "solarRadiation");
          // Stays unassigned until one branch below picks either a filled Observation or null.
          final Observation _result;
          // Only the first row is read; when locationId matches nothing, moveToFirst is false and
          // observers receive null, for example before any observation for that location has been
          // inserted.
          if(_cursor.moveToFirst()) {
            _result = new Observation();
            // Assigned straight from getInt, matching the insert side, which also binds it without
            // a null check.
            _result.locationId = _cursor.getInt(_cursorIndexOfLocationId);
            // isNull is checked first because reading a NULL numeric column with getInt gives 0,
            // which would make a missing aId look like a real value of 0.
            if (_cursor.isNull(_cursorIndexOfAId)) {
              _result.aId = null;
            } else {
              _result.aId = _cursor.getInt(_cursorIndexOfAId);
            }
            // Text columns need no isNull check: getString already returns null for a NULL column,
            // so the field is null exactly when the stored value was.
            _result.code = _cursor.getString(_cursorIndexOfCode);
            _result.stationName = _cursor.getString(_cursorIndexOfStationName);
            _result.shortName = _cursor.getString(_cursorIndexOfShortName);
            _result.suburb = _cursor.getString(_cursorIndexOfSuburb);
            // The same null test guards every REAL column, so a NULL reading becomes a null Double
            // rather than 0.0.
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _result.latitude = null;
            } else {
              _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _result.longitude = null;
            } else {
              _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            _result.state = _cursor.getString(_cursorIndexOfState);
            if (_cursor.isNull(_cursorIndexOfAltitude)) {
              _result.altitude = null;
            } else {
              _result.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
            }
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _result.temperature = null;
            } else {
              _result.temperature = _cursor.getDouble(_cursorIndexOfTemperature);
            }
            if (_cursor.isNull(_cursorIndexOfHumidity)) {
              _result.humidity = null;
            } else {
              _result.humidity = _cursor.getDouble(_cursorIndexOfHumidity);
            }
            if (_cursor.isNull(_cursorIndexOfFeelsLike)) {
              _result.feelsLike = null;
            } else {
              _result.feelsLike = _cursor.getDouble(_cursorIndexOfFeelsLike);
            }
            if (_cursor.isNull(_cursorIndexOfDewPoint)) {
              _result.dewPoint = null;
            } else {
              _result.dewPoint = _cursor.getDouble(_cursorIndexOfDewPoint);
            }
            if (_cursor.isNull(_cursorIndexOfDeltaT)) {
              _result.deltaT = null;
            } else {
              _result.deltaT = _cursor.getDouble(_cursorIndexOfDeltaT);
            }
            // windDir is read with getInt because it was stored with bindLong; reading it as a
            // double would change its type on the object.
            if (_cursor.isNull(_cursorIndexOfWindDir)) {
              _result.windDir = null;
            } else {
              _result.windDir = _cursor.getInt(_cursorIndexOfWindDir);
            }
            if (_cursor.isNull(_cursorIndexOfWindSpeedKph)) {
              _result.windSpeedKph = null;
            } else {
              _result.windSpeedKph = _cursor.getDouble(_cursorIndexOfWindSpeedKph);
            }
            if (_cursor.isNull(_cursorIndexOfWindSpeedKts)) {
              _result.windSpeedKts = null;
            } else {
              _result.windSpeedKts = _cursor.getDouble(_cursorIndexOfWindSpeedKts);
            }
            if (_cursor.isNull(_cursorIndexOfGustKph)) {
              _result.gustKph = null;
            } else {
              _result.gustKph = _cursor.getDouble(_cursorIndexOfGustKph);
            }
            if (_cursor.isNull(_cursorIndexOfGustKts)) {
              _result.gustKts = null;
            } else {
              _result.gustKts = _cursor.getDouble(_cursorIndexOfGustKts);
            }
            if (_cursor.isNull(_cursorIndexOfPressure)) {
              _result.pressure = null;
            } else {
              _result.pressure = _cursor.getDouble(_cursorIndexOfPressure);
            }
            if (_cursor.isNull(_cursorIndexOfRain)) {
              _result.rain = null;
            } else {
              _result.rain = _cursor.getDouble(_cursorIndexOfRain);
            }
            // rainFrom is text between two numeric rain fields, so it takes the plain getString
            // path without a null check.
            _result.rainFrom = _cursor.getString(_cursorIndexOfRainFrom);
            if (_cursor.isNull(_cursorIndexOfRainRate)) {
              _result.rainRate = null;
            } else {
              _result.rainRate = _cursor.getDouble(_cursorIndexOfRainRate);
            }
            // high and low each get their own null test, independently of highTime and lowTime
            // which are plain strings.
            if (_cursor.isNull(_cursorIndexOfHigh)) {
              _result.high = null;
            } else {
              _result.high = _cursor.getDouble(_cursorIndexOfHigh);
            }
            _result.highTime = _cursor.getString(_cursorIndexOfHighTime);
            if (_cursor.isNull(_cursorIndexOfLow)) {
              _result.low = null;
            } else {
              _result.low = _cursor.getDouble(_cursorIndexOfLow);
            }
            _result.lowTime = _cursor.getString(_cursorIndexOfLowTime);
            _result.bomUpdate = _cursor.getString(_cursorIndexOfBomUpdate);
            _result.issueDate = _cursor.getString(_cursorIndexOfIssueDate);
            _result.issueTime = _cursor.getString(_cursorIndexOfIssueTime);
            _result.sunrise = _cursor.getString(_cursorIndexOfSunrise);
            _result.sunset = _cursor.getString(_cursorIndexOfSunset);
            _result.lastUpdate = _cursor.getString(_cursorIndexOfLastUpdate);
            // UV readings are nullable doubles like the other measurements, while their date,
            // alert and location fields below are strings.
            if (_cursor.isNull(_cursorIndexOfUv)) {
              _result.uv = null;
            } else {
              _result.uv = _cursor.getDouble(_cursorIndexOfUv);
            }
            if (_cursor.isNull(_cursorIndexOfUvMax)) {
              _result.uvMax = null;
            } else {
              _result.uvMax = _cursor.getDouble(_cursorIndexOfUvMax);
            }
            _result.uvMaxDate = _cursor.getString(_cursorIndexOfUvMaxDate);
            _result.uvMaxAlert = _cursor.getString(_cursorIndexOfUvMaxAlert);
            _result.uvMaxLocation = _cursor.getString(_cursorIndexOfUvMaxLocation);
            // Last of the 40 columns; anything added to the insert must also be mapped here and in
            // findObservation.
            if (_cursor.isNull(_cursorIndexOfSolarRadiation)) {
              _result.solarRadiation = null;
            } else {
              _result.solarRadiation = _cursor.getDouble(_cursorIndexOfSolarRadiation);
            }
          } else {
            _result = null;
          }
          // The returned value becomes the LiveData's new value after this run.
          return _result;
        } finally {
          // Closes the cursor after every run, whether mapping succeeded or threw; the statement
          // is kept because the callable can run again after the next table change.
          _cursor.close();
        }
      }

      // Returns the pooled query object when this callable is garbage-collected, since no single
      // run can release it without breaking later runs.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up the row for locationId once, blocking the calling thread, and returns it or null when
  // none exists.
  @Override
  public Observation findObservation(final int locationId) {
    // Same query text as observeObservation, so both methods return the same row for the same
    // locationId.
    final String _sql = "SELECT * from observation WHERE locationId= ?";
    // Acquired per call and released in the finally block below, because this query runs only
    // once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, locationId);
    // Throws before querying if called from inside a suspending transaction, the same check
    // insertObservation makes.
    __db.assertNotSuspendingTransaction();
    // Runs without a transaction of its own; the cursor is closed in finally below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looks up each column by name, throwing if the table lacks one, exactly as the observing
      // path does.
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
      final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(_cursor, "aId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
      final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
      final int _cursorIndexOfSuburb = CursorUtil.getColumnIndexOrThrow(_cursor, "suburb");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
      final int _cursorIndexOfFeelsLike = CursorUtil.getColumnIndexOrThrow(_cursor, "feelsLike");
      final int _cursorIndexOfDewPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "dewPoint");
      final int _cursorIndexOfDeltaT = CursorUtil.getColumnIndexOrThrow(_cursor, "deltaT");
      final int _cursorIndexOfWindDir = CursorUtil.getColumnIndexOrThrow(_cursor, "windDir");
      final int _cursorIndexOfWindSpeedKph = CursorUtil.getColumnIndexOrThrow(_cursor, "windSpeedKph");
      final int _cursorIndexOfWindSpeedKts = CursorUtil.getColumnIndexOrThrow(_cursor, "windSpeedKts");
      final int _cursorIndexOfGustKph = CursorUtil.getColumnIndexOrThrow(_cursor, "gustKph");
      final int _cursorIndexOfGustKts = CursorUtil.getColumnIndexOrThrow(_cursor, "gustKts");
      final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
      final int _cursorIndexOfRain = CursorUtil.getColumnIndexOrThrow(_cursor, "rain");
      final int _cursorIndexOfRainFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "rainFrom");
      final int _cursorIndexOfRainRate = CursorUtil.getColumnIndexOrThrow(_cursor, "rainRate");
      final int _cursorIndexOfHigh = CursorUtil.getColumnIndexOrThrow(_cursor, "high");
      final int _cursorIndexOfHighTime = CursorUtil.getColumnIndexOrThrow(_cursor, "highTime");
      final int _cursorIndexOfLow = CursorUtil.getColumnIndexOrThrow(_cursor, "low");
      final int _cursorIndexOfLowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lowTime");
      final int _cursorIndexOfBomUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "bomUpdate");
      final int _cursorIndexOfIssueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "issueDate");
      final int _cursorIndexOfIssueTime = CursorUtil.getColumnIndexOrThrow(_cursor, "issueTime");
      final int _cursorIndexOfSunrise = CursorUtil.getColumnIndexOrThrow(_cursor, "sunrise");
      final int _cursorIndexOfSunset = CursorUtil.getColumnIndexOrThrow(_cursor, "sunset");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
      final int _cursorIndexOfUv = CursorUtil.getColumnIndexOrThrow(_cursor, "uv");
      final int _cursorIndexOfUvMax = CursorUtil.getColumnIndexOrThrow(_cursor, "uvMax");
      final int _cursorIndexOfUvMaxDate = CursorUtil.getColumnIndexOrThrow(_cursor, "uvMaxDate");
      final int _cursorIndexOfUvMaxAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "uvMaxAlert");
      final int _cursorIndexOfUvMaxLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "uvMaxLocation");
      final int _cursorIndexOfSolarRadiation = CursorUtil.getColumnIndexOrThrow(_cursor, "solarRadiation");
      final Observation _result;
      // Uses only the first row; an unknown locationId yields null below.
      if(_cursor.moveToFirst()) {
        _result = new Observation();
        // Read with getInt and no null check, mirroring the insert side.
        _result.locationId = _cursor.getInt(_cursorIndexOfLocationId);
        // Each nullable numeric column is tested with isNull before reading, so NULL maps to null
        // rather than 0 or 0.0.
        if (_cursor.isNull(_cursorIndexOfAId)) {
          _result.aId = null;
        } else {
          _result.aId = _cursor.getInt(_cursorIndexOfAId);
        }
        // getString returns null for NULL, so string fields need no separate test.
        _result.code = _cursor.getString(_cursorIndexOfCode);
        _result.stationName = _cursor.getString(_cursorIndexOfStationName);
        _result.shortName = _cursor.getString(_cursorIndexOfShortName);
        _result.suburb = _cursor.getString(_cursorIndexOfSuburb);
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _result.latitude = null;
        } else {
          _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _result.longitude = null;
        } else {
          _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _result.state = _cursor.getString(_cursorIndexOfState);
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _result.altitude = null;
        } else {
          _result.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        }
        if (_cursor.isNull(_cursorIndexOfTemperature)) {
          _result.temperature = null;
        } else {
          _result.temperature = _cursor.getDouble(_cursorIndexOfTemperature);
        }
        if (_cursor.isNull(_cursorIndexOfHumidity)) {
          _result.humidity = null;
        } else {
          _result.humidity = _cursor.getDouble(_cursorIndexOfHumidity);
        }
        if (_cursor.isNull(_cursorIndexOfFeelsLike)) {
          _result.feelsLike = null;
        } else {
          _result.feelsLike = _cursor.getDouble(_cursorIndexOfFeelsLike);
        }
        if (_cursor.isNull(_cursorIndexOfDewPoint)) {
          _result.dewPoint = null;
        } else {
          _result.dewPoint = _cursor.getDouble(_cursorIndexOfDewPoint);
        }
        if (_cursor.isNull(_cursorIndexOfDeltaT)) {
          _result.deltaT = null;
        } else {
          _result.deltaT = _cursor.getDouble(_cursorIndexOfDeltaT);
        }
        // windDir is restored with getInt to match its integer storage.
        if (_cursor.isNull(_cursorIndexOfWindDir)) {
          _result.windDir = null;
        } else {
          _result.windDir = _cursor.getInt(_cursorIndexOfWindDir);
        }
        if (_cursor.isNull(_cursorIndexOfWindSpeedKph)) {
          _result.windSpeedKph = null;
        } else {
          _result.windSpeedKph = _cursor.getDouble(_cursorIndexOfWindSpeedKph);
        }
        if (_cursor.isNull(_cursorIndexOfWindSpeedKts)) {
          _result.windSpeedKts = null;
        } else {
          _result.windSpeedKts = _cursor.getDouble(_cursorIndexOfWindSpeedKts);
        }
        if (_cursor.isNull(_cursorIndexOfGustKph)) {
          _result.gustKph = null;
        } else {
          _result.gustKph = _cursor.getDouble(_cursorIndexOfGustKph);
        }
        if (_cursor.isNull(_cursorIndexOfGustKts)) {
          _result.gustKts = null;
        } else {
          _result.gustKts = _cursor.getDouble(_cursorIndexOfGustKts);
        }
        if (_cursor.isNull(_cursorIndexOfPressure)) {
          _result.pressure = null;
        } else {
          _result.pressure = _cursor.getDouble(_cursorIndexOfPressure);
        }
        if (_cursor.isNull(_cursorIndexOfRain)) {
          _result.rain = null;
        } else {
          _result.rain = _cursor.getDouble(_cursorIndexOfRain);
        }
        _result.rainFrom = _cursor.getString(_cursorIndexOfRainFrom);
        if (_cursor.isNull(_cursorIndexOfRainRate)) {
          _result.rainRate = null;
        } else {
          _result.rainRate = _cursor.getDouble(_cursorIndexOfRainRate);
        }
        if (_cursor.isNull(_cursorIndexOfHigh)) {
          _result.high = null;
        } else {
          _result.high = _cursor.getDouble(_cursorIndexOfHigh);
        }
        _result.highTime = _cursor.getString(_cursorIndexOfHighTime);
        if (_cursor.isNull(_cursorIndexOfLow)) {
          _result.low = null;
        } else {
          _result.low = _cursor.getDouble(_cursorIndexOfLow);
        }
        _result.lowTime = _cursor.getString(_cursorIndexOfLowTime);
        _result.bomUpdate = _cursor.getString(_cursorIndexOfBomUpdate);
        _result.issueDate = _cursor.getString(_cursorIndexOfIssueDate);
        _result.issueTime = _cursor.getString(_cursorIndexOfIssueTime);
        _result.sunrise = _cursor.getString(_cursorIndexOfSunrise);
        _result.sunset = _cursor.getString(_cursorIndexOfSunset);
        _result.lastUpdate = _cursor.getString(_cursorIndexOfLastUpdate);
        if (_cursor.isNull(_cursorIndexOfUv)) {
          _result.uv = null;
        } else {
          _result.uv = _cursor.getDouble(_cursorIndexOfUv);
        }
        if (_cursor.isNull(_cursorIndexOfUvMax)) {
          _result.uvMax = null;
        } else {
          _result.uvMax = _cursor.getDouble(_cursorIndexOfUvMax);
        }
        _result.uvMaxDate = _cursor.getString(_cursorIndexOfUvMaxDate);
        _result.uvMaxAlert = _cursor.getString(_cursorIndexOfUvMaxAlert);
        _result.uvMaxLocation = _cursor.getString(_cursorIndexOfUvMaxLocation);
        // The final column read; its index lookup above throws if the column is absent from the
        // table.
        if (_cursor.isNull(_cursorIndexOfSolarRadiation)) {
          _result.solarRadiation = null;
        } else {
          _result.solarRadiation = _cursor.getDouble(_cursorIndexOfSolarRadiation);
        }
      } else {
        // No matching row gives null, not an empty Observation, so callers must check for null.
        _result = null;
      }
      return _result;
    } finally {
      // Closing in finally frees the cursor even if a column lookup or read throws.
      _cursor.close();
      // Returns the pooled statement after the cursor is done with it, which observeObservation
      // defers to finalize because it reuses its statement.
      _statement.release();
    }
  }

}
