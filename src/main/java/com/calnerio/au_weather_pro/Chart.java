/*
 * Opens a station's chart page and closes at once. The stationId extra (default 0) and the hours
 * extra (default 24) go into a request body that Network.openBrowser sends with the page address.
 * When Network.getAuPIKey gives null, only a warning toast is shown.
 */
package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.calnerio.au_weather_pro.func.Network;

import es.dmoral.toasty.Toasty;

/**
 * The temperature and pressure chart of a station (extras stationId and hours): the AuPI server
 * draws it as a page, which opens in the in-app Browser, where the chart menu picks other hours.
 */
public class Chart extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int stationId = getIntent().getIntExtra("stationId", 0);
        int hours = getIntent().getIntExtra("hours", 24);
        String base = Network.getAuPIKey(this);
        if (base == null) {
            Toasty.warning(this, "Invalid chart location.").show();
        } else {
            String body = "{locid:\"" + stationId + "\", hours : " + hours + ", dark: false, key: \"" + Network.getApiKey(this) + "\"}";
            Network.openBrowser(base + "/history/chart", "station:" + stationId, body, this);
        }
        // finish runs on both branches, so this activity never stays on the back stack.
        finish();
    }
}
