/*
 * Home-screen widget provider. An update calls WidgetUtil.refreshWidget once with null and true,
 * ignoring the ids it receives. A deletion passes each removed widget id to
 * WidgetManager.deleteWidget. onReceive also routes a deleted broadcast carrying a non-zero widget
 * id to onDeleted.
 */
package com.calnerio.au_weather_pro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calnerio.au_weather_pro.widgets.WidgetManager;
import com.calnerio.au_weather_pro.widgets.WidgetUtil;

import timber.log.Timber;

public class Widget4x2c extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Timber.d("Widget4x2: Updating: starting WidgetService.");
        WidgetUtil.refreshWidget(context, null, true);
    }

    // used for deleting widgets
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            Timber.d("Widget4x2c: onDelete: deleting widgetId=" + id);
            WidgetManager.deleteWidget(id, context);
        }
        super.onDeleted(context, appWidgetIds);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base onReceive dispatches standard widget broadcasts to onUpdate and onDeleted
        // before the extra deleted-action handling below runs.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        // get the app widget id
        int widgetIdDel = 0;
        if (extras != null) {
            // getInt yields 0 when the extra is absent, which the check below treats as no widget.
            widgetIdDel = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        }

        // delete the widget details for this id
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {

            Timber.d("Widget4x2c: onReceive; delete widgetId=" + widgetIdDel);

            if (widgetIdDel != 0) {
                onDeleted(context, new int[]{widgetIdDel});
            }
        }
    }
}
