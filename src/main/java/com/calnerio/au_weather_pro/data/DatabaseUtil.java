/*
 * Builds the Room database stored in the file named au-weather, either as one cached shared
 * instance or as a fresh object on each call. Both paths allow destructive migration.
 */
package com.calnerio.au_weather_pro.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import timber.log.Timber;

public class DatabaseUtil {
    private static AppDatabase instance;

    // Reuses the cached database and rebuilds it when it is missing or closed.
    public static AppDatabase getInstance(final Context context) {
        if (null == instance || !instance.isOpen()) {
            Timber.d("DB build new");
            RoomDatabase.Builder<com.calnerio.au_weather_pro.data.AppDatabase> builder = Room.databaseBuilder(context, com.calnerio.au_weather_pro.data.AppDatabase.class, "au-weather");
            // With no migration path, a version change drops and recreates every table instead of
            // failing, so stored rows are lost.
            builder.fallbackToDestructiveMigration();
            instance =builder.build();
        }
        return instance;
    }

    /**
     * Not cached: each call returns a new database object, separate from the one getInstance
     * keeps.
     */
    public static AppDatabase buildDatabase(final Context context) {
        Timber.d("DB build new");
        RoomDatabase.Builder<com.calnerio.au_weather_pro.data.AppDatabase> builder = Room.databaseBuilder(context, com.calnerio.au_weather_pro.data.AppDatabase.class, "au-weather");

        builder.fallbackToDestructiveMigration();

        return builder.build();
    }
}
