/*
 * Receives location updates for the widget service and calls its updateWidgets with null in two
 * cases: the stored location changes, or the service's cached closestLocId no longer matches the
 * nearest forecast location id computed now.
 */
package com.calnerio.au_weather_pro.widgets;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.LocationHelper;

import timber.log.Timber;

class WeatherLocationCallback extends LocationCallback {
    /**
     * Shared service whose context, cached location id and update method are read on each
     * callback.
     */
    final WeatherService service;

    WeatherLocationCallback(WeatherService service) {
        super();
        this.service = service;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        Timber.d("onLocationResult=%s", locationResult);

        if (locationResult == null) {
            return;
        }

        if (LocationHelper.updateLocationIfChanged(locationResult.getLastLocation(), service.context)) {
            Timber.i("Got location using VIA LOCATION CALLBACK");
            service.updateWidgets(null);
        } else if(service.closestLocId != Common.getNearestForecastLocId(service.context)) {
            Timber.i("Got location using VIA LOCATION CALLBACK");
            service.updateWidgets(null);

        }
    }
}
