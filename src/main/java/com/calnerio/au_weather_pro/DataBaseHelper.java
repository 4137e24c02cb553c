/*
 * Manages stations.db in the app's database folder. createDataBase either builds the file from the
 * stations.sql asset or adds any missing Stations columns to an existing file. backupDatabase and
 * restoreDatabase copy the file to and from stations.db.bak. One instance, made by getInstance,
 * holds the context; the static backupDatabase does nothing until getInstance has run. The seed is
 * built in a scratch file and moved over the target only after every statement succeeded, so a
 * failed build leaves the old file as it was.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

/**
 * The station database file: the seed copy built from the app's assets, its backup and restore.
 */
public class DataBaseHelper {
    static final String DATABASE_NAME = "stations.db";
    static final String SEED_ASSET = "stations.sql";
    /**
     * Columns of Stations that the app reads, with the affinity they are added with when an older
     * database lacks them.
     */
    private static final String[] STATION_COLUMNS = {
            "AID", "STATION_NAME", "Sname", "Code", "State", "Lat REAL", "Lon REAL", "Forecast",
            "Temp", "AppTemp", "DewPoint", "Humidity", "DeltaT", "WindDir", "Speed", "Gust", "SpeedKts", "GustKts",
            "Pressure", "Rain", "Low", "High", "Timestamp", "Updated", "forecast_date", "issue_date",
            "min_0", "min_1", "min_2", "min_3", "min_4", "min_5", "min_6", "min_7",
            "max_0", "max_1", "max_2", "max_3", "max_4", "max_5", "max_6", "max_7",
            "forecast_0", "forecast_1", "forecast_2", "forecast_3", "forecast_4", "forecast_5", "forecast_6", "forecast_7"};

    /**
     * Created on the first getInstance call and kept for the process; later calls ignore their
     * context argument.
     */
    private static DataBaseHelper instance;
    private final Context context;

    private DataBaseHelper(Context context) {
        // The application context is held instead of an activity, with a fallback to the given
        // context when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DataBaseHelper getInstance(Context context) {
        if (instance == null) instance = new DataBaseHelper(context);
        return instance;
    }

    File databaseFile() {
        return context.getDatabasePath(DATABASE_NAME);
    }

    File backupFile() {
        return context.getDatabasePath(DATABASE_NAME + ".bak");
    }

    /**
     * With overwrite, or when there is no database yet, the seed database replaces the file.
     * Otherwise the existing database gets any Stations column it lacks.
     */
    public void createDataBase(Context ctx, boolean overwrite) throws IOException {
        File target = databaseFile();
        if (overwrite || !target.exists()) {
            copySeed(target);
            return;
        }
        SQLiteDatabase db;
        try {
            db = SQLiteDatabase.openDatabase(target.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            // Any failure to open is turned into an IOException, so callers handle a single
            // exception type.
            throw new IOException("Cannot open " + target, e);
        }
        try {
            Set<String> existing = new HashSet<>();
            try (Cursor info = db.rawQuery("PRAGMA table_info(Stations)", null)) {
                while (info.moveToNext()) existing.add(info.getString(info.getColumnIndex("name")).toLowerCase());
            }
            for (String column : STATION_COLUMNS) {
                // Only the part before the space is compared, so "Lat REAL" matches an existing
                // lat column. A missing one is added as ALTER TABLE Stations ADD COLUMN Lat REAL,
                // while the other columns are added with no declared type.
                if (!existing.contains(column.split(" ")[0].toLowerCase())) db.execSQL("ALTER TABLE Stations ADD COLUMN " + column);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Builds the seed database from the SQL asset in a scratch file, then moves it into place.
     */
    private void copySeed(File target) throws IOException {
        File scratch = new File(target.getPath() + ".seed");
        scratch.getParentFile().mkdirs();
        // Deletes a scratch file left by an earlier failed build, so the script runs on an empty
        // database.
        scratch.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(scratch, null);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SEED_ASSET), StandardCharsets.UTF_8))) {
            // The whole script runs in one transaction, so it commits all at once.
            db.beginTransaction();
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines beginning with -- are dropped. A statement can span lines
                // and runs when a line's trimmed text ends with a semicolon; for example, "CREATE
                // TABLE x (" followed by "a);" is executed as one statement.
                if (line.trim().isEmpty() || line.startsWith("--")) continue;
                statement.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            // SQL errors from execSQL are RuntimeExceptions and are rethrown as IOException. The
            // move below is then skipped, so the target keeps its old content.
            throw new IOException("Seed database could not be built", e);
        } finally {
            // Ending the transaction without setTransactionSuccessful rolls the script back.
            if (db.inTransaction()) db.endTransaction();
            db.close();
        }
        // REPLACE_EXISTING lets an overwrite replace a database that is already present.
        Files.move(scratch.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Puts the backup in place of the database file. Without a backup nothing changes.
     */
    public void restoreDatabase() {
        File backup = backupFile();
        if (!backup.exists()) {
            Timber.w("restoreDatabase: no backup found");
            return;
        }
        try {
            // The backup is copied rather than moved, so the same backup can be restored again.
            Files.copy(backup.toPath(), databaseFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Timber.e(e, "restoreDatabase: could not restore backup");
        }
    }

    /**
     * Copies the database file beside itself for restoreDatabase.
     */
    public static void backupDatabase() {
        // Returns quietly when getInstance has not run yet or there is no database file to copy.
        if (instance == null || !instance.databaseFile().exists()) return;
        try {
            Files.copy(instance.databaseFile().toPath(), instance.backupFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Timber.e(e, "backupDatabase: could not back up the database");
        }
    }
}
