/*
 * Declares finding an Observation by locationId, observing one as LiveData, and inserting an
 * Observation.
 */
package com.calnerio.au_weather_pro.data;

import androidx.lifecycle.LiveData;

public interface ObservationDao {

    LiveData<Observation> observeObservation(int locationId);

    Observation findObservation(int locationId);

    void insertObservation(Observation observation);



}
