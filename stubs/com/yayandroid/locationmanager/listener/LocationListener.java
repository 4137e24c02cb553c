// Replacement for the location library's LocationListener (not served).
package com.yayandroid.locationmanager.listener;

import android.location.Location;
import android.os.Bundle;

public interface LocationListener extends android.location.LocationListener {
    @Override
    void onLocationChanged(Location location);

    @Override
    void onProviderDisabled(String provider);

    @Override
    void onProviderEnabled(String provider);

    @Override
    void onStatusChanged(String provider, int status, Bundle extras);

    void onProcessTypeChanged(int processType);

    void onLocationFailed(int failType);

    void onPermissionGranted(boolean alreadyHadPermission);
}
