/*
 * Abstract Room database that hands out ObservationDao and PwsDao accessors.
 */
package com.calnerio.au_weather_pro.data;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract ObservationDao observationDao();
    public abstract PwsDao pwsDao();
}
