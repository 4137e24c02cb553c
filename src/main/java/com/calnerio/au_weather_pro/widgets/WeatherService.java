/*
 * Keeps home-screen weather widgets current as a foreground service and, for widgets that follow
 * the device, tracks location to pick the nearest station. onStartCommand posts the foreground
 * notification, collects the widget ids to draw and passes them to updateWidgets. updateWidgets
 * resolves each widget's observation and forecast location, starts a background WidgetUpdateTask
 * when the station data is stale and the device is online, and then draws at once through
 * updateWidget from what is already stored. When the task finishes it draws that widget again with
 * the fresh data, and it rebuilds the notification when the widget shows the status-bar location.
 * updateWidget and updateForecastDays share the remoteViews field, so updateForecastDays must only
 * run after updateWidget has created the views for the current widget.
 */
package com.calnerio.au_weather_pro.widgets;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.Database;
import com.calnerio.au_weather_pro.Flavour;
import com.calnerio.au_weather_pro.LocationHelper;
import com.calnerio.au_weather_pro.MainDrawer;
import com.calnerio.au_weather_pro.NetworkRequestResult;
import com.calnerio.au_weather_pro.Station;
import com.calnerio.au_weather_pro.StationData;
import com.calnerio.au_weather_pro.StationSettings;
import com.calnerio.au_weather_pro.func.Network;
import com.calnerio.au_weather_pro.func.UvIndex;
import com.calnerio.au_weather_pro.threads.LocationService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import timber.log.Timber;

/**
 * Runs in the foreground so that widget refreshes and location requests can continue in the
 * background; onBind returns null, so components can only start it and never bind to it.
 */
public class WeatherService extends Service {
    /**
     * Set in onCreate and replaced in WidgetUpdateTask.onPostExecute; every database, preference
     * and location helper call in this service goes through it.
     */
    Context context;
    /**
     * Location shown in the status notification: -1 means none and leaves the generic
     * notification, 0 means follow the nearest location, and any other value is a fixed location
     * id.
     */
    private int homeLocId = -1;

    /**
     * Nearest forecast location as it was before location updates were requested, so the
     * last-known-location listener can tell whether the nearest location has since changed.
     */
    int closestLocId = -1;
    /**
     * Views for the widget being drawn; each call to updateWidget replaces them, and
     * updateForecastDays writes into whatever views that call created.
     */
    private RemoteViews remoteViews;
    private LocationCallback locationCallback;
    private FusedLocationProviderClient locationClient;
    private CancellationTokenSource cancellationSource;


    /**
     * Stores the application context in Common when the process has just started cold, so helpers
     * that read Common.appContext have one before any command arrives.
     */
    @Override
    public void onCreate(){
        Timber.d("WeatherService onCreate");
        context = this;
        if(Common.appContext==null) //must grab workback if a cold start
        {
            Timber.w("Common.theContext is dead: setting the service app context");
            Common.appContext = getApplicationContext();
        }
        super.onCreate();
    }


    /**
     * Stops location updates and cancels the pending token, then leaves foreground mode; the
     * notification is removed only when no status location is set, so a status temperature stays
     * visible after the service ends.
     */
    @Override
    public void onDestroy() {
        Timber.d("onDestroy service");
        Timber.d("stopLocationUpdates");
        // Each cleanup step sits in its own try block, so a failure removing location updates does
        // not stop the token from being cancelled or stopForeground from running.
        try {if (locationCallback!=null)
            locationClient.removeLocationUpdates(locationCallback);}catch(Exception e){Timber.e(e,"remove location updates error");}
        try {if (cancellationSource != null)
            cancellationSource.cancel();}catch(Exception e){Timber.e(e,"cancellation token error");}
        boolean removeNotification=false;
        if(homeLocId==-1)
            removeNotification=true;
        stopForeground (removeNotification);

        super.onDestroy();
    }

    /**
     * Runs for every start request: it refreshes the notification, reschedules the update check,
     * redraws the requested widgets, starts the clock ticker if a clock widget exists and, when a
     * widget follows the device, requests location updates.
     */
    @Override
    public int onStartCommand(Intent intent,int flags,int startId)
    {
        Timber.d("onStartCommand service");
        int[] widgetIds = null;

        Timber.i("initialiseService();");
        // Read before startForegroundNotification, because that method uses this id to choose
        // between the generic and the weather notification.
        homeLocId = WidgetManager.getStatusTempLocId(this);
        // startForeground is called before the widget and location work; Android expects a service
        // started with startForegroundService to call it promptly.
        startForegroundNotification();
        WidgetUtil.scheduleUpdateCheck(this, false);
        // A refresh that asks for a location update runs one location check first.
        if (intent != null && intent.getBooleanExtra("LOCATION_UPDATE", false)) startService(new Intent(this, LocationService.class));

        //get the passed in widget ID's
        try {
            // With START_STICKY the system may restart the service with a null intent; hasExtra
            // then throws, and the catch below falls back to every widget id stored in the
            // database.
            if(intent.hasExtra("com.calnerio.au_weather_pro.widgetIds"))
                widgetIds = intent.getIntArrayExtra("com.calnerio.au_weather_pro.widgetIds");
            else {
                Timber.d("No widget IDs passed: Using widget IDs from database.");
                widgetIds = WidgetManager.getAllWidgetIds(this); //update all widgets
            }
        }catch (Exception e)
        {
            // Any failure reading the extras, including a null intent, ends in a full redraw of
            // every known widget.
            Timber.e(e,"WeatherService.runService: getting widget extras");
            Timber.i("Using widget IDs from database.");
            widgetIds = WidgetManager.getAllWidgetIds(this); //update all widgets
        }

        // Draws the widgets before any location work starts, so widgets with a fixed location
        // update without waiting on a location fix.
        updateWidgets(widgetIds);

        // The clock layout needs a regular tick to keep its hour and minute text current, which a
        // weather refresh alone does not give.
        if (WidgetManager.has4x2cWidget(this))   //if one of the widgets needs the ticker
        {
            try
            {
                Common.startClockTicker(getApplicationContext()); //turn on the ticker
            }catch (Exception e){Timber.e(e,"Error starting ticker from weather service");}
        }

        // Location updates are needed only when some widget follows the nearest location instead
        // of a fixed one.
        if(WidgetManager.hasUnassignedWidget(this))
        {
            // Recorded now so the last-location listener can later compare it with the nearest id
            // worked out after a possible location change.
            closestLocId = Common.getNearestForecastLocId(context); // in case null location closest loc
            // A start while running replaces the callback, so the one an earlier start registered
            // is removed first.
            if (locationClient != null && locationCallback != null) locationClient.removeLocationUpdates(locationCallback);
            locationCallback = new WeatherLocationCallback(this);

            Timber.d("Starting super check");
            // Java binds && tighter than ||, so this passes when the favourite setting is on with
            // fine permission granted, or whenever coarse permission is granted.
            if (
                  (StationSettings.isFavouriteLocation(this)  &&
                    (ContextCompat.checkSelfPermission(this,
                                    "android.permission.ACCESS_FINE_LOCATION") ==
                    PackageManager.PERMISSION_GRANTED) ||
                            (ContextCompat.checkSelfPermission(this,
                            "android.permission.ACCESS_COARSE_LOCATION") ==
                            PackageManager.PERMISSION_GRANTED)
                  ))
            {

            locationClient = LocationServices.getFusedLocationProviderClient(this);
            // Priority follows the providers on hand: network on gives balanced power; network off
            // with GPS on gives high accuracy so the GPS wakes; neither on gives low power.
            int requestPriority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY; //to save battery
            if (!LocationHelper.isNetworkEnabled(this)) //if no network
            {
                if (LocationHelper.isGpsEnabled(this)) //just GPS on
                {
                    requestPriority = LocationRequest.PRIORITY_HIGH_ACCURACY; //top priority to wake up GPS
                    Timber.d("Google Services request: PRIORITY_HIGH_ACCURACY!!!");
                } else {
                    Timber.d("Google Services request: no network or GPS: LOW_POWER!!!");
                    requestPriority = LocationRequest.PRIORITY_LOW_POWER;
                }
            } else {
                Timber.d("Using: LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY");
                requestPriority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY; //to save battery
            }

            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(requestPriority)
                    .setFastestInterval(0) //ASAP
                    .setSmallestDisplacement(500);

            // Periodic updates arrive about every 15 minutes (900000 ms), no faster than every 5
            // minutes (300000 ms), and only after the device moves at least 500 metres.
            LocationRequest periodicRequest = LocationRequest.create()
                    .setPriority(requestPriority)
                    .setInterval(900000)//15mins
                    .setFastestInterval(300000)//5mins
                    .setSmallestDisplacement(500);
            locationCallback = new WeatherLocationCallback(this);
            // The callback receives later fixes; the last known location below covers the time
            // until the first periodic fix arrives.
            locationClient.requestLocationUpdates(periodicRequest,locationCallback, null /* Looper */);


                cancellationSource = new CancellationTokenSource();
                // A redraw happens when the last known location is stored as changed or when the
                // nearest forecast location now differs from closestLocId; updateWidgets(null)
                // then redraws every widget.
                locationClient.getLastLocation().addOnSuccessListener(location -> {
                            if( (LocationHelper.updateLocationIfChanged(location, context))||
                                (closestLocId != Common.getNearestForecastLocId(context)) //in case null location closest loc
                            )
                            {
                                Timber.i("Got location using LAST KNOWN");
                                updateWidgets(null);
                            }
                });

            }else {
                Timber.w("No location permission");
            }
        }
        // START_STICKY asks the system to restart the service after it is killed, which is why a
        // null intent has to be handled above.
        return START_STICKY;
    }

    /**
     * Builds the foreground notification and posts it under the fixed id 125, so each later call
     * replaces the same notification instead of adding another.
     */
    private void startForegroundNotification() {

        // The channel is created before the builder uses its id; on Android 8 and later a
        // notification on a missing channel is not shown.
        WidgetManager.ensureNotificationChannel(this, "main_channel" );
        Intent notificationIntent = new Intent(this, MainDrawer.class);
        int flags = 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, flags);
        String id = "main_channel";
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, id);

        mBuilder.setContentTitle(getText(R.string.app_name));
        mBuilder.setContentText("Checking local weather");
        mBuilder.setSmallIcon(R.drawable.raintoday);
        mBuilder.setGroup("AU_WEATHER");
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setPriority(Notification.PRIORITY_MIN);
        mBuilder.setTicker(getText(R.string.app_name));
        Notification notification = mBuilder.build();
        // For a status location the weather notification from WidgetManager replaces the generic
        // one; at -1 the "Checking local weather" text stays.
        if(homeLocId>=0)// if widget with favourite is currently active/in use set it to update
        {
            // A value of 0 is resolved once to the nearest id and stored back into the field, so
            // WidgetUpdateTask's homeLocId comparison later matches the resolved station id; for
            // example 0 may become 37, after which a finished update for location 37 refreshes the
            // notification.
            if(homeLocId==0)
                this.homeLocId=Common.getNearestForecastLocId(context);
            notification = WidgetManager.buildWearNotification(this.homeLocId,context);
        }
        //Build the notification
        int notificationId = 125;
        // From Android 10 the foreground service type is declared as location, which lets the
        // service receive location while running in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(notificationId,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(notificationId,
                    notification);
        }

    }
    /**
     * Downloads observations, forecast and UV data off the main thread for one widget, then
     * redraws that widget on the main thread when done.
     */
    private class WidgetUpdateTask extends AsyncTask<Integer, Integer, Long> {

        /**
         * appContext is used by the background work; contextRef is checked in onPostExecute so
         * that no redraw happens when the context has gone.
         */
        private  Context appContext;
        private WeakReference<Context> contextRef;
        public WidgetUpdateTask(Context context) {
            appContext = context;
            contextRef = new WeakReference<>(context);
        }
        /**
         * Filled from the execute arguments so onPostExecute can redraw the same widget with the
         * same locations.
         */
        int locationId = 0;
        int forecastLocId = 0;
        int widgetId = 0;
        /**
         * Parameters come in the order given by updateWidgets: station location id, forecast
         * location id, widget id.
         */
        protected Long doInBackground(Integer... params) {

            locationId=params[0];
            forecastLocId=params[1];
            widgetId=params[2];
            Timber.i("WeatherService: ASYNC Updating observations & forecasts (locId="+locationId+").");
            // Observations are fetched without an online check here; updateWidgets only starts
            // this task when Common.isNetworkConnected was true.
            StationData.refreshObservations(locationId,appContext);
            //ALWAYS download the forecast for a widget
            int flocId = forecastLocId;
            Context ctx = appContext;
            // The forecast is fetched only while online; the request body is a JSON object naming
            // the forecast location, for example {"location":42} for flocId 42.
            if (Common.isNetworkConnected(ctx)) {
                NetworkRequestResult result =
                        Network.postWws("/UpdateService.svc/fc", "{\"location\":" + flocId + "}", ctx);
                // An empty response leaves the stored forecast as it was, so the widget keeps
                // showing the previous forecast.
                if (!result.response.equals("")) {
                    Station.saveForecast(result.response, flocId, ctx);
                }
            }
            // Refreshed last, so the redraw in onPostExecute reads UV values along with the new
            // observations and forecast.
            UvIndex.updateUvIndex(locationId,appContext);
            return 1L;
        }

        /**
         * Runs on the main thread after doInBackground; it redraws the widget from the data just
         * stored.
         */
        protected void onPostExecute(Long result) {
            Context ctx = contextRef.get();
            // Skips the redraw when the weakly held context has been cleared.
            if(ctx!=null)
            {
                appContext = ctx;
                WeatherService.this.context = ctx;
                Timber.i("WeatherService: ASYNC update complete - updating widget");
                updateWidget(this.locationId,forecastLocId,widgetId);
                // Only the widget whose location is shown in the notification also rebuilds the
                // notification with the new temperature.
                if(locationId==homeLocId)
                {
                    startForegroundNotification(); //updates with new temp/location
                }
            }

        }


    }

    //Updates the widget views
    final void updateWidgets(int[] widgetIds) {

        // Draws each widget in widgetIds, resolving its station and forecast location, and starts
        // a background download for stale stations while online.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Timber.d("WeatherService: Starting.");

            // Null (a location change) redraws every widget. An empty array becomes the single id
            // -1, so the loop still runs once and widgetExists decides whether anything is drawn.
            if (widgetIds == null) {
                Timber.d("WeatherService:  widgetIds==null -  going with  location  from  settings");
                widgetIds = WidgetManager.getAllWidgetIds(context);
            } else if (widgetIds.length == 0) {
                Timber.d("WeatherService: no widget id passed - going with location from settings");
                widgetIds = new int[]{-1}; //update the widget using the default location id=-1
            }

            // Each id is handled on its own, so a widget still being configured, with no stored
            // record, is skipped without stopping the others.
            for (int wId : widgetIds) {
                if(!WidgetManager.widgetExists(wId,context)) {Timber.d("WeatherService: widgetId="+wId+" not found - configuring?");}else {
                Timber.d("WeatherService: widgetId=%s", wId);
                // A stored location id of 0 means the widget follows the device, so it is replaced
                // by the nearest forecast location id.
                int locId = WidgetManager.getWidgetLocId(wId, context);
                if (locId == 0) {
                    locId = Common.getNearestForecastLocId(context); //zero is ALWAYS closest id
                    Timber.d("WeatherService: going with closest locationId=%s", locId);
                } else {
                    Timber.d("WeatherService: widget locId=%s", locId);
                }

                // The forecast location is the one closest to the station's coordinates, so the
                // forecast matches the observations the widget shows.
                Location location = StationData.getStationLocation(locId, context);
                int flocId = Common.getClosestForecastLocId(context, location);

                // When the data is stale and the device is online, the task downloads new data and
                // redraws this widget again once it finishes.
                if (StationData.isStationStale(locId,this) && Common.isNetworkConnected(context)) //if data needs updating and we're online
                {
                    Timber.i("WidgetService: ASYNC Updating observations & forecasts (locId=" + locId + ").");
                    final WidgetUpdateTask widgetTask = new WidgetUpdateTask(context);
                    widgetTask.execute(locId,flocId,wId);
                } else {
                    Timber.i("WidgetService: not eligible for update.");
                }
                // Draws at once from stored data, so the widget never waits on the network; when a
                // task was started, its result replaces this drawing later.
                updateWidget(locId,flocId, wId); //update the widget view
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //Updates the widget view and sets the click handler
    protected void updateWidget(int locId, int flocId, int widgetId) {

        // Picks the layout from the widget's stored size, fills the station name and temperature,
        // forecast summary, wind and pressure, background and UV index, then pushes the views to
        // the AppWidgetManager.
        Timber.d("WeatherService: Updating widget=%s locId=%s flocId=%s", widgetId ,locId ,flocId );

        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(getApplicationContext());
        Context context = this.context;

        // Defaults come from the preferences first; a stored row for this widget then overrides
        // them, so a widget with no row still draws with the global settings.
        boolean bShowName = true;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Timber.d("retrieving widget widget_settings");
        bShowName = prefs.getBoolean("widget_name", true);
        int statusTemp =
                context.getSharedPreferences("AUWP_prefs", context.MODE_PRIVATE).getInt("status_temp", 1);

        int sb_colour=0;
        int widgetText =
                context.getSharedPreferences("AUWP_prefs", context.MODE_PRIVATE).getInt("widget_bg", 0);
        int widgetBack=context.getSharedPreferences("AUWP_prefs", context.MODE_PRIVATE).getInt("widget_back", 0);
        sb_colour=context.getSharedPreferences("AUWP_prefs", context.MODE_PRIVATE).getInt("sb_colour", 0);

        // A widget with no stored row keeps the 2x1 size and so gets the smallest layout.
        String size = "2x1";
        // The database is opened and closed within this block, so nothing else here relies on it
        // staying open.
        if (Database.openStationDatabase(context)) {

            // The row is matched on widgetid; only the first matching row is read.
            Cursor dataCursor = Database.database.query("widgets", new String[]{
                    "widgetid", "loc_id", "size", "textcolour", "background", "sb_temp", "sb_colour", "interval", "show_name"}, "widgetid=" + widgetId, null, null, null, null);
            if (dataCursor != null) {
                if (dataCursor.moveToFirst()) {
                    //region Location section
                    bShowName = dataCursor.getInt(dataCursor.getColumnIndex("show_name")) != 0;

                    //endregion
                    size = dataCursor.getString(dataCursor.getColumnIndex("size"));
                    Timber.d("widget id=" + widgetId + ": size=" + size);

                    //region Theme section
                    widgetText = dataCursor.getInt(dataCursor.getColumnIndex("textcolour"));
                    widgetBack = dataCursor.getInt(dataCursor.getColumnIndex("background"));
                    Timber.d("getWidgetSettings: widget id="+widgetId+": theme="+widgetBack);

                    statusTemp = dataCursor.getInt(dataCursor.getColumnIndex("sb_temp"));
                    Timber.d("getWidgetSettings: widget id="+widgetId+": sb_temp="+statusTemp);
                    sb_colour=dataCursor.getInt(dataCursor.getColumnIndex("sb_colour"));
                    Timber.d("getWidgetSettings: widget id="+widgetId+": sb_colour="+sb_colour);

                    //endregion

                } else {
                    Timber.w("getWidgetSettings: widget id=" + widgetId + ": no record");
                }
                dataCursor.close();
            } else {
                Timber.w("getWidgetSettings: widget id=" + widgetId + ": no cursor!");
            }
            Database.closeStationDatabase();
        } else {
            Timber.e("getWidgetSettings: widget id=" + widgetId + ": no database");
        }

        //This is in order to get the settings we're using below
        ContentValues values = new ContentValues();
        // The settings are gathered into one ContentValues so the drawing code below reads every
        // setting from a single place.
        values.put("show_name", bShowName);
        values.put("status_temp", statusTemp);
        values.put("widget_text", widgetText);
        values.put("widget_back", widgetBack);

        values.put("widgetid", widgetId);
        values.put("size", size);
        values.put("sb_colour", sb_colour);


        String widgetSize = values.getAsString("size");

        // Each known size maps to its own layout; any other size returns without drawing, so the
        // widget keeps its previous content.
        switch (widgetSize) {
            case "2x1":
                Timber.d("WeatherService: Updating widget 2x1, id=%s",widgetId);
                remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.ww_layout);
                break;
            case  "4x1":
                Timber.d("WeatherService: Updating widget 4x1, id=%s",widgetId);
                remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.ww_layout_4x1);
                break;
            case  "4x2c":
                Timber.d("WeatherService: Updating widget 4x2c, id=%s",widgetId);
                remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.ww_layout_4x2c);
                break;
            case  "4x2":
                Timber.d("WeatherService: Updating widget 4x2, id=%s",widgetId);
                remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.ww_layout_4x2);
                break;
            default:
                Timber.w("WeatherService.updateWidget: no valid widget layout found for size="+widgetSize+" widgetId="+widgetId);
                return;
        }

        Timber.i("updateWidgetView: widgetId=%s locId=%s flockId=%s",widgetId,locId,flocId);

        //setIntents allows widget to update full app to a specific tab
        class MyRemoteViews {
            /**
             * Attaches the tap action to the new views; the views and context are passed in, not
             * taken from the service fields.
             */
            private RemoteViews remoteViews;
            private Context context;

            public MyRemoteViews(RemoteViews remoteViews, Context context) {
                this.remoteViews = remoteViews;
                this.context = context;
            }

            public void setIntents(int widgetId, int locId, int flocId) {

                // The tap opens the app's start activity with the widget's location id as an
                // extra; FLAG_ACTIVITY_SINGLE_TOP reuses the activity when it is already on top.
                Intent intent = Flavour.getStartIntent(context);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The extra carries the widget's stored location id, which is 0 for a widget that
                // follows the device, not the resolved locId passed in.
                int locationId = WidgetManager.getWidgetLocId(widgetId, context);
                Timber.d("setIntents: locId=%s",locId);
                intent.putExtra("com.calnerio.au_weather_pro.loc_id", locationId);
                // The widget id is the request code, so each widget gets its own pending intent;
                // FLAG_CANCEL_CURRENT replaces the one from the previous drawing with the new
                // extras.
                PendingIntent clickIntent = PendingIntent.getActivity(context, widgetId,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.llWidgetRelative, clickIntent); //widgets
                remoteViews.setOnClickPendingIntent(R.id.relSummary, clickIntent);
            }
        }

        MyRemoteViews myViews = new MyRemoteViews(remoteViews, context);
        myViews.setIntents(widgetId, locId, flocId);


        // Colours come from stored settings, with the app's green, white, blue and red colours as
        // defaults when none is stored.
        int twidgetTempColour = Common.getInt("widgitTempColour", context , getResources().getColor(R.color.textgreen));
        int twidgetTextColour = Common.getInt("widgitTextColour", context , getResources().getColor(R.color.white));
        int twidgetMinColour = Common.getInt("minWidgitColour", context , getResources().getColor(R.color.widgetbluetemp));
        int twidgetMaxColour = Common.getInt("maxWidgitColour", context , getResources().getColor(R.color.redtemp));

        String msize=values.getAsString("size");

        if (remoteViews != null) {
            // Returns the station name at index 0 and the temperature at index 1.
            String[] stationInfo = StationData.getStationTemp(locId, context);  // 0 = name 1= temp

            if (values.getAsBoolean("show_name")) {

                remoteViews.setTextViewText(R.id.txtWWStation, stationInfo[0]);
                remoteViews.setViewVisibility(R.id.txtWWStation, View.VISIBLE);
                remoteViews.setTextColor(R.id.txtWWStation, twidgetTextColour);
            } else {
                remoteViews.setViewVisibility(R.id.txtWWStation, View.GONE);
            }
            // The letter C is stripped from the temperature, so "21C" is shown as "21" in the
            // temperature view.
            stationInfo[1] = stationInfo[1].replace("C","");

            remoteViews.setTextViewText(R.id.txtWWTemp, stationInfo[1]);
            remoteViews.setTextColor(R.id.txtWWTemp, twidgetTempColour);
        }


        Timber.d("Widget size=%s",msize);
        // The summary holds the icon at index 0, the minimum at 1 and the maximum at 2; a missing
        // minimum or maximum becomes an empty string.
        String[] currentFC = StationData.getForecastSummary(flocId, context);  // 0 = icon 1= min 2 = max 3= forecast
        String min = currentFC[1];
        if (min == null) min = "";
        String max = currentFC[2];
        if (max == null) max = "";

        //region wind and pressure observations
        String wind_pressure = "";
        StringBuilder windPressureText = new StringBuilder();
        // Builds the wind and pressure text from the station row: for example, Speed 15, SpeedKts
        // 8, WindDir NW and Pressure 1013 give "15km /8kt NW", a newline, then "1013hPa".
        if (Database.openStationDatabase(this)) {
            Cursor dataCursor = Database.database.query("Stations", new String[]{
                    "_id", "STATION_NAME", "Lat", "Lon", "SName", "State", "Timestamp", "Temp", "AppTemp",
                    "DewPoint", "Humidity", "DeltaT", "WindDir", "Speed", "Gust", "SpeedKts", "GustKts",
                    "Pressure", "Rain", "Low", "High", "Updated"}, "loc_id='" + locId + "'", null, null, null, null);
            if (dataCursor != null) {
                if (dataCursor.moveToFirst()) {

                    String wind = dataCursor.getString(dataCursor.getColumnIndex("Speed"));
                    String windKts = dataCursor.getString(dataCursor.getColumnIndex("SpeedKts"));
                    String windDir = dataCursor.getString(dataCursor.getColumnIndex("WindDir"));
                    // A missing speed becomes the text "null", because string concatenation turns
                    // null into that word.
                    wind = wind + "km /";
                    windKts = windKts + "kt ";
                    windPressureText.append(wind);
                    windPressureText.append(windKts);
                    // A missing wind direction is shown as a dash through Common.nullToDash.
                    wind = Common.nullToDash(windDir);
                    windPressureText.append(wind);
                    windPressureText.append("\n");
                    String pressure = dataCursor.getString(dataCursor.getColumnIndex("Pressure"));
                    pressure = pressure + "hPa";
                    // A pressure stored as "--" would give "--hPa"; that case is left out, so only
                    // the wind line is shown.
                    if (!pressure.equals("--hPa")) {
                        windPressureText.append(pressure);
                    }
                }
                dataCursor.close();
            }
            Database.closeStationDatabase();
            // When the database cannot be opened, the text stays empty and the wind and pressure
            // view shows nothing.
            wind_pressure = windPressureText.toString();
        }
        //endregion
        switch (msize) {
            // The 2x1 layout labels the temperatures, so a minimum of 12 and a maximum of 25 show
            // as "Lo 12 " and "Hi 25".
            case "2x1":
                min = "Lo " + min + " ";
                max = "Hi " + max;

                    // Background values 1 to 7 each pick a background drawable; 0, the default
                    // when nothing is stored, and any other value fall to the blank drawable.
                    switch (values.getAsInteger("widget_back")) {
                        case 1:
                            Timber.d("setWidgetBackground: Semi transp.");

                            remoteViews.setImageViewResource(R.id.imgWidgetBackground,
                                    R.drawable.au_weather_widget_trans);
                            break;
                        case 2:
                            Timber.d("setWidgetBackground: White");

                            remoteViews.setImageViewResource(R.id.imgWidgetBackground,
                                    R.drawable.au_weather_widget_white);



                            break;
                        case 3:
                            Timber.d("setWidgetBackground: Dark Grey");

                            remoteViews.setImageViewResource(R.id.imgWidgetBackground,
                                    R.drawable.au_weather_widget_grey);



                            break;
                        case 4:
                            Timber.d("setWidgetBackground: Black");
                            remoteViews.setImageViewResource(R.id.imgWidgetBackground,
                                    R.drawable.au_weather_widget_black);

                            break;
                        case 5:
                            Timber.d("setWidgetBackground: Blue Sky");

                            remoteViews.setImageViewResource(R.id.imgWidgetBackground,
                                    R.drawable.au_weather_widget_sky);

                            break;
                        case 6:
                            Timber.d("setWidgetBackground: Rainbow.");
                            remoteViews.setImageViewResource(R.id.imgWidgetBackground,
                                    R.drawable.au_weather_widget_rainbow);

                            break;
                        case 7:
                            Timber.d("setWidgetBackground: transparent");
                            remoteViews.setImageViewResource(R.id.imgWidgetBackground,
                                    R.drawable.au_weather_widget_trans2);

                            break;
                    default:
                            if(Common.isDebug)
                            Timber.d("setWidgetBackground: tranparent");
                        remoteViews.setImageViewResource(R.id.imgWidgetBackground,
                                R.drawable.blank);

                        break;
                    }


                break;
            // The clock layout drops the letter C from the minimum and maximum and fills the
            // forecast text and the current hour, minute and AM/PM from Common.
            case "4x2c": //Clock
                min = min.replace("C", "");
                max = max.replace("C", "");

                // A failure here is logged, and the forecast symbol and temperatures below are
                // still set.
                try {
                    remoteViews.setTextViewText(R.id.txtWWforecast, currentFC[0]);
                    remoteViews.setTextColor(R.id.txtWWforecast, twidgetTextColour);
                    remoteViews.setTextViewText(R.id.txtWWhour, Common.getHourString(context));
                    remoteViews.setTextViewText(R.id.txtWWminute, Common.getMinuteString());
                    remoteViews.setTextViewText(R.id.txtWWamPM, Common.getAmPm( context));

                }catch (Exception e) {
                    Timber.e(e,"WeatherService.updateWidgetView: failed to update clock");
                }



                break;
            case "4x2": //Forecast days
                // The 4x2 layout puts wind and pressure on one line, joined by two spaces instead
                // of a newline.
                wind_pressure = wind_pressure.replace("\n", "  ");

                // Runs after the size switch has created remoteViews for this widget, so the
                // forecast days go into this widget's views.
                updateForecastDays(flocId, twidgetTextColour, twidgetMinColour, twidgetMaxColour);
                break;
            case "4x1":
                updateForecastDays(flocId, twidgetTextColour, twidgetMinColour, twidgetMaxColour);
                break;

            default:
                Timber.w("WeatherService.updateWidgetView: no valid widget layout found for size="+msize+" widgetId="+widgetId);
        }

        // The fourth summary entry picks the night form of the forecast image when it equals
        // "night".
        boolean isNight = currentFC[3].equals("night");
        int resource = Common.getForecastImageResource(currentFC[0], isNight);
        // the 2x1 widget shows no wind/pressure and no UV index
        boolean showUv = true;
        // Views missing from a layout raise here; the exception is logged and the UV step and push
        // to the widget still run.
        try {
            remoteViews.setImageViewResource(R.id.imgWWSymbol, resource);
            remoteViews.setTextViewText(R.id.txtWWmin, min);
            remoteViews.setTextViewText(R.id.txtWWmax, max);
            remoteViews.setTextColor(R.id.txtWWmin, twidgetMinColour);
            remoteViews.setTextColor(R.id.txtWWmax, twidgetMaxColour);
            // Wind and pressure are set only on the larger layouts; for 2x1 the flag also stops
            // the UV text below.
            if(!msize.equals("2x1")) {
                remoteViews.setTextViewText(R.id.txtWWwindpres, wind_pressure);
                remoteViews.setTextColor(R.id.txtWWwindpres, twidgetTextColour);
            } else {
                showUv = false;
            }
        }catch (Exception e){
            Timber.e(e,"WeatherService.updateWidgetView: failed to update widget");
        }

        //region displayUvInfo
        if (showUv) {
        String[] uv = UvIndex.getUvIndex(locId, context);
        // An empty first entry means there is no UV data, so the UV view is hidden.
        if(uv[0].equals("")){
            remoteViews.setViewVisibility(R.id.txtWWUV, View.GONE);
            Timber.d("displayUvInfo: No UV values found for widget.");
        }else {
            try {
                // The second entry is parsed as a whole number; text that does not parse goes to
                // the catch, and the UV view keeps whatever it held.
                int uvIndex = Integer.parseInt(uv[1]);
                int colour;
                String prefix = "UV";
                String suffix = "";

                // For example, an index of 7 gives the text "UV7", which the switch below colours
                // orange with rgb(255, 175, 25).
                String txt = prefix + uvIndex + suffix;
                Timber.d("displayUvInfo: UV values found for widget = %s",Arrays.toString(uv));
                remoteViews.setTextViewText(R.id.txtWWUV, txt);
                remoteViews.setViewVisibility(R.id.txtWWUV, View.VISIBLE);

                // Colour bands are 0–2 green, 3–5 yellow, 6–7 orange, 8–10 the app red and 11–20
                // purple.
                switch (uvIndex) {
                    case 0:
                    case 1:
                    case 2: //LOW
                        colour = Color.GREEN;
                        remoteViews.setTextColor(R.id.txtWWUV, colour);
                        break;
                    case 3:
                    case 4:
                    case 5: //MODERATE
                        colour = Color.YELLOW;
                        remoteViews.setTextColor(R.id.txtWWUV, colour);
                        break;
                    case 6:
                    case 7: //HIGH
                        colour = Color.rgb(255, 175, 25);
                        remoteViews.setTextColor(R.id.txtWWUV, colour);
                        break;
                    case 8:
                    case 9:
                    case 10: //VERY HIGH
                        colour = getResources().getColor(R.color.redtemp);
                        remoteViews.setTextColor(R.id.txtWWUV, colour);
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16: //EXTREME
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        colour = getResources().getColor(R.color.uvpurple);
                        remoteViews.setTextColor(R.id.txtWWUV, colour);
                        break;
                    // An index below 0 or above 20 hides the UV view, even though its text was
                    // already set.
                    default:
                        remoteViews.setViewVisibility(R.id.txtWWUV, View.GONE);
                }
            } catch (Exception e) {
                Timber.e(e,"WeatherService.displayUvInfo");
            }
        }
        }
        //endregion

        // Instruct the widget manager to update the widget
        try {
            // Sends the finished views to the launcher; only this call makes the changes visible
            // on the home screen.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        } catch (Exception e) {
            Timber.e(e,"Could not update widget");
        }


    }








    /**
     * Fills up to three forecast day rows from the stored forecast list, using the same colours as
     * the main widget text.
     */
    private void updateForecastDays(int flocId, int twidget_text_colour, int twidgetMinColour, int twidgetMaxColour) {

            Timber.i("updateForecastDays for flocId=%s",flocId);
            ArrayList<HashMap<String, Object>> days;

            // The list holds one map per day, with the keys forecast, min, max, icon and day.
            days = StationData.loadForecastList(this, flocId, 0); //get the summary forecast info

            // All three rows start hidden and are shown one by one, so days missing from the list
            // stay hidden instead of keeping older values.
            remoteViews.setViewVisibility(R.id.rlDay1, View.GONE);//hide the whole rl group and reveal one by one
            remoteViews.setViewVisibility(R.id.rlDay2, View.GONE);
            remoteViews.setViewVisibility(R.id.rlDay3, View.GONE);
            // Each day's colours are set in their own try block, so a layout lacking one row's
            // views still gets the others coloured.
            try {
            remoteViews.setTextColor(R.id.txtDay1, twidget_text_colour);
            remoteViews.setTextColor(R.id.txtMin1, twidgetMinColour);
            remoteViews.setTextColor(R.id.txtMax1, twidgetMaxColour);
            }catch(Exception e){
                Timber.e("Error setting remote view colour day 1");
            }
            try {
            remoteViews.setTextColor(R.id.txtDay2, twidget_text_colour);
            remoteViews.setTextColor(R.id.txtMin2, twidgetMinColour);
            remoteViews.setTextColor(R.id.txtMax2, twidgetMaxColour);
            }catch(Exception e){
                Timber.e("Error setting remote view colour day 2");
            }
            try {
            remoteViews.setTextColor(R.id.txtDay3, twidget_text_colour);
            remoteViews.setTextColor(R.id.txtMin3, twidgetMinColour);
            remoteViews.setTextColor(R.id.txtMax3, twidgetMaxColour);
            }catch(Exception e){
                Timber.e("Error setting remote view colour day 3");
            }
            HashMap<String, Object> f;
            String min;
            String max;
            int icon;
            String day;
            // An empty list leaves all three rows hidden.
            if (days.isEmpty()) {
                Timber.w("updateForecastDays forecast data is empty!");
            } else {
                try {
                    f = days.get(0);
                    // A day whose forecast text is empty keeps its row hidden.
                    if (!f.get("forecast").toString().equals("")) {
                        try {
                            min = f.get("min").toString();
                            remoteViews.setTextViewText(R.id.txtMin1, min);
                            max = f.get("max").toString();
                            remoteViews.setTextViewText(R.id.txtMax1, max);
                            // The icon entry is parsed as an integer and used directly as a
                            // drawable resource id.
                            icon = Integer.parseInt(f.get("icon").toString());
                            remoteViews.setImageViewResource(R.id.imgDay1, icon);
                            day = f.get("day").toString();
                            remoteViews.setTextViewText(R.id.txtDay1, day);
                        }catch (Exception e)
                        {
                            Timber.e("Error setting remote view item Day 1" );
                        }
                        // The row is shown even when setting one of its fields failed, so it may
                        // show partial values.
                        remoteViews.setViewVisibility(R.id.rlDay1, View.VISIBLE);

                    }
                    // Returns early when the list has fewer days, leaving the remaining rows
                    // hidden.
                    if (days.size() < 2) return;
                    f = days.get(1);
                    if (!f.get("forecast").toString().equals("")) {
                        try {
                            min = f.get("min").toString();
                            remoteViews.setTextViewText(R.id.txtMin2, min);
                            max = f.get("max").toString();
                            remoteViews.setTextViewText(R.id.txtMax2, max);
                            icon = Integer.parseInt(f.get("icon").toString());
                            remoteViews.setImageViewResource(R.id.imgDay2, icon);
                            day = f.get("day").toString();
                            remoteViews.setTextViewText(R.id.txtDay2, day);

                        }catch(Exception e)
                        {
                            Timber.e("Error setting remote view item Day 2" );
                        }
                        remoteViews.setViewVisibility(R.id.rlDay2, View.VISIBLE);
                    }
                    if (days.size() < 3) return;
                    f = days.get(2);
                    if (!f.get("forecast").toString().equals("")) {

                        try {
                            min = f.get("min").toString();
                            remoteViews.setTextViewText(R.id.txtMin3, min);
                            max = f.get("max").toString();
                            remoteViews.setTextViewText(R.id.txtMax3, max);
                            icon = Integer.parseInt(f.get("icon").toString());
                            remoteViews.setImageViewResource(R.id.imgDay3, icon);
                            day = f.get("day").toString();
                            remoteViews.setTextViewText(R.id.txtDay3, day);

                        }catch(Exception e)
                        {
                            Timber.e("Error setting remote view item Day 3" );
                        }
                        remoteViews.setViewVisibility(R.id.rlDay3, View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A missing key in a day's map makes toString throw; it is caught here, and
                    // the rows not reached stay hidden.
                    Timber.e(e);
                }
            }
        }

}
