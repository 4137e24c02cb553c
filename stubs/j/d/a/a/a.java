// Replacement for the location library's LocationManager (not served), backed by the platform
// LocationManager: c() answers with the newest last-known fix, else waits for the next fix
// from an enabled provider; failures go to the listener's j(failType).
package j.d.a.a;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import j.d.a.b.d;
import j.d.a.d.c;

public class a {
    public static final int FAIL_PERMISSION_DENIED = 2;
    public static final int FAIL_NO_PROVIDER = 3;

    private final Context context;
    private final d configuration;
    private final c listener;

    a(Context context, d configuration, c listener) {
        this.context = context;
        this.configuration = configuration;
        this.listener = listener;
    }

    /** Get the location. */
    @SuppressWarnings("MissingPermission")
    public void c() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.j(FAIL_PERMISSION_DENIED);
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (newest == null || known.getTime() > newest.getTime())) newest = known;
        }
        if (newest != null) {
            listener.onLocationChanged(newest);
            if (!configuration.keepTracking()) return;
        }
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            if (newest == null) listener.j(FAIL_NO_PROVIDER);
            return;
        }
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
}
