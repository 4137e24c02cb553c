/*
 * Robolectric tests for the location features: asking for or refusing the location permission,
 * adding the nearest station as a follow-me favourite, listing nearby stations, moving the summary
 * when the device moves, and the location service and helper. Every test starts from the @Before
 * state, with both GPS and network providers enabled. Most tests call grant() and then deviceAt()
 * before opening a screen, so a permission check passes and a fix already exists when the screen
 * asks for one. Tests that expect a move feed a fix, advance the main looper by a minute, then
 * feed the same fix again. Refusals are driven by building TedPermissionActivity from the intent
 * the screen started and calling its onRequestPermissionsResult directly.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.threads.LocationService;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LocationTest extends AppTest {
    /**
     * Both location permissions, in the order used by grantPermissions and
     * onRequestPermissionsResult; each result array in these tests therefore has two entries, one
     * per element here.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void locationProvidersOn() {
        // Common.appContext is static and outlives a single test in the same JVM, so it is reset
        // to this test's context before anything reads it.
        Common.appContext = context;
        Common.runVersionUpgradeWork(context, 0);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched on so a request against either one can be answered by the
        // fixes that deviceAt simulates.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * Places the device at lat/lon by simulating one fix through each provider, so a listener on
     * GPS and a listener on network see the same position. The idle() at the end runs before the
     * caller asserts.
     */
    private void deviceAt(double lat, double lon) {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            // Both the wall-clock time and the elapsed-realtime stamp are set, which are the
            // fields an Android fix needs to count as complete.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        idle();
    }

    /**
     * Grants both permissions in LOCATION to the application; the refusal tests leave this call
     * out, so their permission check fails and a request is started.
     */
    private void grant() {
        shadowOf((Application) context).grantPermissions(LOCATION);
    }

    /**
     * Builds a bare fix with a provider name and coordinates only, for the helper and service
     * calls that take a Location directly; unlike the fixes from deviceAt, it carries no time
     * stamps and never goes through the location manager.
     */
    private static Location at(double lat, double lon) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void useNearestMakesFollowMeAFavouriteShownAsTheNearestStation() {
        grant();
        // The fix is in place before Start opens, so choosing follow-me can be answered at once.
        deviceAt(-33.87, 151.21);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        idle();
        // With the permission already held, item 6 leads straight on to MainDrawer. The fix is
        // stored by LocationHelper, while the observation location stays unset.
        start.onContextItemSelected(new RoboMenuItem(6));
        idle();
        assertEquals(MainDrawer.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Common.isObservationLocationUnset(context));
        assertEquals(-33.87, LocationHelper.getLocation(context).getLatitude(), 1e-9);

        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class).setup().get();
        idle();
        ListView list = drawer.findViewById(android.R.id.list);
        // The drawer is opened as a new activity because the started intent is only inspected,
        // never run.
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is the follow-me entry, named after the station nearest the fix. It carries both
        // marks, '+' and '*', where a plain favourite that is the observation location shows only
        // '*' (see MainDrawerTest).
        assertEquals("Sydney+*", ((TextView) row.findViewById(R.id.txtFavName)).getText().toString());
    }

    /**
     * Marks locId as a favourite and as the observation location, then opens MainDrawer. Passing 0
     * makes the follow-me entry the observation location, the same id whose Favourite setting
     * turns to yes once follow-me is added below.
     */
    private MainDrawer mainScreenWithFavourite(int locId) {
        StationSettings.setLocationSettingDefault(context, locId, "Favourite", "yes");
        Common.setObsLocId(locId, context);
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class).setup().get();
        idle();
        return drawer;
    }

    @Test
    public void nearbyLocationsListsStationsWithin75KmAndAddsThePickedOne() {
        grant();
        // The fix is taken before the screen opens, so the nearby list can be built from it.
        deviceAt(-37.80, 144.96);
        MainDrawer drawer = mainScreenWithFavourite(66062);
        fragFavourites favourites = (fragFavourites) drawer.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        // Item 7 opens the station picker for a result with State set to "nearby" in place of a
        // state code.
        favourites.onContextItemSelected(new RoboMenuItem(7));
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(drawer).getNextStartedActivityForResult();
        assertEquals("nearby", pick.intent.getStringExtra("State"));
        locationselect nearby = Robolectric.buildActivity(locationselect.class, pick.intent).setup().get();
        ListView rows = nearby.getListView();
        // Three stations fall within range of this fix, and the station at row 0 is checked by
        // name.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("Melbourne (Olympic Park)", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtItem)).getText().toString());
        // The picker returns the chosen station's id as its result code. Handing that code to the
        // drawer's result handler adds the station as a favourite, as the final check on 86282
        // shows.
        shadowOf(rows).performItemClick(1);
        shadowOf(drawer).receiveResult(pick.intent, shadowOf(nearby).getResultCode(), null);
        idle();
        assertEquals("yes", StationSettings.getSetting(86282, "Favourite", "no"));
    }

    @Test
    public void aRefusedPermissionClearsTheRequestSoALaterFixAddsNothing() {
        // No grant() here, so the permission check fails and item 6 starts TedPermissionActivity
        // in place of MainDrawer.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        idle();
        start.onContextItemSelected(new RoboMenuItem(6));
        TedPermissionActivity ask = Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Both entries are denied, one for each permission in LOCATION.
        ask.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Clears the queue so the null check below sees only what is started after the refusal.
        shadowOf(start).clearNextStartedActivities();

        // A late call to the result handler after the refusal must add no favourite, start no
        // screen and leave Start open, because the refusal has cleared the pending request.
        Start.handleLocationResult(start);
        assertEquals(0, StationSettings.getFavouriteLocationIds(context).length);
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());
    }

    @Test
    public void aRefusalOnUseNearestShowsTheDeniedMessageWhoseButtonOpensTheAppSettings() {
        MainDrawer drawer = mainScreenWithFavourite(66062);
        ((fragFavourites) drawer.getSupportFragmentManager().findFragmentById(R.id.left_drawer)).onContextItemSelected(new RoboMenuItem(6));
        TedPermissionActivity ask = Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        // No system request has gone out yet; the library shows its rationale dialog first.
        assertNull(shadowOf(ask).getLastRequestedPermission());
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location is required to determine the nearest location (follow me)", shadowOf(rationale).getMessage().toString());
        // Only the rationale's positive button sends the request, and it asks for both permissions
        // together.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, shadowOf(ask).getLastRequestedPermission().requestedPermissions.length);

        ask.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refused).getMessage().toString().startsWith("Nearest location (follow-me) requires Location permission."));
        // The denied dialog's positive button opens this app's page in the system settings,
        // addressed by a package: URI.
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(ask).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.calnerio.au_weather", settings.getDataString());
    }

    @Test
    public void useNearestGrantedOnThePromptIsAddedWhenTheFixComesAfterTheListResumes() {
        StationSettings.setLocationSettingDefault(context, 66062, "Favourite", "yes");
        ActivityController<MainDrawer> screen = Robolectric.buildActivity(MainDrawer.class).setup();
        idle();
        MainDrawer drawer = screen.get();
        ((fragFavourites) drawer.getSupportFragmentManager().findFragmentById(R.id.left_drawer)).onContextItemSelected(new RoboMenuItem(6));
        TedPermissionActivity ask = Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        // Accepting the rationale sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The grant comes before the result, so the later permission check passes, as it would for
        // a user who accepted.
        grant();
        ask.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The list pauses and resumes before any fix arrives; the request has to survive the
        // resume and be answered by the fix that follows it.
        screen.pause().resume();
        deviceAt(-33.87, 151.21);
        // The follow-me entry, id 0, becomes a favourite once the fix lands, and the dialog opened
        // for the wait is closed.
        assertEquals("yes", StationSettings.getSetting(0, "Favourite", "no"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noFixWhileThePermissionIsHeldClosesTheProgress() {
        // The permission is held but deviceAt is never called, so no fix exists.
        grant();
        fragFavourites favourites = (fragFavourites) mainScreenWithFavourite(66062).getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        // requestLocation opens a dialog while it waits for a fix.
        fragFavourites.requestLocation(favourites);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The granted callback finds no fix to use and must still close that dialog, so the screen
        // is not left waiting.
        new FavouritesLocationListener(favourites).onPermissionGranted(true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void followMeMovesTheSummaryOnceTheDeviceHasSettledSomewhereNew() {
        grant();
        deviceAt(-37.80, 144.96);
        // The stored location matches the device, so with follow-me as the observation location
        // the summary opens on station 86338, the nearest one.
        LocationHelper.saveLocation(at(-37.80, 144.96), context);
        MainDrawer drawer = mainScreenWithFavourite(0);
        fragSummary summary = (fragSummary) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(86338, summary.stationId);

        // The first fix at the new place is followed by a one-minute advance of the main looper
        // and a second fix at the same place; only after that settled pair does the test expect
        // the summary to switch to 66062.
        deviceAt(-33.87, 151.21);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
        deviceAt(-33.87, 151.21);
        idle();
        summary = (fragSummary) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(66062, summary.stationId);
    }

    @Test
    public void theFollowMeRowMovesWithTheDeviceWhileAnotherSummaryIsOpen() {
        grant();
        deviceAt(-33.87, 151.21);
        // Stored and device locations agree, so the follow-me row opens reading Sydney.
        LocationHelper.saveLocation(at(-33.87, 151.21), context);
        MainDrawer drawer = mainScreenWithFavourite(0);
        ListView list = drawer.findViewById(android.R.id.list);
        assertEquals("Sydney+*", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtFavName)).getText().toString());
        // Tapping the row opens a summary; after the move, that summary still holds 66062 while
        // the row itself changes.
        shadowOf(list).performItemClick(0);
        idle();

        // The move is given as a pair of fixes a minute apart, the same pattern as the test above.
        deviceAt(-31.95, 115.86);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
        deviceAt(-31.95, 115.86);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Perth+*", ((TextView) row.findViewById(R.id.txtFavName)).getText().toString());
        assertEquals(66062, ((fragSummary) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame)).locationId);
    }

    @Test
    public void theLocationServiceStoresAFixAndBroadcastsWhenTheNearestStationChanged() {
        grant();
        // The stored location and the device differ (Melbourne against Sydney), so the nearest
        // station changes when the service reads the fix.
        LocationHelper.saveLocation(at(-37.80, 144.96), context);
        deviceAt(-33.87, 151.21);
        // Flags 0 and start id 1, as for a first start of the service.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        idle();
        assertEquals(151.21, LocationHelper.getLocation(context).getLongitude(), 1e-9);
        boolean sent = false;
        // Any broadcast with the update action counts, whatever else was sent before or after it.
        for (Intent broadcast : shadowOf((Application) context).getBroadcastIntents()) {
            sent |= "com.calnerio.au_weather.LOCATION_UPDATED".equals(broadcast.getAction());
        }
        assertTrue(sent);
    }

    @Test
    public void theNearestStationSkipsExcludedOnesAndOnlyAMoveIsStored() {
        Location sydney = at(-33.87, 151.21);
        // Station 66062 is nearest to Sydney among stations matching Forecast='Y'. Setting its
        // nearest flag to N excludes it, so 68241 is returned next. The wider filter Forecast<>'X'
        // also matches every 'Y' station; with 66062 still excluded, it returns 66037.
        assertEquals(66062, LocationHelper.getClosestId(context, sydney, "Forecast='Y'"));
        StationSettings.setLocationSettingDefault(context, 66062, "nearest", "N");
        assertEquals(68241, LocationHelper.getClosestId(context, sydney, "Forecast='Y'"));
        assertEquals(66037, LocationHelper.getClosestId(context, sydney, "Forecast<>'X'"));

        // A null fix is never stored, and the first real fix always is.
        assertFalse(LocationHelper.updateLocationIfChanged(null, context));
        assertTrue(LocationHelper.updateLocationIfChanged(sydney, context));
        // A shift of 0.0005° in latitude (about 55 m) counts as no change and leaves -33.87
        // stored. A shift of 0.01° (about 1.1 km) replaces it with -33.88.
        assertFalse(LocationHelper.updateLocationIfChanged(at(-33.8705, 151.21), context));
        assertEquals(-33.87, LocationHelper.getLocation(context).getLatitude(), 1e-9);
        assertTrue(LocationHelper.updateLocationIfChanged(at(-33.88, 151.21), context));
        assertEquals(-33.88, LocationHelper.getLocation(context).getLatitude(), 1e-9);
    }
}
