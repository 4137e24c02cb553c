/*
 * Each Forecast is a mutable record for one loc_id. loadFromDatabase fills the fields from
 * ForecastDetail and sets loaded; saveToDatabase writes them back, creating the table first. Every
 * access opens and closes the shared Database itself, so these calls nest inside an open the
 * caller already holds. isUpdatedWithin8Hours compares updatedUnix with the clock to decide
 * whether the text is stale.
 */
package com.calnerio.au_weather_pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import timber.log.Timber;

/**
 * Detailed forecast text for one location: today and the next six days, as the update service's
 * forecast call returns it, kept in the ForecastDetail table.
 */
public class Forecast {
    public int locationId;
    /**
     * Set only by a successful loadFromDatabase; a Forecast that was built and filled in code
     * keeps false.
     */
    public boolean loaded = false;
    /** When the service last updated the text, epoch seconds. */
    public int updatedUnix = 0;
    public String today;
    public String day1;
    public String day2;
    public String day3;
    public String day4;
    public String day5;
    public String day6;

    public Forecast(int locationId) {
        this.locationId = locationId;
    }

    public static void createForecastTable(Context ctx) {
        if (!Database.openStationDatabase(ctx)) return;
        try {
            // loc_id is UNIQUE, which lets the replacing insert in saveToDatabase keep one row per
            // location. IF NOT EXISTS means repeated calls leave an existing table alone.
            Database.database.execSQL("CREATE TABLE IF NOT EXISTS ForecastDetail (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, loc_id INTEGER UNIQUE, UpdatedUnix INTEGER, Today, Day1, Day2, Day3, Day4, Day5, Day6)");
        } finally {
            Database.closeStationDatabase();
        }
    }

    public boolean existsInDatabase(Context ctx) {
        return Database.recordExists("ForecastDetail", "loc_id=" + locationId, ctx);
    }

    public boolean loadFromDatabase(Context ctx) {
        if (!Database.openStationDatabase(ctx)) return false;
        try (Cursor c = Database.database.rawQuery("SELECT UpdatedUnix, Today, Day1, Day2, Day3, Day4, Day5, Day6 FROM ForecastDetail WHERE loc_id=?",
                new String[]{String.valueOf(locationId)})) {
            // With no row for the location, this returns false and leaves the fields unchanged.
            if (!c.moveToFirst()) return false;
            updatedUnix = c.getInt(0);
            today = c.getString(1);
            day1 = c.getString(2);
            day2 = c.getString(3);
            day3 = c.getString(4);
            day4 = c.getString(5);
            day5 = c.getString(6);
            day6 = c.getString(7);
            loaded = true;
            return true;
        } catch (Exception e) {
            Timber.e(e, "Forecast.loadFromDatabase: loc_id=%s", locationId);
            return false;
        } finally {
            Database.closeStationDatabase();
        }
    }

    public boolean saveToDatabase(Context ctx) {
        createForecastTable(ctx);
        if (!Database.openStationDatabase(ctx)) return false;
        try {
            ContentValues values = new ContentValues();
            values.put("loc_id", locationId);
            values.put("UpdatedUnix", updatedUnix);
            values.put("Today", today);
            values.put("Day1", day1);
            values.put("Day2", day2);
            values.put("Day3", day3);
            values.put("Day4", day4);
            values.put("Day5", day5);
            values.put("Day6", day6);
            // CONFLICT_REPLACE deletes the row with the same loc_id and inserts a new one, so _id
            // changes on each save. An insert result of -1 means the write failed.
            return Database.database.insertWithOnConflict("ForecastDetail", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            Timber.e(e, "Forecast.saveToDatabase: loc_id=%s", locationId);
            return false;
        } finally {
            Database.closeStationDatabase();
        }
    }

    /**
     * True when the text was updated less than 8 hours ago.
     */
    public boolean isUpdatedWithin8Hours() {
        // Compares the seconds since the update with 28800. Example: updatedUnix 0 gives a huge
        // difference and false, so a text that was never updated always counts as stale.
        return System.currentTimeMillis() / 1000 - updatedUnix < 8 * 3600;
    }
}
