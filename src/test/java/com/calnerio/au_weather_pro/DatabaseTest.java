/*
 * Exercises the station database through the app's own code. The first test checks that nested
 * open and close calls keep one shared handle open until the outermost close. The other two
 * corrupt the database file by overwriting it with text and run Common.initAndUpgrade from the
 * Start screen. They check the two ways it recovers: from a backup taken with
 * DataBaseHelper.backupDatabase, without an error dialog, or, with no backup, from the seed with a
 * "Database Error" dialog. shadowTitle reads a dialog's title through Robolectric for these
 * checks.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class DatabaseTest extends AppTest {

    @Test
    public void anInnerCloseLeavesTheOuterCallersDatabaseOpen() {
        assertTrue(Database.openStationDatabase(context));
        assertTrue(Database.recordExists("Stations", "loc_id='86338'", context));
        assertTrue(Database.database.isOpen());
        // The seed's Stations table has 29 as its highest _id.
        assertEquals(29, Database.getMaxId("Stations", "_id"));
        // The upgrade task does these while the main thread holds the database.
        com.calnerio.au_weather_pro.widgets.WidgetManager.ensureWidgetTable(context);
        com.calnerio.au_weather_pro.func.Radar.checkRadarTable(context);
        assertTrue(Database.database.isOpen());
        Database.closeStationDatabase();
        assertNull(Database.database);
        // A second close with the handle already null must not throw, and a fresh open must still
        // work afterwards.
        Database.closeStationDatabase();
        assertTrue(Database.openStationDatabase(context));
        Database.closeStationDatabase();
    }

    @Test
    public void aDamagedDatabaseIsRestoredFromItsBackup() throws Exception {
        Common.appContext = context;
        StationSettings.createTable(context);
        // The favourite is stored before the backup, so after the restore it is the one row that
        // proves the backup, and not the seed, was used.
        StationSettings.setLocationSettingDefault(context, 86338, "Favourite", "yes");
        DataBaseHelper.backupDatabase();
        File db = context.getDatabasePath("stations.db");
        // The whole file is replaced with text, so opening it as a database fails.
        Files.write(db.toPath(), "not a database".getBytes());

        assertTrue(Common.initAndUpgrade(Robolectric.buildActivity(Start.class).create().get()));
        assertEquals(1, StationSettings.getFavouriteLocationIds(context).length);
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            // No shown dialog may be an AlertDialog titled "Database Error".
            assertFalse(shown instanceof AlertDialog && "Database Error".equals(shadowTitle((AlertDialog) shown)));
        }
    }

    @Test
    public void withoutABackupTheSeedIsCopiedAndTheUserTold() throws Exception {
        Common.appContext = context;
        assertTrue(Database.openStationDatabase(context));
        Database.closeStationDatabase();
        Files.write(context.getDatabasePath("stations.db").toPath(), "not a database".getBytes());

        assertTrue(Common.initAndUpgrade(Robolectric.buildActivity(Start.class).create().get()));
        boolean told = false;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            told |= shown instanceof AlertDialog && "Database Error".equals(shadowTitle((AlertDialog) shown));
        }
        assertTrue(told);
        // Station 66062 is only checked for after recovery, as a row that the copied seed must
        // provide.
        assertTrue(Database.recordExists("Stations", "loc_id='66062'", context));
    }

    private static String shadowTitle(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
    }
}
