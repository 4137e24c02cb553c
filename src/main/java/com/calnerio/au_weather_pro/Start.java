/*
 * Runs the first-run screen, and the same screen as help when started with Help set to "true".
 * Outside help mode, each onStart jumps to MainDrawer once firstRunComplete is 1; otherwise it
 * sets Common.appContext and calls Common.initAndUpgrade. A favourite comes from follow-me
 * (permission, then a location request whose listener gets this screen), a nearby list, or a
 * per-state list shown by locationselect for a result. A positive result code is taken as a
 * station id, saved as favourite and as the observation and forecast location, and
 * completeFirstRun then marks first run done and opens MainDrawer. useNearest and nearbyLocations
 * are set before the permission request and read when the location result arrives.
 */
package com.calnerio.au_weather_pro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.gun0912.tedpermission.TedPermissionBase;
import com.yayandroid.locationmanager.LocationManager;
import com.yayandroid.locationmanager.configuration.Configurations;
import com.calnerio.au_weather.R;

import java.util.List;

import es.dmoral.toasty.Toasty;
import timber.log.Timber;

public class Start extends FragmentActivity implements View.OnClickListener {
    /**
     * True only when the launching intent's Help extra equals "true"; it stops onStart from
     * skipping to MainDrawer.
     */
    boolean helpMode = false;
    private boolean useNearest = false;
    private boolean nearbyLocations = false;
    Button addStationButton;
    Button followMeButton;
    private TextView startText;
    private ProgressDialog progressDialog;
    Context hostContext;


    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            Timber.i("Location permission granted.");
            // Permission granted, so the location lookup starts for this screen.
            Start.checkLocation(Start.this);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            // Clearing both flags stops a later location result from acting on a choice the user
            // refused.
            useNearest = false;
            nearbyLocations = false;
            Timber.w("Location permission denied");
        }
    };

    private boolean requestLocationPermission() {
        // When canRequestPermission returns false, only the advice toast is shown and no permission request is
        // built.
        if (!TedPermissionBase.canRequestPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(this, R.string.locationPermissionAdvice, Toast.LENGTH_LONG).show();
            startText.setVisibility(View.INVISIBLE);
            return false;
        }

        TedPermission.Builder builder = TedPermission.with(this);
        builder.setPermissionListener(permissionListener);
        builder.setRationaleTitle("Location Required");
        builder.setRationaleMessage("Location is required to determine the nearest location (follow me)");
        builder.setRationaleConfirmText("Continue");
        builder.setDeniedTitle("Location Access Denied");
        builder.setDeniedMessage("Nearest location (follow-me) requires Location permission.\n\n" +
                "To change, go to the device Settings > Apps > Au Weather (Free)");
        builder.setGotoSettingButtonText("open Settings");
        builder.setPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        builder.check();
        // The return value is read right after check() starts the request.
        return Common.hasLocationPermission(this);
    }

    private void openMainDrawer() {
        // -1 means no location id was passed; only ids of 0 or more are forwarded.
        int locId = getIntent().getIntExtra("com.calnerio.au_weather_pro.loc_id", -1);
        Intent intent = new Intent();
        intent.setClass(this, MainDrawer.class);
        // With CLEAR_TOP a running MainDrawer is reused and the activities above it in its task
        // are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (locId >= 0) {
            Timber.i("Start main drawer with loc id=%s", locId);
            intent.putExtra("com.calnerio.au_weather_pro.loc_id", locId);
            if (Common.appContext instanceof MainDrawer) {
                // put loc_id onto main drawer if already exists
                MainDrawer drawer = (MainDrawer) Common.appContext;
                Intent drawerIntent = drawer.getIntent();
                Timber.d("Setting main drawer loc_id bun=%s", locId);
                // Also written to the existing drawer's own intent, so that instance carries the
                // new id too.
                drawerIntent.putExtra("com.calnerio.au_weather_pro.loc_id", locId);
            }
        } else {
            Timber.i("Start main drawer with with no location passed");
        }
        startActivity(intent);
        // Start closes itself so back from MainDrawer does not return to it.
        finish();
    }

    private void completeFirstRun() {
        // Requires at least one favourite; with none, an error toast shows and first run stays
        // open.
        if (StationSettings.queryLocationIds(this, getString(R.string.Favourite), "yes", true).length == 0) {
            Toasty.error(this, R.string.selectLocationFirst, Toast.LENGTH_LONG).show();
            startText.setVisibility(View.INVISIBLE);
            return;
        }
        addStationButton.setVisibility(View.INVISIBLE);
        followMeButton.setVisibility(View.INVISIBLE);
        // onStart reads this flag to skip the screen on later launches.
        Common.putInt("firstRunComplete", 1, this);
        openMainDrawer();
    }

    private void addStation(int stationId) {
        StationSettings.setLocationSettingDefault(this, stationId, getString(R.string.Favourite), "yes");
        Common.setObsLocId(stationId,this);
        // The forecast location is the one closest to the chosen station's position, so both ids
        // point to the same area.
        Common.setForecastLocId(Common.getClosestForecastLocId(this, StationData.getStationLocation(stationId, this)), this);
        completeFirstRun();
    }

    static void checkLocation(Start startPage) {
        // Checked again because this runs both from the grant callback and as a static entry
        // point.
        if (!Common.hasLocationPermission(startPage)) {
            startPage.startText.setVisibility(View.INVISIBLE);
            return;
        }
        // Created once and reused on later checks.
        if (startPage.progressDialog == null) {
            startPage.progressDialog = new ProgressDialog(startPage);
            startPage.progressDialog.setIndeterminate(true);
            startPage.progressDialog.setMessage("Checking location...");
        }
        startPage.progressDialog.show();
        LocationManager.Builder locationProvider = new LocationManager.Builder(startPage.getApplicationContext());
        // The activity is passed so the location library can show its dialogs over this screen.
        locationProvider.activity(startPage);
        locationProvider.configuration(Configurations.defaultConfiguration("Location is required for nearby locations or follow-me updates",
                "Location is required for nearby locations / follow-me updates"));
        locationProvider.notify(new StartLocationListener(startPage));
        // Starts the request; the result goes to the StartLocationListener built above.
        locationProvider.build().get();
    }

    static void handleLocationResult(Start startPage) {
        if (startPage.progressDialog != null && startPage.progressDialog.isShowing()) {
            startPage.progressDialog.dismiss();
        }
        // if a favourite exists go straight thru
        if (StationSettings.queryLocationIds(startPage, startPage.getString(R.string.Favourite), "yes", true).length > 0) {
            startPage.completeFirstRun();
            return;
        }
        if (startPage.useNearest) {
            int bestLocID = 0;
            // Follow-me adds station id 0 through addStation, which itself calls completeFirstRun.
            startPage.addStation(bestLocID);
            startPage.completeFirstRun();
        }
        if (startPage.nearbyLocations) {
            Intent nearbyIntent = new Intent();
            nearbyIntent.setClass(startPage, locationselect.class);
            nearbyIntent.putExtra(startPage.getString(R.string.State), "nearby");
            nearbyIntent.putExtra("Type", startPage.getString(R.string.Favourite));
            // Request code 1; the chosen station comes back through onActivityResult.
            startPage.startActivityForResult(nearbyIntent, 1);
        }
    }

    static void dismissProgressDialog(Start startPage) {
        if (startPage.progressDialog != null && startPage.progressDialog.isShowing()) {
            startPage.progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any positive result code is treated as a station id, e.g. 42 adds station 42, while 0
        // and -1 add nothing; the request code is not checked.
        if (resultCode > 0) {
            addStation(resultCode);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == startText) {
            completeFirstRun();
        }
        if (view == addStationButton) {
            // The add-station button shows the menu built in onCreateContextMenu.
            openContextMenu(addStationButton);
        }
        if (view == followMeButton) {
            // The flag must be set before the request so the location result knows to use the
            // nearest station.
            useNearest = true;
            requestLocationPermission();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = new Intent();
        intent.setClass(this, locationselect.class);
        switch (item.getItemId()) {
            // Ids 6 to 14 match the items added in onCreateContextMenu; 6 and 7 go through
            // location, 8 to 14 open locationselect for one state code.
            case 6:
                Timber.d("onOptionsItemSelected: use nearest");
                useNearest = true;
                requestLocationPermission();
                break;
            case 7:
                nearbyLocations = true;
                requestLocationPermission();
                break;
            case 8:
                // The NSW code covers the menu's "New South Wales & ACT" entry.
                intent.putExtra(getString(R.string.State), "NSW");
                intent.putExtra("Type", getString(R.string.Favourite));
                startActivityForResult(intent, 1);
                break;
            case 9:
                intent.putExtra(getString(R.string.State), "NT");
                intent.putExtra("Type", getString(R.string.Favourite));
                startActivityForResult(intent, 1);
                break;
            case 10:
                intent.putExtra(getString(R.string.State), "QLD");
                intent.putExtra("Type", getString(R.string.Favourite));
                startActivityForResult(intent, 1);
                break;
            case 11:
                intent.putExtra(getString(R.string.State), "SA");
                intent.putExtra("Type", getString(R.string.Favourite));
                startActivityForResult(intent, 1);
                break;
            case 12:
                intent.putExtra(getString(R.string.State), "TAS");
                intent.putExtra("Type", getString(R.string.Favourite));
                startActivityForResult(intent, 1);
                break;
            case 13:
                intent.putExtra(getString(R.string.State), "VIC");
                intent.putExtra("Type", getString(R.string.Favourite));
                startActivityForResult(intent, 1);
                break;
            case 14:
                intent.putExtra(getString(R.string.State), "WA");
                intent.putExtra("Type", getString(R.string.Favourite));
                startActivityForResult(intent, 1);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = this;
        setTheme(Common.getThemeResId(this));
        setContentView(R.layout.startpage);
        Intent passedIntent = getIntent();
        String sHelp = passedIntent.getStringExtra("Help");
        if (sHelp != null && sHelp.equals("true")) {
            helpMode = true;
            Timber.i("Start page as help screen");
        }
        else {
            Timber.i("Start page as start page");
        }
        startText = (TextView) findViewById(R.id.txtStart);
        startText.setOnClickListener(this);
        // Hidden on creation; error paths also hide it again.
        startText.setVisibility(View.INVISIBLE);
        addStationButton = (Button) findViewById(R.id.btnAddStation);
        addStationButton.setOnClickListener(this);
        followMeButton = (Button) findViewById(R.id.btnFollowMe);
        followMeButton.setOnClickListener(this);
        // Enables the long-press menu; onClick opens it on a normal tap too.
        registerForContextMenu(addStationButton);
        // Called here, before any menu choice or location result queries StationSettings.
        StationSettings.createTable(this);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the add-station button gets this menu; all items share group 0 and order 1.
        if (v == addStationButton) {
            menu.add(
                    0, 6, 1, "Use nearest (use my location)");
                menu.add(
                        0,7,
                        1,
                     "Nearby locations");
            menu.add(
                    0,
                    8,
                    1,
                    "New South Wales & ACT");
            menu.add(
                    0,
                    9,
                    1,
                    "Northern Territory");
            menu.add(
                    0,
                    10,
                    1,
                    "Queensland");
            menu.add(
                    0,
                    11,
                    1,
                    "South Australia");
            menu.add(
                    0,
                    12,
                    1,
                    "Tasmania");
            menu.add(
                    0,
                    13,
                    1,
                    "Victoria");
            menu.add(
                    0,
                    14,
                    1,
                    "Western Australia");
        }
    }


    @Override
    public void onPause() {
        Timber.d("Start: Pause");
        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, not just creation, so returning here after first run forwards to
        // MainDrawer.
        if (!helpMode && Common.getInt("firstRunComplete", this, 0) == 1) {
            openMainDrawer();
        }
        else {
            // Only set while this screen stays; openMainDrawer reads Common.appContext to find an
            // existing MainDrawer.
            Common.appContext = this;
            Common.initAndUpgrade(this);
        }
    }

    @Override
    protected void onStop() {
        Timber.d("Start: Stop");
        super.onStop();
    }
}
