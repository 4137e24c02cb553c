/*
 * Static helpers shared across the app: reading and writing the "AUWP_prefs" preferences,
 * formatting dates, times and text, mapping forecast descriptions to icons and background colours,
 * picking the theme, and repairing and upgrading the database at start-up. initAndUpgrade is the
 * start-up entry point. It opens the database, falling back to a backup restore and then to the
 * seed copy if it cannot, and compares the stored "version" preference with the installed version
 * code. On an upgrade it starts VersionUpgradeTask, which runs runVersionUpgradeWork on a worker
 * thread; that method writes the new version only when it finishes. Location ids live in the
 * preferences, where 0 means no id is set, and the static fields hold state shared by all callers.
 */
package com.calnerio.au_weather_pro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.ArrayUtils;
import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.func.Radar;
import com.calnerio.au_weather_pro.widgets.TickerService;
import com.calnerio.au_weather_pro.widgets.WidgetManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import es.dmoral.toasty.Toasty;
import timber.log.Timber;

public class Common {

    /**
     * Application context used by VersionUpgradeTask's background work; it must be assigned before
     * initAndUpgrade finds an upgrade, because doInBackground reads it instead of the task's own
     * context.
     */
    public static Context appContext;
    public static ArrayList<String> cachedList=null;
    /**
     * Set to true as soon as initAndUpgrade begins, even if that call later returns false.
     */
    static boolean initDone = false;
    /**
     * Starts at a built-in value and is replaced by the package's real version code in
     * initAndUpgrade. It is the value that runVersionUpgradeWork stores as "version" once the
     * upgrade is done.
     */
    private static int versionCode = 214;
    /**
     * Gates extra debug logging such as the warning in parseDate; initAndUpgrade forces it to
     * false on builds that are not debuggable.
     */
    public static boolean isDebug;
    static boolean isDebuggable = false;
    /**
     * When true, getThemeName ignores the user's dark-mode choice and always returns the base
     * theme name.
     */
    public static boolean darkModeDisabled = false;
    public static boolean defaultReady = true;

    /**
     * Uses the same 0-means-unset rule as getObsLocId, but does not fall back to the nearest
     * location.
     */
    public static boolean isObservationLocationUnset(Context ctx)
    {
        return ctx.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE).getInt("obs_loc_id", 0)==0;
    }

    public static void logHandledError(String msg, Throwable e)
    {
        // A null message becomes an empty string so the "HANDLED: " prefix is still logged with
        // the throwable.
        String msgSafe = (msg==null ? "" : msg);
        Timber.e(e, "HANDLED: " + msgSafe);
	}

    public static void logInfo(String msg)
    {
        String msgSafe = (msg==null ? "" : msg);
        Timber.w(msgSafe);
    }

    /**
     * Only pads; a string already at or beyond maxLen is returned unchanged and is never cut. For
     * example ("7", 3) gives "  7".
     */
    static String padLeftWithSpaces(String str, int maxLen)
    {
        StringBuilder sb = new StringBuilder();
        if(maxLen>str.length())
        {
            for(int i=1;i<=(maxLen-str.length());i++) sb.append(" ");
        }
        sb.append(str);
        return sb.toString();
    }

    /**
     * Appends padChar once for each missing character, so a multi-character padChar makes the
     * result longer than maxLen. For example ("5", 2, "0") gives "05", and ("123", 2, "0") gives
     * "123".
     */
    public static String padLeft(String str, int maxLen, String padChar)
    {
        StringBuilder sb = new StringBuilder();
        if(maxLen>str.length())
        {
            for(int i=1;i<=(maxLen-str.length());i++) sb.append(padChar);
        }
        sb.append(str);
        return sb.toString();
    }

    /**
     * Expects a compact yyyyMMdd string, the reverse of formatDateCompact. Any parse failure,
     * including a short or null string, is caught and the current date is returned instead.
     */
    public static Calendar parseDate(String dateStr)
    {
        int entryYear, entryMonth, entryDay;
        Calendar c = Calendar.getInstance();    // initialise in case parse fails
        try
        {
            entryYear = Integer.parseInt(dateStr.substring(0, 4));
            entryMonth = Integer.parseInt(dateStr.substring(4, 6));
            entryDay = Integer.parseInt(dateStr.substring(6, 8));
            // get a calender object and set to date of this observation
            c = Calendar.getInstance();
            // Calendar months are zero-based, so "20160502" sets month 4, which is May. Only the
            // date fields are set, so the hour and minute keep the current time of day.
            c.set(entryYear, entryMonth - 1, entryDay);
        }
        catch(Exception e)
        {
            if(Common.isDebug) Log.w("Au_Weather", "parseDate: Could not convert '" + dateStr + "' to date.");
        }
        return c;
    }

    /**
     * commit() writes to disk on the calling thread before returning, so the new id is visible at
     * once to anything that reads "forecast_loc_id" afterwards.
     */
    public static void setForecastLocId(int id, Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("forecast_loc_id", id);
        editor.commit();
    }

    public static void setObsLocId(int id, Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("obs_loc_id", id);
        editor.commit();
    }

    /**
     * SharedPreferences has no double type, so the value is stored as its String.valueOf text;
     * getDouble parses it back.
     */
    public static void putDouble(String key, double value, Context ctx)
	{
		SharedPreferences settings = ctx.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, String.valueOf(value));
		editor.commit();
	}	
		
	// put an int value for a given preference
	public static void putInt(String key, int value, Context ctx)
	{
		SharedPreferences settings = ctx.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putLong(String key, long value, Context ctx)
	{
		SharedPreferences settings = ctx.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	// put a string value for a given preference
	public static void putString(String key, String value, Context ctx)
	{
		SharedPreferences settings = ctx.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

    /**
     * Sends the subject and body as a plain-text share through the system chooser. The context
     * must be able to start activities.
     */
    public static void shareText(Context ctx, String subject, String text)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(android.content.Intent.ACTION_SEND);
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        ctx.startActivity(Intent.createChooser(sendIntent, "Share Weather"));
    }

    /**
     * Any exception from building or showing the dialog is logged and swallowed, so a context that
     * cannot host a dialog does not crash the caller.
     */
    static void showMessageDialog(String title, String message, Context ctx)
    {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> dialog.dismiss());
            alertDialog.show();
        } catch(Exception ce)
        {
            Timber.e(ce,"Error showing dialog");
        }
    }

    /**
     * The widget ids are stored comma-separated with a trailing comma, e.g. ids 12 and 15 →
     * "12,15,". From API 26 the service is started in the foreground. The "foreground" extra tells
     * the service which way it was started. Android requires a service started this way to call
     * startForeground promptly.
     */
    public static void startClockTicker(Context ctx)
    {
        ArrayList<Integer> wids = (ArrayList)WidgetManager.get4x2cWidgetIds(ctx);
        if(!wids.isEmpty())
        {
            // "has_clock" records whether a 4x2c clock widget existed the last time the ticker was
            // started, and it is cleared in the else branch.
            putInt("has_clock", 1, ctx);
            String widList = "";
            for(int i=0; i<wids.size(); i++)
            {
                widList = widList + wids.get(i) + ",";
            }
            putString("clocks", widList, ctx);
            Timber.i("Starting ticker with clocks=" + widList);
            Intent tickerIntent = new Intent(ctx, TickerService.class);
            if(Build.VERSION.SDK_INT>=26)
            {
                tickerIntent.putExtra("foreground", true);
                ctx.startForegroundService(tickerIntent);
            }
            else
            {
                tickerIntent.putExtra("foreground", false);
                ctx.startService(tickerIntent);
            }
        }
        else
        {
            putInt("has_clock", 0, ctx);
            Timber.w("NOT starting TICKER - no clock widget found");
        }
    }

    /**
     * Collapses double spaces, trims, and then capitalises each space-separated word, joining the
     * words with single spaces. For example "NORTH  SYDNEY" gives "North Sydney", and "(CBD)"
     * gives "(Cbd)" because capitalise also uppercases the character after a leading bracket.
     */
    public static String toTitleCase(String input)
	{
		String output = "";
        if(input==null) return "";
        String[] words;
        try {
            // replace double space with one and trim
           input = capitalise(input.replace("  ", " ").trim());
            // split on space seems to work better than \\s
            words = input.split(" ");
            // If splitting or the first capitalise throws, the first catch returns the input as it
            // stands at that point.
            if (words.length <= 0) return input;
        } catch(Exception e)
        {
            return input; // return unchanged
        }
        try {
            for (int i = 0; i < words.length; i++) {
                output = output + capitalise(words[i]) + " ";
            }
            input = output.trim();
        } catch(Exception e)
        {
            // If a word fails in the loop, whatever output has been built so far, including its
            // trailing space, is returned.
            input = output;
        }
		return input;
	}

	/**
	 * Returns false only when the database still cannot be opened after both recovery steps.
	 * Because the upgrade runs asynchronously, true means the upgrade has been started, not that
	 * it has finished.
	 */
	static boolean initAndUpgrade(Context ctx)
	{
        initDone = true;
        // set Common.isDebuggable
        int flags = ctx.getApplicationInfo().flags;
        // FLAG_DEBUGGABLE is one bit of the application flags, so a nonzero AND means the build is
        // debuggable.
        isDebuggable = 0 != (flags & ApplicationInfo.FLAG_DEBUGGABLE);

        // debug mode only in debuggable builds
        if(!isDebuggable) isDebug = false;

        // Recovery goes in three steps: open as normal, then restore the backup and try again,
        // then copy the seed database and try a third time. Each step runs only if the one before
        // it failed.
        if(Database.openHelper(ctx)==null)
		{
            // try to restore
            Timber.i("Trying to restore database potential corrupt");
            DataBaseHelper myDbHelper = DataBaseHelper.getInstance(ctx);
            myDbHelper.restoreDatabase();
            Timber.d("Trying to open database after restore");
            if(Database.openHelper(ctx)==null)
            {
                // this means the restore did not work
                Timber.w("Still could not open database after restore :(");
                // now try restoring the seed db
                try{
                    myDbHelper.createDataBase(ctx, true);
                    // Resetting "version" to 0 means 0 is below every threshold in
                    // runVersionUpgradeWork, so the fresh seed copy gets every upgrade step
                    // applied to it.
                    putInt("version", 0, ctx);
                }catch(IOException ioe){Timber.e(ioe,"Error restoring seed database.");return false;}
                if(Database.openHelper(ctx)==null)
                {
                    Timber.w("Still could not open database after copying seed database :((");
                    return false;
                }
                // still here so everything worked!
                String msg = ctx.getResources().getString(R.string.dberror);
                showMessageDialog("Database Error", msg, ctx);
            }
        }
		Database.closeStationDatabase();
        // This runs on every start, not only on upgrades, so the settings table exists even when
        // no upgrade runs.
        StationSettings.createTable(ctx);   // does nothing if table exists

        // A missing "version" preference reads as 98, so a fresh install counts as older than the
        // installed version and goes through the upgrade.
        int storedVersion = ctx.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE).getInt("version", 98);

        // get installed version
        String version = "";
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            Common.versionCode = pInfo.versionCode;
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, versionCode keeps its earlier value and the version
            // name stays empty, which affects only the toast text.
            e.printStackTrace();}
		// check for new version
		if(storedVersion < versionCode)
		{
			Timber.d("versionUpgrade: upgrading from version " + storedVersion + " to version " + Common.versionCode);
			VersionUpgradeTask upgTask = new VersionUpgradeTask(ctx);
            // The stored version is passed in so that runVersionUpgradeWork can pick which of its
            // threshold blocks to run. For example, a stored 130 runs the 131 and 132 blocks but
            // not the 130 block.
            upgTask.execute(new Integer[]{storedVersion});    // now we can update the new version
            String informMessage = "V" + version + " installed - see Help > Recent Updates for details";
            Toasty.info(ctx,informMessage, Toast.LENGTH_LONG).show();

            // Only when crossing from below 25113 on Android 10 or later, and only if an
            // unassigned widget exists, is the nearest-location widget warning shown.
            if(storedVersion < 25113 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                if(WidgetManager.hasUnassignedWidget(ctx)) showMessageDialog("Nearest Location Widget Info", ctx.getString(R.string.warning_nearest_location),ctx);
            }
            return true;
		}
		else
		{
			Timber.i("versionUpgrade: no upgrade: current version: %s", versionCode);
		}
		return true;
	}
	
    /**
     * Matches exact uppercase state codes. An unlisted code keeps the device's default time zone,
     * and a null state throws.
     */
    public static TimeZone getTimeZoneForState(String state)
    {
        TimeZone tz = Calendar.getInstance().getTimeZone();
        if(state.equals("NSW")) tz = TimeZone.getTimeZone("Australia/Sydney");
        if(state.equals("NT")) tz = TimeZone.getTimeZone("Australia/Darwin");
        if(state.equals("SA")) tz = TimeZone.getTimeZone("Australia/Adelaide");
        if(state.equals("VIC")) tz = TimeZone.getTimeZone("Australia/Sydney");
        if(state.equals("TAS")) tz = TimeZone.getTimeZone("Australia/Hobart");
        if(state.equals("QLD")) tz = TimeZone.getTimeZone("Australia/Brisbane");
        if(state.equals("WA")) tz = TimeZone.getTimeZone("Australia/Perth");
        return tz;
    }

    /**
     * The threshold blocks are cumulative: every block whose threshold is above storedVersion
     * runs, in ascending order. A very old install therefore replays all of them. The early
     * returns when the database cannot be opened skip the final version write, so the whole
     * sequence runs again on the next start.
     */
    static void runVersionUpgradeWork(Context ctx, int storedVersion)
    {
            // ensure database at latest version - i.e. has all tables / columns
            DataBaseHelper myDbHelper = DataBaseHelper.getInstance(ctx);
            // create or upgrade table structures
            try{ myDbHelper.createDataBase(ctx,false);}catch(IOException ioe){
                Timber.e(ioe,"versionUpgradeWork: could not create db! fatal!");};
            // The UVindex table is created only if the station database opens; if it does not,
            // this is skipped silently and the rest of the upgrade carries on.
            if(Database.openStationDatabase(ctx))
            {
                try{ Database.database.execSQL("CREATE  TABLE IF NOT EXISTS UVindex (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , BOM , WMO , Location, UVvalue , UVinfo , UVdate)");}catch(Exception e)
                {
                    // ignore - table is optional
                }
                Database.closeStationDatabase();
            }

            // create or upgrade table Radar - drop and recreate each time
            try{
                Radar.checkRadarTable(ctx);
                Radar.populateRadarTable(ctx);
            }catch(Exception e){Timber.e(e,"versionUpgrade: Radar data update");}

            StationSettings.createTable(ctx);   // does nothing if table exists

            // Every block below needs the station database open. They open and close it
            // themselves, so it is closed here after the below-112 SQL.
            if(!Database.openStationDatabase(ctx))
            {
                Timber.w("versionUpgradeWork 1: could not open database.");
                return;
            }
            if(storedVersion<112)
            {
                // station names that changed
                Database.database.execSQL("UPDATE Stations SET STATION_NAME='ADELAIDE (KENT TOWN)' WHERE STATION_NAME='KENT TOWN'");
                // stations removed from forecast
                Database.database.execSQL("UPDATE Stations SET Forecast='N' WHERE STATION_NAME='BRISBANE AERO'");
            }
            Database.closeStationDatabase();

            if(storedVersion<130)
            {
                StationData.saveForecastStation(ctx, 41529, 41103, "Toowoomba", "QLD", -27.5425,
                        151.9134);
                StationData.saveForecastStation(ctx, 40861, 40264, "Sunshine Coast", "QLD", -26.6006, 153.0903);
            }
            if(storedVersion<131)
            {
                StationData.saveForecastStation(ctx, 70351, 70014, "Canberra", "NSW", -35.3100, 149.2000);
            }
            if(storedVersion<132)
            {
                StationData.saveForecastStation(ctx, 68241, 68228, "Wollongong", "NSW", -34.5638, 150.7900);
                // After Wollongong is added, the forecast location is chosen again as the forecast
                // station closest to the current observation station, so a user near the new entry
                // is switched to it.
                Location stationLocation = StationData.getStationLocation(getObsLocId(ctx),ctx);
                int closestId = getClosestForecastLocId(ctx, stationLocation);
                setForecastLocId(closestId, ctx);
            }
            if(storedVersion<138)
            {
                try{
                    Radar.checkRadarTable(ctx);
                    Radar.populateRadarTable(ctx);
                }catch(Exception e){Timber.e(e,"versionUpgrade: Radar data update");}

                if(!Database.openStationDatabase(ctx))
                {
                    Timber.w("versionUpgradeWork 2: could not open database.");
                    return;
                }
                Database.database.execSQL("UPDATE Stations SET STATION_NAME='GEELONG RACECOURSE' WHERE STATION_NAME='GEELONG AIRPORT'");
                // stations removed from forecast
                Database.database.execSQL("UPDATE Stations SET Forecast='N' WHERE AID='94542'");
                Database.closeStationDatabase();
                // add stations

                Timber.i("versionUpgrade: adding stations");
                // The second and third codes, the names and the coordinates are passed as
                // StationData.saveStation expects them; the order of arguments matters.
                StationData.saveStation(ctx, "95757", "66023", "LUCAS HEIGHTS AWS", "LUCAS HEIGHTS", "LUCA", "NSW", -34.05, 150.98, ":");
            }
            if(storedVersion<140)
            {
                WidgetManager.ensureWidgetTable(ctx);
            }
            if(storedVersion<142)
            {
                try{
                    Radar.checkRadarTable(ctx);
                    Radar.populateRadarTable(ctx);
                }catch(Exception e){Timber.e(e,"versionUpgrade: Radar data update");}
            }
            if(storedVersion<170)
            {
                // Takes a backup of the database once, so that later the restore step in
                // initAndUpgrade has a copy to fall back on.
                DataBaseHelper.backupDatabase();
            }
            if(storedVersion<199)
            {
                // create table for forecast content
                Forecast.createForecastTable(ctx);
            }

            // this is a hotfix database repair
            if(storedVersion<24813)
            {
                // Every widget that has a location id (0 or more) has that location marked as a
                // favourite under the key from R.string.Favourite, unless it is already in the
                // favourite list. Widgets without a location return -1 and are skipped.
                int[] favIds = StationSettings.getFavouriteLocationIds(ctx);

                int[] wids = WidgetManager.getAllWidgetIds(ctx);
                if(wids.length>0)
                {
                    for(int i=0;i<wids.length;i++)
                    {
                        int locId = WidgetManager.getWidgetLocIdOr(wids[i],ctx, -1);
                        if(locId>=0)
                        {
                            if(!ArrayUtils.contains(favIds, locId))
                                StationSettings.setLocationSettingDefault(ctx,locId,ctx.getString(R.string.Favourite),"yes");
                        }
                    }
                }
            }

            // repair for favourite setting
            if(storedVersion<24817)
            {
                int[] favIds = StationSettings.getFavouriteLocationIds(ctx);
                // Locations that queryLocationIds reports with favourite=yes, but that are missing
                // from getFavouriteLocationIds, are written again through
                // setLocationSettingDefault. This makes the two lookups agree.
                int[] existingFavIds = StationSettings.queryLocationIds(ctx,"favourite","yes",true);
                if(existingFavIds.length>0)
                {
                    for(int i=0;i<existingFavIds.length;i++)
                    {
                        int locId = existingFavIds[i];
                        if(locId>=0)
                        {
                            if(!ArrayUtils.contains(favIds, locId))
                                StationSettings.setLocationSettingDefault(ctx,locId,ctx.getString(R.string.Favourite),"yes");
                        }
                    }
                }
            }

            // Written last, so the "version" preference moves forward only after every applicable
            // block has run.
            Common.putInt("version", versionCode, ctx);
    }

    /**
     * Returns null, not an empty string, for null or empty input. A leading "(" makes the first
     * two characters uppercase, so "(east" gives "(East", and a single character is simply
     * uppercased.
     */
    public static String capitalise(String input)
    {
        if(input==null || input.length()==0) return null;
        int len = input.length();
        if(len==1) return input.toUpperCase();
        int upperCount = 1;
        if(input.startsWith("(")) upperCount = 2;
        // upper case first letter, rest lower case
        return input.toUpperCase().substring(0, upperCount) +
                      input.substring(upperCount).toLowerCase();
    }

    // get AM or PM (or empty string if 24 hour format is set)
    public static String getAmPm(Context ctx)
    {
        Calendar c = Calendar.getInstance();
        String result = "";
        int hour24 = c.get(Calendar.HOUR_OF_DAY);

        // In 12-hour mode, hours 12 to 23 give "PM" and 0 to 11 give "AM". In 24-hour mode the
        // empty result is returned.
        if(!DateFormat.is24HourFormat(ctx))
        {
            if(hour24 >= 12) return "PM";
            else return "AM";
        }
        return result;
    }

    /**
     * Finds the closest station with Forecast='Y'. That station's "forecast_loc_id" setting can
     * then send it to another forecast location, and when the setting is absent its default is the
     * station's own id, so the result does not change. If the stored setting is not numeric, the
     * error is logged and the closest id is kept.
     */
    public static int getClosestForecastLocId(Context ctx, Location location)
    {
        String where = "Forecast='Y'";
        int selectedStationLocId = LocationHelper.getClosestId(ctx,location,where);
        int newForecastLocId = selectedStationLocId;

        // check for Alternative Forecast
        String forecastLocSetting = StationSettings.getSetting(selectedStationLocId,"forecast_loc_id",""+selectedStationLocId);
        try
        {
            newForecastLocId = Integer.parseInt(forecastLocSetting);
        } catch(Exception e){Timber.e(e, "getClosestForecastLocId: error converting closest forecast loc - lookup");}

        return newForecastLocId;
    }

    // get the nearest forecast location id
    public static int getNearestForecastLocId(Context ctx)
    {
        // This uses a wider filter than getClosestForecastLocId: any row except those with
        // Forecast='X' can be picked, and no alternative-forecast setting is applied.
        String where = "Forecast<>'X'";
        return LocationHelper.getClosestId(ctx,LocationHelper.getLocation(ctx),where);
    }

    /**
     * Runs the upgrade off the main thread, between a "Preparing" progress dialog shown in
     * onPreExecute and its dismissal in onPostExecute. The weak reference stops the task from
     * keeping the activity in memory.
     */
    private static class VersionUpgradeTask extends AsyncTask
    {
        private ProgressDialog progressDialog;
        private WeakReference<Context> contextRef;
        VersionUpgradeTask(Context ctx)
        {
            contextRef = new WeakReference<>(ctx);
            progressDialog = new ProgressDialog(ctx);
        }
        
        @Override
        protected Object doInBackground(Object[] params)
        {
            // The single Integer passed to execute in initAndUpgrade arrives here as the first
            // element of params.
            int storedVersion = ((Integer[])params)[0].intValue();
            runVersionUpgradeWork(Common.appContext, storedVersion);
            return true;
        }
        
        @Override
        protected void onPostExecute(Object result)
        {
            try {
                Boolean r = (Boolean)result;				
                // If the context has been collected, the dialog is not dismissed and the station
                // list check is skipped; the upgrade work itself has already finished by this
                // point.
                final Context c = this.contextRef.get();
                if(c!=null)
                {
                    if(progressDialog!=null) if(progressDialog.isShowing()) progressDialog.dismiss();
                    StationData.checkStationList(c);
                }				
            } catch (Exception e2){
                Timber.e(e2, "Could not show version upgrade dialog");
            }
        }
        
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Preparing Au Weather...");
            try {
                progressDialog.show();
            } catch(Exception e2) { Timber.e(e2,"Cannot show preparing dialog");}
        }
    }

    /**
     * Produces "yyyy-MM-dd" with zero-padded month and day, and with showTime adds the hour
     * without padding and a two-digit minute. For example 2 May 2016 09:05 gives "2016-05-02
     * 9:05".
     */
    public static String formatDateTime(Calendar c, boolean showTime)
    {
        String month = "" + (c.get(Calendar.MONTH) + 1);
        String day = "" + c.get(Calendar.DAY_OF_MONTH);
        String dateString = c.get(Calendar.YEAR) + "-" + padLeft(month, 2, "0") + "-" + padLeft(day, 2, "0");
        if(showTime)
        {
            String hour = (c.get(Calendar.HOUR_OF_DAY) == 0 ? "12" : "" + c.get(Calendar.HOUR_OF_DAY));
            dateString = dateString + " " + hour + ":" + padLeft("" + c.get(Calendar.MINUTE), 2, "0");
        }
        return dateString;
    }

    /**
     * Produces a zero-padded day, a 12-hour clock hour and a suffix. For example the 5th at 14:07
     * gives "05/2:07PM", and midnight shows its hour as "12".
     */
    public static String formatTime12h(Calendar c)
    {
        String day = "" + c.get(Calendar.DAY_OF_MONTH);
        int hr = c.get(Calendar.HOUR);
        String hourStr = (hr == 0 ? "12" : "" + hr);
        String time_str = padLeft(day, 2, "0") + "/" + hourStr + ":" + padLeft("" + c.get(Calendar.MINUTE), 2, "0");
        int amPM = c.get(Calendar.AM_PM);
        if(amPM == Calendar.AM) time_str += "AM";
        else time_str += "PM";
        return time_str;
    }

    // return for example 20160502
    public static String formatDateCompact(Calendar c)
    {
        String month = "" + (c.get(Calendar.MONTH) + 1);
        String day = "" + c.get(Calendar.DAY_OF_MONTH);
        String dateString = c.get(Calendar.YEAR) + padLeft(month, 2, "0") + padLeft(day, 2, "0");
        return dateString;
    }

    /**
     * The result always carries a trailing space so that callers can append directly. "Monday" is
     * the starting value in case no case matches.
     */
    public static String getDayName(Calendar cal)
    {
        String dayOfTheWeek = "Monday";
        int day = cal.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.MONDAY:    dayOfTheWeek = "Monday";    break;
            case Calendar.TUESDAY:   dayOfTheWeek = "Tuesday";   break;
            case Calendar.WEDNESDAY: dayOfTheWeek = "Wednesday"; break;
            case Calendar.THURSDAY:  dayOfTheWeek = "Thursday";  break;
            case Calendar.FRIDAY:    dayOfTheWeek = "Friday";    break;
            case Calendar.SATURDAY:  dayOfTheWeek = "Saturday";  break;
            case Calendar.SUNDAY:    dayOfTheWeek = "Sunday";    break;
        }
        return dayOfTheWeek + " ";
    }

    /**
     * Night always returns the night colour. Otherwise the "darkMode" default preference decides:
     * "Light" takes the colour from the chosen forecast icon, and any other value gives the dark
     * asphalt colour.
     */
    public static int getForecastBackgroundColor(String description, Context ctx, boolean isNight)
    {
        if(isNight)
        {
            Timber.d("Forecast bg=night");
            return R.color.bgForecastNight;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        int themeId = sp.getInt("themeId", 0);
        Resources res = ctx.getResources();
        String[] themeValues = res.getStringArray(R.array.Themes);
        String themeNameForSelect = themeValues[themeId];

        String darkModeSetting = sp.getString("darkMode", "Light");
        if(darkModeSetting.equals("Light"))
        {
            int ir = getForecastImageResource(description, isNight);
            return getBackgroundColorForImage(ir);
        }
        return R.color.bgDark_Asphalt;
    }

    // Return the forecast icon image resource for a forecast description
    public static int getForecastImageResource(String description, boolean isNight)
    {
        // summary > description
        int ir = R.drawable.sunny;

        if(isNight) ir = R.drawable.moon;

        try
        {
            // A null description throws here. The catch logs it and the default of sunny, or moon
            // at night, is returned.
            description = description.toLowerCase();
            if(description.contains("fog") || description.contains("haz"))  // mist or hazy - Mist or fog
            {
                ir = R.drawable.fog;
                if(isNight) ir = R.drawable.fognight;
            }
            if(description.contains("wind") ) ir = R.drawable.wind3;  // PRecis - Windy
            if(description.contains("shower")) ir = isNight ? R.drawable.showerortwonight : R.drawable.showerortwo;
            // "showers" also contains "shower", so plural showers replace the single-shower icon
            // with rain, and the next line turns the light phrasings back into shower icons.
            if(description.contains("showers")) ir = R.drawable.rain; 			        // PRecis
            if(description.contains("few showers") || description.contains("chance of a shower") || description.contains("early shower"))
                ir = isNight ? R.drawable.showerortwonight : R.drawable.showerortwo;    // From precis
            if(description.contains("snow")) ir = R.drawable.snow;
            if(description.contains("cloud") || description.contains("overcast")) ir = R.drawable.overcast; 			// expect "Cloudy" from observations
            if(description.contains("partly cloudy")) ir = isNight ? R.drawable.partlycloudynight : R.drawable.partlycloudy;
            if(description.contains("sleet") ) ir = R.drawable.sleet;
            if(description.contains("rain") ) ir = R.drawable.rain;                     // PRecis - Rain or drizzle
            if(description.contains("little rain") || description.contains("few drops") || description.contains("drizzle"))
            {
                ir = R.drawable.fewdrops;                                   // PRecis - Drizzle or light rain
                if(isNight) ir = R.drawable.showerseasingnight;
            }

            if(description.contains("hail") ) ir = R.drawable.hail; 			// PRecis - Hail
            if(description.contains("clearing") )   // PRecis - Cloud clearing
            {
                // "cloud clearing" means partly cloudy. Any other "clearing" is treated as showers
                // easing.
                if(description.contains("cloud clearing"))
                    ir = isNight ? R.drawable.partlycloudynight : R.drawable.partlycloudy;
                else
                {
                    ir = R.drawable.showerseasing;
                    if(isNight) ir = R.drawable.showerseasingnight;
                }
            }
            if(description.contains("thunder") || description.contains("storm")) ir = R.drawable.thunderstorm;
            if(description.contains("electric") || description.contains("lightning") || description.contains("squal")) ir = R.drawable.lightning; // PRecis - Possible Thunderstorm
            if(description.toLowerCase().contains("smoke")) {
                ir = R.drawable.smoke;
                if(isNight) ir = R.drawable.smokenight;
            }
            if(description.toLowerCase().contains("severe")) ir = R.drawable.severeweather;
        } catch(Exception e)
        {
            String msg = "getForecastImageResource: could not retrieve '"+description+"'";
            Timber.w(msg);
        }
        return ir;
    }

    // return the current time of day
    public static String getHourString(Context ctx)
    {
        // In 12-hour mode the hour is unpadded and 0 shows as 12, so 13 gives "1" and 0 gives
        // "12". In 24-hour mode it is padded to two digits, so 7 gives "07".
        Calendar c = Calendar.getInstance();
        String result;
        int hour24 = c.get(Calendar.HOUR_OF_DAY);
        String hourStr;
        if(!DateFormat.is24HourFormat(ctx))
        {
            if ( hour24!= 0 && hour24 != 24 )
            {
                if ( hour24 > 12 ) hourStr = "" + (hour24 - 12);
                else hourStr = "" + hour24;
            }
            else hourStr = "12";
            return hourStr;
        }
        else
        {
            result = "" + (hour24 < 10 ? "0" + hour24 : hour24);
        }
        return result;
    }

    public static String getMinuteString()
    {
        Calendar c = Calendar.getInstance();
        // Pads minutes below 10 with a leading zero, so 5 gives "05".
        String result = "" + (c.get(Calendar.MINUTE) < 10 ? "0" + c.get(Calendar.MINUTE) : c.get(Calendar.MINUTE));
        return result;
    }

    public static int getObsLocId(Context ctx)
    {
        int result = ctx.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE).getInt("obs_loc_id", 0);

        // obs loc id not set - select nearest forecast location
        if(result==0)
        {
            // The fallback is computed on every call and is not saved, so it follows the device's
            // current location until an id is stored.
            result = getNearestForecastLocId(ctx);
        }

        return result;
    }

    // get a double value associated with a given preference
	public static double getDouble(String key, Context ctx, double defaultVal)
	{
		SharedPreferences settings=ctx.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE);
		String result = settings.getString(key, String.valueOf(defaultVal));
		// Throws NumberFormatException if the key holds non-numeric text. A key that was never set
		// returns defaultVal, because the default goes through String.valueOf and parseDouble.
		return Double.parseDouble(result);
	}		
	
	// get an integer value associated with a given preference
	public static int getInt(String key, Context ctx, int defaultVal)
	{
		SharedPreferences settings=ctx.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE);
		return settings.getInt(key, defaultVal);
	}

	public static long getLong(String key, Context ctx, long defaultVal)
	{
		SharedPreferences settings=ctx.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE);
		return settings.getLong(key, defaultVal);
	}
	
	// get a string value associated with a given preference - returns defaultVal if no match
	public static String getString(String key, Context ctx, String defaultVal)
	{
		SharedPreferences settings=ctx.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE);
		return settings.getString(key, defaultVal);
	}

	static String getThemeName(Context ctx)
	{
	    // Get themeId
        SharedPreferences sp;
        sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // "themeId" indexes the Themes string array; an index outside that array throws.
        int themeId = sp.getInt("themeId", 0);
        Resources res = ctx.getResources();
        String[] themeValues = res.getStringArray(R.array.Themes);
        String themeNameForSelect = themeValues[themeId];

        // concat dark to name if requested
        String darkMode = sp.getString("darkMode", "Light");
        if(!Common.darkModeDisabled)
        {
            if(darkMode.equals("Dark"))
            {
                // In dark mode, "superDark" chooses the "Super" suffix instead of "Dark". For
                // example a base theme name gains "Super" or "Dark" to give the name of the style
                // to use.
                boolean isSuper = sp.getBoolean("superDark", false);
                if(isSuper) themeNameForSelect = themeNameForSelect + "Super";
                else themeNameForSelect = themeNameForSelect + "Dark";
            }
        }
        return themeNameForSelect;
    }

    public static int getThemeResId(Context ctx)
    {
        // set theme dynamically
        String themeNameForSelect = getThemeName(ctx);
        // Looks up the style resource by the composed name. getIdentifier returns 0 if no style of
        // that name exists in the package.
        int resid = ctx.getResources().getIdentifier(themeNameForSelect, "style", ctx.getPackageName());
        return resid;
    }

	public static boolean hasLocationPermission(Context ctx)
	{
		// Either fine or coarse location permission is enough to count as granted.
		return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
				||ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED;
	}

    public static boolean isNetworkConnected(Context ctx)
    {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as not connected.
        if(activeNetwork == null) return false;
        else return activeNetwork.isConnected();
    }

	public static void onStartupNoop()
	{
	
	}
	
	public static void onShutdownNoop()
	{
	
	}

    public static String nullToDash(String input)	{
        // The literal text "null" is treated as missing just like a null reference, so both show
        // as "--".
        return ("null".equals(input) || input==null) ? "--" : input;
    }

    public static String nullToEmpty(String input)	{
        return (input==null) ? "" : input;
    }

    public static int getBackgroundColorForImage(int imageResource)
    {
        int bgColor;
        // Icons that show cloud, precipitation, fog or severe weather take the rain background
        // colour. Every other icon, including the night icons such as moon, takes the sunny
        // colour.
        switch(imageResource)
        {
            case R.drawable.overcast:
            case R.drawable.thunderstorm:
            case R.drawable.rain:
            case R.drawable.lightning:
            case R.drawable.hail:
            case R.drawable.fog:
            case R.drawable.fognight:
            case R.drawable.sleet:
            case R.drawable.snow:
            case R.drawable.severeweather:
                bgColor = R.color.bgForecastRain;
                break;
            default:
                bgColor = R.color.bgForecastSunny;
                break;
        }
        return bgColor;
    }

    /**
     * Each constant carries a fixed integer code, returned by getCode.
     */
    public enum SubStatus
    {
        Unknown(69),
        None(6),
        Owned(9);

        private final int code;

        SubStatus(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }
    }
}
