/*
 * Receives fused location updates and passes the newest fix in each batch to
 * LocationHelper.updateLocationIfChanged, using the drawer's context. When that call returns
 * false, it logs the fix and calls MainDrawer.onNearestLocationFound for the same drawer.
 */
package com.calnerio.au_weather_pro;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import timber.log.Timber;

class LocationUpdateCallback extends LocationCallback {

    final MainDrawer drawer;

    LocationUpdateCallback(MainDrawer drawer) {
        super();
        this.drawer = drawer;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        if (locationResult == null) {
            return;
        }

        // Earlier fixes in the same batch are ignored.
        Location newLocation = locationResult.getLastLocation();

        boolean changed = LocationHelper.updateLocationIfChanged(newLocation, drawer.context);

        if (!changed) {
            Timber.d("mFusedLocationClient updated location found: %s", newLocation.toString());
            MainDrawer.onNearestLocationFound(drawer);
        }
    }
}
