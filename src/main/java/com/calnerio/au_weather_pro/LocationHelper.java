/*
 * The stored location is two doubles in AUWP_prefs, written through Common.putDouble; the presence
 * of the latitude key shows whether one was ever stored. fetchLocation reads the platform's last
 * known fixes and passes the newest to updateLocationIfChanged, which stores it only if it moved
 * far enough. getClosestId ranks Stations rows by a flat distance to a location in one SQL query
 * on the shared Database.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import timber.log.Timber;

/**
 * The device location the app works from, kept in the AUWP_prefs preferences, and the station
 * nearest to a location.
 */
public class LocationHelper {
    /**
     * A fix closer than this to the stored location does not count as a move.
     */
    static final float MIN_MOVE_METRES = 100f;

    private LocationHelper() {}

    public static void saveLocation(Location location, Context ctx) {
        if (location == null) return;
        Common.putDouble("latitude", location.getLatitude(), ctx);
        Common.putDouble("longitude", location.getLongitude(), ctx);
    }

    static boolean hasStoredLocation(Context ctx) {
        return ctx.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE).contains("latitude");
    }

    /**
     * Stores the fix when it is the first one or lies MIN_MOVE_METRES or more from the stored
     * location, and says whether it did. A null fix changes nothing.
     */
    public static boolean updateLocationIfChanged(Location location, Context ctx) {
        if (location == null) return false;
        // The distance comes from Location.distanceTo on the stored point. A fix 99 m away returns
        // false and stores nothing; one 100 m away is stored.
        if (hasStoredLocation(ctx) && getLocation(ctx).distanceTo(location) < MIN_MOVE_METRES) return false;
        saveLocation(location, ctx);
        return true;
    }

    /**
     * The stored location; 0,0 while none has been stored.
     */
    public static Location getLocation(Context ctx) {
        // The provider name is only a label on this built Location; no time or accuracy is set on
        // it.
        Location location = new Location("stored");
        location.setLatitude(Common.getDouble("latitude", ctx, 0d));
        location.setLongitude(Common.getDouble("longitude", ctx, 0d));
        return location;
    }

    /**
     * With askProviders the newest fix the platform holds is taken, and stored if it moved. Without
     * a fix, the stored location when useStored allows it, else null.
     */
    @SuppressWarnings("MissingPermission")
    public static Location fetchLocation(Context ctx, boolean useStored, boolean askProviders) {
        if (askProviders && Common.hasLocationPermission(ctx)) {
            LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            // getProviders(true) lists only enabled providers. When there are none, or all return
            // null, newest stays null and the code falls through to the stored location.
            for (String provider : manager.getProviders(true)) {
                Location known = manager.getLastKnownLocation(provider);
                // The newest fix is chosen by its time, not by its accuracy.
                if (known != null && (newest == null || known.getTime() > newest.getTime())) newest = known;
            }
            if (newest != null) {
                updateLocationIfChanged(newest, ctx);
                // The fix is returned even when it was too close to the stored one to be saved.
                return newest;
            }
        }
        return useStored && hasStoredLocation(ctx) ? getLocation(ctx) : null;
    }

    /**
     * loc_id of the Stations row matching where that lies nearest the location (the stored one
     * when null). Stations whose "nearest" setting is N are passed over. 0 when none matches.
     */
    public static int getClosestId(Context ctx, Location location, String where) {
        // A null location means the stored one, which is 0,0 if nothing was ever stored.
        if (location == null) location = getLocation(ctx);
        int closestId = 0;
        // If the database cannot be opened, the result is 0, the same as when no station matches.
        if (!Database.openStationDatabase(ctx)) return closestId;
        String lat = String.valueOf(location.getLatitude());
        String lon = String.valueOf(location.getLongitude());
        // Degrees of longitude shrink with latitude, so they are scaled before the squares add up.
        String sql = "SELECT loc_id FROM Stations WHERE (" + where + ") AND CAST(loc_id AS INTEGER) NOT IN"
                + " (SELECT CAST(loc_id AS INTEGER) FROM Settings WHERE Setting='nearest' AND Value='N')"
                + " ORDER BY (Lat-?)*(Lat-?) + ((Lon-?)*?)*((Lon-?)*?) LIMIT 1";
        // Example: at latitude -33.86 the cosine is about 0.830, so a 0.1° longitude difference
        // counts like 0.083° of latitude. Squared distances are enough for ordering, so no square
        // root is taken. Both ids are cast to INTEGER so text and integer loc_id values compare
        // equal.
        String cosLat = String.valueOf(Math.cos(Math.toRadians(location.getLatitude())));
        try (Cursor cursor = Database.database.rawQuery(sql, new String[]{lat, lat, lon, cosLat, lon, cosLat})) {
            if (cursor.moveToFirst()) closestId = cursor.getInt(0);
        } catch (Exception e) {
            Timber.e(e, "getClosestId");
        } finally {
            Database.closeStationDatabase();
        }
        return closestId;
    }

    public static boolean isGpsEnabled(Context ctx) {
        return ((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkEnabled(Context ctx) {
        return ((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isLocationAvailable(Context ctx) {
        return isGpsEnabled(ctx) || isNetworkEnabled(ctx);
    }
}
