/*
 * Robolectric tests for the main screen: the favourites drawer beside a station summary,
 * refreshing from the update service, the drawer's context menus, tapping a favourite, and the
 * dark-mode colours. @Before makes 86338 and 66062 favourites, with 86338 as the observation
 * location. It also has serve() answer observations.tsv and forecasts.tsv with one tab-separated
 * row per station, stamped with the current minute and day. Each test opens the activity through
 * open(), then reads list rows through row(), which builds a single row view from the list's
 * adapter.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerio.au_weather.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class MainDrawerTest extends AppTest {
    /**
     * The current time to the minute, in the same form the observation rows carry.
     */
    private String now;

    @Before
    public void twoFavourites() throws Exception {
        Common.appContext = context;
        Common.runVersionUpgradeWork(context, 0);
        StationSettings.setLocationSettingDefault(context, 86338, "Favourite", "yes");
        StationSettings.setLocationSettingDefault(context, 66062, "Favourite", "yes");
        Common.setObsLocId(86338, context);
        now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        // From the assertions below, the third column of an observation row is the temperature
        // shown in the list and the eighth is stored as WindDir. In a forecast row, the third and
        // fourth columns are the minimum and maximum shown.
        serve("observations.tsv",
                "86338\t" + now + "\t18.2\t16.0\t9.1\t55\t4.0\tSW\t20\t31\t1012.0\t1.2",
                "66062\t" + now + "\t24.6\t23.9\t14.2\t60\t5.5\tNE\t11\t19\t1015.1\t0.0");
        serve("forecasts.tsv",
                "86338\t" + LocalDate.now() + "\t11\t19\tShowers.",
                "66062\t" + LocalDate.now() + "\t18\t27\tSunny.");
    }

    private MainDrawer open(Intent intent) {
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class, intent).setup().get();
        idle();
        return drawer;
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheObservationLocationWithTheFavouritesInTheDrawer() {
        MainDrawer drawer = open(new Intent());
        fragSummary summary = (fragSummary) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(86338, summary.locationId);
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof fragFavourites);
        ListView list = drawer.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Before any refresh, only the observation location (row 0, marked '*') shows readings.
        // Sydney's row shows an empty temperature.
        assertEquals("Melbourne*", row(list, 0, R.id.txtFavName));
        assertEquals("18.2°", row(list, 0, R.id.txtFavTemp));
        assertEquals("11°", row(list, 0, R.id.txtFavMin));
        assertEquals("19°", row(list, 0, R.id.txtFavMax));
        assertEquals("Sydney", row(list, 1, R.id.txtFavName));
        assertEquals("", row(list, 1, R.id.txtFavTemp));

        // The loc_id extra picks the summary's station over the stored observation location.
        MainDrawer onSydney = open(new Intent().putExtra("com.calnerio.au_weather_pro.loc_id", 66062));
        assertEquals(66062, ((fragSummary) onSydney.getSupportFragmentManager().findFragmentById(R.id.content_frame)).locationId);
    }

    @Test
    public void refreshFetchesEveryFavouriteFromTheUpdateService() {
        MainDrawer drawer = open(new Intent());
        // Sydney's row gains its temperature and forecast maximum only after the refresh. Its wind
        // direction also becomes readable through StationData.
        drawer.findViewById(R.id.ibRefresh).performClick();
        idle();
        assertEquals("Refreshing...", ShadowToast.getTextOfLatestToast());
        ListView list = drawer.findViewById(android.R.id.list);
        assertEquals("24.6°", row(list, 1, R.id.txtFavTemp));
        assertEquals("27°", row(list, 1, R.id.txtFavMax));
        assertEquals("NE", StationData.getStationColumn(66062, "WindDir", context));
    }

    /**
     * The favourites menu reads the chosen row from getMenuInfo, so this fake item returns menu
     * info whose position, also used as the id, names that row. The target view is null.
     */
    private static MenuItem listItem(int id, int position) {
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    @Test
    public void theMenusAddSetDefaultExcludeAndDeleteFavourites() {
        MainDrawer drawer = open(new Intent());
        fragFavourites favourites = (fragFavourites) drawer.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        ListView list = drawer.findViewById(android.R.id.list);

        // Item 12 opens the picker with State TAS. Returning 94029 as the result code adds that
        // station, which lands in row 0 as Hobart.
        favourites.onContextItemSelected(new RoboMenuItem(12));
        ShadowActivity.IntentForResult pick = shadowOf(drawer).getNextStartedActivityForResult();
        assertEquals("TAS", pick.intent.getStringExtra("State"));
        shadowOf(drawer).receiveResult(pick.intent, 94029, null);
        idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Hobart", row(list, 0, R.id.txtFavName));

        // Item 100 on row 2 makes Sydney the observation location, so its name takes the '*'.
        favourites.onContextItemSelected(listItem(100, 2));
        idle();
        assertEquals(66062, Common.getObsLocId(context));
        assertEquals("Sydney*", row(list, 2, R.id.txtFavName));

        // Item 104 sets row 0's nearest flag to N, and item 105 sets it back to Y. This is the
        // same flag that LocationHelper.getClosestId skips.
        favourites.onContextItemSelected(listItem(104, 0));
        assertEquals("N", StationSettings.getSetting(94029, "nearest", "Y"));
        favourites.onContextItemSelected(listItem(105, 0));
        assertEquals("Y", StationSettings.getSetting(94029, "nearest", "Y"));

        // Item 101 deletes row 0, leaving two rows. Melbourne now shows no '*', because Sydney
        // holds the observation location.
        favourites.onContextItemSelected(listItem(101, 0));
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Melbourne", row(list, 0, R.id.txtFavName));
    }

    @Test
    public void tappingAFavouriteShowsItsSummaryAndClosesTheDrawer() {
        MainDrawer drawer = open(new Intent());
        // The drawer starts open, so closing it is part of the tap's effect.
        assertTrue(drawer.drawerLayout.isDrawerOpen(Gravity.LEFT));
        ListView list = drawer.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(1);
        idle();
        // The drawer slides shut as it is drawn: the test moves the clock and does the drawing's part.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        drawer.drawerLayout.computeScroll();
        assertEquals(66062, ((fragSummary) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame)).locationId);
        assertEquals(66062, drawer.selectedLocId);
        assertFalse(drawer.drawerLayout.isDrawerVisible(Gravity.LEFT));

        drawer.findViewById(R.id.ibPreferences).performClick();
        // Preferences is started for a result; PreferencesTest feeds that result back to the
        // drawer.
        assertEquals(Preferences.class.getName(), shadowOf(drawer).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void inDarkModeTheDrawerTakesTheThemesBackgroundUnderItsLightText() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("darkMode", "Dark").apply();
        MainDrawer drawer = open(new Intent());
        int background = ((ColorDrawable) drawer.findViewById(R.id.left_drawer).getBackground()).getColor();
        int text = ((TextView) drawer.findViewById(R.id.txtFavouritesTitle)).getCurrentTextColor();
        // Color.luminance runs from 0 to 1, so the light text must exceed the drawer background by
        // more than half of that range.
        assertTrue(Color.luminance(text) - Color.luminance(background) > 0.5);
    }
}
