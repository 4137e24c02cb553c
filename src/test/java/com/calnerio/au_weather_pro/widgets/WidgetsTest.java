/*
 * Checks the home screen widgets from start to finish: each widget is added through its configure
 * screen, updated through broadcasts, and drawn by the services the app starts. The Launcher
 * shadow and the helpers play the part the launcher plays on a device. setUp puts in a WorkManager
 * that runs on the calling thread and serves a Melbourne observation and four forecast days. Most
 * tests first call openTheAppOnce, which runs Start and stores today's UV. addWidget, send and
 * runServices run every started service after each step, and the running map keeps one controller
 * per service class for the whole test. View helpers read the view the shadow manager holds for a
 * widget id.
 */
package com.calnerio.au_weather_pro.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.AppTest;
import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.Database;
import com.calnerio.au_weather_pro.StationData;
import com.calnerio.au_weather_pro.Start;
import com.calnerio.au_weather_pro.WeatherWidget;
import com.calnerio.au_weather_pro.Widget4x1;
import com.calnerio.au_weather_pro.Widget4x2;
import com.calnerio.au_weather_pro.Widget4x2c;
import com.calnerio.au_weather_pro.locationselect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.AppWidgetProviderInfoBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The launcher's part is played here: it binds a widget id to a provider, runs the configure screen
 * the provider's info names, delivers the widget broadcasts and runs the services the app starts.
 */
@Config(shadows = WidgetsTest.Launcher.class)
public class WidgetsTest extends AppTest {
    /**
     * Used as the station id, and also as the result code the state picker returns, with no data
     * intent.
     */
    private static final int MELBOURNE = 86338;

    private Application app;
    private AppWidgetManager manager;
    /**
     * Keyed by service class name, so a service keeps its state across starts within a test.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * Widget ids start at 1 and each addWidget takes the next one.
     */
    private int nextWidgetId = 1;

    /** The launcher applies partial updates to the view it shows, as it does full ones. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // reapply changes only the views the partial update touches, so text set by earlier
            // full updates stays on the shown view.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    /** WorkManager on the calling thread with an in-memory database, as its own test setup does. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        // Both executors run tasks inline, so enqueued work and its database writes are done
        // before the enqueue call returns.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // Cleared in stopWorkManager so each test gets a new instance with its own in-memory
        // database.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        // The observation is dated 2024-01-10, the same day as the first forecast row, so that row
        // counts as today.
        serve("observations.tsv", MELBOURNE + "\t2024-01-10 14:30\t23.4\t22.0\t12.0\t50\t5.0\tSW\t15\t25\t1012.3\t0.2");
        serve("forecasts.tsv", MELBOURNE + "\t2024-01-10\t14\t26\tRain.", MELBOURNE + "\t2024-01-11\t15\t28\tShowers.",
                MELBOURNE + "\t2024-01-12\t16\t30\tSunny.", MELBOURNE + "\t2024-01-13\t17\t31\tCloudy.");
    }

    /** The user has opened the app once, which sets up the station database. */
    private void openTheAppOnce() {
        Robolectric.buildActivity(Start.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        todaysUv();
    }

    /**
     * Today's UV for Melbourne is in place, as an earlier download saved it: this test's update
     * service has no UV to send.
     */
    private void todaysUv() {
        ContentValues uv = new ContentValues();
        // BOM holds the station id as text; UVdate is today so the row counts as current, and its
        // value 11 is drawn as "UV11" in purple.
        uv.put("BOM", String.valueOf(MELBOURNE));
        uv.put("WMO", "95936");
        uv.put("Location", "Melbourne");
        uv.put("UVvalue", "11");
        uv.put("UVinfo", "Extreme");
        uv.put("UVdate", LocalDate.now().toString());
        Database.openStationDatabase(app);
        Database.database.insert("UVindex", null, uv);
        Database.closeStationDatabase();
    }

    @After
    public void stopWorkManager() {
        // Without this, the next test's WorkManager.getInstance would return this test's instance.
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * Binds a new id to the provider, starts the configure screen named by the provider's info,
     * tries Save before a location is picked, picks one (a state's list, or "Use nearest"), lets
     * the test set options, saves, and delivers the update the system sends for the new widget.
     */
    private int addWidget(Class<? extends AppWidgetProvider> provider, int locationItem, Consumer<Activity> options) throws Exception {
        ComponentName component = new ComponentName(app, provider);
        // The receiver's meta-data points to the provider XML; the loop moves to its first start
        // tag so that tag's attributes can be read.
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
        XmlResourceParser xml = receiver.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (xml.next() != XmlPullParser.START_TAG) { }
        AppWidgetProviderInfo info = AppWidgetProviderInfoBuilder.newBuilder().setProviderInfo(receiver).build();
        info.provider = component;
        // The configure attribute in the Android namespace names the configure activity, which is
        // then started the way a launcher would.
        info.configure = new ComponentName(app, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
        shadowOf(manager).addInstalledProvider(info);
        int id = nextWidgetId++;
        // Binding the id is what makes getViewFor return a view for it after updates.
        shadowOf(manager).bindAppWidgetId(id, component);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        @SuppressWarnings("unchecked")
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(info.configure.getClassName()), configure).setup().get();
        // Save before any location is picked must show the toast and keep the screen open.
        screen.findViewById(R.id.btnSaveWidget).performClick();
        assertEquals("Select a station first.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Item 13 opens a state's list (VIC here) and item 6 is "Use nearest"; only the first
        // starts a picker for a result.
        screen.onContextItemSelected(new RoboMenuItem(locationItem));
        if (locationItem == 13) {
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals("VIC", pick.getStringExtra("State"));
            // The picked station reaches the screen as the result code, which is MELBOURNE.
            shadowOf(screen).receiveResult(pick, MELBOURNE, null);
        }
        if (options != null) options.accept(screen);
        screen.findViewById(R.id.btnSaveWidget).performClick();
        assertTrue(screen.isFinishing());
        // The launcher keeps a widget only when given RESULT_OK and the widget id back.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Saving may start services, and they run before the first update is delivered.
        runServices();

        update(provider, id);
        return id;
    }

    private void update(Class<? extends AppWidgetProvider> provider, int id) {
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}), provider);
    }

    /** Delivers a broadcast to the app's receivers, then runs the services it started. */
    private void send(Intent intent, Class<?> receiver) {
        // A null receiver sends the intent to every matching receiver, as the system does for time
        // broadcasts; otherwise it goes only to the given provider.
        app.sendBroadcast(receiver == null ? intent : intent.setComponent(new ComponentName(app, receiver)));
        idle();
        runServices();
    }

    /** Runs each service the app started: created once, then given each start. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        Intent intent;
        // Loops until no started service is left, so services started while another runs are
        // handled too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            try {
                // A service is created with its first intent and only once; a class that cannot be
                // found fails the test.
                if (service == null) running.put(name, service = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Every start uses flags 0 and start id 1, and queued work is run after each start.
            service.withIntent(intent).startCommand(0, 1);
            idle();
        }
    }

    private View view(int widgetId, int viewId) {
        return shadowOf(manager).getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    private int image(int widgetId, int viewId) {
        // Returns the drawable resource id the image was set from, which the tests compare with
        // R.drawable values.
        return shadowOf(((ImageView) view(widgetId, viewId)).getDrawable()).getCreatedFromResId();
    }

    private Notification statusBar() {
        // The status bar notification is looked up by id 125.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(125);
    }

    private WorkInfo.State worker() throws Exception {
        // Reads the first work under the unique name; get() waits for the query to finish.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("UPDATE_CHECK_WORKER").get().get(0).getState();
    }

    private void delete(Class<? extends AppWidgetProvider> provider, int id) {
        // The deleted broadcast for the id is followed by the disabled one, which the system sends
        // when a provider's last widget goes.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), provider);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED), provider);
    }

    @Test
    public void configureScreensStoreTheLocationAndOptionsTheWidgetShows() throws Exception {
        openTheAppOnce();
        // Coarse location permission, an enabled GPS provider and a fix in Melbourne make "Use
        // nearest" find the Melbourne station.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix(-37.82, 144.98));

        int small = addWidget(WeatherWidget.class, 13, screen -> {
            ((Spinner) screen.findViewById(R.id.spnWidgetBackgroundColour)).setSelection(4);
            screen.findViewById(R.id.chkStationName).performClick();
            screen.findViewById(R.id.chkStatusTemp).performClick();
        });
        int nearest = addWidget(Widget4x1.class, 6, null);

        assertEquals(MELBOURNE, WidgetManager.getWidgetLocId(small, app));
        assertEquals(R.drawable.au_weather_widget_black, image(small, R.id.imgWidgetBackground));
        assertEquals(View.GONE, view(small, R.id.txtWWStation).getVisibility());
        assertEquals(MELBOURNE, WidgetManager.getStatusTempLocId(app));
        // A "Use nearest" widget is stored with loc id 0 and shows whichever station is nearest.
        assertEquals(0, WidgetManager.getWidgetLocId(nearest, app));
        assertEquals("Melbourne (Olympic Park)", text(nearest, R.id.txtWWStation));

        // The service follows the device: a nearest widget moves with it.
        shadowOf(locations).simulateLocation(fix(-33.86, 151.2));
        idle();
        runServices();
        assertEquals("Sydney (Observatory Hill)", text(nearest, R.id.txtWWStation));
        // Melbourne's name is still stored after the nearest widget moves to Sydney.
        assertEquals("Melbourne (Olympic Park)", StationData.getStationTemp(MELBOURNE, app)[0]);
        // Each refresh starts the service again; it keeps one location request, not one a start.
        int requests = shadowOf(locations).getLocationUpdateListeners().size();
        update(Widget4x1.class, nearest);
        assertEquals(requests, shadowOf(locations).getLocationUpdateListeners().size());
    }

    /**
     * Backing out of a state's list keeps the station picked before; backing out of the screen
     * cancels the widget.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void backingOutOfThePickerKeepsTheStationAndBackingOutOfTheScreenCancels() throws Exception {
        openTheAppOnce();
        // Each configure screen gets its own widget id, 1 to 4.
        int id = 0;
        for (Class<?> setup : new Class<?>[]{SetWidget2x1.class, SetWidget4x1.class, SetWidget4x2.class, SetWidget4x2c.class}) {
            Activity screen = Robolectric.buildActivity((Class<Activity>) setup, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ++id)).setup().get();
            View statusTemp = screen.findViewById(R.id.chkStatusTemp);
            // Clicking twice returns the box to its first state; the result must still be
            // RESULT_CANCELED, since only Save reports success.
            if (statusTemp.isEnabled()) {
                statusTemp.performClick();
                statusTemp.performClick();
            }
            assertEquals(setup.getName(), Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

            screen.onContextItemSelected(new RoboMenuItem(13));
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, MELBOURNE, null);
            // Item 8 opens the picker, which is backed out of; both its result code and a plain
            // RESULT_CANCELED are delivered, and Melbourne must stay the saved station.
            screen.onContextItemSelected(new RoboMenuItem(8));
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            locationselect picker = Robolectric.buildActivity(locationselect.class, pick).setup().get();
            picker.onBackPressed();
            shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), null);
            shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
            screen.findViewById(R.id.btnSaveWidget).performClick();
            assertEquals(setup.getName(), MELBOURNE, WidgetManager.getWidgetLocId(id, app));
        }
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current time so it reads as a fresh fix.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void theServiceFetchesStaleDataAndDrawsEachSizeThatOpensTheAppOnItsLocation() throws Exception {
        openTheAppOnce();
        int wide = addWidget(Widget4x1.class, 13, null);
        int large = addWidget(Widget4x2.class, 13, null);
        int clock = addWidget(Widget4x2c.class, 13, null);
        for (int id : new int[]{wide, large, clock}) {
            assertEquals("Melbourne (Olympic Park)", text(id, R.id.txtWWStation));
            assertEquals("23.4\u00B0", text(id, R.id.txtWWTemp));
            // The rain icon follows today's forecast "Rain.".
            assertEquals(R.drawable.rain, image(id, R.id.imgWWSymbol));
            assertEquals("UV11", text(id, R.id.txtWWUV));
            assertEquals(app.getColor(R.color.uvpurple), ((TextView) view(id, R.id.txtWWUV)).getCurrentTextColor());
        }
        assertEquals("14\u00B0C", text(wide, R.id.txtWWmin));
        assertEquals("26\u00B0C", text(wide, R.id.txtWWmax));
        // 15 km/h is 15 / 1.852 = 8.1 knots, shown as 8kt; the 4x1 puts the pressure on a second
        // line, the 4x2 on the same line after two spaces.
        assertEquals("15km /8kt SW\n1012.3hPa", text(wide, R.id.txtWWwindpres));
        assertEquals("15km /8kt SW  1012.3hPa", text(large, R.id.txtWWwindpres));
        // Day 1 is 2024-01-11, a Thursday, so its minimum is that row's 15 and Max2 is the
        // 2024-01-12 row's 30.
        assertEquals("Thu", text(large, R.id.txtDay1));
        assertEquals("15\u00B0", text(large, R.id.txtMin1));
        assertEquals("30\u00B0", text(large, R.id.txtMax2));
        // Day 3 is the 2024-01-13 "Cloudy." row, drawn with the overcast icon.
        assertEquals(R.drawable.overcast, image(large, R.id.imgDay3));
        assertEquals(View.VISIBLE, view(large, R.id.rlDay3).getVisibility());
        assertEquals("Rain.", text(clock, R.id.txtWWforecast));
        assertEquals("14\u00B0", text(clock, R.id.txtWWmin));
        // The clock's hour, separator and minute are the first three children of the hour view's
        // parent; the real time is shown, so only its form is checked.
        ViewGroup time = (ViewGroup) view(clock, R.id.txtWWhour).getParent();
        String shown = "";
        for (int i = 0; i < 3; i++) shown += ((TextView) time.getChildAt(i)).getText();
        assertTrue(shown, shown.matches("\\d{1,2}:\\d{2}"));

        view(wide, R.id.relSummary).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Start.class.getName(), open.getComponent().getClassName());
        // Tapping the summary opens Start with the widget's station id as an extra.
        assertEquals(MELBOURNE, open.getIntExtra("com.calnerio.au_weather_pro.loc_id", -1));
    }

    @Test
    public void theWorkerRefreshesTheTickerKeepsTheClockAndTheStatusBarFollowsItsSetting() throws Exception {
        openTheAppOnce();
        // Set before the widget is added, so the periodic work is created with a 60 minute
        // interval.
        Common.putInt("update_interval", 60, app);
        int clock = addWidget(Widget4x2c.class, 13, null);
        String work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("UPDATE_CHECK_WORKER").get().get(0).getId().toString();
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        assertEquals(TimeUnit.MINUTES.toMillis(60), workManager.getWorkDatabase().workSpecDao().getWorkSpec(work).intervalDuration);

        TextView temperature = (TextView) view(clock, R.id.txtWWTemp);
        // The temperature is blanked so that only the worker run below can fill it in again.
        temperature.setText("");
        workManager.startWork(work);
        idle();
        runServices();
        assertEquals("23.4\u00B0", temperature.getText().toString());

        TextView minute = (TextView) view(clock, R.id.txtWWminute);
        // The minute is set to "--" before the tick; either the minute read before or after is
        // accepted, because it can roll over during the test.
        minute.setText("--");
        String before = Common.getMinuteString();
        send(new Intent(Intent.ACTION_TIME_TICK), null);
        assertTrue(minute.getText().toString().equals(before) || minute.getText().toString().equals(Common.getMinuteString()));

        // The status bar shows a temperature icon and "23.4° Rain." until sb_temp_hide is set,
        // after which an update switches it to the forecast icon.
        assertEquals(R.drawable.p23, statusBar().getSmallIcon().getResId());
        assertEquals("23.4\u00B0 Rain.", String.valueOf(statusBar().extras.getCharSequence(Notification.EXTRA_TITLE)));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sb_temp_hide", true).apply();
        update(Widget4x2c.class, clock);
        assertEquals(R.drawable.raintoday, statusBar().getSmallIcon().getResId());
    }

    @Test
    public void onAndroid8TheClockTickerIsStartedAsAForegroundService() throws Exception {
        openTheAppOnce();
        addWidget(Widget4x2c.class, 13, null);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to Android 8.1 by reflection and restored in finally, so later tests see
        // the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        try {
            Common.startClockTicker(app);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("foreground", false));
    }

    @Test
    public void deletingWidgetsRemovesTheirRowsAndTheLastStopsTheServiceAndTheWorker() throws Exception {
        openTheAppOnce();
        int small = addWidget(WeatherWidget.class, 13, null);
        int clock = addWidget(Widget4x2c.class, 13, null);

        delete(Widget4x2c.class, clock);
        // Deleting the clock removes only its row and clears has_clock, while the worker stays
        // queued and no service is stopped because a widget remains.
        assertFalse(WidgetManager.widgetExists(clock, app));
        assertTrue(WidgetManager.widgetExists(small, app));
        assertEquals(0, Common.getInt("has_clock", app, -1));
        assertEquals(WorkInfo.State.ENQUEUED, worker());
        assertNull(shadowOf(app).getNextStoppedService());
        // Restarted by the system with no clock left, the ticker stops itself.
        TickerService ticker = Robolectric.buildService(TickerService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(ticker).isStoppedBySelf());

        delete(WeatherWidget.class, small);
        assertFalse(WidgetManager.hasAnyWidget(app));
        // With no widget left, the worker is cancelled and WeatherService is stopped.
        assertEquals(WorkInfo.State.CANCELLED, worker());
        assertEquals(WeatherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aTimeChangeBackDatesTheLastUpdateSoTheNextCheckFetchesAgain() throws Exception {
        openTheAppOnce();
        int small = addWidget(WeatherWidget.class, 13, null);
        // A newer observation is served, yet the next update still shows 23.4° because the last
        // fetch counts as recent.
        serve("observations.tsv", MELBOURNE + "\t2024-01-10 15:00\t25.0\t24.0\t12.0\t45\t6.0\tS\t20\t30\t1011.0\t0.2");
        update(WeatherWidget.class, small);
        assertEquals("23.4\u00B0", text(small, R.id.txtWWTemp));

        // The time change back-dates the last update, so the next update fetches again and shows
        // 25.0°.
        send(new Intent(Intent.ACTION_TIME_CHANGED), null);
        update(WeatherWidget.class, small);
        assertEquals("25.0\u00B0", text(small, R.id.txtWWTemp));
    }

    @Test
    public void aWidgetPlacedBeforeTheAppIsFirstOpenedShowsTheUv() throws Exception {
        // Start never runs here, so the UV row is written straight to the station database before
        // the widget is added.
        todaysUv();
        int wide = addWidget(Widget4x1.class, 13, null);
        assertEquals("UV11", text(wide, R.id.txtWWUV));
    }

    /**
     * The host measures every line of text alike, so the check counts lines: in its one-row cell
     * (the provider's 250dp by 40dp) the 4x1 sets its parts side by side, none more than two lines high.
     */
    @Test
    public void the4x1FitsItsOneRowCell() throws Exception {
        openTheAppOnce();
        int wide = addWidget(Widget4x1.class, 13, null);
        View widget = shadowOf(manager).getViewFor(wide);
        // The width is fixed at 250 and the height left open, so the measured height is the height
        // the content needs.
        widget.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // Holds when no part is more than two text lines tall, measured against the temperature
        // line.
        assertTrue(widget.getMeasuredHeight() <= 2 * view(wide, R.id.txtWWTemp).getMeasuredHeight());
    }
}
