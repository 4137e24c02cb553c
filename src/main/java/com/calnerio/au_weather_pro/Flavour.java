/*
 * Build-wide switches read elsewhere: adsEnabled gates the summary's ad space, and getStartIntent
 * makes a widget tap open Start.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.content.Intent;

/**
 * Settings of this build of the app.
 */
public class Flavour {
    public static boolean adsEnabled = true;
    public static boolean testMode = false;

    /**
     * What a tap on a widget opens.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, Start.class);
    }
}
