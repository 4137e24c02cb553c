/*
 * Downloads a detailed multi-day forecast in the background, stores it and pushes it to the view
 * model. doInBackground posts the location and forecast ids. onPostExecute parses the reply
 * through processForecastDetailResult, which saves a Forecast row, and only after a successful
 * save does it reload that forecast from the database into the view model. The Context is held
 * weakly and checked again at each stage, so a destroyed screen skips the work instead of being
 * kept alive.
 */
package com.calnerio.au_weather_pro.threads;

import android.content.Context;
import android.os.AsyncTask;

import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.Forecast;
import com.calnerio.au_weather_pro.NetworkRequestResult;
import com.calnerio.au_weather_pro.func.Network;
import com.calnerio.au_weather_pro.models.StationViewModel;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import timber.log.Timber;

public class UpdateForecastDetailTask extends AsyncTask<Void, Void, String> {
    private int locationId = -1;
    private int forecastId = -1;
    private final WeakReference<Context> contextRef;
    private final StationViewModel viewModel;

    public UpdateForecastDetailTask(Context context, int locationId, int forecastId, StationViewModel viewModel) {
        this.locationId = locationId;
        this.forecastId = forecastId;
        this.viewModel = viewModel;
        contextRef = new WeakReference<>(context);
    }

    protected String downloadForecastDetail() {
        String strUrl = "/UpdateService.svc/forecast";
        String jsonString;
        Context context = contextRef.get();

        if (context != null && Common.isNetworkConnected(context)) {
            // Both ids travel in one array, e.g. locationId 12 and forecastId 34 give
            // {"locations":[12,34]}.
            jsonString = "{\"locations\":[" + locationId + "," + forecastId + "]}";
            NetworkRequestResult result = Network.postWws(strUrl, jsonString, context);
            // Only the response body is used; its status code is not examined here.
            return result.response;
        } else {
            Timber.w("UpdateForecastDetailTask: No connection - not executing obs update task (or Context DEAD)");
            return null;
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        return downloadForecastDetail();
    }

    @Override
    protected void onPostExecute(String result) {
        boolean saved = false;

        // Null means there was no connection or no context at download time. An empty string means
        // the request returned nothing.
        if (result != null && !result.equals("")) {
            Context context = contextRef.get();
            if (context != null) {
                saved = processForecastDetailResult(result);

                // The view model gets the copy read back from the database rather than the parsed
                // object, so it shows what was actually stored.
                if (saved && viewModel != null) {
                    Forecast forecast = new Forecast(locationId);
                    if (forecast.loadFromDatabase(context)) {
                        viewModel.getForecast().setValue(forecast);
                    }
                }
            }
        } else {
            Timber.w("UpdateForecastDetailTask.onPostExecute: no result for locationId=" + locationId + " forecastId=" + forecastId);
        }
    }

    private boolean processForecastDetailResult(String result) {
        boolean completed = false;

        try {
            Timber.d("processForecastDetailResult: FC Detail result: %s", result);

            Context context = contextRef.get();
            if (context == null) {
                Timber.w("UpdateObsTask.processObservationResult: Context DEAD - not updating");
            } else {
                JSONObject json = new JSONObject(result);
                json = json.getJSONObject("GetFCResult");

                int updatedUnix = json.getInt("UpdatedUnix");

                // An UpdatedUnix of zero is treated as no forecast, and nothing is saved.
                if (updatedUnix != 0) {
                    Forecast forecastDetail = new Forecast(json.getInt("Location"));
                    forecastDetail.updatedUnix = updatedUnix;
                    // The saved row is keyed to the requested locationId even when the server
                    // answers for a different location.
                    if (forecastDetail.locationId != locationId) {
                        forecastDetail.locationId = locationId;
                        Timber.w("processForecastDetailResult: Retrieved forecast detail ("+ forecastDetail.locationId + ") does not match requested forecast location=" + locationId);
                    }
                    forecastDetail.today = json.getString("Today");
                    forecastDetail.day1 = json.getString("Day1");
                    forecastDetail.day2 = json.getString("Day2");
                    forecastDetail.day3 = json.getString("Day3");
                    forecastDetail.day4 = json.getString("Day4");
                    forecastDetail.day5 = json.getString("Day5");
                    forecastDetail.day6 = json.getString("Day6");

                    if (forecastDetail.saveToDatabase(context)) {
                        Timber.d("processForecastDetailResult: Retrieved forecast detail saved to loc_id=%s", forecastDetail.locationId);
                        completed = true;
                    } else {
                        Timber.w("processForecastDetailResult: Retrieved forecast detail NOT saved!");
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, "processForecastDetailResult: error");
        }
        return completed;
    }
}
