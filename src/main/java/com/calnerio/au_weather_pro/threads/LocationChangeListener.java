/*
 * Reacts to location-library callbacks for one LocationService run. A new fix goes to
 * LocationHelper.updateLocationIfChanged, and the run ends when the stored location changed or the
 * nearest forecast location now differs from service.startLocId. A failed lookup forces a
 * LocationHelper fetch instead.
 */
package com.calnerio.au_weather_pro.threads;

import android.location.Location;
import android.os.Bundle;

import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.LocationHelper;

import com.yayandroid.locationmanager.listener.LocationListener;

import timber.log.Timber;

/**
 * Only onLocationChanged and onLocationFailed can finish the run, through service.broadcastUpdateAndStop(); the
 * other callbacks only log and leave the service running.
 */
class LocationChangeListener implements LocationListener {

    /**
     * Owning service, read for its context and startLocId and told to broadcast and stop.
     */
    final LocationService service;

    LocationChangeListener(LocationService service) {
        this.service = service;
    }

    // Process type changed
    @Override
    public void onProcessTypeChanged(int processType) {
        Timber.d("onProcessTypeChanged: %s", processType);
    }

    // Location lookup failed: fall back to LocationHelper
    @Override
    public void onLocationFailed(int failType) {
        Timber.d("onLocationFailed: %s - forcing LocationHelper update", failType);
        // A non-null fetch counts as success; on null the service keeps running and this listener
        // does not retry.
        Location location = LocationHelper.fetchLocation(service.context, true, true);
        if (location != null) {
            this.service.broadcastUpdateAndStop();
        } else {
            Timber.w("LocationHelper returned NULL, WTF?");
        }
    }

    // Permission granted
    @Override
    public void onPermissionGranted(boolean granted) {
        Timber.d("onPermissionGranted");
    }

    @Override
    public void onLocationChanged(Location location) {
        Timber.d("onLocationChanged: new location lat=%s lon=%s accuracy=%s", location.getLatitude(), location.getLongitude(), location.getAccuracy());
        boolean locationUpdated = LocationHelper.updateLocationIfChanged(location, service.context);
        // The id check ends the run even with no stored change: startLocId 5 against a current
        // nearest of 7 broadcasts, while equal ids with no change leave the service waiting for
        // another fix.
        if (locationUpdated || service.startLocId != Common.getNearestForecastLocId(service.context)) {
            service.broadcastUpdateAndStop();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Timber.d("onProviderDisabled: %s", provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Timber.d("onProviderEnabled: %s", provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle bundle) {
        Timber.d("onStatusChanged");
    }
}
