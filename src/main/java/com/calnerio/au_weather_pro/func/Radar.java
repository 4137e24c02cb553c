/*
 * Keeps a local Radar table of radar sites, seeded from a bundled string array, and uses it for
 * two distance scans over the station database: whether any radar lies within a range of a
 * location, and which radar is nearest a station. checkRadarTable creates and seeds the table, and
 * both scans call it again when their query fails. requestClosestRadar either asks the server by
 * location id or builds a radar identifier from the nearest site plus the range preference. It
 * then passes a JSON-like request to Network.openBrowser. Each method opens and closes the shared
 * Database connection around its own work.
 */
package com.calnerio.au_weather_pro.func;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.preference.PreferenceManager;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.Database;
import com.calnerio.au_weather_pro.Station;

public class Radar {

    /**
     * Create radar table if it doesn't exist and populate if empty.
     * @param ctx Context
     */
    public static void checkRadarTable(Context ctx) {

        // If the database cannot be opened, the method returns and the table is neither created
        // nor seeded.
        if (!Database.openStationDatabase(ctx)) {
            Common.logInfo("checkRadarTable: could not open database.");
            return;
        }

        Common.onShutdownNoop();
        try {
            // Only _id has a declared type, so each other column keeps the type of the value
            // inserted; Lat and Lon arrive as text and getDouble converts them when read.
            String sqlRadar = "CREATE  TABLE IF NOT EXISTS Radar (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , IDR , State, Name , Lat, Lon, Count)";
            Database.database.execSQL(sqlRadar);

            // Seeding runs only when recordExists, with a null filter, reports no row, so later
            // calls leave existing rows alone.
            if (!Database.recordExists("Radar", null, ctx)) {
                populateRadarTable(ctx);
            }

        } catch (Exception e) {
            Common.logHandledError("checkRadarTable: create radar table", e);
        }

        // This is also reached after a caught failure, because the catch block does not return.
        Database.closeStationDatabase();
    }

    /**
     * Check if a location is within range of any radar
     *
     * @param ctx Context
     * @param loc Location
     * @param range Range in kilometres
     * @return True if within range
     */
    public static boolean isWithinRadarRange(Context ctx, Location loc, double range) {

        // Stays false when the database cannot be opened, the query yields no cursor, or no radar
        // is close enough.
        boolean isWithinRange = false;

        try
        {
            if (Database.openStationDatabase(ctx)) {

                String wcTable = "Radar";
                String[] columns = new String[] {"_id", "IDR", "Lat", "Lon"};

                Cursor c = Database.database.query(wcTable, columns, null, null, null, null, null);
                if (c != null) {
                    // The result of moveToFirst is not checked; on an empty cursor the first
                    // getDouble throws inside the inner try, the error is logged, and moveToNext
                    // then ends the loop.
                    c.moveToFirst();
                    do  {

                        try {
                            double lat = c.getDouble(c.getColumnIndex("Lat"));
                            double lon = c.getDouble(c.getColumnIndex("Lon"));
                            Location locIdr = new Location("me");
                            locIdr.setLatitude(lat);
                            locIdr.setLongitude(lon);

                            try {
                                // distanceTo gives metres, so dividing by 1000 compares kilometres
                                // with range; for example 85,000 m becomes 85 km, which is inside
                                // a range of 100.
                                double distance = loc.distanceTo(locIdr) / 1000;
                                if (distance < range)
                                {
                                    isWithinRange = true;
                                    // Leaves the loop at the first radar in range, so no nearest
                                    // site is searched for.
                                    break;
                                }
                            }
                            catch (Exception e)
                            {
                                Common.logHandledError("getClosestIDRprefix", e);
                            }

                        } catch (Exception e) {
                            Common.logHandledError("getClosestIDRprefix", e);
                        }
                    } while (c.moveToNext());
                    // Also reached after the break, so the cursor is closed on both exits.
                    c.close();
                }

                Database.closeStationDatabase();
            }

        }
        catch(Exception e)
        {
            Common.logHandledError("getClosestIDRprefix: error opening radar table - checking if it exits", e);
            // Recreates or reseeds the table so a later call can succeed; this call still returns
            // false.
            checkRadarTable(ctx);
        }

        Common.onStartupNoop();

        return isWithinRange;
    }

    public static boolean fetchRadarImage(int locId, String scale, final Context context) {

        // The scale is inserted without quotes, so it must already be numeric text; the keys are
        // unquoted and the API key comes from Network.getApiKey.
        final String json = "{loc_id: \"" + locId + "\", scale : " + scale + ", dark: false, key: \"" + Network.getApiKey(context) + "\"}";

        // The request goes to the path /history/radar under the base returned by getAuPIKey, with
        // a tag built from locId; the method returns true without checking the outcome.
        Network.openBrowser(Network.getAuPIKey(context) + "/history/radar", "radar:" + locId, json, context);
        return true;
    }

    /**
     * Open radar image from server for the closest radar to location
     * @param station Station
     * @param ctx Context
     * @return True if success
     */
    public static boolean requestClosestRadar(final Station station, final Context ctx) {

        // Get scale from preference
        final String RADAR_RANGE = PreferenceManager.getDefaultSharedPreferences(Common.appContext).getString("radarRange", "2");

        // When Common.defaultReady is set, the server resolves the radar from the station's locId
        // and the local Radar table is not read.
        if (Common.defaultReady)
        {
            fetchRadarImage(station.locId, RADAR_RANGE, ctx);
            return true;
        }

        double lat = station.latitude;
        double lon = station.longitude;

        String closestIDR = "";

        Location loc = new Location("me");
        loc.setLatitude(lat);
        loc.setLongitude(lon);

        if (Database.openStationDatabase(ctx)) {
            try {
                String wcTable = "Radar";
                String[] columns = new String[]{"_id", "IDR", "Lat", "Lon"};

                Cursor c = Database.database.query(wcTable, columns, null, null, null, null, null);
                if (c != null) {
                    c.moveToFirst();
                    // This starting value is far larger than any distance on Earth in kilometres,
                    // so the first readable row always replaces it.
                    double shortestDistance = 999999;

                    do {
                        try
                        {
                            double latitude = c.getDouble(c.getColumnIndex("Lat"));
                            double longitude = c.getDouble(c.getColumnIndex("Lon"));
                            String idr = c.getString(c.getColumnIndex("IDR"));

                            Location locIdr = new Location("me");
                            locIdr.setLatitude(latitude);
                            locIdr.setLongitude(longitude);

                            try {
                                double distance = loc.distanceTo(locIdr) / 1000;
                                // The comparison is strict, so on a tie the row read first stays
                                // the closest.
                                if (distance < shortestDistance) {
                                    shortestDistance = distance;
                                    closestIDR = idr;
                                }
                            }
                                catch (Exception ex) {
                                Common.logHandledError("getClosestIDRprefix", ex);
                            }

                        } catch (Exception e) {
                            Common.logHandledError("getClosestIDRprefix", e);
                        }
                    } while (c.moveToNext());
                    c.close();

                    // The prefix is added once, after the scan, and only to a radar that was found.
                    if (!closestIDR.equals(""))
                        closestIDR = "IDR" + closestIDR;
                }

            } catch (Exception e) {
                Common.logHandledError("getClosestIDRprefix: error opening radar table - checking if it exits", e);
                // Recovers the same way as isWithinRadarRange: the table is rebuilt for later
                // calls, and this call falls through with an empty result.
                checkRadarTable(ctx);
            }

            Database.closeStationDatabase();
        }

        // Still empty when the database could not be opened, the query returned no cursor or the
        // table has no rows.
        if (closestIDR.equals(""))
            return false;

        final String json;

        // The range preference is appended directly, so for example a prefixed id IDR71 and range
        // "2" give IDR712.
        String identifier = closestIDR + RADAR_RANGE;
        // loc_id is sent empty because the radar is named by IDR, and the scale stays unquoted as
        // in fetchRadarImage.
        json = "{IDR:\"" + identifier + "\", loc_id: \"\", scale : " + RADAR_RANGE + "}";
        Network.openBrowser("https://radar-service.example/app/radar.aspx", "radar:" + identifier, json, ctx);
        return true;
    }

    /**
     * Populate radar table
     * @param ctx Context
     */
    public static void populateRadarTable(Context ctx)
    {

        // If the database cannot be opened, the method returns and the existing rows are kept.
        if (!Database.openStationDatabase(ctx))
        {
            Common.logInfo("saveAllSettings: could not open database.");
            return;
        }

        // Reload radar data from the bundled resource array
        Common.onShutdownNoop();
        try
        {
            // Clears the table first, so reseeding replaces the rows instead of duplicating them.
            Database.database.execSQL("DELETE FROM Radar");
            String[] strRadars = ctx.getResources().getStringArray(R.array.radars);
            for (int i = 0; i < strRadars.length; i++) {
                ContentValues values = new ContentValues();
                try
                {
                    // Format: IDR#State#Name#Lat#Lon#Count

                    try {
                        // An entry with fewer than six '#' fields throws when a missing index is
                        // read, before the insert; that entry is logged and skipped, and the loop
                        // goes on with the next one.
                        String radar = strRadars[i];
                        String[] info = radar.split("#");
                        values.put("IDR", info[0]);
                        values.put("State", info[1]);
                        values.put("Name", info[2]);
                        values.put("Lat", info[3]);
                        values.put("Lon", info[4]);
                        values.put("Count", info[5]);

                        try {
                            String wcTable = "Radar";
                            // An insert failure is logged only for its own entry, so one bad row
                            // does not stop the others.
                            Database.database.insert(wcTable, null, values);

                        } catch (Exception ex2) {
                            Common.logHandledError("updateRadarData: db insert error", ex2);
                        }


                    } catch (Exception ex)
                    {
                        Common.logInfo("updateRadarData: error adding data value: " + ex.getMessage());
                    }
                }
                finally
                {
                }
            }

        } catch (Exception e) {
            Common.logHandledError("updateRadarData: general: ", e);
        }

        // Runs even when the outer catch logged a failure, so the connection is released on both
        // paths.
        Database.closeStationDatabase();
    }

}
