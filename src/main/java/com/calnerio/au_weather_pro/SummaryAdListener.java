/*
 * Reacts to ad events for the summary screen's main ad view, reading and changing the adView,
 * altAdView and adLayout fields of the fragSummary it was built with. When the main view fails to
 * load while it is visible, an alternate view is created once, added to the layout, shown in place
 * of the main one and given its own listener, and then loadAdMobAd is called. If the alternate
 * view also fails, control passes to showNextAdNetwork. A click on either view calls
 * fragSummary.markAdFree.
 */
package com.calnerio.au_weather_pro;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import timber.log.Timber;

class SummaryAdListener extends AdListener {
    final fragSummary summary;

    SummaryAdListener(fragSummary summary) {
        super();
        this.summary = summary;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Timber.w("fragSummary: Admob Failed to load ad: %s \n due to:\n%s", loadAdError.getMessage(), loadAdError.getCause());
        // Failures are ignored unless the main view exists and is showing, so once the swap below
        // hides it, later failures of the main view do nothing.
        if (summary.adView != null && summary.adView.getVisibility() == View.VISIBLE) {
            Timber.d("fragSummary: Admob Trying BANNER ad");
            // The alternate view is built only on the first failure; if one is already present,
            // the failure is just logged.
            if (summary.altAdView == null) {
                summary.altAdView = summary.createAdMobView();
                summary.adLayout.addView(summary.altAdView);
                summary.adView.setVisibility(View.GONE);
                summary.altAdView.setVisibility(View.VISIBLE);
                summary.altAdView.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Timber.w("fragSummary: Admob !!! Failed to ALT load ad: %s \n due to:\n%s", loadAdError.getMessage(), loadAdError.getCause());
                        // This is the last fallback, reached when the alternate view has failed as
                        // well.
                        summary.showNextAdNetwork();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClicked() {
                        Timber.i("admob alt onAdClicked");
                        fragSummary.markAdFree(summary);
                    }
                });
                summary.loadAdMobAd();
            } else {
                Timber.w("fragSummary: Alt ad view not found");
            }
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }

    @Override
    public void onAdClicked() {
        Timber.i("admob alt onAdClicked");
        fragSummary.markAdFree(summary);
    }
}
