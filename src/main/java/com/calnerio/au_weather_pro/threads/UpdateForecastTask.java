/*
 * Fetches the summary forecast for one location in the background and applies it across the app.
 * Station.saveForecast stores the reply. Widgets showing that location are then refreshed, the
 * station list is reloaded into the view model, and the selected station's summary is reloaded
 * when it is the updated one. With no context or no network, downloadForecast returns an empty
 * string, which is handed to saveForecast like any other reply.
 */
package com.calnerio.au_weather_pro.threads;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.util.ArrayUtils;
import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.NetworkRequestResult;
import com.calnerio.au_weather_pro.Station;
import com.calnerio.au_weather_pro.StationData;
import com.calnerio.au_weather_pro.func.Network;
import com.calnerio.au_weather_pro.models.StationViewModel;
import com.calnerio.au_weather_pro.widgets.WidgetManager;
import com.calnerio.au_weather_pro.widgets.WidgetUtil;

import java.lang.ref.WeakReference;

/**
 * Asynchronous task to update the forecast for a given station
 */
public class UpdateForecastTask extends AsyncTask<Void, Void, String> {
    private int locationId = -1;
    private final WeakReference<Context> contextRef;
    private final StationViewModel viewModel;

    public UpdateForecastTask(Context context, int locationId, StationViewModel viewModel) {
        contextRef = new WeakReference<>(context);
        this.locationId = locationId;
        this.viewModel = viewModel;
    }

    protected String downloadForecast() {
        String strUrl = "/UpdateService.svc/fc";
        String jsonString;

        Context context = contextRef.get();
        if (context == null) {
            Common.logInfo("UpdateForecastTask: not updating, context DEAD");
            return "";
        }

        if (!Common.isNetworkConnected(context)) {
            Common.logInfo("No connection - not executing obs update task");
            return "";
        }

        // Body example: locationId 7 gives {"location":7}.
        jsonString = "{\"location\":" + locationId + "}";
        NetworkRequestResult result = Network.postWws(strUrl, jsonString, context);
        return result.response;
    }

    @Override
    protected String doInBackground(Void... params) {
        return downloadForecast();
    }

    @Override
    protected void onPostExecute(String result) {
        Context context = contextRef.get();
        // Nothing below runs unless the context is alive and saveForecast reports success. The log
        // message in the else branch covers both failures.
        if (context != null && Station.saveForecast(result, locationId, context)) {
            int[] widgetLocIds = WidgetManager.getAllWidgetLocIds(context);
            // Widgets are refreshed only when at least one of them shows this location.
            if (widgetLocIds.length > 0 && ArrayUtils.contains(widgetLocIds, locationId)) {
                WidgetUtil.refreshWidget(context, null, false);
            }
            StationData.loadStationList(context, viewModel);
            if (viewModel != null) {
                Station station = viewModel.getSelectedStation().getValue();
                if (station != null && station.locId == locationId) {
                    // The same Station object is set again after its summary reloads, so observers
                    // are notified of the change.
                    if (station.loadSummary(context, true)) {
                        viewModel.getSelectedStation().setValue(station);
                    }
                }
            }
        } else {
            Common.logInfo("processForecastResult: Cannot update, Context is DEAD");
        }
    }
}
