// Replacement for the location library's default provider configuration (not served).
package com.yayandroid.locationmanager.configuration;

public class DefaultProviderConfiguration {
    public static class Builder {
        public DefaultProviderConfiguration build() { return new DefaultProviderConfiguration(); }
    }
}
