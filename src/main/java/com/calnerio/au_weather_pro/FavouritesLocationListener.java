/*
 * Turns location library callbacks into outcomes for a fragFavourites. When a location is
 * obtained, control passes to the static fragFavourites.onLocationAcquired. A null location, a
 * failure, or a permission grant where no location can be fetched instead dismisses the fragment's
 * progress indicator and shows a toast. The provider and status callbacks only log.
 */
package com.calnerio.au_weather_pro;

import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.calnerio.au_weather.R;

import com.yayandroid.locationmanager.listener.LocationListener;

import es.dmoral.toasty.Toasty;
import timber.log.Timber;

class FavouritesLocationListener implements LocationListener {

    final fragFavourites favourites;

    FavouritesLocationListener(fragFavourites fragment) {
        favourites = fragment;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location counts as failure: progress is dismissed and a warning shown before
        // returning, so nothing is saved.
        if (location != null) {
            Timber.d("Location found: %s", location.toString());
        } else {
            fragFavourites.dismissProgress(favourites);
            Timber.w("LocationListener returned NULL location!");
            Toasty.warning(favourites.context, "Could not determine location.", Toast.LENGTH_SHORT, true).show();
            return;
        }

        // save location
        LocationHelper.saveLocation(location, favourites.context);
        fragFavourites.onLocationAcquired(favourites);
    }

    @Override
    public void onLocationFailed(int errorCode) {
        // location update failed
        fragFavourites.dismissProgress(favourites);
        Timber.d("onLocationFailed");

        // errorCode is not inspected, so every failure gets the same long permission advice toast.
        Toast toast = Toast.makeText(favourites.context, R.string.locationPermissionAdvice, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onPermissionGranted(boolean alreadyHasPermission) {
        Timber.d("alreadyHadPermission");

        // get location
        Location location = LocationHelper.fetchLocation(favourites.context, true, false);
        if (location != null) {
            fragFavourites.onLocationAcquired(favourites);
            return;
        } else {
            // fetch location using 1 cycle
            Location coord = LocationHelper.fetchLocation(favourites.context, true, true);
            if (coord != null) {
                fragFavourites.onLocationAcquired(favourites);
                return;
            }
        }

        // no location acquired
        fragFavourites.dismissProgress(favourites);
        Toasty.warning(favourites.context, "Could not determine location.", Toast.LENGTH_SHORT, true).show();
        return;
    }

    @Override
    public void onProviderDisabled(String provider) {
        Timber.d("onProviderDisabled:%s", provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Timber.d("onProviderEnabled:%s", provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Timber.d("onStatusChanged: %s", provider);
    }

    @Override
    public void onProcessTypeChanged(int processType) {
    }
}
