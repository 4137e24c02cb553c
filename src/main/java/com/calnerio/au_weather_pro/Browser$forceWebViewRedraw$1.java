package com.calnerio.au_weather_pro;

import android.webkit.WebView;

public final class Browser$forceWebViewRedraw$1 implements Runnable {

    Browser$forceWebViewRedraw$1(Browser browser) {

        this.browser = browser;
    }

    public void run() {
        WebView view = this.browser.getWebView();
        view.invalidate();
        if (!this.browser.isFinishing()) {
            view = this.browser.getWebView();
            // keep redrawing once a second until the activity finishes
            view.postDelayed((Runnable)this, 1000L);
        }

    }

    final Browser browser;
}
