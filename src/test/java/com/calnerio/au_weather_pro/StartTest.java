/*
 * Robolectric tests for the launch screen and the state station list. The first test walks through
 * a first run: Start will not continue until a station is picked. The state list returns the
 * tapped station's id as its result code, and Start stores it, marks the first run complete and
 * opens MainDrawer. Later launches forward straight to MainDrawer unless a Help extra is present.
 * The second test opens the station list on its own, with and without the Widget extra.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerio.au_weather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    private Start launch(Intent intent) {
        ActivityController<Start> controller = Robolectric.buildActivity(Start.class, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * The intent a home-screen launcher sends; the tests add extras to it.
     */
    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void firstRunPicksAFavouriteFromAStateAndOpensTheMainScreen() {
        Start start = launch(launcherIntent());
        // A first run shows both the add-station and follow-me buttons.
        assertEquals(View.VISIBLE, start.findViewById(R.id.btnAddStation).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.btnFollowMe).getVisibility());

        // With no station chosen yet, the start tap only shows a toast and leaves Start open.
        start.findViewById(R.id.txtStart).performClick();
        assertEquals(context.getString(R.string.selectLocationFirst), ShadowToast.getTextOfLatestToast());
        assertFalse(start.isFinishing());

        // Item 13 opens the picker for a result with State VIC.
        start.onContextItemSelected(new RoboMenuItem(13));
        Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals("VIC", pick.getStringExtra("State"));
        locationselect list = Robolectric.buildActivity(locationselect.class, pick).setup().get();
        ListView rows = list.getListView();
        String[] names = new String[rows.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.txtItem)).getText().toString();
        }
        // VIC lists five stations, with Ballarat Aerodrome first and Melbourne (Olympic Park) at
        // index 3.
        assertEquals("Ballarat Aerodrome", names[0]);
        assertEquals("Melbourne (Olympic Park)", names[3]);
        assertEquals(5, names.length);

        // Tapping index 3 finishes the list with result code 86338, the station's own id. Start
        // then stores that id as both the observation and the forecast location and sets
        // firstRunComplete to 1.
        shadowOf(rows).performItemClick(3);
        assertTrue(list.isFinishing());
        int picked = shadowOf(list).getResultCode();
        assertEquals(86338, picked);
        shadowOf(start).receiveResult(pick, picked, null);

        assertEquals(86338, Common.getObsLocId(context));
        assertEquals(86338, Common.getInt("forecast_loc_id", context, -1));
        assertEquals(1, Common.getInt("firstRunComplete", context, 0));
        assertEquals(MainDrawer.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // Once firstRunComplete is set, a new launch forwards to MainDrawer and finishes.
        Start again = launch(launcherIntent());
        assertEquals(MainDrawer.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        // Clears the queue so the null check reads only what the Help launch starts. With Help
        // present, Start stays open and starts nothing.
        shadowOf(again).clearNextStartedActivities();
        Start help = launch(launcherIntent().putExtra("Help", "true"));
        assertNull(shadowOf(help).getNextStartedActivity());
        assertFalse(help.isFinishing());
    }

    @Test
    public void aStateListOutsideFavouriteModeTakesTheTappedStationAndInWidgetModeReturnsIt() {
        Intent vic = new Intent(context, locationselect.class).putExtra("State", "VIC");
        locationselect list = Robolectric.buildActivity(locationselect.class, vic).setup().get();
        // Without Widget, a tap returns 1 and saves the tapped station, 86338, as the observation
        // location itself.
        shadowOf(list.getListView()).performItemClick(3);
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals(86338, Common.getObsLocId(context));

        // With Widget set to yes, the tapped station's id (86282) comes back as the result code,
        // and the observation location stays 86338.
        list = Robolectric.buildActivity(locationselect.class, new Intent(vic).putExtra("Widget", "yes")).setup().get();
        shadowOf(list.getListView()).performItemClick(4);
        assertTrue(list.isFinishing());
        assertEquals(86282, shadowOf(list).getResultCode());
        assertEquals(86338, Common.getObsLocId(context));
    }
}
