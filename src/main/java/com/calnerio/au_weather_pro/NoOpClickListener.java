package com.calnerio.au_weather_pro;

import android.content.DialogInterface;

/**
 * An OnClickListener implementation that does nothing.
 */
class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * Leaves the dialog's own default handling unchanged.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
