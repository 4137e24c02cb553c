/*
 * Static helpers for the home-screen widgets: they schedule and cancel one periodic,
 * network-constrained WorkManager job under the unique name UPDATE_CHECK_WORKER, start
 * WeatherService with optional widget ids and a location flag, and map temperature text to a
 * drawable id. The refresh entry points all lead into startWeatherService. That method first
 * checks whether any widget exists: with none it cancels the job and stops, and with
 * forceReschedule it reschedules before sending the service intent. getTempIcon rounds the text to
 * an int and picks the colour or the monochrome table by the sb_colour setting. Both tables cover
 * -20..50 and share the same out-of-range rules.
 */
package com.calnerio.au_weather_pro.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.Flavour;
import com.calnerio.au_weather_pro.threads.WorkerUtil;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Holds no state; the private constructor throws, so the class is never instantiated.
 */
public class WidgetUtil {

    private WidgetUtil() {
        throw new IllegalStateException("static class only");
    }


    /**
     * Ensures one periodic update job exists. With forceRefresh and an active job, the job is
     * cancelled first so the check below enqueues a fresh one at the current interval. Without
     * forceRefresh an active job is left alone, so a changed interval only takes effect on a
     * forced call.
     */
    public static void scheduleUpdateCheck(Context context, boolean forceRefresh) {
        // Interval in minutes from the update_interval setting, 30 if unset; WorkManager raises
        // periods below its 15-minute minimum instead of rejecting them.
        int interval = Common.getInt("update_interval", context, 30);

        if(forceRefresh && WorkerUtil.hasActiveWorker("UPDATE_CHECK_WORKER", context)) {

            Timber.i("Forcing reschedule at %s minute intervals", interval);

            cancelUpdateCheck(context);
        }

        Timber.d("scheduleUpdateCheck: scheduling %sm updates", interval );

        // This second check decides whether to enqueue; after a forced cancel it is expected to
        // find no active job.
        if(WorkerUtil.hasActiveWorker("UPDATE_CHECK_WORKER", context)) {
            Timber.i("schedulePeriodicUpdateCheck: found active worker for id/tag=%s - not scheduling again", "UPDATE_CHECK_WORKER");
        } else {

            // The job runs only while a network connection is available; WorkManager holds it back
            // until then.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // UpdateWorker runs once per period of interval minutes.
            PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(
                    UpdateWorker.class,
                    interval,
                    TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .build();

            // REPLACE swaps any queued job of this unique name for the new request, so at most one
            // periodic job with this name is queued.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("UPDATE_CHECK_WORKER", ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest);
        }
    }

    /**
     * Example: "23.6" rounds to 24 and maps to p24 or p24c, and "-0.4" rounds to 0. Text that
     * fails to parse, including null or empty text, falls back to 99. The text "NaN" parses, and
     * Math.round turns it into 0.
     */
    public static int getTempIcon(String currentTemp, Context context) {
        int temperature;

        try {
            // Math.round rounds half up on the double: 24.5 gives 25 and -24.5 gives -24 before
            // the cast to int.
            temperature = (int) Math.round(Double.parseDouble(currentTemp));
        } catch (Exception e) {
            Timber.w(e, "getTempIcon: Could not convert temperature '" + currentTemp + "' to int.");
            // 99 marks an unknown temperature and maps to a blank icon
            temperature = 99;
        }

        // Theme setting sb_colour defaults to 1; only the value 2 selects the colour table, and
        // every other value selects the monochrome one.
        int widgetTheme = Common.getInt("sb_colour", context, 1);

        boolean adsEnabled = Flavour.adsEnabled;

        return widgetTheme == 2 ? WidgetUtil.getColourIcon(temperature) : WidgetUtil.getMonochromeIcon(temperature);
    }

    /**
     * Cancels only when WorkerUtil reports an active worker under the unique name; otherwise it
     * just logs, so calling it with nothing scheduled changes nothing.
     */
    static void cancelUpdateCheck(Context context) {
        if(WorkerUtil.hasActiveWorker("UPDATE_CHECK_WORKER", context)) {
            Timber.d("Removing update worker.");
            WorkerUtil.cancelWorkers("UPDATE_CHECK_WORKER", context);
        } else {
            Timber.d("No update workers found to remove");
        }
    }

    /**
     * Refreshes all widgets: no widget id goes on the intent, and neither a reschedule nor a
     * location update is requested.
     */
    public static void refreshWidgets(Context context){
        Timber.d("A: updateLocation=%s", false);
        startWeatherService(context, null, false, false);
    }

    /**
     * Refreshes one widget by id; startWeatherService wraps the id in a one-element array extra.
     */
    public static void refreshWidget(Context context, Integer widgetId, boolean updateLocation){
        Timber.d("B: updateLocation=%s", updateLocation);
        startWeatherService(context, widgetId, false, updateLocation);
    }

    /**
     * If no widget exists, the update worker is cancelled and the service is not started. This
     * stops periodic work once the last widget is gone. forceReschedule=true forces a
     * reschedule of the worker at the current interval.
     */
    public static void startWeatherService(Context context, Integer widgetId, boolean forceReschedule, boolean updateLocation){
        Timber.d("C: updateLocation=%s", updateLocation);

        // With no placed widget there is nothing to update, so no service is started; a reschedule
        // only happens when at least one widget exists.
        if (!WidgetManager.hasAnyWidget(context)) {
            cancelUpdateCheck(context);
            return;
        } else {
            // forceReschedule passes straight through as forceRefresh, so an active job is
            // cancelled and enqueued again.
            if (forceReschedule) {
                scheduleUpdateCheck(context, forceReschedule);
            }
        }

        if (context == null) {
            Common.logInfo("Common.startWeatherService: Not starting service: null context passed");
        } else {
            // Explicit intent aimed at WeatherService.
            Intent i = new Intent();
            i.setClass(context, WeatherService.class);
            // With a null widgetId the ids extra is left out entirely rather than sent as an empty
            // array.
            if (widgetId != null) {
                int[] appWidgetIds = new int[1];
                appWidgetIds[0] = widgetId;
                i.putExtra("com.calnerio.au_weather_pro.widgetIds", appWidgetIds);
            }

            // Always attached, so the service can read the flag whether it is true or false.
            i.putExtra("LOCATION_UPDATE", updateLocation);

            // From Android O, apps in the background cannot start plain services, so
            // startForegroundService is used. The service must then call startForeground soon
            // after it starts, or the system raises an error.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(i);
            } else {
                context.startService(i);
            }
        }
    }

    /**
     * Colour icon lookup: each whole degree from -20 to 50 has its own drawable. Positive values
     * use the prefix p and negative values the prefix m, each with a c suffix.
     */
    public static int getColourIcon(int temperature) {
        int largeIcon;
        switch (temperature) {
            case 50:
                largeIcon = R.drawable.p50c;
                break;
            case 49:
                largeIcon = R.drawable.p49c;
                break;
            case 48:
                largeIcon = R.drawable.p48c;
                break;
            case 47:
                largeIcon = R.drawable.p47c;
                break;
            case 46:
                largeIcon = R.drawable.p46c;
                break;
            case 45:
                largeIcon = R.drawable.p45c;
                break;
            case 44:
                largeIcon = R.drawable.p44c;
                break;
            case 43:
                largeIcon = R.drawable.p43c;
                break;
            case 42:
                largeIcon = R.drawable.p42c;
                break;
            case 41:
                largeIcon = R.drawable.p41c;
                break;
            case 40:
                largeIcon = R.drawable.p40c;
                break;
            case 39:
                largeIcon = R.drawable.p39c;
                break;
            case 38:
                largeIcon = R.drawable.p38c;
                break;
            case 37:
                largeIcon = R.drawable.p37c;
                break;
            case 36:
                largeIcon = R.drawable.p36c;
                break;
            case 35:
                largeIcon = R.drawable.p35c;
                break;
            case 34:
                largeIcon = R.drawable.p34c;
                break;
            case 33:
                largeIcon = R.drawable.p33c;
                break;
            case 32:
                largeIcon = R.drawable.p32c;
                break;
            case 31:
                largeIcon = R.drawable.p31c;
                break;
            case 30:
                largeIcon = R.drawable.p30c;
                break;
            case 29:
                largeIcon = R.drawable.p29c;
                break;
            case 28:
                largeIcon = R.drawable.p28c;
                break;
            case 27:
                largeIcon = R.drawable.p27c;
                break;
            case 26:
                largeIcon = R.drawable.p26c;
                break;
            case 25:
                largeIcon = R.drawable.p25c;
                break;
            case 24:
                largeIcon = R.drawable.p24c;
                break;
            case 23:
                largeIcon = R.drawable.p23c;
                break;
            case 22:
                largeIcon = R.drawable.p22c;
                break;
            case 21:
                largeIcon = R.drawable.p21c;
                break;
            case 20:
                largeIcon = R.drawable.p20c;
                break;
            case 19:
                largeIcon = R.drawable.p19c;
                break;
            case 18:
                largeIcon = R.drawable.p18c;
                break;
            case 17:
                largeIcon = R.drawable.p17c;
                break;
            case 16:
                largeIcon = R.drawable.p16c;
                break;
            case 15:
                largeIcon = R.drawable.p15c;
                break;
            case 14:
                largeIcon = R.drawable.p14c;
                break;
            case 13:
                largeIcon = R.drawable.p13c;
                break;
            case 12:
                largeIcon = R.drawable.p12c;
                break;
            case 11:
                largeIcon = R.drawable.p11c;
                break;
            case 10:
                largeIcon = R.drawable.p10c;
                break;
            case 9:
                largeIcon = R.drawable.p9c;
                break;
            case 8:
                largeIcon = R.drawable.p8c;
                break;
            case 7:
                largeIcon = R.drawable.p7c;
                break;
            case 6:
                largeIcon = R.drawable.p6c;
                break;
            case 5:
                largeIcon = R.drawable.p5c;
                break;
            case 4:
                largeIcon = R.drawable.p4c;
                break;
            case 3:
                largeIcon = R.drawable.p3c;
                break;
            case 2:
                largeIcon = R.drawable.p2c;
                break;
            case 1:
                largeIcon = R.drawable.p1c;
                break;
            case 0:
                largeIcon = R.drawable.p0c;
                break;
            case -1:
                largeIcon = R.drawable.m1c;
                break;
            case -2:
                largeIcon = R.drawable.m2c;
                break;
            case -3:
                largeIcon = R.drawable.m3c;
                break;
            case -4:
                largeIcon = R.drawable.m4c;
                break;
            case -5:
                largeIcon = R.drawable.m5c;
                break;
            case -6:
                largeIcon = R.drawable.m6c;
                break;
            case -7:
                largeIcon = R.drawable.m7c;
                break;
            case -8:
                largeIcon = R.drawable.m8c;
                break;
            case -9:
                largeIcon = R.drawable.m9c;
                break;
            case -10:
                largeIcon = R.drawable.m10c;
                break;
            case -11:
                largeIcon = R.drawable.m11c;
                break;
            case -12:
                largeIcon = R.drawable.m12c;
                break;
            case -13:
                largeIcon = R.drawable.m13c;
                break;
            case -14:
                largeIcon = R.drawable.m14c;
                break;
            case -15:
                largeIcon = R.drawable.m15c;
                break;
            case -16:
                largeIcon = R.drawable.m16c;
                break;
            case -17:
                largeIcon = R.drawable.m17c;
                break;
            case -18:
                largeIcon = R.drawable.m18c;
                break;
            case -19:
                largeIcon = R.drawable.m19c;
                break;
            case -20:
                largeIcon = R.drawable.m20c;
                break;
            default:
                // Values above 50 map to the open-ended high icon. The 99 parse-failure marker
                // from getTempIcon is excluded so it reaches the blank branch, which means a real
                // reading of 99 also shows blank.
                if (temperature > 50 && temperature != 99) {
                    largeIcon = R.drawable.p51pc;
                } else if (temperature < -20) {
                    largeIcon = R.drawable.m20pc;
                } else {
                    // Only reachable for 99, since every other int outside -20..50 is caught by
                    // the two checks above.
                    largeIcon = R.drawable.blank;
                }
                break;
        }
        return largeIcon;
    }


    /**
     * Same mapping as getColourIcon but with the unsuffixed drawables; the two switches must
     * change together if the covered range changes.
     */
    public static int getMonochromeIcon(int temperature) {
        int staticIcon;

        switch (temperature) {
            case 50:
                staticIcon = R.drawable.p50;
                break;
            case 49:
                staticIcon = R.drawable.p49;
                break;
            case 48:
                staticIcon = R.drawable.p48;
                break;
            case 47:
                staticIcon = R.drawable.p47;
                break;
            case 46:
                staticIcon = R.drawable.p46;
                break;
            case 45:
                staticIcon = R.drawable.p45;
                break;
            case 44:
                staticIcon = R.drawable.p44;
                break;
            case 43:
                staticIcon = R.drawable.p43;
                break;
            case 42:
                staticIcon = R.drawable.p42;
                break;
            case 41:
                staticIcon = R.drawable.p41;
                break;
            case 40:
                staticIcon = R.drawable.p40;
                break;
            case 39:
                staticIcon = R.drawable.p39;
                break;
            case 38:
                staticIcon = R.drawable.p38;
                break;
            case 37:
                staticIcon = R.drawable.p37;
                break;
            case 36:
                staticIcon = R.drawable.p36;
                break;
            case 35:
                staticIcon = R.drawable.p35;
                break;
            case 34:
                staticIcon = R.drawable.p34;
                break;
            case 33:
                staticIcon = R.drawable.p33;
                break;
            case 32:
                staticIcon = R.drawable.p32;
                break;
            case 31:
                staticIcon = R.drawable.p31;
                break;
            case 30:
                staticIcon = R.drawable.p30;
                break;
            case 29:
                staticIcon = R.drawable.p29;
                break;
            case 28:
                staticIcon = R.drawable.p28;
                break;
            case 27:
                staticIcon = R.drawable.p27;
                break;
            case 26:
                staticIcon = R.drawable.p26;
                break;
            case 25:
                staticIcon = R.drawable.p25;
                break;
            case 24:
                staticIcon = R.drawable.p24;
                break;
            case 23:
                staticIcon = R.drawable.p23;
                break;
            case 22:
                staticIcon = R.drawable.p22;
                break;
            case 21:
                staticIcon = R.drawable.p21;
                break;
            case 20:
                staticIcon = R.drawable.p20;
                break;
            case 19:
                staticIcon = R.drawable.p19;
                break;
            case 18:
                staticIcon = R.drawable.p18;
                break;
            case 17:
                staticIcon = R.drawable.p17;
                break;
            case 16:
                staticIcon = R.drawable.p16;
                break;
            case 15:
                staticIcon = R.drawable.p15;
                break;
            case 14:
                staticIcon = R.drawable.p14;
                break;
            case 13:
                staticIcon = R.drawable.p13;
                break;
            case 12:
                staticIcon = R.drawable.p12;
                break;
            case 11:
                staticIcon = R.drawable.p11;
                break;
            case 10:
                staticIcon = R.drawable.p10;
                break;
            case 9:
                staticIcon = R.drawable.p9;
                break;
            case 8:
                staticIcon = R.drawable.p8;
                break;
            case 7:
                staticIcon = R.drawable.p7;
                break;
            case 6:
                staticIcon = R.drawable.p6;
                break;
            case 5:
                staticIcon = R.drawable.p5;
                break;
            case 4:
                staticIcon = R.drawable.p4;
                break;
            case 3:
                staticIcon = R.drawable.p3;
                break;
            case 2:
                staticIcon = R.drawable.p2;
                break;
            case 1:
                staticIcon = R.drawable.p1;
                break;
            case 0:
                staticIcon = R.drawable.p0;
                break;
            case -1:
                staticIcon = R.drawable.m1;
                break;
            case -2:
                staticIcon = R.drawable.m2;
                break;
            case -3:
                staticIcon = R.drawable.m3;
                break;
            case -4:
                staticIcon = R.drawable.m4;
                break;
            case -5:
                staticIcon = R.drawable.m5;
                break;
            case -6:
                staticIcon = R.drawable.m6;
                break;
            case -7:
                staticIcon = R.drawable.m7;
                break;
            case -8:
                staticIcon = R.drawable.m8;
                break;
            case -9:
                staticIcon = R.drawable.m9;
                break;
            case -10:
                staticIcon = R.drawable.m10;
                break;
            case -11:
                staticIcon = R.drawable.m11;
                break;
            case -12:
                staticIcon = R.drawable.m12;
                break;
            case -13:
                staticIcon = R.drawable.m13;
                break;
            case -14:
                staticIcon = R.drawable.m14;
                break;
            case -15:
                staticIcon = R.drawable.m15;
                break;
            case -16:
                staticIcon = R.drawable.m16;
                break;
            case -17:
                staticIcon = R.drawable.m17;
                break;
            case -18:
                staticIcon = R.drawable.m18;
                break;
            case -19:
                staticIcon = R.drawable.m19;
                break;
            case -20:
                staticIcon = R.drawable.m20;
                break;
            default:
                // As in the colour table, 99 is excluded so a failed parse shows the blank icon,
                // while -21 or lower gets m20p.
                if (temperature > 50 && temperature != 99) {
                    staticIcon = R.drawable.p51p;
                } else if (temperature < -20) {
                    staticIcon = R.drawable.m20p;
                } else {
                    staticIcon = R.drawable.blank;
                }
                break;
        }
        return staticIcon;
    }


}
