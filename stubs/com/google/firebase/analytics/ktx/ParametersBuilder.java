// Stand-in for Firebase Analytics' event parameters builder.
package com.google.firebase.analytics.ktx;

import android.os.Bundle;

public final class ParametersBuilder {
    private final Bundle bundle = new Bundle();

    /**
     * Only String values here; the Firebase builder also takes long, double and Bundle values.
     */
    public void param(String key, String value) { bundle.putString(key, value); }

    public Bundle getBundle() { return bundle; }
}
