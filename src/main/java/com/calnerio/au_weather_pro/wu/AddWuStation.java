/*
 * Screen where the user registers a personal weather station by entering its id, a display name
 * and an API key. The check button copies the id and key into fields, clears the coordinates and
 * asks a Downloader to look the station up. Results arrive as a BROADCAST_PWS_UPDATE local
 * broadcast, and broadcastReceiver handles them. On a successful lookup the receiver stores the
 * station id, its coordinates and the nearest forecast location, and enables the add button only
 * when all of these are usable. The add button starts an AddStationTask thread.
 * addStationToDatabase saves the Pws row with a fresh locationId, marks it as a favourite,
 * requests observations and closes the screen.
 */
package com.calnerio.au_weather_pro.wu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.analytics.ktx.ParametersBuilder;
import com.google.firebase.ktx.Firebase;
import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.LocationHelper;
import com.calnerio.au_weather_pro.Station;
import com.calnerio.au_weather_pro.StationSettings;
import com.calnerio.au_weather_pro.data.AppDatabase;
import com.calnerio.au_weather_pro.data.DatabaseUtil;
import com.calnerio.au_weather_pro.data.Pws;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import es.dmoral.toasty.Toasty;
import listeners.ClickListener;
import tasks.AddStationTask;
import timber.log.Timber;

public final class AddWuStation extends AppCompatActivity {
    public static final int DEFAULT_INT = 0;
    /**
     * Copied from the key field when the check button is pressed, not when the station is added.
     * Editing the key after a check does not change what gets stored.
     */
    private String apiKey = "";
    private Button addButton;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Set by the receiver. A value of 0 means no nearby forecast location was found.
     */
    private int nearestLocId;
    private String stationId = "";

    public EditText stationIdInput;
    public EditText stationNameInput;
    public EditText apiKeyInput;
    public TextView statusText;
    private Button checkButton;
    /**
     * A coordinate of 0.0 counts as unknown. Both onAddClick and the receiver refuse a station
     * while either coordinate is zero.
     */
    private double latitude;
    private double longitude;

    public static final void refreshAddButton(AddWuStation addWuStation) {
        addWuStation.updateAddButtonState();
    }

    /**
     * Enables the check button only when the station id has more than six characters and the key
     * has more than twenty. For example, a 7-character id with a 21-character key passes, but a
     * 6-character id does not. When the test fails, the add button is disabled instead. This
     * method never enables the add button; only the receiver does.
     */
    private final void updateAddButtonState() {
        if (!(getStationIdInput().getText().length() > 0) || getApiKeyInput().getText().length() <= 20 || getStationIdInput().getText().length() <= 6) {
            Button button = this.addButton;
            if (button != null) {
                button.setEnabled(false);
                return;
            }
            return;
        }
        Button checkButton = this.checkButton;
        if (checkButton == null) {
            return;
        }
        checkButton.setEnabled(true);
    }

    /**
     * Requires a non-empty id, key and name, and two non-zero coordinates. onCheckClick zeroes the
     * coordinates, so this passes only after a found result with real coordinates. The database
     * work runs on a new thread, off the UI thread.
     */
    public static void onAddClick(AddWuStation addWuStation, View view) {
        if (addWuStation.stationId.length() <= 0 || !(addWuStation.apiKey.length() > 0) || addWuStation.getStationNameInput().getText().length() <= 0 || addWuStation.latitude == 0.0d || addWuStation.longitude == 0.0d) {
            Toasty.error(addWuStation, "Invalid parameters").show();
            return;
        }
        ParametersBuilder params = new ParametersBuilder();
        params.param("item_id", "AddWuStation");
        params.param("item_name", "AddWuStation");
        params.param("content_type", "click");
        addWuStation.firebaseAnalytics.logEvent("select_item", params.getBundle());
        new Thread(new AddStationTask(addWuStation, addWuStation)).start();
    }

    public static void onCheckClick(AddWuStation addWuStation, View view) {
        try {
            ParametersBuilder params = new ParametersBuilder();
            params.param("item_id", "AddWuStation");
            params.param("item_name", "CheckWuStation");
            params.param("content_type", "click");
            addWuStation.firebaseAnalytics.logEvent("select_item", params.getBundle());
            Button button = addWuStation.checkButton;
            if (button != null) {
                button.setEnabled(false);
            }
            // Disabling the check button prevents overlapping lookups. The receiver turns it back
            // on whenever a result with a status arrives.
            Toast.makeText(addWuStation, "Checking station...", Toast.LENGTH_SHORT).show();
            addWuStation.stationId = addWuStation.getStationIdInput().getText().toString();
            addWuStation.apiKey = addWuStation.getApiKeyInput().getText().toString();
            // Clears the coordinates left by an earlier check, so they cannot satisfy onAddClick
            // while this new lookup is still running.
            addWuStation.latitude = 0.0d;
            addWuStation.longitude = 0.0d;
            addWuStation.getStatusText().setText("Checking station...");
            Downloader downloader = new Downloader(addWuStation.apiKey, addWuStation.stationId);
            downloader.checkStation(addWuStation);
        } catch (Exception e) {
            Timber.e(e, "Check error");
        }
    }

    public final Button getAddButton() {
        return this.addButton;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final int getNearestLocId() {
        return this.nearestLocId;
    }

    public final String getStationId() {
        return this.stationId;
    }

    public final EditText getStationIdInput() {
        return this.stationIdInput;
    }

    public final EditText getStationNameInput() {
        return this.stationNameInput;
    }

    public final TextView getStatusText() {
        return this.statusText;
    }

    public final EditText getApiKeyInput() {
        return this.apiKeyInput;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setNearestLocId(int nearestLocId) {
        this.nearestLocId = nearestLocId;
    }

    public final void setStationId(String stationId) {
        this.stationId = stationId;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        this.firebaseAnalytics = analytics;
        ParametersBuilder params = new ParametersBuilder();
        params.param("item_id", "AddWuStation");
        params.param("item_name", "onCreate");
        params.param("content_type", "create");
        analytics.logEvent("open_wu_add_view", params.getBundle());
        int themeResId = Common.getThemeResId(this);
        // Registered here and unregistered in onDestroy, so results are handled only while this
        // screen exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, new IntentFilter("BROADCAST_PWS_UPDATE"));
        setTheme(themeResId);
        setContentView(R.layout.wu_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        Objects.requireNonNull(supportActionBar);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new ClickListener(this, 1));
        this.stationNameInput = (EditText) findViewById(R.id.txtStationName);
        this.stationIdInput = (EditText) findViewById(R.id.txtStationId);
        this.apiKeyInput = (EditText) findViewById(R.id.txtWuApiKey);
        this.statusText = (TextView) findViewById(R.id.txtStatusWu);
        this.checkButton = (Button) findViewById(R.id.btnCheckWuStation);
        this.addButton = (Button) findViewById(R.id.btnAddWuStation);
        // The add button starts disabled. Only a successful lookup handled by the receiver enables
        // it.
        Button button = this.addButton;
        if (button != null) {
            button.setEnabled(false);
        }
        if ("release".equals("debug")) {
            getStationNameInput().setText(getString(R.string.wu_device_id_dev));
            getStationIdInput().setText(getString(R.string.wu_device_id_dev));
            getApiKeyInput().setText(getString(R.string.wu_access_token_dev));
            updateAddButtonState();
        }
        // Edits to the station name re-run updateAddButtonState.
        getStationNameInput().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AddWuStation.refreshAddButton(AddWuStation.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        Button button2 = this.checkButton;
        if (button2 != null) {
            button2.setOnClickListener(new ClickListener(this, 2));
        }
        Button button3 = this.addButton;
        if (button3 != null) {
            button3.setOnClickListener(new ClickListener(this, 0));
        }
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
    }

    /**
     * Field initialisers run during construction, so the receiver already exists when onCreate
     * registers it.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without WU_STATUS only updates the status text; neither button is touched.
            if (intent != null && intent.hasExtra("WU_STATUS")) {
                String status = intent.getStringExtra("WU_STATUS");
                Timber.d("broadcast intent received: status=%s", status);
                // The check is over, so another one may start, e.g. after the id or key is
                // corrected.
                if (AddWuStation.this.checkButton != null) {
                    AddWuStation.this.checkButton.setEnabled(true);
                }
                // The add button is disabled on every result, so a success from an earlier check
                // cannot carry over to a later one.
                Button button = AddWuStation.this.getAddButton();
                if (button != null) {
                    button.setEnabled(false);
                }
                if (status != null) {
                    switch (status) {
                        case "WU_STATUS_FOUND": {
                            // The id reported by the broadcast replaces the typed id. Missing
                            // coordinates default to 0.0, which the next test rejects.
                            String foundId = intent.getStringExtra("WU_STATION_ID");
                            Objects.requireNonNull(foundId);
                            AddWuStation.this.setStationId(foundId);
                            AddWuStation.this.setLatitude(intent.getDoubleExtra("WU_LAT", 0.0));
                            AddWuStation.this.setLongitude(intent.getDoubleExtra("WU_LON", 0.0));
                            String message = "Found PWS:\n" + AddWuStation.this.getStationId() + " \nLatitude "
                                    + AddWuStation.this.getLatitude() + "\nLongitude " + AddWuStation.this.getLongitude();
                            Timber.i(message);
                            if (context != null) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                            // Reset first, so a failed nearest-location lookup leaves 0 behind
                            // rather than the previous station's id.
                            AddWuStation.this.setNearestLocId(0);
                            // Both coordinates must be non-zero. For example, latitude 0.0 with
                            // longitude 150.0 is reported as invalid, and add stays disabled.
                            if (AddWuStation.this.getLatitude() != 0.0 && AddWuStation.this.getLongitude() != 0.0) {
                                double lat = AddWuStation.this.getLatitude();
                                double lon = AddWuStation.this.getLongitude();
                                Location location = new Location("me");
                                location.setLatitude(lat);
                                location.setLongitude(lon);
                                // Passes a filter expression to LocationHelper.getClosestId. Add
                                // is enabled only when a non-zero id comes back and that station's
                                // summary loads.
                                AddWuStation.this.setNearestLocId(LocationHelper.getClosestId(context, location, "Forecast<>'X'"));
                                Station station = new Station(AddWuStation.this.getNearestLocId());
                                if (AddWuStation.this.getNearestLocId() != 0 && station.loadSummary(context, true)) {
                                    message = message + "\nNearest station: " + station.name;
                                    Button addButton = AddWuStation.this.getAddButton();
                                    if (addButton != null) {
                                        addButton.setEnabled(true);
                                    }
                                }
                            } else {
                                message = message + "\nInvalid coordinates";
                            }
                            AddWuStation.this.getStatusText().setText(message);
                            return;
                        }
                        case "WU_STATUS_NO_DATA":
                            if (context != null) {
                                Toasty.error(context, "No station data: check values").show();
                            }
                            AddWuStation.this.getStatusText().setText("No station data: check values");
                            return;
                        case "WU_STATUS_FAIL":
                            if (context != null) {
                                Toasty.error(context, "Station not found").show();
                            }
                            AddWuStation.this.getStatusText().setText("Station not found");
                            return;
                        // Unknown statuses break out of the switch, and so does a null status.
                        // Both end at the generic error toast below.
                        default:
                            break;
                    }
                }
                if (context != null) {
                    Toasty.error(context, "Station not found: unknown result").show();
                }
            } else {
                AddWuStation.this.getStatusText().setText("Invalid result");
                Timber.w("No intent or intent status received, ignoring");
            }
        }
    };

    public static void addStationToDatabase(AddWuStation addWuStation, AddWuStation screen) {
        try {
            AppDatabase db = DatabaseUtil.getInstance(addWuStation);
            Pws byId = db.pwsDao().getById(addWuStation.stationId);
            Collection all = db.pwsDao().getAll();
            // Refuses once more than five stations are stored: with five stored a sixth may be
            // added, and with six the screen just closes. The duplicate test uses getById, which
            // ignores case, so "abc" and "ABC" count as the same station.
            if (all.size() > 5) {
                Timber.w("Max PWS Stations already added");
                screen.finish();
                return;
            }
            if (byId != null) {
                Timber.w("Station already added: %s", addWuStation.stationId);
                screen.finish();
                return;
            }
            Pws pws = new Pws();
            pws.stationName = addWuStation.getStationNameInput().getText().toString();
            pws.apiKey = addWuStation.apiKey;
            pws.pwsId = addWuStation.stationId;
            pws.latitude = addWuStation.latitude;
            pws.longitude = addWuStation.longitude;
            pws.nearestLocId = addWuStation.nearestLocId;
            // Copied from the fields the check filled in, not re-read from the inputs, except for
            // the name.
            List<Pws> allOrderByLocationDesc = db.pwsDao().getAllOrderByLocationDesc();
            // Next id follows the highest one in use; the first station gets 10000
            int locationId;
            if (allOrderByLocationDesc != null && !allOrderByLocationDesc.isEmpty()) {
                locationId = allOrderByLocationDesc.get(0).locationId + 1;
                // Ids count up from 10000. When the highest stored id is 10006, the next one would
                // be 10007, which is replaced by 1000000. After that the maximum is 1000000, so
                // later stations get 1000001, 1000002 and so on.
                if (locationId == 10007) {
                    locationId = 1000000;
                }
            } else {
                locationId = 10000;
            }
            pws.locationId = locationId;
            db.pwsDao().insert(pws);
            db.close();
            Timber.d("Saving fav setting foR ID=%s", Integer.valueOf(pws.locationId));
            // Stores "yes" for the new locationId under the Favourite setting name.
            StationSettings.setLocationSettingDefault(addWuStation.getApplicationContext(), pws.locationId, addWuStation.getString(R.string.Favourite), "yes");
            try {
                // A failed download is only logged. The station stays saved, and the screen still
                // closes.
                new Downloader(addWuStation.apiKey, addWuStation.stationId).download(addWuStation);
            } catch (Exception e) {
                Timber.e(e, "Error retrieving obs");
            }
            screen.finish();
        } catch (Exception e2) {
            Timber.e(e2, "Error adding PWS");
            // This runs on the add thread, which has no looper, so the toast is shown on the UI
            // thread.
            screen.runOnUiThread(() -> Toasty.error(screen, "Could not add PWS").show());
        }
    }
}
