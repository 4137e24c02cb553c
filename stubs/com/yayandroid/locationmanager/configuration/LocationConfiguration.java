// Replacement for the location library's LocationConfiguration (not served): whether to keep
// tracking after the first fix.
package com.yayandroid.locationmanager.configuration;

public class LocationConfiguration {
    final boolean keepTracking;

    LocationConfiguration(boolean keepTracking) {
        this.keepTracking = keepTracking;
    }

    public boolean keepTracking() { return keepTracking; }

    public static class Builder {
        private boolean keepTracking;

        public Builder keepTracking(boolean keepTracking) { this.keepTracking = keepTracking; return this; }

        /** Play services settings: the platform providers serve every request here. */
        public Builder useGooglePlayServices(GooglePlayServicesConfiguration playServicesConfiguration) { return this; }

        /** Default provider settings. */
        public Builder useDefaultProviders(DefaultProviderConfiguration defaultProviderConfiguration) { return this; }

        /**
         * Only keepTracking is carried over, and the Play services and default-provider settings
         * given to this builder are dropped.
         */
        public LocationConfiguration build() { return new LocationConfiguration(keepTracking); }
    }
}
