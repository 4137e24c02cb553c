/*
 * Every reader and writer goes through openStationDatabase and closeStationDatabase in pairs. They
 * share the static database handle and openCount, and every change to those is synchronized. A
 * first open publishes the handle only after a Stations query succeeds on it. recordExists opens
 * and closes for itself, while getMaxId uses whatever handle the caller already opened.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import timber.log.Timber;

/**
 * The station database, shared by the whole app through one static handle. Opening and closing
 * nest: each open is matched by a close, and only the outermost close shuts the file, so a helper
 * that opens and closes inside a caller's open leaves the caller's handle usable.
 */
public class Database {
    public static SQLiteDatabase database;
    /**
     * The number of opens not yet matched by a close; it is reset to 0 when the file is closed.
     */
    private static int openCount = 0;

    private Database() {}

    /**
     * Opens the database like openStationDatabase and returns the handle, or null when the file
     * can't be opened as a station database. The handle is left open.
     */
    public static synchronized SQLiteDatabase openHelper(Context context) {
        return openStationDatabase(context) ? database : null;
    }

    /**
     * The first open copies the seed database when there is no database file yet. A file that is
     * not a station database fails to open and is kept for initAndUpgrade's restore.
     */
    public static synchronized boolean openStationDatabase(Context context) {
        if (database != null && database.isOpen()) {
            openCount++;
            return true;
        }
        try {
            DataBaseHelper helper = DataBaseHelper.getInstance(context);
            if (!helper.databaseFile().exists()) helper.createDataBase(context, false);
            // The empty error handler replaces SQLite's default handler, which deletes a file it
            // finds corrupt.
            SQLiteDatabase opened = SQLiteDatabase.openDatabase(helper.databaseFile().getPath(), null, SQLiteDatabase.OPEN_READWRITE, damaged -> { });
            // Counting Stations fails on a file without that table. The handle is closed so it is
            // not left open, and the rethrown exception reaches the catch below, which returns
            // false.
            try (Cursor check = opened.rawQuery("SELECT count(*) FROM Stations", null)) {
                check.moveToFirst();
            } catch (RuntimeException notStations) {
                opened.close();
                throw notStations;
            }
            database = opened;
            openCount = 1;
            return true;
        } catch (Exception e) {
            Timber.e(e, "Database: could not open station database");
            return false;
        }
    }

    public static synchronized void closeStationDatabase() {
        if (database == null) return;
        // Example: fragSummary opens, then Forecast opens and closes, giving counts 1, 2, 1. The
        // handle stays open until the outermost close brings the count to 0.
        if (--openCount > 0) return;
        database.close();
        database = null;
        openCount = 0;
    }

    /**
     * Opens the database itself. A null where clause asks whether the table has any row.
     */
    public static boolean recordExists(String table, String where, Context context) {
        if (!openStationDatabase(context)) return false;
        // Selects the constant 1 with a limit of 1, so only whether a matching row exists is read.
        // The where text is used as given.
        try (Cursor cursor = database.query(table, new String[]{"1"}, where, null, null, null, null, "1")) {
            return cursor.moveToFirst();
        } catch (Exception e) {
            Timber.e(e, "Database.recordExists: %s", table);
            return false;
        } finally {
            closeStationDatabase();
        }
    }

    /**
     * Highest value of the column, 0 for an empty table. The database must already be open.
     */
    public static int getMaxId(String table, String column) {
        try (Cursor cursor = database.rawQuery("SELECT MAX(" + column + ") FROM " + table, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
