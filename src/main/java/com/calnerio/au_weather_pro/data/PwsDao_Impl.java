/*
 * Stores and reads personal weather station rows in the Pws table through Room. The constructor
 * builds the insert adapter, the update adapter and the shared delete statement once, and every
 * later call reuses them. Each write method (insert, update, deleteById) runs its statement inside
 * a transaction that is marked successful only if the statement returns without throwing. Each
 * read method binds its arguments to a pooled RoomSQLiteQuery and copies every column of each
 * cursor row into a new Pws. It then closes the cursor and releases the query in finally.
 */
package com.calnerio.au_weather_pro.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class PwsDao_Impl implements PwsDao {
  /**
   * Database handle whose transactions and query pipeline every method here goes through.
   */
  private final RoomDatabase __db;

  /**
   * Binds all eight columns. Because the statement is INSERT OR REPLACE, a row that clashes with a
   * stored one on a unique key replaces it instead of failing.
   */
  private final EntityInsertionAdapter<Pws> __insertionAdapterOfPws;

  /**
   * Identifies the row to change by pwsId, both for updating and for the ninth bound parameter.
   */
  private final EntityDeletionOrUpdateAdapter<Pws> __updateAdapterOfPws;

  /**
   * Pooled statement for deleteById. It is acquired per call and released in finally so the next
   * caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public PwsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPws = new EntityInsertionAdapter<Pws>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Pws` (`pwsId`,`apiKey`,`stationName`,`locationId`,`latitude`,`longitude`,`nearestLocId`,`lastUpdate`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Pws value) {
        if (value.pwsId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.pwsId);
        }
        if (value.apiKey == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.apiKey);
        }
        if (value.stationName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.stationName);
        }
        stmt.bindLong(4, value.locationId);
        stmt.bindDouble(5, value.latitude);
        stmt.bindDouble(6, value.longitude);
        stmt.bindLong(7, value.nearestLocId);
        stmt.bindLong(8, value.lastUpdate);
      }
    };
    new EntityDeletionOrUpdateAdapter<Pws>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Pws` WHERE `pwsId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Pws value) {
        if (value.pwsId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.pwsId);
        }
      }
    };
    this.__updateAdapterOfPws = new EntityDeletionOrUpdateAdapter<Pws>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT with a WHERE on pwsId. A Pws whose pwsId matches no stored row changes
        // nothing and raises no error.
        return "UPDATE OR ABORT `Pws` SET `pwsId` = ?,`apiKey` = ?,`stationName` = ?,`locationId` = ?,`latitude` = ?,`longitude` = ?,`nearestLocId` = ?,`lastUpdate` = ? WHERE `pwsId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Pws value) {
        if (value.pwsId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.pwsId);
        }
        if (value.apiKey == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.apiKey);
        }
        if (value.stationName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.stationName);
        }
        stmt.bindLong(4, value.locationId);
        stmt.bindDouble(5, value.latitude);
        stmt.bindDouble(6, value.longitude);
        stmt.bindLong(7, value.nearestLocId);
        stmt.bindLong(8, value.lastUpdate);
        // The ninth placeholder belongs to the WHERE clause. It gets the same pwsId as column 1,
        // so the key column is only ever rewritten to its current value.
        if (value.pwsId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.pwsId);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Table and column names are unquoted and lowercase here. SQLite compares identifiers
        // without regard to case, so pws names the same table as `Pws`.
        final String _query = "DELETE FROM pws WHERE pwsId = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pws";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Pws pws) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPws.insert(pws);
      // Reached only if insert returned normally. If it throws, endTransaction rolls the
      // transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long pwsId) {
    __db.assertNotSuspendingTransaction();
    // Binding happens before the transaction begins. The finally block ends the transaction first
    // and then hands the statement back to the pool.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pwsId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void update(final Pws pws) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE for this single entity inside the surrounding transaction.
      __updateAdapterOfPws.handle(pws);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Pws getById(final String pwsId) {
    // COLLATE NOCASE makes the id match ignore ASCII case, so "abc123" finds a row stored as
    // "ABC123". A null argument is bound as NULL, and = NULL never matches, so the method returns
    // null.
    final String _sql = "SELECT * FROM pws WHERE pwsId COLLATE NOCASE = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pwsId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pwsId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before reading any rows.
      // getColumnIndexOrThrow throws if a column is missing from the result.
      final int _cursorIndexOfPwsId = CursorUtil.getColumnIndexOrThrow(_cursor, "pwsId");
      final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfNearestLocId = CursorUtil.getColumnIndexOrThrow(_cursor, "nearestLocId");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
      final Pws _result;
      // Only the first row is read. There is no ORDER BY, so when several ids differ only in case,
      // SQLite decides which one comes back. An empty result gives null.
      if(_cursor.moveToFirst()) {
        _result = new Pws();
        _result.pwsId = _cursor.getString(_cursorIndexOfPwsId);
        _result.apiKey = _cursor.getString(_cursorIndexOfApiKey);
        _result.stationName = _cursor.getString(_cursorIndexOfStationName);
        _result.locationId = _cursor.getInt(_cursorIndexOfLocationId);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.nearestLocId = _cursor.getInt(_cursorIndexOfNearestLocId);
        _result.lastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Pws> getAll() {
    // Rows come back sorted by stationName. An empty table gives an empty list, never null.
    final String _sql = "SELECT * FROM pws ORDER BY stationName";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPwsId = CursorUtil.getColumnIndexOrThrow(_cursor, "pwsId");
      final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfNearestLocId = CursorUtil.getColumnIndexOrThrow(_cursor, "nearestLocId");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
      // The list is presized to the row count, so adding every row needs no regrowth.
      final List<Pws> _result = new ArrayList<Pws>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Pws _item;
        _item = new Pws();
        _item.pwsId = _cursor.getString(_cursorIndexOfPwsId);
        _item.apiKey = _cursor.getString(_cursorIndexOfApiKey);
        _item.stationName = _cursor.getString(_cursorIndexOfStationName);
        _item.locationId = _cursor.getInt(_cursorIndexOfLocationId);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.nearestLocId = _cursor.getInt(_cursorIndexOfNearestLocId);
        _item.lastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Pws> getAllOrderByLocationDesc() {
    // Highest locationId comes first. addStationToDatabase takes element 0 of this list as the
    // current maximum when it picks the next id.
    final String _sql = "SELECT * FROM pws ORDER BY locationId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPwsId = CursorUtil.getColumnIndexOrThrow(_cursor, "pwsId");
      final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfNearestLocId = CursorUtil.getColumnIndexOrThrow(_cursor, "nearestLocId");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
      final List<Pws> _result = new ArrayList<Pws>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Pws _item;
        _item = new Pws();
        _item.pwsId = _cursor.getString(_cursorIndexOfPwsId);
        _item.apiKey = _cursor.getString(_cursorIndexOfApiKey);
        _item.stationName = _cursor.getString(_cursorIndexOfStationName);
        _item.locationId = _cursor.getInt(_cursorIndexOfLocationId);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.nearestLocId = _cursor.getInt(_cursorIndexOfNearestLocId);
        _item.lastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Pws getByLocationId(final int locationId) {
    // The argument is bound as an integer. Collation only changes how text is compared, so for a
    // number this is a plain numeric equality match.
    final String _sql = "SELECT * FROM pws WHERE locationId COLLATE NOCASE = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, locationId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPwsId = CursorUtil.getColumnIndexOrThrow(_cursor, "pwsId");
      final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfNearestLocId = CursorUtil.getColumnIndexOrThrow(_cursor, "nearestLocId");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
      final Pws _result;
      // Returns the first matching row, or null when no station has that locationId.
      if(_cursor.moveToFirst()) {
        _result = new Pws();
        _result.pwsId = _cursor.getString(_cursorIndexOfPwsId);
        _result.apiKey = _cursor.getString(_cursorIndexOfApiKey);
        _result.stationName = _cursor.getString(_cursorIndexOfStationName);
        _result.locationId = _cursor.getInt(_cursorIndexOfLocationId);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.nearestLocId = _cursor.getInt(_cursorIndexOfNearestLocId);
        _result.lastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
