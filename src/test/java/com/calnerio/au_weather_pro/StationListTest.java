/*
 * Checks how station list changes, served as tab-separated rows, are applied to the Stations table
 * when the main screen opens, starting after the stored "lastupdateno" number. It also checks that
 * the daily list check does nothing on a second call the same day, and that it shows a toast when
 * the change list cannot be fetched. The station helper reads one column of one station, opening
 * and closing the station database around each query. openMainScreen creates the Settings table
 * and sets the observation station before the activity starts.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StationListTest extends AppTest {

    /** UpdateNo, Action, LocId, NewLocId, AID, NewAID, Name, SName, Code, State, Forecast, Lat, Lon. */
    private void serveChanges(String... rows) throws Exception {
        serve("station_changes.tsv", rows);
    }

    /**
     * Returns null when no row has the given loc_id, so assertNull here means the station row is
     * absent. The column name is pasted into the SQL text, so callers pass only the fixed column
     * names used below.
     */
    private static String station(String locId, String column) {
        Database.openStationDatabase(Common.appContext);
        try (Cursor c = Database.database.rawQuery("SELECT " + column + " FROM Stations WHERE loc_id=?", new String[]{locId})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // Runs even when the query throws, so the shared Database.database is always closed
            // before the next read.
            Database.closeStationDatabase();
        }
    }

    /** An installed app (its Settings table made at first run) opens on its main screen. */
    private MainDrawer openMainScreen() {
        StationSettings.createTable(context);
        Common.setObsLocId(86338, context);
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class).setup().get();
        // Lets the work queued by setup finish, so the station changes are in the database before
        // the caller reads it.
        idle();
        return drawer;
    }

    @Test
    public void mainScreenAppliesTheStationChangesAfterTheLastOneThroughTheFailover() throws Exception {
        // Marks update 2 as already applied, so only rows numbered 3 to 9 take effect; that is why
        // station 99999 from row 2 is expected to be absent.
        Common.putInt("lastupdateno", 2, context);
        serve("down.txt", "api.example");
        // The rows cover each action in turn: add, new, update (87184 moves to 87163), namechange,
        // newkeepforecast, updateforecast and remove.
        serveChanges(
                "2\tadd\t99999\t0\t1\t\tOLD CHANGE\tOLD\tOLD\tNSW\tN\t-30\t150",
                "3\tadd\t95757\t0\t66023\t\tLUCAS HEIGHTS AWS\tLUCAS HEIGHTS\tLUCA\tNSW\tN\t-34.05\t150.98",
                "4\tnew\t68192\t0\t94755\t\tCAMDEN AIRPORT AWS\tCAMDEN\tCAMD\tNSW\tN\t-34.04\t150.69",
                "5\tupdate\t87184\t87163\t94857\t94857\tGEELONG RACECOURSE\tGEELONG\tGEEL\tVIC\tY\t-38.17\t144.38",
                "6\tnamechange\t23090\t0\t94675\t\tADELAIDE (KENT TOWN)\tADELAIDE\tKENT\tSA\tY\t-34.92\t138.62",
                "7\tnewkeepforecast\t41529\t41560\t95551\t\tTOOWOOMBA\tTOOWOOMBA\tTOOW\tQLD\tY\t-27.54\t151.91",
                "8\tupdateforecast\t40861\t40264\t94569\t\tSunshine Coast\tSunshine Coast\tSUNC\tQLD\tY\t-26.60\t153.09",
                "9\tremove\t9225\t0\t94608\t\tPERTH METRO\tPERTH\tPERT\tWA\tY\t-31.92\t115.87");
        openMainScreen();

        assertNull(station("99999", "STATION_NAME"));
        assertEquals("LUCAS HEIGHTS AWS", station("95757", "STATION_NAME"));
        assertEquals("CAMDEN AIRPORT AWS", station("68192", "STATION_NAME"));
        // After the update row, the old loc_id 87184 has no row and 87163 holds the name and
        // Forecast value "Y".
        assertNull(station("87184", "STATION_NAME"));
        assertEquals("GEELONG RACECOURSE", station("87163", "STATION_NAME"));
        assertEquals("Y", station("87163", "Forecast"));
        assertEquals("ADELAIDE (KENT TOWN)", station("23090", "STATION_NAME"));
        // newkeepforecast leaves 41529 at Forecast "X", gives the new 41560 Forecast "Y", and
        // stores 41529 as 41560's forecast_loc_id setting.
        assertEquals("X", station("41529", "Forecast"));
        assertEquals("Y", station("41560", "Forecast"));
        assertEquals("41529", StationSettings.getSetting(41560, "forecast_loc_id", ""));
        // updateforecast keeps 40861 at "Y" and adds 40264 with the row's name and Forecast "X".
        assertEquals("Y", station("40861", "Forecast"));
        assertEquals("Sunshine Coast", station("40264", "STATION_NAME"));
        assertEquals("X", station("40264", "Forecast"));
        assertEquals("PERTH METRO", station("9225", "STATION_NAME"));
        // The stored number becomes 9, the highest UpdateNo served.
        assertEquals(9, Common.getInt("lastupdateno", context, 0));
    }

    @Test
    public void stationListIsCheckedOnceADayAndAnUnreadableAnswerShowsTheToast() throws Exception {
        MainDrawer drawer = openMainScreen();
        // A fresh install has no stored number, so the default 0 is read.
        assertEquals(0, Common.getInt("lastupdateno", context, 0));

        serveChanges("1\tadd\t68192\t0\t94755\t\tCAMDEN AIRPORT AWS\tCAMDEN\tCAMD\tNSW\tN\t-34.04\t150.69");
        // The check already ran when the main screen opened today, so this call fetches nothing
        // and station 68192 is not added.
        StationData.checkStationList(drawer);
        idle();
        assertNull(station("68192", "STATION_NAME"));

        // Setting the last check to a past day lets the next call run again.
        Common.putString("stationcheck", "2000-01-01", context);
        // With both hosts named in down.txt, no change list arrives, so the toast appears and the
        // stored number stays 0.
        serve("down.txt", "api.example", "api-fallback.example");
        StationData.checkStationList(drawer);
        idle();
        assertEquals("Could not retrieve nearest location", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Common.getInt("lastupdateno", context, 0));
    }
}
