/*
 * An app-widget provider. It removes the stored record of each deleted widget through
 * WidgetManager and refreshes widgets through WidgetUtil on every update. When widgets are
 * disabled and WidgetManager reports none, it also checks the widgets table, and stops
 * WeatherService if no row with a nonzero widgetid remains.
 */
package com.calnerio.au_weather_pro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.calnerio.au_weather_pro.widgets.WeatherService;
import com.calnerio.au_weather_pro.widgets.WidgetManager;
import com.calnerio.au_weather_pro.widgets.WidgetUtil;

import timber.log.Timber;

public class WeatherWidget extends AppWidgetProvider {
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int id : appWidgetIds) {
			Timber.d("onDelete: deleting widgetId=%s",id);
			WidgetManager.deleteWidget(id, context);
		}
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onDisabled(Context context) {
		int count;
		// The table check below runs only when WidgetManager reports no widget ids at all.
		count = WidgetManager.getAllWidgetIds(context).length;
		boolean widgetsExist = true;
		if (count < 1) {
			Timber.i("WeatherWidget2x1: No more widgets bye bye now: stopping WeatherService.");
			WidgetManager.ensureWidgetTable(context);
			if (!Database.openStationDatabase(context)) {
				Timber.d("widgetExists: could not open database.");
				// A database that cannot be opened counts as having no widgets, so the service is
				// stopped.
				widgetsExist = false;
			}
			else {
				// Rows with widgetid 0 are ignored. Any other row keeps WeatherService running.
				String selection = "widgetid<>0";
				String columns[] = new String[] {"widgetid"};
				Cursor c = Database.database.query("widgets", columns, selection, null, null, null,  null);
				
				if (c != null) {
					if (c.moveToFirst()) {
						Timber.d("widgetsExist: widgets found");
						widgetsExist = true;
					} else {
						Timber.d("widgetsExist: no widgets found");
						widgetsExist = false;
					}
					c.close();
				}
				else
				{
					widgetsExist = false;
				}
				Database.closeStationDatabase();
			}
			if (!widgetsExist) {
				Timber.i(" No more widgets: stopping WeatherService.");
				context.stopService(new Intent(context, WeatherService.class));
			}
		}
		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		String action = intent.getAction();
		int widgetId = 0;
		Bundle extras = intent.getExtras();
		if(extras != null) {
			// getInt returns 0 when the extra is absent, and the check below treats 0 as no widget
			// to delete.
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		}
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			Timber.d("onReceive; delete widgetId=%s",widgetId);
			if (widgetId != 0) {
				onDeleted(context, new int[] {widgetId});
			}
        }
	}	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetMgr, int[] appWidgetIds) {
		Timber.d(" Updating: starting WidgetService.");
		// The ids passed in are not used. The refresh always goes through WidgetUtil with null and
		// true.
		WidgetUtil.refreshWidget(context, null, true);
	}
}
