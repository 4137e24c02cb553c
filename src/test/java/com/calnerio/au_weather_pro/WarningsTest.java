/*
 * Checks the weather warnings shown on a station summary's warnings page and on the Warnings
 * screen for one state. serveWarnings serves three warnings for VIC and NSW, only the storm
 * warning with an image URL, and places an app drawable beside the served data as storm.png. Each
 * list starts with a channel row for the state, followed by that state's warnings. The tests cover
 * thumbnails that appear after idle, the Refresh and Home menu items, taps that open a warning's
 * link, and an empty feed, a failed download and no connection.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calnerio.au_weather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

public class WarningsTest extends AppTest {
    /**
     * The storm warning's link; a tap on its row is expected to open this address.
     */
    private static final String STORM = "http://www.bom.gov.au/products/IDV21037.shtml";

    private void serveWarnings() throws Exception {
        serve("warnings.tsv",
                "VIC\tMon, 15 Jan 2024 10:00:00 +1100\tSevere Thunderstorm Warning\t" + STORM + "\thttp://www.bom.gov.au/images/storm.png",
                "NSW\tMon, 15 Jan 2024 11:00:00 +1100\tFlood Watch\thttp://www.bom.gov.au/products/IDN36503.shtml\t",
                "VIC\tMon, 15 Jan 2024 12:00:00 +1100\tFlood Warning\thttp://www.bom.gov.au/products/IDV36510.shtml\t");
        // The storm row's image URL ends in storm.png, so this file lets its thumbnail load.
        Files.copy(Paths.get("src/main/res/drawable-nodpi/lightning.png"), data.getRoot().toPath().resolve("storm.png"));
    }

    /** The summary of a station, swiped page by page to its warnings page. */
    private fragWarnings warningsPage(int locId) {
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class,
                new Intent().putExtra(MainDrawer.LOC_ID_EXTRA, locId)).setup().get();
        idle();
        Fragment summary = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ViewPager pager = summary.requireView().findViewById(R.id.summaryPager);
        // Moves one page at a time up to page 4, the warnings page.
        for (int page = 1; page <= 4; page++) {
            pager.setCurrentItem(page);
            idle();
        }
        // Returns the first warnings fragment among the summary's child fragments, whether or not
        // it is the current page.
        for (Fragment page : summary.getChildFragmentManager().getFragments()) {
            if (page instanceof fragWarnings) return (fragWarnings) page;
        }
        throw new AssertionError("no warnings page");
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row each call.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryWarningsPageListsTheChannelThenEachWarningWithDateAndThumbnail() throws Exception {
        serveWarnings();
        ListView list = warningsPage(86338).listView;
        // The channel row plus the two VIC warnings; the NSW row is not listed for a VIC station.
        assertEquals(3, list.getAdapter().getCount());
        View channel = row(list, 0);
        assertEquals("Weather Warnings for VIC", text(channel, R.id.title));
        assertEquals(View.GONE, channel.findViewById(R.id.thumb).getVisibility());
        View storm = row(list, 1);
        assertEquals("Severe Thunderstorm Warning", text(storm, R.id.title));
        assertEquals("Mon, 15 Jan 2024 10:00:00 +1100", text(storm, R.id.details));
        ImageView thumb = storm.findViewById(R.id.thumb);
        // The thumbnail is loaded in the background, so it is empty until the queued work runs.
        assertNull(thumb.getDrawable());
        idle();
        assertNotNull(thumb.getDrawable());
        View flood = row(list, 2);
        assertEquals("Flood Warning", text(flood, R.id.title));
        // A warning with no image URL hides its thumbnail.
        assertEquals(View.GONE, flood.findViewById(R.id.thumb).getVisibility());
        assertFalse(ShadowToast.showedToast("No warnings found"));
    }

    @Test
    public void warningsScreenShowsTheListRefreshesAndHomeCloses() throws Exception {
        serveWarnings();
        Warnings warnings = Robolectric.buildActivity(Warnings.class, new Intent().putExtra("state", "NSW")).setup().get();
        idle();
        ListView list = warnings.findViewById(R.id.listView1);
        // For NSW: the channel row and the one Flood Watch.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Flood Watch", text(row(list, 1), R.id.title));
        // Menu item id 1 is Refresh, used by the onOptionsItemSelected calls below.
        assertEquals("Refresh", shadowOf(warnings).getOptionsMenu().findItem(1).getTitle());

        // The new feed is served before Refresh, so row 1 changes from Flood Watch to this
        // warning.
        serve("warnings.tsv", "NSW\tMon, 15 Jan 2024 13:00:00 +1100\tFlood Warning\thttp://www.bom.gov.au/products/IDN36600.shtml\t");
        assertTrue(warnings.onOptionsItemSelected(new RoboMenuItem(1)));
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Flood Warning", text(row(list, 1), R.id.title));

        warnings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(warnings.isFinishing());
    }

    @Test
    public void aRowTappedWhileTheListReloadsOpensTheWarningItShows() throws Exception {
        serveWarnings();
        fragWarnings page = warningsPage(86338);
        Warnings warnings = Robolectric.buildActivity(Warnings.class, new Intent().putExtra("state", "VIC")).setup().get();
        idle();
        // The feed is emptied before the page is shown again, so the rows on screen are from the
        // earlier load.
        serve("warnings.tsv");
        page.setUserVisibleHint(true);
        // A tap while the list reloads must still open the storm warning that row 1 showed.
        shadowOf(page.listView).performItemClick(1);
        assertEquals(STORM, shadowOf(warnings).getNextStartedActivity().getDataString());
        assertTrue(warnings.onOptionsItemSelected(new RoboMenuItem(1)));
        // The same holds after Refresh on the Warnings screen with the empty feed.
        shadowOf((ListView) warnings.findViewById(R.id.listView1)).performItemClick(1);
        assertEquals(STORM, shadowOf(warnings).getNextStartedActivity().getDataString());
    }

    @Test
    public void tappingAWarningOpensItsLinkAnEmptyOrFailedFeedAndNoConnectionSaySo() throws Exception {
        serveWarnings();
        Warnings warnings = Robolectric.buildActivity(Warnings.class, new Intent().putExtra("state", "VIC")).setup().get();
        idle();
        ListView list = warnings.findViewById(R.id.listView1);
        shadowOf(list).performItemClick(0);
        // The channel row has no link, so tapping it starts nothing.
        assertNull(shadowOf(warnings).getNextStartedActivity());
        shadowOf(list).performItemClick(1);
        Intent browse = shadowOf(warnings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(STORM, browse.getDataString());

        Warnings empty = Robolectric.buildActivity(Warnings.class, new Intent().putExtra("state", "TAS")).setup().get();
        idle();
        // TAS has no warnings, so only the channel row is listed and the "No warnings found" toast
        // shows.
        assertEquals(1, ((ListView) empty.findViewById(R.id.listView1)).getAdapter().getCount());
        assertEquals("No warnings found", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Station 94029's warnings page likewise shows only its channel row and the same toast.
        assertEquals(1, warningsPage(94029).listView.getAdapter().getCount());
        assertTrue(ShadowToast.showedToast("No warnings found"));

        // With the warnings host named in down.txt, both the screen and the summary page show the
        // load error toast.
        serve("down.txt", "www.bom.gov.au");
        Robolectric.buildActivity(Warnings.class, new Intent().putExtra("state", "VIC")).setup();
        idle();
        assertEquals("Could not load warnings", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        warningsPage(86338);
        assertEquals("Could not load warnings", ShadowToast.getTextOfLatestToast());

        // With no active network, the page never gets an adapter and shows the connection toast
        // instead.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(warningsPage(86338).listView.getAdapter());
        assertEquals("no internet connection", ShadowToast.getTextOfLatestToast());
    }
}
