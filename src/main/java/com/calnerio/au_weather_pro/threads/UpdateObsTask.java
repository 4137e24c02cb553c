/*
 * Downloads current observations for one station, writes them into its row of the station
 * database, then refreshes the UI that depends on it. doInBackground posts the location id.
 * onPostExecute opens the database, copies each field of GetObsResult into ContentValues, formats
 * the measured and checked times, updates the row and records setting timestamps, closing the
 * database afterwards. When the write succeeded and a view model was given, it refreshes widgets
 * showing the station, the station list and the current station's summary.
 */
package com.calnerio.au_weather_pro.threads;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.util.ArrayUtils;
import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.Database;
import com.calnerio.au_weather_pro.NetworkRequestResult;
import com.calnerio.au_weather_pro.Station;
import com.calnerio.au_weather_pro.StationData;
import com.calnerio.au_weather_pro.StationSettings;
import com.calnerio.au_weather_pro.func.Network;
import com.calnerio.au_weather_pro.models.StationViewModel;
import com.calnerio.au_weather_pro.widgets.WidgetManager;
import com.calnerio.au_weather_pro.widgets.WidgetUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class UpdateObsTask extends AsyncTask<Void, Void, String> {
    private final int locationId;
    private final StationViewModel viewModel;
    private final WeakReference<Context> contextRef;

    public UpdateObsTask(int locationId, StationViewModel viewModel, Context context) {
        this.locationId = locationId;
        this.viewModel = viewModel;
        contextRef = new WeakReference<>(context);
    }

    protected String downloadObservation() {
        String strUrl = "/UpdateService.svc/obs";
        String jsonString;

        Context context = contextRef.get();

        if (context != null && Common.isNetworkConnected(context)) {
            // Body example: locationId 7 gives {"location":7}.
            jsonString = "{\"location\":" + locationId + "}";
            NetworkRequestResult result = Network.postWws(strUrl, jsonString, context);
            return result.response;
        } else {
            Common.logInfo("UpdateObsTask: No connection - not executing obs update task (or Context DEAD)");
            return null;
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return downloadObservation();
    }

    @Override
    protected void onPostExecute(String result) {
        // Null means there was no network or no context at download time.
        if (result == null || result.equals("")) {
            Common.logInfo("UpdateObsTask: no result for locationId=" + locationId);
            return;
        }

        Context context = contextRef.get();
        if (context != null) {
            boolean updateWidgets = true;

            Context context1;
            // Read again from the weak reference just before the database work.
            context1 = contextRef.get();
            if (context1 == null) {
                Common.logInfo("UpdateObsTask.processObservationResult: Context DEAD - not updating");
                updateWidgets = false;
            } else {
                // If the database cannot be opened nothing is written, but updateWidgets stays
                // true so the UI still reloads.
                if (Database.openStationDatabase(context1)) {
                    try {
                        ContentValues values = new ContentValues();

                        JSONObject json = new JSONObject(result);
                        JSONObject jobs = json.getJSONObject("GetObsResult");

                        // Values are stored as the server's strings with no conversion. A missing
                        // key makes getString throw, which aborts the whole update, including the
                        // row write.
                        values.put("Temp", jobs.getString("Temperature"));
                        values.put("AppTemp", jobs.getString("FeelsLike"));
                        values.put("DewPoint", jobs.getString("DewPoint"));
                        values.put("Humidity", jobs.getString("Humidity"));
                        values.put("DeltaT",   jobs.getString("Delta"));
                        values.put("WindDir", jobs.getString("WindDirection"));
                        values.put("Speed",  jobs.getString("WindSpeed"));
                        values.put("Gust", jobs.getString("WindGust"));
                        values.put("SpeedKts",  jobs.getString("WindSpeedKts"));
                        values.put("GustKts", jobs.getString("WindGustKts"));
                        values.put("Pressure",jobs.getString("Pressure"));
                        values.put("Rain", jobs.getString("Rain"));
                        values.put("Low", jobs.getString("Low"));
                        values.put("High", jobs.getString("High"));

                        long timestamp = jobs.getLong("MeasuredUnix");
                        // Zero means there is no measurement time. The measured time is formatted
                        // in GMT and also saved in milliseconds under bom_update, e.g. 1000 s
                        // becomes "1000000".
                        if (timestamp != 0) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                            cal.setTimeInMillis(timestamp * 1000);
                            values.put("Timestamp", Common.formatTime12h(cal));
                            StationSettings.setLocationSettingDefault(context1, locationId, "bom_update", timestamp * 1000 + "");
                        }

                        timestamp = jobs.getLong("CheckedUnix");
                        // The checked time uses the device's default time zone, unlike the
                        // measured time above.
                        if (timestamp != 0) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(timestamp * 1000);
                            values.put("Updated", Common.formatDateCompact(cal));
                        }

                        // The row is matched by the location id written as a quoted literal in the
                        // where clause.
                        Database.database.update("Stations", values, "loc_id=" + '"' + locationId + '"', null);
                        long unixTime = Calendar.getInstance().getTimeInMillis();
                        // last_update records when this device applied the data, in milliseconds
                        // since the epoch.
                        StationSettings.setLocationSettingDefault(context1, locationId, "last_update", unixTime + "");
                    } catch (Exception e) {
                        updateWidgets = false;
                        Common.logHandledError("UpdateObsTask.processObservationResult", e);
                    } finally {
                        // Runs after success or error, so the shared database is never left open
                        // by this task.
                        Database.closeStationDatabase();
                    }
                }
            }

            // Without a view model nothing is refreshed, widgets included.
            if(updateWidgets && viewModel != null) {
                int[] widgetLocIds = WidgetManager.getAllWidgetLocIds(context);
                if (widgetLocIds.length > 0 && ArrayUtils.contains(widgetLocIds, locationId)) {
                    WidgetUtil.refreshWidget(context, null, false);
                }
                StationData.loadStationList(context, viewModel);

                Station station = viewModel.getCurrentStation().getValue();
                if (station != null && station.locId == locationId) {
                    if (station.loadSummary(context, true)) {
                        viewModel.getCurrentStation().setValue(station);
                    }
                }
            }
        }
    }
}
