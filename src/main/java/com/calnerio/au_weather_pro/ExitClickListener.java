package com.calnerio.au_weather_pro;

import android.content.DialogInterface;

/**
 * An OnClickListener that exits the current application.
 */
class ExitClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ends the whole process, not only the dialog or the activity.
        System.exit(0);
    }
}
