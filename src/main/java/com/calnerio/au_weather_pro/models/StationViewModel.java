/*
 * Gives the main screen's fragments one shared set of four LiveData holders. The getters hand out
 * the mutable holders themselves, so any fragment holding this ViewModel can set a value and every
 * observer of that holder sees it. The fields are final, so each holder stays the same object for
 * the ViewModel's whole life.
 */
package com.calnerio.au_weather_pro.models;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calnerio.au_weather_pro.Forecast;
import com.calnerio.au_weather_pro.Station;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the main screen shows, shared by its fragments: the favourites rows, the observation
 * station, the forecast station and the detailed forecast.
 */
public class StationViewModel extends ViewModel {
    /**
     * Each row is a map from a string key to any value; the keys are whatever the code that fills
     * the list puts in.
     */
    private final MutableLiveData<ArrayList<HashMap<String, Object>>> stationsData = new MutableLiveData<>();
    private final MutableLiveData<Station> currentStation = new MutableLiveData<>();
    private final MutableLiveData<Station> selectedStation = new MutableLiveData<>();
    private final MutableLiveData<Forecast> forecast = new MutableLiveData<>();

    public MutableLiveData<ArrayList<HashMap<String, Object>>> getStationsData() {
        return stationsData;
    }

    public MutableLiveData<Station> getCurrentStation() {
        return currentStation;
    }

    public MutableLiveData<Station> getSelectedStation() {
        return selectedStation;
    }

    public MutableLiveData<Forecast> getForecast() {
        return forecast;
    }
}
