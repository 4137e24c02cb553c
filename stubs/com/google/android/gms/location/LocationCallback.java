// Stand-in for Play services' fused location (a device service): the callback for location
// updates.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
