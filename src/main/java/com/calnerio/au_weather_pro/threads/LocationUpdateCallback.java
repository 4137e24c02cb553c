/*
 * Receives fused-provider results for LocationService and stores the newest fix from each batch.
 * It triggers the service's widget refresh and broadcast when the position or the nearest forecast
 * location changed.
 */
package com.calnerio.au_weather_pro.threads;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.LocationHelper;

import timber.log.Timber;

class LocationUpdateCallback extends LocationCallback {
    final LocationService service;

    LocationUpdateCallback(LocationService service) {
        this.service = service;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        Timber.d("onLocationResult=%s",locationResult );
        if (locationResult == null) {
            return;
        } else {
            boolean locationChanged = LocationHelper.updateLocationIfChanged(locationResult.getLastLocation(), service.context);

            if (locationChanged || service.startLocId != Common.getNearestForecastLocId(service.context)) {
                Timber.i("Got location using VIA LOCATION CALLBACK");
                service.broadcastUpdateAndStop();
            }
        }
        // Every non-null result ends the service, whether or not it changed anything, so the first
        // batch from either request finishes the check. A null result returns early and leaves the
        // service running.
        service.stopSelf();
    }
}
