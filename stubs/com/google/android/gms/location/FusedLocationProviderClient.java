// Stand-in for Play services' fused location provider (a device service), backed by the platform
// LocationManager: high accuracy uses GPS, other priorities the network provider, falling back to
// whichever provider is enabled.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("MissingPermission")
public class FusedLocationProviderClient {
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (newest == null || known.getTime() > newest.getTime())) newest = known;
        }
        return Tasks.forResult(newest);
    }

    /**
     * Cancelling the token only stops the updates and leaves the task pending, and there is no
     * timeout, whereas Play services cancels the returned task.
     */
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        String provider = provider(priority);
        if (provider == null) {
            source.setResult(null);
            return source.getTask();
        }
        LocationListener once = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                manager.removeUpdates(this);
                source.trySetResult(location);
            }
        };
        token.onCanceledRequested(() -> manager.removeUpdates(once));
        manager.requestLocationUpdates(provider, 0, 0, once, Looper.getMainLooper());
        return source.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        String provider = provider(request.priority);
        if (provider != null) {
            LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            removeLocationUpdates(callback);
            listeners.put(callback, listener);
            manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, listener,
                    looper != null ? looper : Looper.myLooper());
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) manager.removeUpdates(listener);
        return Tasks.forResult(null);
    }

    private String provider(int priority) {
        String preferred = priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (manager.isProviderEnabled(preferred)) return preferred;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) return provider;
        }
        return null;
    }
}
