/*
 * Checks the summary screen for one favourite station: its five pager pages, the detail grid, the
 * detail text with UV, the forecast list, and the share and map intents. It also checks reports
 * built for stations that have no readings. The @Before method makes 86338 the favourite and
 * current station and serves an observation stamped with the current minute, three forecast days,
 * forecast detail stamped with the current Unix time and today's UV. It then saves a device
 * location and starts MainDrawer, which each test reads. page() moves the pager and returns the
 * child fragment the pager marks as the one the user sees.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.calnerio.au_weather.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class SummaryTest extends AppTest {
    /**
     * Built in the setup; some tests replace it with a new activity.
     */
    private MainDrawer drawer;

    @Before
    public void aFavouriteWithFreshData() throws Exception {
        Common.appContext = context;
        Common.runVersionUpgradeWork(context, 0);
        StationSettings.setLocationSettingDefault(context, 86338, "Favourite", "yes");
        Common.setObsLocId(86338, context);
        // Stamped with the present minute so the observation is the latest one when the summary
        // loads.
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        serve("observations.tsv", "86338\t" + now + "\t18.2\t16.0\t9.1\t55\t4.0\tSW\t20\t31\t1012.0\t1.2");
        LocalDate today = LocalDate.now();
        serve("forecasts.tsv",
                "86338\t" + today + "\t11\t19\tShowers.",
                "86338\t" + today.plusDays(1) + "\t9\t16\tRain.",
                "86338\t" + today.plusDays(2) + "\t8\t17\tPartly cloudy.");
        // Unix seconds for now; detailTextOlderThanEightHoursIsLeftOut shows that detail older
        // than eight hours is dropped, so it has to be recent for the forecast page to show it.
        serve("forecast_detail.tsv", "86338\t" + System.currentTimeMillis() / 1000
                + "\tShowers easing.\tRain at times, heavy in the south.\tCloud clearing.\t\t\t\tSunny. Light winds.");
        serve("uv.tsv", "86338\t95936\tMelbourne\t" + today + "\t7\tSun protection recommended from 10:00 am to 3:40 pm\t86338");
        // This saved position is where the grid's distance and bearing are measured from.
        Location home = new Location("test");
        home.setLatitude(-37.80);
        home.setLongitude(144.96);
        LocationHelper.saveLocation(home, context);
        drawer = Robolectric.buildActivity(MainDrawer.class, new Intent()).setup().get();
        idle();
    }

    /**
     * The unchecked cast to T fails only at the caller's use if the page is of another type; an
     * AssertionError is thrown when no page is visible.
     */
    private <T extends Fragment> T page(int position) {
        ViewPager pager = drawer.findViewById(R.id.summaryPager);
        pager.setCurrentItem(position);
        idle();
        // The pager pages live in fragSummary's child fragment manager, not in the activity's.
        fragSummary summary = (fragSummary) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment f : summary.getChildFragmentManager().getFragments()) {
            // The pager adapter marks its current page with menu visibility and the user-visible
            // hint, which tells it apart from the neighbouring pages kept alive.
            if (f.getView() != null && f.isMenuVisible() && f.getUserVisibleHint()) return (T) f;
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void theSummaryHasItsFivePages() {
        ViewPager pager = drawer.findViewById(R.id.summaryPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Melbourne (Olympic Park)", ((TextView) drawer.findViewById(R.id.txtSummaryTitle)).getText().toString());
        assertTrue(page(0) instanceof fragDetail);
        assertTrue(page(1) instanceof fragDetailText);
        assertTrue(page(2) instanceof fragDetailList);
        assertTrue(page(3) instanceof fragForecast);
        assertTrue(page(4) instanceof fragWarnings);
    }

    @Test
    public void theDetailGridShowsTheObservationAndItsDescriptions() {
        GridView grid = page(0).getView().findViewById(R.id.grdSummary);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            SummaryItem item = (SummaryItem) grid.getAdapter().getItem(i);
            cells.append(item.summary).append('|');
        }
        String shown = cells.toString();
        // Cells are matched by their summary text in adapter order. Wind and gust show km/h with
        // knots rounded, for example 20 / 1.852 = 10.8, shown as 11kts, and 31 / 1.852 = 16.7,
        // shown as 17kts.
        assertTrue(shown, shown.startsWith("1012.0hPa|20km/h 11kts SW|31km/h 17kts|55%|1.2mm|16.0°C|9.1°C|18.2°C|18.2°C|"));
        // Distance and bearing from the saved point (-37.80, 144.96) to the station at -37.8255,
        // 144.9816: about 2.84 km south and 1.90 km east, which gives ~3.4km at ~146.1°.
        assertTrue(shown, shown.contains("|~3.4km|~146.1°|"));
        SummaryItem wind = (SummaryItem) grid.getAdapter().getItem(1);
        assertEquals(R.drawable.windsw, wind.iconId);
        // Item 3 is the humidity cell (55%); tapping a cell shows its description as a toast.
        shadowOf(grid).performItemClick(3);
        assertEquals("Humidity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDarkSummaryAndADarkDetailGridOnItsOwnLoadWithColourIcons() {
        // A second MainDrawer is built; its grid is expected to use the same wind icon.
        drawer = Robolectric.buildActivity(MainDrawer.class, new Intent()).setup().get();
        idle();
        GridView grid = page(0).getView().findViewById(R.id.grdSummary);
        assertEquals(R.drawable.windsw, ((SummaryItem) grid.getAdapter().getItem(1)).iconId);

        // The detail fragment is also hosted on its own in a plain FragmentActivity, with only its
        // loc_id and darktheme arguments.
        fragDetail detail = new fragDetail();
        Bundle args = new Bundle();
        args.putInt("loc_id", 86338);
        args.putString("darktheme", "true");
        detail.setArguments(args);
        // commitNow makes the fragment's view available on the next line.
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        grid = detail.getView().findViewById(R.id.grdSummary);
        assertEquals(R.drawable.windsw, ((SummaryItem) grid.getAdapter().getItem(1)).iconId);
    }

    @Test
    public void theDetailTextShowsTheUvFromTheUpdateService() throws Exception {
        String text = ((TextView) page(1).getView().findViewById(R.id.txtDetails)).getText().toString();
        // The UV text comes from the uv.tsv row served in the setup for today.
        assertTrue(text, text.contains("UV Location Melbourne\nSun protection recommended from 10:00 am to 3:40 pm on "));
    }

    @Test
    public void aStationsFirstReportCarriesTheUvItFetched() throws Exception {
        // A UV row for another station; the report built for 66062 must include it with its
        // category word (9 gives "very high", where 7 gives "high" below).
        serve("uv.tsv", "66062\t94768\tSydney\t" + LocalDate.now() + "\t9\tSun protection recommended\t66062");
        String report = StationData.buildWeatherReport(66062, 66062, context);
        assertTrue(report, report.contains("\nUV max 9 very high\n"));
    }

    private String shown(int id) {
        return ((TextView) drawer.findViewById(id)).getText().toString();
    }

    @Test
    public void theSummaryShowsTheRefreshedTemperatureTodaysForecastAndUv() throws Exception {
        assertEquals("18.2°C", shown(R.id.txtSummaryTemp));
        assertEquals("Showers.", shown(R.id.txtSummaryForecast));
        assertEquals("Min 11° Max 19°", shown(R.id.txtSummaryMinMax));
        assertEquals("UV 7", shown(R.id.txtSummaryUv));
    }

    @Test
    public void aStationWithoutReadingsShowsNoneAndSharesItsReport() {
        // No observation is served for 9225, so the temperature shows "-°C" and the UV field is
        // empty.
        drawer = Robolectric.buildActivity(MainDrawer.class, new Intent().putExtra(MainDrawer.LOC_ID_EXTRA, 9225)).setup().get();
        idle();
        assertEquals("-°C", shown(R.id.txtSummaryTemp));
        assertEquals("", shown(R.id.txtSummaryUv));
        page(1).getView().findViewById(R.id.ibShare).performClick();
        Intent chooser = shadowOf(drawer).getNextStartedActivity();
        // Share opens a chooser, so the report is read from the intent it wraps.
        String report = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.startsWith("PERTH METRO -°C "));
    }

    @Test
    public void aStationWithANullTemperatureAndNoCoordinatesStillReportsAndListsItsForecast() {
        Database.openStationDatabase(context);
        // Nulling Temp, Lat and Lon checks that the report and the forecast list are still built
        // without them; no forecast is served for 9225, so the list is empty.
        Database.database.execSQL("UPDATE Stations SET Temp=NULL, Lat=NULL, Lon=NULL WHERE loc_id=?", new Object[]{"9225"});
        Database.closeStationDatabase();
        String report = StationData.buildWeatherReport(9225, 9225, context);
        assertTrue(report, report.startsWith("PERTH METRO -°C "));
        assertEquals(0, StationData.loadForecastList(context, 9225, 0).size());
    }

    @Test
    public void theForecastPageListsTheDaysWithTheirDetail() {
        ListView rows = page(3).getView().findViewById(android.R.id.list);
        assertEquals(3, rows.getAdapter().getCount());
        // The first list row is expected to be tomorrow, named by its short English day name.
        String tomorrow = LocalDate.now().plusDays(1).getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.ENGLISH);
        android.view.View first = rows.getAdapter().getView(0, null, rows);
        assertEquals(tomorrow, ((TextView) first.findViewById(R.id.txtFIday)).getText().toString());
        // A single-digit minimum is padded with a leading space to the width of "16°".
        assertEquals(" 9°", ((TextView) first.findViewById(R.id.txtFImin)).getText().toString());
        assertEquals("16°", ((TextView) first.findViewById(R.id.txtFImax)).getText().toString());
        assertEquals("Rain.", ((TextView) first.findViewById(R.id.txtFIforecast)).getText().toString());
        assertEquals("Rain at times, heavy in the south.", ((TextView) first.findViewById(R.id.txtFIforecastDetail)).getText().toString());
        android.view.View sixth = rows.getAdapter().getView(2, null, rows);
        assertEquals("Sunny. Light winds.", ((TextView) sixth.findViewById(R.id.txtFIforecastDetail)).getText().toString());
    }

    @Test
    public void shareSendsTheWeatherReportAndMapTheStationsPosition() throws Exception {
        android.view.View text = page(1).getView();
        text.findViewById(R.id.ibShare).performClick();
        Intent chooser = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String report = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.startsWith("MELBOURNE (OLYMPIC PARK) 18°C Showers. Lo 11° Hi 19°\n"));
        assertTrue(report, report.contains("\nUV max 7 high\n"));
        text.findViewById(R.id.ibMap).performClick();
        // The map opens a geo URI with the station's coordinates and zoom 15.
        assertEquals("geo:-37.8255,144.9816?z=15", shadowOf(drawer).getNextStartedActivity().getDataString());
    }

    @Test
    public void detailTextOlderThanEightHoursIsLeftOut() {
        Forecast detail = new Forecast(86338);
        detail.day1 = "Rain at times.";
        // 8 hours and 60 seconds old, just past the limit; adding 120 seconds below makes it 60
        // seconds inside it, for example now-28860 is left out and now-28740 is kept.
        detail.updatedUnix = (int) (System.currentTimeMillis() / 1000 - 8 * 3600 - 60);
        Station station = new Station(86338);
        // A new Station is loaded before each buildForecastRows call, so the second call does not
        // reuse the first one's state.
        station.loadSummary(context, false);
        assertEquals("", station.buildForecastRows(context, 86338, detail).get(0).get("detail"));
        detail.updatedUnix += 120;
        station = new Station(86338);
        station.loadSummary(context, false);
        assertEquals("Rain at times.", station.buildForecastRows(context, 86338, detail).get(0).get("detail"));
    }
}
