// Stand-in for the AppBrain SDK (ad and remote-settings service, not served): init(Context) starts
// it, getSettings() gives the remote settings, which answer what a test gave them through set(),
// else the stand-in server's data folder's remote_settings.tsv (key, value), as the run gave it;
// getAds() gives the ad service, which adds no ads.
package com.appbrain;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

public final class AppBrain {
    private static final Settings settings = new Settings();
    private static final AdService ads = new AdService();

    private AppBrain() {}

    /**
     * Does nothing here, unlike AppBrain's init, which starts the SDK; settings and ads answer
     * whether or not it was called.
     */
    public static void init(Context context) {
    }

    public static Settings getSettings() { return settings; }

    public static AdService getAds() { return ads; }

    public static final class Settings {
        private final Map<String, String> values = new HashMap<>();

        public String get(String key) {
            String value = values.get(key);
            return value != null ? value : StandInServer.remoteSetting(key);
        }

        public String get(String key, String defaultValue) {
            String value = get(key);
            return value != null ? value : defaultValue;
        }

        public void set(String key, String value) { values.put(key, value); }
    }
}
