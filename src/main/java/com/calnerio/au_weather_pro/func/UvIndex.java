/*
 * Caches UV index data per location id in the UVindex table and refreshes it from the update
 * service. getUvIndex reads the local record and, when it is blank or out of date, finds a nearby
 * UV station or asks the server, then reads again. findNearestUvStation first tries the padded
 * station id, then the stored uv_loc setting, then a distance-ranked join of Stations and UVindex.
 * fetchUvFromServer posts on a worker thread and waits for it. It saves the reply under the
 * server's id and, when that differs, also under the requested id. needsUvRefresh counts a record
 * as current only when it is dated today or tomorrow.
 */
package com.calnerio.au_weather_pro.func;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.Database;
import com.calnerio.au_weather_pro.NetworkRequestResult;
import com.calnerio.au_weather_pro.StationData;
import com.calnerio.au_weather_pro.StationSettings;

import java.net.HttpURLConnection;
import java.util.Calendar;

import org.json.JSONObject;

public class UvIndex {

    /**
     * Inserts or updates the single UVindex row keyed by BOM; failures of any kind are ignored.
     */
    static void saveUvData(
            Context ctx,
            String loc_id,
            String aid,
            String uvMax,
            String location,
            String info,
            String uvDate)
    {
        try {

            if (!Database.openStationDatabase(ctx))
                return;

            String where = "";
            ContentValues values = new ContentValues();

            values.put("UVdate", uvDate);
            values.put("BOM", loc_id);
            values.put("WMO", aid);
            values.put("UVvalue", uvMax);
            values.put("UVinfo", info);
            values.put("Location", location);

            where = "BOM='" + String.valueOf(loc_id).replace("'", "''") + "'";
            String tbl = "UVindex";

            // Inserts when no row has this BOM, and otherwise updates every row that matches it.
            if (!Database.recordExists(tbl, where, ctx))
                Database.database.insert(tbl, null, values);
            else
                Database.database.update(tbl, values, where, null);

            Database.closeStationDatabase();
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Update UV index if necessary
     * @param stationId Station id
     * @param ctx Context
     */
    public static void updateUvIndex(int stationId, Context ctx) {

        double[] coords = StationData.getStationLatLon(stationId, ctx);

        // A position of exactly (0, 0) is treated as unknown, and nothing is fetched.
        if (coords[0] == 0 && coords[1] == 0)
            return;

        // Check for UV record
        String bomLoc = findNearestUvStation(ctx, stationId, coords[0], coords[1]);
        if (bomLoc == null) {
            // With no nearby UV station, the server is asked by station id; a result of 0 means
            // nothing was resolved or saved.
            if (("" + fetchUvFromServer("" + stationId, ctx)).equals("0"))
                return;
            // Repeats the lookup so rows saved by the fetch can now be found.
            bomLoc = findNearestUvStation(ctx, stationId, coords[0], coords[1]);
        }

        if (bomLoc == null)
            return;

        // No request is made while the record is dated today or tomorrow.
        if (!needsUvRefresh(bomLoc, ctx))
            return;

        fetchUvFromServer(bomLoc, ctx);
    }

    /**
     * Find the nearest UV measuring station to location
     * @param ctx Context
     * @param stationId Station id
     * @param lat Station latitude
     * @param lon Station longitude
     * @return UV BOM id
     */
    private static String findNearestUvStation(Context ctx, int stationId, double lat, double lon) {

        // First see if we have a station for this id
        String bomLoc = Common.padLeft("" + stationId, 6, "0");
        // The station id, padded by Common.padLeft to six characters with '0', is used directly
        // when a UVindex row already has that BOM.
        if (Database.recordExists("UVindex", "BOM='" + bomLoc + "'", ctx))
            return bomLoc;

        // A stored uv_loc setting ends the search without querying the database.
        String settingValue = StationSettings.getSetting(stationId, "uv_loc", null);
        if (settingValue != null) {
            bomLoc = settingValue == "0" ? null : settingValue;
            return bomLoc;
        }

        bomLoc = null;
        if (!Database.openStationDatabase(ctx))
            return bomLoc;

        try {

            // A squared planar distance with fixed scale factors; no root is taken, so for example
            // differences of 0.2 in Lat and 0.3 in Lon give 13.82² + 15.9² ≈ 443.8, which passes
            // DELTA<1000.
            String delta = "((69.1 * ({Lat}-Lat))*(69.1 * ({Lat}-Lat))+ (53.0 * ({Lon}-Lon))*(53.0 * ({Lon}-Lon)))";

            // The coordinates are written into the SQL as decimal text.
            delta = delta.replace("{Lat}", "" + lat);
            delta = delta.replace("{Lon}", "" + lon);

            // Joins stations to UV rows through AID = WMO and sorts them nearest first, so only
            // the first row is examined.
            String sql = "SELECT " + delta + " AS DELTA,* FROM Stations S inner join UVindex U ON S.AID=U.WMO WHERE DELTA<1000 ORDER BY DELTA ASC";

            Cursor c = Database.database.rawQuery(sql, null);
            if (c != null) {

                if (c.moveToFirst()) {

                    double latitude = c.getDouble(c.getColumnIndex("Lat"));
                    double longitude = c.getDouble(c.getColumnIndex("Lon"));
                    Location locRemote = new Location("me");
                    locRemote.setLatitude(latitude);
                    locRemote.setLongitude(longitude);
                    Location locStation = new Location("me");
                    locStation.setLongitude(lon);
                    locStation.setLatitude(lat);
                    // A second check by true distance in kilometres: the nearest candidate is kept
                    // only when it is under 750 km away.
                    float distance = locStation.distanceTo(locRemote) / 1000;

                    if (distance < 750)
                        bomLoc = c.getString(c.getColumnIndex("BOM"));
                }

                c.close();
            }

            Database.closeStationDatabase();
        }
        catch(Exception ex) {
        }

        // Remember the found BOM location id for this station
        String savedLoc = bomLoc;
        // Null is stored as "0" so the setting can record that no station was found.
        if (savedLoc == null)
            savedLoc = "0";
        if (savedLoc != "0")
            StationSettings.setLocationSettingDefault(ctx, stationId, "uv_loc", savedLoc);

        return bomLoc;
    }

    /**
     * Find nearest uv record, report data from local DB and return uv info array
     * @param stationId Station id
     * @param ctx Context
     * @return Uv info array
     */
    public static String[] getUvIndex(int stationId, Context ctx) {

        // Check initial uv record exists
        String[] uvInfo = readUvRecord("" + stationId, ctx);

        // Check current
        if (uvInfo[1].equals("") || needsUvRefresh("" + stationId, ctx)) {

            // Reached only when the cached record has no UV value or is not dated today or
            // tomorrow.
            double[] coords = StationData.getStationLatLon(stationId, ctx);

            // Without usable coordinates, the possibly blank array read above is returned as is.
            if (coords[0] == 0 && coords[1] == 0)
                return uvInfo;

            // Check for UV record
            String bomLoc = findNearestUvStation(ctx, stationId, coords[0], coords[1]);

            if (bomLoc == null || needsUvRefresh(bomLoc, ctx)) {
                // Converts the int result to text; "0" means the server gave no usable reply.
                bomLoc = fetchUvFromServer("" + stationId, ctx) + "";

                if (bomLoc.equals("0"))
                    return uvInfo;
            }

            // Rereads under the id that was found locally or returned by the server.
            uvInfo = readUvRecord(bomLoc, ctx);
        }

        return uvInfo;
    }

    /**
     * Returns {Location, UVvalue, UVinfo, UVdate}; each element stays "" when no row matches or
     * any step throws.
     */
    private static String[] readUvRecord(String bomLoc, Context ctx) {

        String[] uvInfo = {"", "", "", ""};

        try {

            Database.openStationDatabase(ctx);

            String wcTable = "UVindex";
            String[] columns = new String[] {"Location", "UVvalue", "UVinfo", "UVdate"};

            String where = "BOM=?";
            // The id is bound as a parameter rather than concatenated into the SQL.
            Cursor c = Database.database.query(wcTable, columns, where, new String[] {bomLoc}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    String loc = c.getString(c.getColumnIndex("Location"));
                    String uv = c.getString(c.getColumnIndex("UVvalue"));
                    String info = c.getString(c.getColumnIndex("UVinfo"));
                    String date = c.getString(c.getColumnIndex("UVdate"));

                    uvInfo[0] = loc;
                    uvInfo[1] = uv;
                    uvInfo[2] = info;
                    uvInfo[3] = date;

                }
                c.close();
            }

            Database.closeStationDatabase();
        }
        catch (Exception ex)
        {
            // Ignore
        }
        return uvInfo;
    }

    /**
     * True unless a row for bomLoc has UVdate equal to today's or tomorrow's date, formatted by
     * Common.formatDateTime with its flag false.
     */
    private static boolean needsUvRefresh(String bomLoc, Context ctx) {

        // Current only if a record exists for today or tomorrow
        Calendar calTomorrow = Calendar.getInstance();
        calTomorrow.add(Calendar.DATE, 1);
        // The dates and bomLoc are concatenated into the filter, so they must match the stored
        // text exactly.
        return !Database.recordExists("UVindex", "(UVdate ='" + Common.formatDateTime(Calendar.getInstance(), false) + "' OR UVdate='" + Common.formatDateTime(calTomorrow, false) + "') AND BOM='" + bomLoc + "'", ctx);
    }

    /**
     * Returns the resolved location id, or 0 when the reply is not HTTP 200, cannot be parsed, or
     * any step throws.
     */
    private static int fetchUvFromServer(String bomLoc, final Context ctx) {

        // A one-element array, so the anonymous Runnable can write a result that the caller reads
        // after join.
        final int[] resolvedLocId = {0};
        final String requestedLocation = bomLoc;

        // Network work runs off the calling thread, as Android does not allow it on the main
        // thread. The caller waits for it, so the returned id is the one the thread found.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkRequestResult respContent = Network.postWws(
                            "/UpdateService.svc/uv",
                            "{\"location\":" + requestedLocation + "}",
                            ctx);
                    int code = respContent.responseCode;

                    try {
                        if (code != HttpURLConnection.HTTP_OK)
                            return;

                        JSONObject jsonObject = new JSONObject(respContent.response);
                        // The fields sit in an object nested under GetUVResult.
                        jsonObject = jsonObject.getJSONObject("GetUVResult");

                        String loc_id = jsonObject.getString("loc_id");
                        String wmo = jsonObject.getString("AID");
                        String uv = jsonObject.getString("UVmax");
                        String location = jsonObject.getString("Location");
                        String info = jsonObject.getString("Info");
                        String uvDate = jsonObject.getString("UVdate");

                        // Saves the row under the server's loc_id before any comparison.
                        saveUvData(ctx, loc_id, wmo, uv, location, info, uvDate);

                        // Server location id could be different from calling id
                        if (loc_id != null && !loc_id.isEmpty() && loc_id != "null" ) {
                            resolvedLocId[0] = Integer.parseInt(loc_id);
                            // Parsing and reprinting removes leading zeros, so for example
                            // "001234" becomes "1234".
                            loc_id = "" + Integer.parseInt(loc_id);

                            // Compare
                            if (requestedLocation != loc_id) {
                                // Also stores the data under the requested id so later lookups by
                                // that id find it; the result becomes that id.
                                saveUvData(ctx, requestedLocation, wmo, uv, location, info, uvDate);
                                // If the requested id is not numeric, parseInt throws, and the
                                // result keeps the server's id set above.
                                resolvedLocId[0] = Integer.parseInt(requestedLocation);
                            }
                        }

                    } catch (Exception e) {
                        return;
                    }

                } catch (Exception e) {
                }
            }
        });
        thread.start();
        try {
            // Blocks the caller until the worker finishes, so the returned id reflects the whole
            // request.
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the returned value is whatever the worker had written
            // by then, possibly still 0.
            Thread.currentThread().interrupt();
        }

        return resolvedLocId[0];
    }
}
