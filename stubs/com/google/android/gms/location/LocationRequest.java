// Stand-in for Play services' fused location: what a location request asks for.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long interval = 3600000;
    float smallestDisplacement;

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setPriority(int priority) { this.priority = priority; return this; }

    public LocationRequest setInterval(long millis) { this.interval = millis; return this; }

    /**
     * Ignored in this stub, unlike Play services, which uses the fastest interval to cap how often
     * updates arrive.
     */
    public LocationRequest setFastestInterval(long millis) { return this; }

    public LocationRequest setSmallestDisplacement(float metres) { this.smallestDisplacement = metres; return this; }
}
