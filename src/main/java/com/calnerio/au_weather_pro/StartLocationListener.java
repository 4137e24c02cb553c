/*
 * Passes location library results to a Start activity. A new location goes to
 * LocationHelper.saveLocation, and then Start.handleLocationResult runs. A failure dismisses
 * Start's progress dialog and shows the location permission advice.
 */
package com.calnerio.au_weather_pro;

import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.calnerio.au_weather.R;

import com.yayandroid.locationmanager.listener.LocationListener;

/**
 * Location callbacks for Start. Only success and the onLocationFailed callback act; the rest are empty.
 */
class StartLocationListener implements LocationListener {

    final Start start;

    StartLocationListener(Start activity) {
        start = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // save location
        LocationHelper.saveLocation(location, start.hostContext);

        // The location itself is not handed to Start; saveLocation is the only call that receives
        // it.
        Start.handleLocationResult(start);
    }

    @Override
    public void onLocationFailed(int errorCode) {
        // location update failed
        Start.dismissProgressDialog(start);

        Toast toast = Toast.makeText(start.hostContext, R.string.locationPermissionAdvice, Toast.LENGTH_LONG);
        toast.show();
        return;
    }

    @Override
    public void onPermissionGranted(boolean alreadyHasPermission) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProcessTypeChanged(int processType) {
    }
}
