/*
 * Syncs the local station list with server-side changes while a progress dialog is shown.
 * onPreExecute shows the dialog. doInBackground requests the changes after the stored
 * lastupdateno, trying a second host when the first does not answer with HTTP 200. onPostExecute
 * dismisses the dialog and applies each change record. After a batch, the highest UpdateNo is
 * stored so the next run starts from there.
 */
package com.calnerio.au_weather_pro.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.NetworkRequestResult;
import com.calnerio.au_weather_pro.StationData;
import com.calnerio.au_weather_pro.func.Network;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Asynchronous task that downloads station updates and applies them locally
 */
public class UpdateLookupStationTask extends AsyncTask<String, Void, String> {

    private final WeakReference<Context> contextRef;
    /**
     * Created in the constructor and shown in onPreExecute. dismissDialog sets it to null, so
     * later dismiss calls do nothing.
     */
    private ProgressDialog progressDialog;

    public UpdateLookupStationTask(Context context) {
        contextRef = new WeakReference<>(context);
        progressDialog = new ProgressDialog(context);
    }

    private void dismissDialog() {
        // Dismissing can throw once the owning window is gone. The error is logged and the
        // reference is cleared either way.
        try {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Timber.e(e, "Dialog dismiss handled");
        } finally {
            progressDialog = null;
        }
    }

    protected String downloadStations() {
        Context context = contextRef.get();
        if (context == null) {
            Timber.w("UpdateForecastTask: not updating, context DEAD");
            return "";
        }

        String url = "";
        // Number of the last applied change, or 0 when none has been stored.
        int lastUpdateNo = Common.getInt("lastupdateno", context, 0);

        url = "https://api.example/auweather/UpdateService.svc/update/" + String.valueOf(lastUpdateNo);
        NetworkRequestResult result = Network.getRequest(url);

        // Any code other than 200 triggers one retry on the fallback host. The second result is
        // returned whatever its code.
        if (result.responseCode != HttpURLConnection.HTTP_OK) {
            url = "https://api-fallback.example/auweather/UpdateService.svc/update/" + String.valueOf(lastUpdateNo);
            Timber.w("updateStationsTask: Could not retrieve data: trying alt: %s", url);
            result = Network.getRequest(url);
        }
        return result.response;
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadStations();
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        dismissDialog();
        Context context = contextRef.get();
        if (context != null) {
            processStationUpdates(result, context);
        } else {
            Timber.w("processForecastResult: Cannot update, Context is DEAD");
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage("Checking stations...");
        progressDialog.show();
    }

    //Applies the json array of station updates to the local station data
    private void processStationUpdates(String result, Context context) {
        try {
            Timber.d("updateStationsTask: Query result: %s", result);
            // Starts at -1 so that the first update number always raises it.
            int maxStationUpdateNo = -1;

            //Getting JSON Array
            JSONArray stations = new JSONArray(result);
            JSONObject c;

            for (int i = 0; i < stations.length(); i++) {
                c = stations.getJSONObject(i);

                //Getting the json properties
                String action = c.getString("Action");
                int updateNo = c.getInt("UpdateNo");
                maxStationUpdateNo = Math.max(maxStationUpdateNo, updateNo);

                int locId = c.getInt("LocId");
                int newLocId = c.getInt("NewLocId");
                String aid = c.getString("AID");
                String newAid = c.getString("NewAID");
                String name = c.getString("Name");
                String shortName = c.getString("SName");
                String postcode = c.getString("Code");
                String state = c.getString("State");
                String forecast = c.getString("Forecast");
                double lat = c.getDouble("Lat");
                double lon = c.getDouble("Lon");
                Timber.d("processStationResult: action=" + action + " loc_id=" + locId);

                // Actions are tested one by one. A record that matches none of them is skipped,
                // but its UpdateNo still counts toward the highest number.
                if (action.equals("add") || action.equals("new")) {
                    StationData.saveStation(context, locId + "", aid, name, shortName, postcode, state, lat, lon, forecast);
                }
                if (action.equals("update")) {
                    StationData.updateStation(locId, newLocId, aid, newAid, name, shortName, postcode, state, lat, lon, forecast, context);
                }
                if (action.equals("namechange")) {
                    StationData.updateStationNames(locId, name, shortName, context);
                }
                if (action.equals("newkeepforecast")) {
                    StationData.updateStationId(context, locId, newLocId, aid, name, shortName, postcode, state, lat, lon);
                }
                if (action.equals("updateforecast")) {
                    StationData.saveForecastStation(context, locId, newLocId, name, state, lat, lon);
                }
            }
            // Stored only when positive, so an empty array leaves the saved position unchanged. A
            // parse error part-way through leaves earlier records applied but the position
            // unsaved, so those records are requested again next run.
            if (maxStationUpdateNo > 0) {
                Common.putInt("lastupdateno", maxStationUpdateNo, context);
                Timber.d("Saving last station update no=%s", maxStationUpdateNo);
            }
        } catch (JSONException e) {
            // JSON errors are shown to the user as a toast as well as logged.
            Toast.makeText(context, "Could not retrieve nearest location", Toast.LENGTH_LONG).show();
            Timber.e(e, "processRegisterJSON");
        }
    }
}
