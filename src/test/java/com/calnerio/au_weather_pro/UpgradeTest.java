/*
 * Checks that an install recorded at version 135, with first run done, runs its upgrade steps when
 * launched through Start into MainDrawer, ending at version 25120 with the station rows the
 * assertions list. It then overwrites stations.db with junk and expects the same rows back after a
 * launch. With the backup file overwritten too, it expects an error dialog and a newly seeded
 * table. A second test checks that the Application subclass logs when the process moves to the
 * foreground and the background, after the lifecycle content provider is created by hand.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Looper;

import com.calnerio.au_weather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import timber.log.Timber;

public class UpgradeTest extends AppTest {

    /**
     * Starts Start the way the launcher does and lets its queued work finish.
     */
    private void launch() {
        Robolectric.buildActivity(Start.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idle();
    }

    private static String stationNamed(String name) {
        Database.openStationDatabase(Common.appContext);
        try (Cursor c = Database.database.rawQuery("SELECT loc_id FROM Stations WHERE STATION_NAME=?", new String[]{name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            Database.closeStationDatabase();
        }
    }

    /**
     * Replaces the whole file with bytes that are not a database.
     */
    private void spoil(File file) throws Exception {
        Files.write(file.toPath(), "not a database".getBytes());
    }

    @Test
    public void olderInstallRunsItsUpgradeStepsAndABrokenDatabaseIsRestoredThenReseeded() throws Exception {
        // Version 135 with the first run complete makes the app look like an older install at
        // launch.
        Common.putInt("version", 135, context);
        Common.putInt("firstRunComplete", 1, context);
        // An installed app goes on from Start to MainDrawer, which upgrades it.
        Start start = Robolectric.buildActivity(Start.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Robolectric records the activity Start launches without running it, so MainDrawer is
        // built from that recorded intent.
        Robolectric.buildActivity(MainDrawer.class, shadowOf(start).getNextStartedActivity()).setup();
        idle();
        Common.putInt("firstRunComplete", 0, context);
        // The toast names the new version, and the stored version becomes 25120.
        assertEquals("V2.51.20 installed - see Help > Recent Updates for details", ShadowToast.getTextOfLatestToast());
        assertEquals(25120, Common.getInt("version", context, 0));
        assertEquals("87184", stationNamed("GEELONG RACECOURSE"));
        assertEquals("95757", stationNamed("LUCAS HEIGHTS AWS"));
        assertEquals("23090", stationNamed("KENT TOWN"));
        // No station named "Toowoomba" remains after the upgrade.
        assertNull(stationNamed("Toowoomba"));

        File db = context.getDatabasePath("stations.db");
        spoil(db);
        launch();
        // These rows match the upgraded ones, not a fresh seed, so the broken database came back
        // from stations.db.bak.
        assertEquals("87184", stationNamed("GEELONG RACECOURSE"));
        assertEquals("23090", stationNamed("KENT TOWN"));

        spoil(db);
        spoil(context.getDatabasePath("stations.db.bak"));
        launch();
        // With both files broken, a dialog with the dberror message must have been shown.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                && context.getString(R.string.dberror).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))));
        // The reseeded table names 23090 "ADELAIDE (KENT TOWN)", unlike the upgraded "KENT TOWN",
        // and the stored version is kept.
        assertEquals("23090", stationNamed("ADELAIDE (KENT TOWN)"));
        assertEquals(25120, Common.getInt("version", context, 0));
    }

    @Test
    public void appObservesTheProcessLifecycle() throws Exception {
        assertTrue(context instanceof ArchLifecycleApp);
        // The system creates the manifest's providers at process start; Robolectric does not.
        ProviderInfo provider = context.getPackageManager().resolveContentProvider("com.calnerio.au_weather.lifecycle-process", 0);
        // The provider class is looked up by the name the manifest gives, so its startup work runs
        // as it would at process start.
        Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
        // Timber messages reach ShadowLog only through a planted tree; uprooting it in finally
        // keeps it from logging in later tests.
        Timber.plant(new Timber.DebugTree());
        try {
            Robolectric.buildActivity(Start.class).setup().pause().stop();
            // The process lifecycle posts its stop event after a delay, so the looper is run for a
            // second before the logs are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            Timber.uprootAll();
        }
        List<String> logs = ShadowLog.getLogs().stream().map(log -> log.msg).collect(Collectors.toList());
        assertTrue(logs.contains("App: onAppForegrounded"));
        assertTrue(logs.contains("App: onAppBackgrounded"));
    }
}
