/*
 * Exercises the add-station screen under Robolectric: readings() gives serve three tab-separated
 * rows before each test, check fills the id, key and name fields and presses the check button, and
 * add presses Add and waits for the screen to finish. The tests then read the results back through
 * the Room DAOs via room, and through Database.recordExists for the Settings table.
 */
package com.calnerio.au_weather_pro.wu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.AppTest;
import com.calnerio.au_weather_pro.Database;
import com.calnerio.au_weather_pro.StationSettings;
import com.calnerio.au_weather_pro.data.AppDatabase;
import com.calnerio.au_weather_pro.data.DatabaseUtil;
import com.calnerio.au_weather_pro.data.Observation;
import com.calnerio.au_weather_pro.data.Pws;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AddWuStationTest extends AppTest {
    /**
     * Long enough to leave Add enabled, where the third test's "short" keeps it disabled.
     */
    private static final String KEY = "0123456789abcdef0123456789abcdef";

    @Before
    public void readings() throws Exception {
        StationSettings.createTable(context); // as the first run leaves it
        // The format has two open slots, time and temperature; IVICMELB7 gets an afternoon and a
        // morning reading, so the add test can expect the later one as temperature and the lower
        // one, 11.0, as low.
        String row = "\t" + KEY + "\t2024-05-01 %s\t-37.81\t144.96\t%s\t55\t10.3\t200\t14\t22\t1014.8\t0.6";
        serve("pws.tsv", "IVICMELB7" + String.format(row, "14:30", "19.5"), "IVICMELB7" + String.format(row, "09:00", "11.0"),
                "IVICCARL2" + String.format(row, "14:30", "18.0"));
    }

    private ActivityController<AddWuStation> open() {
        return Robolectric.buildActivity(AddWuStation.class).setup();
    }

    /**
     * idle() lets the check's queued work finish before callers read the status; the id is typed
     * as given, and the first test types it in lower case yet expects IVICMELB7 to be found.
     */
    private static void check(AddWuStation screen, String name, String id) {
        screen.getStationIdInput().setText(id);
        screen.getApiKeyInput().setText(KEY);
        screen.getStationNameInput().setText(name);
        screen.findViewById(R.id.btnCheckWuStation).performClick();
        idle();
    }

    private static String status(AddWuStation screen) {
        return screen.getStatusText().getText().toString();
    }

    /** Add, then waits for the add task's thread to close the screen. */
    private static void add(AddWuStation screen) throws InterruptedException {
        screen.getAddButton().performClick();
        // Polls at most 200 times 50 ms, about ten seconds, because the add runs on another
        // thread; idle then runs whatever that thread posted back before the assertion.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) Thread.sleep(50);
        idle();
        assertTrue(screen.isFinishing());
    }

    /** Room refuses the main thread. */
    private static <T> T room(Callable<T> query) throws Exception {
        // get() blocks until the query ends and rethrows any failure wrapped in an
        // ExecutionException, so a failing query fails the test.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    @Test
    public void checkShowsTheStationAndItsNearestStation() {
        ActivityController<AddWuStation> controller = open();
        controller.pause().resume();
        AddWuStation screen = controller.get();
        check(screen, "Home", "ivicmelb7");
        assertTrue(status(screen), status(screen).startsWith("Found PWS:\nIVICMELB7 \nLatitude -37.81\nLongitude 144.96"));
        assertTrue(status(screen), status(screen).endsWith("\nNearest station: MELBOURNE (OLYMPIC PARK)"));
        assertTrue(screen.getAddButton().isEnabled());

        // An id that is absent from the rows must turn Add off again but leave the check button
        // usable for another try.
        check(screen, "Home", "IVICNONE1");
        assertEquals("Station not found", status(screen));
        assertEquals("Station not found", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.getAddButton().isEnabled());
        assertTrue(screen.findViewById(R.id.btnCheckWuStation).isEnabled());
    }

    @Test
    public void addStoresTheStationAsAFavouriteWithItsObservationsAndCloses() throws Exception {
        AddWuStation screen = open().get();
        check(screen, "Home", "IVICMELB7");
        add(screen);
        AppDatabase db = DatabaseUtil.getInstance(context);
        Pws pws = room(() -> db.pwsDao().getById("IVICMELB7"));
        assertEquals("Home", pws.stationName);
        assertEquals(10000, pws.locationId);
        assertEquals(86338, pws.nearestLocId);
        assertTrue(Database.recordExists("Settings", "loc_id=10000 AND Setting='Favourite' AND Value='yes'", context));
        Observation obs = room(() -> db.observationDao().findObservation(10000));
        assertEquals(19.5, obs.temperature, 0);
        assertEquals(11.0, obs.low, 0);
        assertEquals("2024-05-01 14:30", obs.lastUpdate);

        // A second add of the same id under another name must keep the stored name.
        screen = open().get();
        check(screen, "Again", "IVICMELB7");
        add(screen);
        assertEquals("Home", room(() -> db.pwsDao().getById("IVICMELB7")).stationName);
        // Five more rows bring the table to six stations; each pass declares a new other, so the
        // lambda captures that pass's object.
        for (int i = 1; i <= 5; i++) {
            Pws other = new Pws();
            other.pwsId = "OTHER" + i;
            other.apiKey = KEY;
            other.stationName = "Other";
            room(() -> { db.pwsDao().insert(other); return null; });
        }
        screen = open().get();
        check(screen, "Carlton", "IVICCARL2");
        // With six stations stored, the screen still closes, but IVICCARL2 is not stored and the
        // count stays at six.
        add(screen);
        assertNull(room(() -> db.pwsDao().getById("IVICCARL2")));
        assertEquals(6, room(() -> db.pwsDao().getAll()).size());
    }

    @Test
    public void addWithoutANameIsRefusedAndShortValuesDisableAdd() throws Exception {
        AddWuStation screen = open().get();
        check(screen, "", "IVICMELB7");
        // Clicked directly instead of through add, because a refused add must leave the screen
        // open.
        screen.getAddButton().performClick();
        assertEquals("Invalid parameters", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(room(() -> DatabaseUtil.getInstance(context).pwsDao().getAll()).isEmpty());

        // The name is now valid, so only the short key can be keeping Add disabled.
        screen.getApiKeyInput().setText("short");
        screen.getStationNameInput().setText("Home");
        assertFalse(screen.getAddButton().isEnabled());
    }
}
