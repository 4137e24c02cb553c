// Replacement for the location library's LocationManager (not served), backed by the platform
// LocationManager: get() answers with the newest last-known fix, else waits for the next fix
// from an enabled provider; failures go to the listener's onLocationFailed(failType).
package com.yayandroid.locationmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.yayandroid.locationmanager.configuration.Configurations;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.listener.LocationListener;

public class LocationManager {
    public static final int FAIL_PERMISSION_DENIED = 2;
    public static final int FAIL_NO_PROVIDER = 3;

    private final Context context;
    private final LocationConfiguration configuration;
    private final LocationListener listener;

    LocationManager(Context context, LocationConfiguration configuration, LocationListener listener) {
        this.context = context;
        this.configuration = configuration;
        this.listener = listener;
    }

    /** Get the location. */
    @SuppressWarnings("MissingPermission")
    public void get() {
        // Missing permission ends at once with FAIL_PERMISSION_DENIED, whereas the library asks
        // the user for it. onPermissionGranted and onProcessTypeChanged are therefore never called
        // here.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onLocationFailed(FAIL_PERMISSION_DENIED);
            return;
        }
        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (newest == null || known.getTime() > newest.getTime())) newest = known;
        }
        if (newest != null) {
            listener.onLocationChanged(newest);
            if (!configuration.keepTracking()) return;
        }
        String provider = manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) ? android.location.LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) ? android.location.LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            if (newest == null) listener.onLocationFailed(FAIL_NO_PROVIDER);
            return;
        }
        // There is no wait limit here, so the request stays until a fix arrives, whereas the
        // library fails with a timeout after its configured wait.
        manager.requestLocationUpdates(provider, 0, 0, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!configuration.keepTracking()) manager.removeUpdates(this);
                listener.onLocationChanged(location);
            }

            @Override
            public void onProviderDisabled(String name) { listener.onProviderDisabled(name); }

            @Override
            public void onProviderEnabled(String name) { listener.onProviderEnabled(name); }

            @Override
            public void onStatusChanged(String name, int status, Bundle extras) { listener.onStatusChanged(name, status, extras); }
        }, Looper.getMainLooper());
    }

    public static class Builder {
        private final Context context;
        private LocationConfiguration configuration = Configurations.defaultConfiguration(null, null);
        private LocationListener listener;

        public Builder(Context context) { this.context = context; }

        /** The activity that hosts the request. */
        public Builder activity(Activity activity) { return this; }

        public Builder configuration(LocationConfiguration configuration) { this.configuration = configuration; return this; }

        public Builder notify(LocationListener listener) { this.listener = listener; return this; }

        public LocationManager build() { return new LocationManager(context, configuration, listener); }
    }
}
