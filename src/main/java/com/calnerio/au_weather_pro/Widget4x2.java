/*
 * A provider for the 4x2 widget. It removes each deleted widget's stored record through
 * WidgetManager and also handles a deleted broadcast that carries a nonzero id by calling
 * onDeleted. Every update triggers a refresh through WidgetUtil.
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

public class Widget4x2 extends AppWidgetProvider {
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int id : appWidgetIds) {
			Timber.d("Widget4x2: onDelete: deleting widgetId=" + id);
			WidgetManager.deleteWidget(id, context);
		}
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		String action = intent.getAction();
		int widgetId = 0;
		Bundle extras = intent.getExtras();
		if(extras != null) {
			// getInt returns 0 when no widget id extra is present, and the check below skips the
			// delete in that case.
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		}
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			Timber.d("Widget4x2: onReceive; delete widgetId=" + widgetId);
			if (widgetId != 0) {
				onDeleted(context, new int[] {widgetId});
			}
        }
	}	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetMgr, int[] appWidgetIds) {
		Timber.d("Widget4x2: Updating: starting WidgetService.");
		// The ids passed in are not used; the refresh goes through WidgetUtil with null and true.
		WidgetUtil.refreshWidget(context, null, true);
	}
}
