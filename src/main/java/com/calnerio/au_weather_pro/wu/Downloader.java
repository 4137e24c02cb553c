/*
 * Wraps the provider's current-conditions page for one station and key, both fixed at
 * construction, in two uses. checkStation runs check on a background AsyncTask and broadcasts its
 * verdict, for a screen that only needs to know whether the station exists and has readings.
 * download blocks and throws on any failure. It stores the first reading as an Observation and
 * stamps the station's Pws row, so that row must already be in the database. Both uses build the
 * same URL through currentUrl.
 */
package com.calnerio.au_weather_pro.wu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calnerio.au_weather_pro.NetworkRequestResult;
import com.calnerio.au_weather_pro.data.AppDatabase;
import com.calnerio.au_weather_pro.data.DatabaseUtil;
import com.calnerio.au_weather_pro.data.Observation;
import com.calnerio.au_weather_pro.data.Pws;
import com.calnerio.au_weather_pro.func.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;

import timber.log.Timber;

/**
 * Talks to the personal weather station provider. Its current-conditions page,
 * https://pws.example/api/{apiKey}/stations/{stationId}/current, answers
 * {"station":{"id","lat","lon"},"observations":[{"time","temp","humidity","dewPoint","windDir",
 * "windSpeed","windGust","pressure","rain","high","highTime","low","lowTime"}]}, metric units, an
 * empty list when the station has sent no readings; an unknown station or key gets an error status.
 */
public class Downloader {
    static final String BASE_URL = "https://pws.example/api/";

    private final String apiKey;
    private final String stationId;

    public Downloader(String apiKey, String stationId) {
        this.apiKey = apiKey;
        this.stationId = stationId;
    }

    /**
     * Both parts are percent-encoded so that a space or slash cannot split the path, e.g. station
     * id "IABC 1" becomes "IABC%201".
     */
    private String currentUrl() {
        return BASE_URL + Uri.encode(apiKey) + "/stations/" + Uri.encode(stationId) + "/current";
    }

    /**
     * Asks the provider for the station off the UI thread and answers with the local broadcast
     * BROADCAST_PWS_UPDATE: WU_STATUS_FOUND with WU_STATION_ID, WU_LAT and WU_LON, WU_STATUS_NO_DATA
     * when it has no readings, WU_STATUS_FAIL otherwise.
     */
    public void checkStation(AddWuStation addWuStation) {
        // Only the application context goes into the background task, so the task holds no
        // reference to the screen.
        final Context context = addWuStation.getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(check());
                return null;
            }
        }.execute();
    }

    private Intent check() {
        Intent intent = new Intent("BROADCAST_PWS_UPDATE");
        // Starts as FAIL, so a non-200 code, a reply that is not JSON, or a missing "station" or
        // "observations" key all end as FAIL.
        String status = "WU_STATUS_FAIL";
        NetworkRequestResult result = Network.getRequest(currentUrl());
        if (result.responseCode == HttpURLConnection.HTTP_OK) {
            try {
                JSONObject root = new JSONObject(result.response);
                // Read before the list is checked, so a reply with no "station" object is FAIL
                // even when its list is empty.
                JSONObject station = root.getJSONObject("station");
                if (root.getJSONArray("observations").length() == 0) {
                    status = "WU_STATUS_NO_DATA";
                } else {
                    // getString and getDouble throw on a missing field, which sends control to the
                    // catch with status still FAIL.
                    intent.putExtra("WU_STATION_ID", station.getString("id"));
                    intent.putExtra("WU_LAT", station.getDouble("lat"));
                    intent.putExtra("WU_LON", station.getDouble("lon"));
                    status = "WU_STATUS_FOUND";
                }
            } catch (JSONException e) {
                Timber.e(e, "PWS check: bad reply");
            }
        }
        Timber.d("PWS check %s: %s", stationId, status);
        // WU_STATUS is always present, whatever happened above, so receivers can read it without a
        // null check.
        intent.putExtra("WU_STATUS", status);
        return intent;
    }

    /**
     * Fetches the station's current observation into the Observation row of its location id and
     * records the time in its Pws row. Blocks: runs on the add task's thread.
     */
    public void download(AddWuStation addWuStation) throws IOException, JSONException {
        NetworkRequestResult result = Network.getRequest(currentUrl());
        // Any other code becomes an IOException carrying it, e.g. a 404 gives "PWS download
        // failed: 404".
        if (result.responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException("PWS download failed: " + result.responseCode);
        }
        JSONArray observations = new JSONObject(result.response).getJSONArray("observations");
        // Unlike check, which reports NO_DATA, an empty list here is treated as a failure.
        if (observations.length() == 0) {
            throw new IOException("No PWS data for " + stationId);
        }
        // Only the first reading of the list is stored.
        JSONObject reading = observations.getJSONObject(0);
        AppDatabase db = DatabaseUtil.getInstance(addWuStation.getApplicationContext());
        // The station's identity and position come from its stored Pws row; if no row was stored
        // for stationId, pws is null and the next line throws.
        Pws pws = db.pwsDao().getById(stationId);
        Observation observation = new Observation();
        observation.locationId = pws.locationId;
        observation.code = pws.pwsId;
        observation.stationName = pws.stationName;
        observation.latitude = pws.latitude;
        observation.longitude = pws.longitude;
        // A missing key leaves the text field null instead of failing the download.
        observation.lastUpdate = reading.optString("time", null);
        observation.temperature = number(reading, "temp");
        observation.humidity = number(reading, "humidity");
        observation.dewPoint = number(reading, "dewPoint");
        Double windDir = number(reading, "windDir");
        // Rounded to the nearest whole degree, e.g. 247.5 becomes 248 and 247.4 becomes 247.
        observation.windDir = windDir == null ? null : (int) Math.round(windDir);
        observation.windSpeedKph = number(reading, "windSpeed");
        observation.gustKph = number(reading, "windGust");
        observation.pressure = number(reading, "pressure");
        observation.rain = number(reading, "rain");
        observation.high = number(reading, "high");
        observation.highTime = reading.optString("highTime", null);
        observation.low = number(reading, "low");
        observation.lowTime = reading.optString("lowTime", null);
        db.observationDao().insertObservation(observation);
        // The stamp is the device clock in milliseconds at storing time, not the reading's own
        // time.
        pws.lastUpdate = System.currentTimeMillis();
        db.pwsDao().update(pws);
    }

    /**
     * Gives null for a key that is absent or JSON null; otherwise getDouble, which also parses
     * numeric strings such as "12.5" and throws JSONException on text that is not a number.
     */
    private static Double number(JSONObject reading, String key) throws JSONException {
        return reading.isNull(key) ? null : reading.getDouble(key);
    }
}
