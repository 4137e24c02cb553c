// Replacement for the location library's ready-made configurations (not served).
package com.yayandroid.locationmanager.configuration;

/**
 * Builds a one-fix configuration and drops the rationale and GPS texts, which the library shows in
 * its own dialogs.
 */
public final class Configurations {
    private Configurations() {}

    /** One fix, no tracking; the texts explain why location is asked for. */
    public static LocationConfiguration defaultConfiguration(String rationaleMessage, String gpsMessage) { return new LocationConfiguration.Builder().keepTracking(false).build(); }
}
