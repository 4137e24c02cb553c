package com.calnerio.au_weather_pro;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.func.Radar;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class BrowserPagesTest extends AppTest {
    /**
     * Matches the station id in the served stations.tsv and observations.tsv rows.
     */
    private static final int SYDNEY = 66062;

    /** The screen the actions are taken on (MainDrawer in the app). */
    private Activity host;

    @Before
    public void stationWithHistory() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Pointed at the host so app code that reads Common.appContext uses it; AppTest nulls it
        // again after each test.
        Common.appContext = host;
        // The run's remote settings, as the start command gives them.
        serve("remote_settings.tsv", "aupi\t" + StandInServer.AUPI_BASE);
        serve("stations.tsv", "66062\tSYDNEY (OBSERVATORY HILL)\t-33.8607\t151.2050");
        serve("observations.tsv",
                "66062\t2026-01-10 12:00\t17.0\t16.0\t11.0\t75\t3.0\tSSE\t12\t20\t1016.0\t0.2",
                "66062\t2026-01-11 06:00\t18.5\t17.5\t12.0\t70\t3.5\tS\t10\t15\t1014.0\t0.0",
                "66062\t2026-01-12 00:00\t21.0\t20.0\t13.0\t60\t4.5\tE\t15\t22\t1011.5\t0.0",
                "66062\t2026-01-12 06:00\t19.5\t18.0\t14.0\t65\t3.0\tNE\t20\t30\t1010.0\t1.4");
    }

    private Intent next() {
        // Takes the oldest Intent not yet taken, so calls to next pair up with activity starts in
        // the order they happened.
        Intent intent = shadowOf((Application) context).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static Browser open(Intent intent) {
        Browser browser = Robolectric.buildActivity(Browser.class, intent).setup().get();
        idle();
        return browser;
    }

    /** Does the WebView's part: asks the Browser's client for the page and reads it. */
    private static String page(Browser browser) throws Exception {
        WebView view = browser.getWebView();
        // Asks the client to intercept the Browser's own URL and decodes the reply as UTF-8; this
        // is the HTML a real WebView would have been given.
        return new String(client(browser).shouldInterceptRequest(view, browser.getUrl()).getData().readAllBytes(), UTF_8);
    }

    private static WebViewClient client(Browser browser) {
        return shadowOf(browser.getWebView()).getWebViewClient();
    }

    private static int rows(String html) {
        // The -1 limit keeps empty trailing parts, and 2 is subtracted for the text before the
        // first "<tr>" and for the header row: a table with a header and two data rows splits into
        // 4 parts, giving 2.
        return html.split("<tr>", -1).length - 2;
    }

    @Test
    public void radarShowsTheStationAtTheRangeOfThePreference() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("radarRange", "3").apply();
        assertTrue(Radar.requestClosestRadar(new Station(SYDNEY), host));
        Intent intent = next();
        assertEquals("https://aupi.example/history/radar", intent.getStringExtra("url"));
        Browser browser = open(intent);
        String html = page(browser);
        assertTrue(html, html.contains("Radar: SYDNEY (OBSERVATORY HILL)"));
        // The preference value "3" shows up as 128 km. The latitude bounds on the next line are
        // the centre plus and minus 1.15 degrees: -33.8607 - 1.15 rounds to -35.01 and -33.8607 +
        // 1.15 to -32.71.
        assertTrue(html, html.contains("Centre -33.8607, 151.2050 &middot; range 128 km"));
        assertTrue(html, html.contains("latitude -35.01 to -32.71"));
        // Wind and rain come from the latest served row, 2026-01-12 06:00.
        assertTrue(html, html.contains("2026-01-12 06:00: wind NE 20 km/h, rain since 9am 1.4 mm"));
        // Menu item 1 reloads the page, which must still name the same station.
        shadowOf(browser).clickMenuItem(1);
        assertTrue(page(browser).contains("Radar: SYDNEY (OBSERVATORY HILL)"));
    }

    @Test
    public void aPagesImagesAndScriptsAreFetchedWithoutItsPostData() throws Exception {
        List<String> methods = new CopyOnWriteArrayList<>();
        String address = System.getProperty("standin.address", "127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort().
        // Handlers run on the server's thread, hence the thread-safe list.
        HttpServer files = HttpServer.create(new InetSocketAddress(address, 0), 0);
        files.createContext("/", exchange -> {
            methods.add(exchange.getRequestMethod());
            // 204 with length -1 sends headers only, with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        files.start();
        StationData.openHistory(SYDNEY, "24", host);
        Browser browser = open(next());
        page(browser);
        client(browser).shouldInterceptRequest(browser.getWebView(), "http://" + address + ":" + files.getAddress().getPort() + "/sort.js");
        // Stopped before the assertion so the recorded list is final: exactly one request, and its
        // method was GET.
        files.stop(0);
        assertEquals(List.of("GET"), methods);
    }

    @Test
    public void aRowOfAStatesRadarListOpensThatRadarAtItsRange() throws Exception {
        // The NSW radar list is built only after Common.runVersionUpgradeWork(context, 0) has run.
        Common.runVersionUpgradeWork(context, 0);
        Intent nsw = new Intent(context, locationselect.class).putExtra("State", "NSW").putExtra("Type", "Radar");
        locationselect list = Robolectric.buildActivity(locationselect.class, nsw).setup().get();
        ListView rows = list.getListView();
        // Row 5 reads "Sydney (Terrey Hills) 128km", and clicking it must finish the list and open
        // a page with range 128 km.
        assertEquals("Sydney (Terrey Hills) 128km", ((TextView) rows.getAdapter().getView(5, null, rows).findViewById(R.id.txtItem)).getText().toString());
        shadowOf(rows).performItemClick(5);
        assertTrue(list.isFinishing());
        String html = page(open(next()));
        assertTrue(html, html.contains("Radar: SYDNEY (OBSERVATORY HILL)"));
        assertTrue(html, html.contains("range 128 km"));
    }

    @Test
    public void historyTableNeedsAnAuPIBaseAndItsMenuSwitchesHours() throws Exception {
        // A file with only an empty line leaves no "aupi" setting, so the history opens nothing
        // and shows a toast.
        serve("remote_settings.tsv");
        StationData.openHistory(SYDNEY, "24", host);
        assertEquals("Invalid chart location.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Application) context).getNextStartedActivity());

        com.appbrain.AppBrain.getSettings().set("aupi", StandInServer.AUPI_BASE);
        StationData.openHistory(SYDNEY, "24", host);
        Browser browser = open(next());
        String html = page(browser);
        // Of the four served rows, the 24-hour view lists the two from 2026-01-12. Menu item 11
        // finishes this Browser and opens a new one that lists all four.
        assertEquals(2, rows(html));
        assertTrue(html, html.contains("<td>2026-01-12 06:00</td><td>19.5</td>"));
        assertEquals("Tap headers to sort", ShadowToast.getTextOfLatestToast());

        shadowOf(browser).clickMenuItem(11);
        assertTrue(browser.isFinishing());
        assertEquals(4, rows(page(open(next()))));
    }

    @Test
    public void beforeTheDefaultsAreReadyTheHistoryTableHasNoAuPIBase() {
        // defaultReady is a static that AppTest does not reset, so the finally block puts it back
        // even if openHistory throws.
        Common.defaultReady = false;
        try {
            StationData.openHistory(SYDNEY, "24", host);
        } finally {
            Common.defaultReady = true;
        }
        assertEquals("Invalid chart location.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Application) context).getNextStartedActivity());
    }

    @Test
    public void graphOpensTheChartPageAndItsMenuSwitchesHours() throws Exception {
        // openChart starts Chart, and creating Chart starts the Browser that next then picks up.
        StationData.openChart(SYDNEY, "24", host);
        Robolectric.buildActivity(Chart.class, next()).create();
        Browser browser = open(next());
        String html = page(browser);
        // In 24 hours the temperatures are 21.0 at 00:00 and 19.5 at 06:00, and the pressures are
        // 1011.5 and 1010.0.
        assertTrue(html, html.contains("Temperature: low 19.5&deg;C, high 21.0&deg;C"));
        assertTrue(html, html.contains("Pressure: low 1010.0 hPa, high 1011.5 hPa"));
        // Both points fit x = 25 per hour from 06:00 the day before (00:00 gives 450, 06:00 gives
        // 600). The high reading plots at y 10 and the low at y 190.
        assertTrue(html, html.contains("points=\"450.0,10.0 600.0,190.0 \""));

        assertEquals("5 days", ((Toolbar) browser.findViewById(R.id.toolbar)).getMenu().findItem(8).getTitle());
        shadowOf(browser).clickMenuItem(8);
        Intent chart = next();
        assertEquals(Chart.class.getName(), chart.getComponent().getClassName());
        // The menu item titled "5 days" restarts Chart with 120 hours, i.e. 5 × 24.
        assertEquals(120, chart.getIntExtra("hours", 0));
    }

    @Test
    public void browserRefreshesClosesOnBackAndNeedsAConnection() throws Exception {
        StationData.openHistory(SYDNEY, "24", host);
        Browser browser = open(next());
        // Calls what the WebView would call when a load finishes; that must hide the progress bar,
        // and a refresh must show it again.
        client(browser).onPageFinished(browser.getWebView(), browser.getUrl());
        assertEquals(View.GONE, browser.getProgressBar().getVisibility());
        // Replaces the served rows, so the refreshed page must show the new 07:00 row instead of
        // the cached one.
        serve("observations.tsv", "66062\t2026-01-12 07:00\t22.0\t21.0\t14.0\t60\t3.0\tNE\t20\t30\t1009.0\t1.4");
        shadowOf(browser).clickMenuItem(1);
        assertEquals(View.VISIBLE, browser.getProgressBar().getVisibility());
        assertTrue(page(browser).contains("<td>2026-01-12 07:00</td><td>22.0</td>"));

        Toolbar toolbar = browser.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's only ImageButton child is taken as its navigation button, and clicking
            // it must finish the Browser.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(browser.isFinishing());

        // With no active network, fetchRadarImage must toast and start no activity.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Radar.fetchRadarImage(SYDNEY, "2", host);
        assertEquals("No data connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Application) context).getNextStartedActivity());
    }
}
