/*
 * Keeps a "widgets" table in the station database that records each home-screen widget's location,
 * size, colours and status-bar settings, and builds the weather notification those widgets rely
 * on. Every query method first calls ensureWidgetTable, then opens the shared Database.database
 * handle, reads or writes, and closes it again. ensureWidgetTable opens and closes that handle
 * itself, so callers run it before their own open. deleteWidget uses the lookup methods to decide
 * whether to cancel notifications, clear the has_clock preference and stop the update worker once
 * rows are removed.
 */
package com.calnerio.au_weather_pro.widgets;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.Database;
import com.calnerio.au_weather_pro.LocationHelper;
import com.calnerio.au_weather_pro.Start;
import com.calnerio.au_weather_pro.StationData;
import com.calnerio.au_weather_pro.threads.WorkerUtil;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Static-only helper; every member is static and works on the shared database handle and the app's
 * preferences.
 */
public class WidgetManager {

    // prevent utility class being instantiated
    private WidgetManager() {
        // Throwing rather than leaving the constructor empty also stops instances made through
        // reflection.
        throw new IllegalStateException("static class only");
    }

    /**
     * Inserts one widgets row and returns true only if no exception was thrown while opening and
     * inserting; the insert's returned row id is not checked.
     */
    public static boolean addWidgetInfo(Context context, int widgetId, int locId, String widgetSize, int textColour, int background, boolean sbTemp, int sbColour, boolean showName) {

        Timber.d("addWidgetInfo: adding widget info id=" + widgetId + " locId=" + locId );

        // init return value
        boolean res = false;

        // make sure the widget table exists
        ensureWidgetTable(context);

        try {

            // Runs after ensureWidgetTable, whose own open and close are finished by now, so the
            // two open/close pairs do not overlap.
            if (!Database.openStationDatabase(context)) return false;

            // prepare database record
            ContentValues cv = new ContentValues();
            cv.put("widgetid", widgetId);
            cv.put("loc_id", locId);
            cv.put("size", widgetSize);
            cv.put("textcolour", textColour);
            cv.put("background", background);
            // A Boolean is bound to SQLite as 1 or 0, which is what the sb_temp=1 queries below
            // match.
            cv.put("sb_temp", sbTemp);
            cv.put("sb_colour", sbColour);
            cv.put("show_name", (showName ? 1 : 0));
            Database.database.insert("widgets", null, cv);

            Timber.d("addWidgetInfo: saved widget info id=" + widgetId + "... ");

            res = true;
        }
        catch (Exception e) {
            Timber.e(e,"addWidgetInfo");
            return false;
        }

        // Closing sits in its own try so that a failure while closing is only logged and does not
        // turn a successful insert into a false result.
        try {
              Database.closeStationDatabase();
            }
        catch (Exception e) {
            Timber.e(e,"addWidgetInfo");
        }

        return res;
    }

    // builds the weather notification for a location; locId 0 uses the current location
    public static Notification buildWearNotification(int locId, Context context) {
        // get location info
        Location location;
        // locId 0 means "current location": the device location is used and locId is replaced by
        // the nearest forecast location id, which then also feeds the station temperature lookup,
        // the launch intent extra and the request code.
        if (locId == 0) {
            // use the current location
            location = LocationHelper.getLocation(context);
            locId = Common.getNearestForecastLocId(context);
        } else {
            // use data from station table
            location = StationData.getStationLocation(locId, context);
        }
        // get forecastLocId
        int forecastLocId = Common.getClosestForecastLocId(context, location);

        // get temperature data
        String[] station_temp_arr = StationData.getStationTemp(locId, context);
        Timber.i("showWearNotification");

        // get forecast data
        // values[0] = forecast_picture
        // values[1] = description
        // values[2] = summary
        // values[3] = partofday
        String[] forecast_arr = StationData.getForecastSummary(forecastLocId, context);
        // Only the description and the summary are null-guarded; index 3 is compared directly
        // below, and the picture is checked for null where it is reused in the title.
        String forecastPicture = forecast_arr[0];
        String forecastDescription = Common.nullToEmpty(forecast_arr[1]);
        String forecastSummary = forecast_arr[2];
        if (forecastSummary == null) forecastSummary = "";

        // build forecast text
        String status = "";
        // For description "Sunny" and summary "Hot" the status becomes "Sunny - Hot"; with only a
        // summary it becomes "- Hot"; with neither it stays empty.
        if (!forecastDescription.equals("")) {
            status = status + forecastDescription + " ";
        }
        if (!forecastSummary.equals("")) {
            status = status + "- " + forecastSummary;
        }
        // check for night time icon
        boolean checkIfNight = forecast_arr[3].equals("night");
        // get picture
        int pic = Common.getForecastImageResource(forecastPicture, checkIfNight);
        // The "°C" suffix is stripped so the icon lookup gets just the temperature text, e.g.
        // "23°C" gives "23".
        int contentPicture = WidgetUtil.getTempIcon(station_temp_arr[1].replace("°C",""), context);
        // build text
        String forecastText = status.replace("\n", " ");
        // forecastPicture is reused as the title: the temperature with only "C" removed keeps the
        // degree sign, so "23°C" and picture "sunny" give "23° sunny".
        forecastPicture = station_temp_arr[1].replace("C","") + " " + (forecastPicture != null ? forecastPicture : "");
        // Newlines in the status were already replaced by spaces, so the content text is a single
        // line for the collapsed notification view.
        String contentText = station_temp_arr[0] + " " + forecastPicture + " " + forecastText;

        // set intents
        // build intent to start main activity
        Intent appIntent = new Intent(context, Start.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Timber.d("setIntents: loc_id=" + locId);
        appIntent.putExtra("com.calnerio.au_weather_pro.loc_id", locId);
        // use locId as request code to make it unique
        PendingIntent startActivity = PendingIntent.getActivity(context, locId, appIntent, 0);

        // get image for background
        Bitmap forecastImage = BitmapFactory.decodeResource(context.getResources(), pic);

        // scale
        Bitmap scaledImage = Bitmap.createScaledBitmap(forecastImage, 400, 400, false);

        // blend icon with background  image
        Bitmap bmOverlay = Bitmap.createScaledBitmap(forecastImage, 400, 400, false);
        Canvas canvas = new Canvas(bmOverlay);
        // The canvas is filled with a colour first and the scaled icon drawn on top, so
        // transparent parts of the icon show the night colour or the colour chosen for that image.
        canvas.drawColor(checkIfNight ? context.getResources().getColor(R.color.bgForecastNight) : context.getResources().getColor(Common.getBackgroundColorForImage(pic)));
        canvas.drawBitmap(scaledImage, 0,0, new Paint(Paint.FILTER_BITMAP_FLAG));

        // get main image to display
        Bitmap mainPic = Bitmap.createScaledBitmap(forecastImage, 100, 100, false);

        // page options using the blended image
        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
        extender.setHintHideIcon(true);
        extender.setBackground(bmOverlay);

        // big text style with the full content text
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(contentText);

        // build main page
        NotificationCompat.Builder mainBuilder = new NotificationCompat.Builder(context, "main_channel");
        mainBuilder.setSmallIcon(contentPicture);
        mainBuilder.setLargeIcon(mainPic);
        mainBuilder.setGroup("AU_WEATHER");
        // Marked as group summary of "AU_WEATHER" so it heads that group on the device and on
        // paired wearables.
        mainBuilder.setGroupSummary(true);
        mainBuilder.setContentTitle(forecastPicture);
        mainBuilder.setContentText(contentText);
        mainBuilder.setContentIntent(startActivity);
        mainBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        extender.extend(mainBuilder);
        mainBuilder.setStyle(bigTextStyle);

        // The notification is made ongoing unless all three hold: the wear_notification preference
        // is on, the SDK is at least JELLY_BEAN_MR2 (API 18), and no 4x2c widget exists. A
        // preference read failure counts as off, so the notification is then ongoing.
        boolean wearNotification;
        try {
            wearNotification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("wear_notification", false);
        } catch (Exception e) {
            Timber.e(e, "showWearNotification: getting preferences");
            wearNotification = false;
        }
        // decide whether the notification is ongoing
        if (!wearNotification || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || has4x2cWidget(context)) {
            Timber.i("showWearNotification: set ongoing; SDK=%s", Build.VERSION.SDK_INT);
            mainBuilder.setOngoing(true);
        }
        return mainBuilder.build();
    }

    /**
     * Creates the widgets table once and records that in the HasWidgetTable preference, so later
     * calls return without touching the database.
     */
    public static void ensureWidgetTable(Context context) {
        // set up the widgets table
        int hasWidgetTable = Common.getInt("HasWidgetTable", context, 0);
        // check if the table already exists
        if (hasWidgetTable == 1) return;
        // table does not exist yet - create it
        Timber.i("checkWidgetTable: checking for widget table");
        if (!Database.openStationDatabase(context)) {
            Timber.w("checkSettingsTable: could not open database");
            return;
        }
        try {
            Database.database.execSQL("CREATE TABLE IF NOT EXISTS widgets (_id INTEGER " +
                    "PRIMARY KEY NOT NULL ,widgetid INTEGER,loc_id INTEGER,updated INTEGER," +
                    "size VARCHAR,textcolour INTEGER,background INTEGER," +
                    "sb_temp INTEGER,sb_colour INTEGER,interval INTEGER, show_name INTEGER)");
            // The flag is set only after the CREATE succeeds; if it throws, the flag stays 0 and
            // the next call tries again, which is harmless because of IF NOT EXISTS.
            Common.putInt("HasWidgetTable", 1, context);
        } catch (Exception e) {
            Timber.e(e,"checkWidgetTable: create widgets table");
        }
        // Reached after both a successful and a failed CREATE, so the handle opened above is
        // always closed here.
        Database.closeStationDatabase();
    }

    /**
     * Cancels the two notification ids this class treats as widget notifications; it does nothing
     * if the notification service is unavailable.
     */
    static void cancelWidgetNotifications(Context context) {
        // cancel status bar temperature display
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(123);
            notificationManager.cancel(124);
        }
    }

    /**
     * Notification channels exist only from Android O (API 26), so older versions return at once.
     * On newer versions the "main_channel" id used by buildWearNotification has to exist before
     * that notification is posted.
     */
    public static void ensureNotificationChannel(Context context, String id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // return if channel exists
        if (notificationManager.getNotificationChannel(id) != null) return;
        // create the channel
        String name = "Au Weather";
        String descriptionText = "Au Weather notifications";
        // Low importance matches the PRIORITY_LOW set on the notification for pre-O devices. An
        // existing channel is returned early and left unchanged.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        mChannel.setDescription(descriptionText);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Removes every row for the widget id, then recomputes the global widget state. Deleting an id
     * that has no row affects 0 rows but still runs those checks.
     */
    public static void deleteWidget(int widgetId, Context context) {
        ensureWidgetTable(context);
        if (!Database.openStationDatabase(context)) {
            Timber.d("deleteWidget: could not open database.");
            return;
        }
        // Closed before the checks below because each of them opens and closes the handle on its
        // own.
        int rowsAffected = Database.database.delete("widgets", "widgetid=" + widgetId, null);
        Database.closeStationDatabase();
        Timber.d("deleteWidget: deleted widgetId=" + widgetId + ": " + rowsAffected + " rows delete");

        // check whether we should stop having a clock service
        if (!hasAnyWidget(context)) {
            // cancel notifications
            cancelWidgetNotifications(context);
            // update preferences
            Common.putInt("has_clock", 0, context);
            // stop the update check worker
            WorkerUtil.cancelWorkers("UPDATE_CHECK_WORKER", context);
        } else {
            // cancel notifications if no widget shows the status bar temperature
            if (!hasStatusTempWidget(context)) cancelWidgetNotifications(context);
            // update has clock preference
            if (!has4x2cWidget(context)) Common.putInt("has_clock", 0, context);
        }
    }

    /**
     * Obtain a list of Ids of widget existing for the 4x2c widget
     */
    public static List<Integer> get4x2cWidgetIds(Context context) {
        // initialise list
        List<Integer> widgetIdList = new ArrayList<>();
        // get list of all widgetIds
        int[] allWidgetIds = WidgetManager.getAllWidgetIds(context);
        // get widget manager
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // check if they exist
        for (int widgetId : allWidgetIds) {
            // Widgets the host no longer reports have no AppWidgetInfo and are skipped even if
            // their rows remain in the table.
            if (appWidgetManager.getAppWidgetInfo(widgetId) == null) continue;
            // check widget is in the widgets table
            if (!widgetExists(widgetId, context)) continue;
            // check widget type
            String widgetSize = getWidgetSize(widgetId, context);
            if (!widgetSize.equals("4x2c")) continue;
            // add to list if not already there
            if (widgetIdList.contains(widgetId)) continue;
            // getAllWidgetIds is DISTINCT over _id as well, so the same widget id can arrive more
            // than once; the contains check above keeps each id once in the result.
            widgetIdList.add(widgetId);
        }
        return widgetIdList;
    }

    /**
     * get the location id of the widget showing Status Bar temperature
     */
    public static int getStatusTempLocId(Context context) {
        // init return value
        int locId = -1;
        // check if user has turned this function off
        boolean hideTemp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sb_temp_hide", false);
        // Returns -1 when the user hid the status-bar temperature, when the database cannot be
        // opened, or when no row has sb_temp=1.
        if (hideTemp) return locId;
        // make sure the widgets table exists
        ensureWidgetTable(context);
        if (!Database.openStationDatabase(context)) {
            Timber.d("widgetShowStatusTemp: could not open database.");
            return locId;
        }
        String[] columns = {"widgetid, loc_id"};
        Cursor cur;
        cur = Database.database.query("widgets", columns, "sb_temp=1", null, null, null, null);
        if (cur != null) {
            // If several widgets have sb_temp set, only the first row's loc_id is returned.
            if (cur.moveToFirst()) {
                // return loc_id
                locId = cur.getInt(cur.getColumnIndex("loc_id"));
            } else {
                Timber.d("widgetShowStatusTemp: no widget showing status bar temp");
            }
            cur.close();
        }
        Database.closeStationDatabase();
        return locId;
    }
    /**
     * Returns the widget ids of rows whose widgetid is not 0, in cursor order, or an empty array
     * when the database cannot be opened or no such rows exist.
     */
    public static int[] getAllWidgetIds(Context context) {
        // init return value
        ArrayList<Integer> widgetIds = new ArrayList<>();
        // make sure the widgets table exists
        ensureWidgetTable(context);
        if (!Database.openStationDatabase(context)) {
            return new int[0];
        }
        String[] columns = {"_id", "widgetid", "loc_id"};
        Cursor cur;
        // DISTINCT covers _id, which is the primary key, so it never merges rows and duplicate
        // widget ids stay in the result.
        cur = Database.database.query(true, "widgets", columns, "widgetid<>0", null, null, null, null, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    widgetIds.add(cur.getInt(cur.getColumnIndex("widgetid")));
                } while (cur.moveToNext());
            }

            cur.close();
        }
        Database.closeStationDatabase();

        // convert to int array
        int[] allWidgets = new int[0];
        // Boxed Integers are copied into a primitive array one by one; parsing toString() of an
        // Integer gives back the same value.
        if (!widgetIds.isEmpty()) {
            allWidgets = new int[widgetIds.size()];
            int i = 0;
            for (Object widgetId: widgetIds) {
                allWidgets[i] = Integer.parseInt(widgetId.toString());
                i++;
            }
        }
        return allWidgets;

    }

    /**
     * Same as getWidgetLocIdOr with 0 as the fallback, i.e. 0 when no row or database is
     * available.
     */
    public static int getWidgetLocId(int widgetId, Context context) {
        return getWidgetLocIdOr(widgetId, context, 0);
    }

    /**
     * Returns defaultLocId when the database cannot be opened or the widget has no row; if several
     * rows share the id, the first row's loc_id wins.
     */
    public static int getWidgetLocIdOr(int widgetId, Context context, int defaultLocId) {
        Timber.i("getWidgetLocId");

        // init return value
        int widgetLocId = defaultLocId;
        ensureWidgetTable(context);
        if (Database.openStationDatabase(context)) {
            String[] columns = {"_id", "widgetid", "loc_id"};
            Cursor cur;
            cur = Database.database.query("widgets", columns, "widgetid=" + widgetId, null, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    widgetLocId = cur.getInt(cur.getColumnIndex("loc_id"));
                }
                cur.close();
            }
            Database.closeStationDatabase();
        }
        return widgetLocId;
    }

    /**
     * Unlike getAllWidgetIds there is no widgetid filter, so rows with widgetid 0 contribute their
     * loc_id too. The array has one entry per row and is empty when the database cannot be opened.
     */
    public static int[] getAllWidgetLocIds(Context context) {
        // init return value
        ArrayList<Integer> locIds = new ArrayList<>();
        // make sure the widgets table exists
        ensureWidgetTable(context);
        if (Database.openStationDatabase(context)) {
            String[] columns = {"_id", "widgetid", "loc_id"};
            Cursor cur;
            cur = Database.database.query(true, "widgets", columns, null, null, null, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        locIds.add(cur.getInt(cur.getColumnIndex("loc_id")));
                    } while (cur.moveToNext());
                }

                cur.close();
            }
            Database.closeStationDatabase();
        }

        // convert to int array
        int[] allLocIds = new int[0];
        if (!locIds.isEmpty()) {
            allLocIds = new int[locIds.size()];
            int i = 0;
            for (Object locId: locIds) {
                allLocIds[i] = Integer.parseInt(locId.toString());
                i++;
            }
        }
        return allLocIds;
    }

    // returns the size of a widget
    private static String getWidgetSize(int widgetId, Context context) {
        // init return value
        String widgetSize =  "2x1";
        // Falls back to "2x1" when the database cannot be opened, the cursor is null or no row
        // matches.
        ensureWidgetTable(context);
        if (Database.openStationDatabase(context)) {
            String[] columns = {"_id", "widgetid", "size"};
            Cursor cur;
            cur = Database.database.query("widgets", columns, "widgetid=" + widgetId, null, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    widgetSize = cur.getString(cur.getColumnIndex("size"));
                }
                else {
                    Timber.w("Widget size record not found for Widget id=%s", widgetId);
                }
                cur.close();
            }
            else {
                Timber.w("Widget size cursor not found for Widget id=%s", widgetId);
            }
            Database.closeStationDatabase();
        }
        Timber.i("Widget id=%s: size=%s", widgetId, widgetSize);
        return widgetSize;
    }

    /**
     * Issues one size query per widget id after the id query, so the cost grows with the number of
     * widgets. Returns on the first 4x2c found.
     */
    public static boolean has4x2cWidget(Context context) {
        // get list of existing widgets
        int[] allWidgets = getAllWidgetIds(context);
        // screen of all widgets
        for (int widgetId : allWidgets) {
            String widgetSize = getWidgetSize(widgetId, context);
            if (widgetSize.equals("4x2c")) return true;
        }
        return false;
    }

    /**
     * Check if widget does not have an associated locId
     */
    public static boolean hasUnassignedWidget(Context context) {
        // get list of existing widgets
        int[] allLocIds = getAllWidgetLocIds(context);
        // screen of all widgets
        for (int locId : allLocIds) {
            // A loc_id of 0 is the value this method treats as "no location assigned"; one such
            // row is enough to return true.
            if (locId == 0) return true;
        }
        return false;
    }

    /**
     * True when at least one row has a non-zero widgetid; false when the table is empty or the
     * database cannot be opened.
     */
    public static boolean hasAnyWidget(Context context) {
        // return value
        boolean hasWidget = false;
        // make sure the widgets table exists
        ensureWidgetTable(context);
        if (Database.openStationDatabase(context)) {
            String[] columns = {"_id", "widgetid", "loc_id"};
            Cursor cur;
            cur = Database.database.query(true, "widgets", columns, "widgetid<>0", null, null, null, null, null);
            if (cur != null) {
                // moveToFirst returns false on an empty cursor, so its result alone answers
                // whether any row matched.
                hasWidget = cur.moveToFirst();
                cur.close();
            }
            Database.closeStationDatabase();
        }
        return hasWidget;
    }

    public static boolean widgetExists(int widgetId, Context appContext) {
        // make sure the widgets table exists
        ensureWidgetTable(appContext);
        if (!Database.openStationDatabase(appContext)) {
            Timber.d("widgetExists: could not open database.");
            return false;
        }
        // A database that cannot be opened also yields false, so callers cannot tell "missing"
        // from "unreadable".
        boolean res = false;
        String[] columns = {"widgetid"};
        Cursor cur;
        cur = Database.database.query("widgets", columns, "widgetid=" + widgetId, null, null, null, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                res = true;
            } else {
                Timber.d("widgetExists: widget id=" + widgetId + " not found");
            }
            cur.close();
        }
        Database.closeStationDatabase();
        return res;
    }

    // check if there is a widget using the status bar temperature notification
    public static boolean hasStatusTempWidget(Context context) {
        // make sure the widgets table exists
        ensureWidgetTable(context);
        // Besides answering, this method cancels the widget notifications whenever a query finds
        // no sb_temp row. It does not cancel them when the database cannot be opened.
        boolean res = false;
        if (!Database.openStationDatabase(context)) {
            Timber.d("widgetShowStatusTemp: could not open database.");
            return res;
        }
        String[] columns = {"widgetid"};
        Cursor cur;
        cur = Database.database.query("widgets", columns, "sb_temp=1", null, null, null, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                res = true;
            } else {
                Timber.d("widgetShowStatusTemp: no widget showing status bar temp");
                // This side effect means deleteWidget's own cancel after a false result repeats an
                // action already taken here, which is harmless since cancelling twice leaves the
                // same state.
                cancelWidgetNotifications(context);
            }
            cur.close();
        }
        Database.closeStationDatabase();
        return res;

    }


}
