// Stand-in for AdMob's banner view (an ad service, not rebuilt): it shows nothing, and every
// request is answered with "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    /**
     * A second call is accepted here, unlike AdMob, which throws IllegalStateException when the ad
     * unit id is set twice.
     */
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        post(() -> {
            if (listener != null) listener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill for " + adUnitId));
        });
    }

    public void destroy() {
        listener = null;
    }
}
