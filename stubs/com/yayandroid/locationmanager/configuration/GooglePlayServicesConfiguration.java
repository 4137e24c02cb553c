// Replacement for the location library's Play services configuration (not served).
package com.yayandroid.locationmanager.configuration;

public class GooglePlayServicesConfiguration {
    public static class Builder {
        /**
         * Ignored in this stub, while the library would offer the location settings dialog.
         */
        public Builder askForSettingsApi(boolean askForSettingsApi) { return this; }

        public GooglePlayServicesConfiguration build() { return new GooglePlayServicesConfiguration(); }
    }
}
