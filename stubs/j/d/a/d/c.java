// Replacement for the location library's LocationListener (not served), under the name the code
// uses: h = process type changed, j = location failed, k = permission granted.
package j.d.a.d;

import android.location.Location;
import android.os.Bundle;

public interface c extends android.location.LocationListener {
    @Override
    void onLocationChanged(Location location);

    @Override
    void onProviderDisabled(String provider);

    @Override
    void onProviderEnabled(String provider);

    @Override
    void onStatusChanged(String provider, int status, Bundle extras);

    void h(int processType);

    void j(int failType);

    void k(boolean alreadyHadPermission);
}
