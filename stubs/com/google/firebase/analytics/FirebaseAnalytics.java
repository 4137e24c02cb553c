// Stand-in for Firebase Analytics (an analytics service, not rebuilt): events are written to the
// log and go nowhere else.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) { return instance; }

    /**
     * Only writes the event to the log through Timber; unlike Firebase, nothing is sent or stored.
     */
    public void logEvent(String name, Bundle params) {
        timber.log.Timber.d("analytics event %s %s", name, params);
    }
}
