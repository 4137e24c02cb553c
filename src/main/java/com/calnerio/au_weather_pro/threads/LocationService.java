/*
 * Runs a short foreground location check. It stores any new fix and, when the position or the
 * nearest forecast location changes, refreshes widgets and broadcasts an update. onStartCommand
 * decides whether a check is needed, posts a notification and arms a stop timer. It then either
 * registers two fused-provider requests plus last-known and current-location queries, or hands the
 * work to the LocationManager library with a LocationChangeListener. Every result is compared
 * against startLocId, taken before any request. The static running flag blocks overlapping starts
 * until onDestroy clears it, and onDestroy also removes the callback and cancels the token created
 * during the check.
 */
package com.calnerio.au_weather_pro.threads;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.LocationHelper;
import com.calnerio.au_weather_pro.MainDrawer;
import com.calnerio.au_weather_pro.StationData;
import com.calnerio.au_weather_pro.StationSettings;
import com.calnerio.au_weather_pro.widgets.WidgetManager;
import com.calnerio.au_weather_pro.widgets.WidgetUtil;
import com.yayandroid.locationmanager.LocationManager;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;

import timber.log.Timber;

public class LocationService extends Service {
    /**
     * Location id whose temperature drives the notification icon. It stays -1 when no status
     * temperature location is set, and onDestroy uses that value to decide whether the
     * notification is removed.
     */
    private int locId = -1;
    private FusedLocationProviderClient locationClient;
    private LocationCallback cancelLocationCallback;
    private CancellationTokenSource cancelTokenSrc;
    /**
     * Set in onCreate to the shared app context when one exists, otherwise to the application
     * context. Callbacks in this package read it directly.
     */
    Context context;
    /**
     * Shared by all instances. It is set on the first start and cleared only in onDestroy, so a
     * second onStartCommand during a check does nothing.
     */
    static boolean running = false;
    /**
     * Nearest forecast location id read before any location request. Callbacks compare against it
     * to detect that a new fix moved the device into a different forecast area.
     */
    int startLocId = -1;

    /**
     * Refreshes widgets before broadcasting, so listeners that react to the broadcast read updated
     * data, then ends the service. Several callbacks in one check can reach it.
     */
    final void broadcastUpdateAndStop() {
        Timber.i("Broadcasting update & stopping service");
        WidgetUtil.refreshWidgets(this);

        Intent intent = new Intent();
        intent.setAction("com.calnerio.au_weather.LOCATION_UPDATED");
        context.sendBroadcast(intent);

        stopSelf();
    }

    @Override
    public void onCreate() {
        context = Common.appContext != null ? Common.appContext : getApplicationContext();
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy service");

        Timber.d("stopLocationUpdates");
        try {
            // locationClient and cancelLocationCallback are both assigned only on the
            // active-request path, client first. A non-null callback therefore implies a non-null
            // client.
            if (cancelLocationCallback != null) locationClient.removeLocationUpdates(cancelLocationCallback);
        } catch (Exception e) {
            Timber.e(e, "remove location updates error");
        }
        try {
            if (cancelTokenSrc != null)
                cancelTokenSrc.cancel();
        } catch (Exception e) {
            Timber.e(e, "cancleation token error");
        }

        // Passing true removes the notification. It is kept only when a temperature location was
        // found (locId != -1).
        stopForeground(locId == -1);
        running = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeat start returns the default start mode without changing any state.
        if (running) {
            Timber.w("Already running, not running again");
            return super.onStartCommand(intent, flags, startId);
        } else {
            running = true;

            // A check runs only when an unassigned widget or a favourite depends on the current
            // location. Otherwise the service stops at once in the else branch.
            if (WidgetManager.hasUnassignedWidget(this) || StationSettings.isFavouriteLocation(this)) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean useActiveLocRequest = prefs.getBoolean("active_location", false);
                Timber.i("use active location request=%s", useActiveLocRequest);

                Timber.i("Starting location check");

                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainDrawer.class), 0);

                WidgetManager.ensureNotificationChannel(this, "main_channel");

                // Upper bound on the check's life: 5 s for the library path, and 25 s when active
                // requests wait for a fresh fix.
                int killTimer = 5000;
                if (useActiveLocRequest) {
                    killTimer = 25000;
                }

                locId = WidgetManager.getStatusTempLocId(this);
                int tempIconId = R.drawable.raintoday;
                if (locId != -1) {
                    String temp = "";
                    try {
                        // 0 stands for the nearest forecast location
                        int tempLocId = locId;
                        if (tempLocId == 0) {
                            tempLocId = Common.getNearestForecastLocId(context);
                        }
                        // Index 1 of the returned array is read as the temperature text, and the
                        // °C suffix is stripped before getTempIcon, e.g. "23°C" becomes "23". Any
                        // exception leaves the default rain icon.
                        temp = StationData.getStationTemp(tempLocId, context)[1];
                        temp = temp.replace("\u00b0C", "");
                        tempIconId = WidgetUtil.getTempIcon(temp,context);
                    } catch (Exception e) {
                        Timber.w("Could nto get temp icon for loc_id=%s", locId);
                    }
                    // A blank temperature icon falls back to the same rain icon used when no
                    // temperature location is set.
                    if(tempIconId == R.drawable.blank) tempIconId = R.drawable.raintoday;
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "main_channel");
                builder.setContentTitle(getText(R.string.app_name));
                builder.setContentText("Checking local weather");
                builder.setSmallIcon(tempIconId);
                builder.setGroup("AU_WEATHER");
                builder.setContentIntent(contentIntent);
                builder.setPriority(Notification.PRIORITY_MIN);
                builder.setTicker(getText(R.string.app_name));
                Notification notification = builder.build();


                // Id 125 is reused on every check, so each run replaces the same notification.
                // From Android Q the location service type is passed as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(125, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                } else {
                    startForeground(125, notification);
                }

                final int killTimerFinal = killTimer;
                // new Handler() binds to the looper of the calling thread, which for
                // onStartCommand is the main thread. stopSelf ends the check even when no callback
                // ever arrives, and onDestroy then tidies up.
                new Handler().postDelayed(() -> {
                    Timber.w("DEATH TIMER: Stopping location check");
                    stopSelf();
                }, killTimerFinal);

                // Read before any request is made, so later callbacks can tell whether the nearest
                // forecast location has changed.
                startLocId = Common.getNearestForecastLocId(context);
                // Used only by the library path: keeps tracking, uses Play Services without asking
                // for the settings dialog, and also allows the default providers.
                LocationConfiguration locationConfig = new LocationConfiguration.Builder()
                        .keepTracking(true)
                        .useGooglePlayServices(new GooglePlayServicesConfiguration.Builder()
                                .askForSettingsApi(false)
                                .build())
                        .useDefaultProviders(new DefaultProviderConfiguration.Builder()
                                .build())
                        .build();


                if (useActiveLocRequest) {
                    Timber.d("Starting super check");
                    // Fine permission counts only when a favourite uses the current location,
                    // while coarse permission alone is enough in every case. Without either
                    // permission no request is made and the kill timer stops the service.
                    if ((StationSettings.isFavouriteLocation(this) && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationClient = LocationServices.getFusedLocationProviderClient(this);

                        // movementRequest reports after every 20 m of movement with no rate limit.
                        // intervalRequest asks for a fix every 60 s but accepts one as often as
                        // every second.
                        LocationRequest movementRequest = LocationRequest.create()
                                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                .setFastestInterval(0)
                                .setSmallestDisplacement(20);

                        LocationRequest intervalRequest = LocationRequest.create()
                                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                .setInterval(60 * 1000)
                                .setFastestInterval(1 * 1000);

                        // Without GPS, both requests drop to balanced power when the network
                        // provider is on, or to low power when neither provider is on.
                        if (!LocationHelper.isGpsEnabled(this)) {
                            Timber.w("GPS location provider not available");
                            if (LocationHelper.isNetworkEnabled(this)) {
                                Timber.d("Google Services request: PRIORITY_BALANCED_POWER_ACCURACY");
                                movementRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                                intervalRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

                            } else {
                                Timber.d("Google Services request: no network or GPS: LOW_POWER!!!");
                                movementRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                                intervalRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                            }
                        } else {
                            Timber.i("Using GPS");
                        }
                        cancelLocationCallback = new LocationUpdateCallback(this);

                        // One callback for both requests, so onDestroy can remove it
                        locationClient.requestLocationUpdates(movementRequest,
                                cancelLocationCallback,
                                null /* Looper */);
                        locationClient.requestLocationUpdates(intervalRequest,
                                cancelLocationCallback,
                                null /* Looper */);


                        // Token for getCurrentLocation. onDestroy cancels it so a pending fix is
                        // abandoned once the service stops.
                        cancelTokenSrc = new CancellationTokenSource();

                        // The cached fix gives a quick answer. The listener may receive null when
                        // no fix is cached, and it passes that straight to
                        // updateLocationIfChanged.
                        Task<Location> lastLocationTask = locationClient.getLastLocation();
                        lastLocationTask.addOnSuccessListener(location -> {
                            boolean locationChanged = LocationHelper.updateLocationIfChanged(location, context);
                            // A change counts when the stored location moved or the nearest
                            // forecast id now differs from startLocId. Otherwise the service keeps
                            // waiting for another result or for the kill timer.
                            if (locationChanged || startLocId != Common.getNearestForecastLocId(context)) {
                                Timber.i("Got location using LAST KNOWN");
                                broadcastUpdateAndStop();
                            }
                        });

                        // Asks for a fresh high-accuracy fix alongside the cached one. Whichever
                        // reports a change first stops the service.
                        Task<Location> currentLocationTask = locationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cancelTokenSrc.getToken());
                        currentLocationTask.addOnSuccessListener(location ->
                        {
                            Timber.d("onLocationResult=%s", location);
                            boolean locationChanged = LocationHelper.updateLocationIfChanged(location, context);
                            if (locationChanged || startLocId != Common.getNearestForecastLocId(context)) {
                                Timber.i("Got location using GPS");
                                broadcastUpdateAndStop();

                            }
                        });
                    } else {
                        Timber.w("No location permission");
                    }
                } else {
                    // The library reports to LocationChangeListener, and get() starts the request.
                    // The kill timer armed above stops the service if the listener does not.
                    LocationManager.Builder locWorkBuilder = new LocationManager.Builder(getApplicationContext())
                            .configuration(locationConfig);
                    locWorkBuilder.notify(new LocationChangeListener(this));
                    locWorkBuilder.build().get();
                }
            } else {
                Timber.w("No nearest widgets or stations found - not updating location");
                // Stops straight away and returns the default start mode, without posting a
                // notification.
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed while the check is
        // running.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
