/*
 * onCreate sets the theme, runs the upgrade if it has not run yet, picks the location to show, and
 * on a fresh start fills the drawer with fragFavourites and the content with a fragSummary.
 * onResume subscribes to fused location updates once a minute, but only while the observation
 * location is unset and permission is held; onPause removes them. Both those updates and the last
 * known fix reach onNearestLocationFound through listener classes, which refresh the
 * StationViewModel list and replace the summary when the nearest station changed.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.models.StationViewModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * The main screen: the favourites list in the left drawer and a station's summary in
 * content_frame. While the observation location is "follow me" (0), location updates move the
 * summary to the nearest station.
 */
public class MainDrawer extends AppCompatActivity {
    static final String LOC_ID_EXTRA = "com.calnerio.au_weather_pro.loc_id";

    Context context;
    int selectedLocId;
    DrawerLayout drawerLayout;
    private FusedLocationProviderClient locationClient;
    private LocationUpdateCallback locationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // Common.appContext is set to this activity here and again on every resume.
        Common.appContext = this;
        // The theme must be set before super.onCreate and setContentView so that it applies to the
        // inflated layout.
        setTheme(Common.getThemeResId(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_drawer);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Start skips the upgrade once the first run is done, so an updated install upgrades here.
        if (!Common.initDone) Common.initAndUpgrade(this);

        // -1 means no location was passed: the observation location is shown, 0 being follow-me.
        int locId = getIntent().getIntExtra(LOC_ID_EXTRA, -1);
        selectedLocId = locId >= 0 ? locId : getSharedPreferences("AUWP_prefs", MODE_PRIVATE).getInt("obs_loc_id", 0);
        // Only on a fresh creation; after recreation, the fragment manager restores both fragments
        // by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, new fragFavourites()).commit();
            showSummary(selectedLocId);
            String startup = PreferenceManager.getDefaultSharedPreferences(this).getString("startup", "favourites");
            // The drawer opens only when no location was passed and the startup preference is
            // favourites, which is also its default.
            if (locId < 0 && startup.equals("favourites")) drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    void showSummary(int locId) {
        Fragment summary = new fragSummary();
        Bundle args = new Bundle();
        args.putInt("loc_id", locId);
        // darktheme is always "true" from here; fragSummary uses it when loading stations and
        // building its pages.
        args.putString("darktheme", "true");
        if (!Common.darkModeDisabled) args.putBoolean("showAd", true);
        summary.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, summary).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Common.appContext = this;
        if (Common.isObservationLocationUnset(this) && Common.hasLocationPermission(this)) {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
            locationCallback = new LocationUpdateCallback(this);
            LocationRequest request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setInterval(60 * 1000);
            locationClient.requestLocationUpdates(request, locationCallback, null);
            locationClient.getLastLocation().addOnSuccessListener(new MainDrawerLocationListener(this));
        }
    }

    @Override
    protected void onPause() {
        // The callback is removed before it is dropped, so the paused activity gets no more
        // updates. locationClient is always set whenever locationCallback is.
        if (locationCallback != null) locationClient.removeLocationUpdates(locationCallback);
        locationCallback = null;
        super.onPause();
    }

    /**
     * While the observation location is follow-me (0), reloads the station list so its follow-me
     * row shows the nearest station; a summary following the device (location 0) moves to the
     * nearest station when another one is shown.
     */
    static void onNearestLocationFound(MainDrawer drawer) {
        // Returns when the user has since chosen a fixed observation location, or when the
        // activity is closing.
        if (!Common.isObservationLocationUnset(drawer) || drawer.isFinishing()) return;
        StationData.loadStationList(drawer, new ViewModelProvider(drawer).get(StationViewModel.class));
        Fragment shown = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Only a summary opened for location 0 follows the device; a summary for a fixed station
        // stays as it is.
        if (!(shown instanceof fragSummary) || ((fragSummary) shown).locationId != 0) return;
        // Nothing changes while the shown station is still the nearest. Otherwise a new summary
        // for 0 works out the nearest station again.
        if (((fragSummary) shown).stationId == Common.getNearestForecastLocId(drawer)) return;
        drawer.showSummary(0);
    }
}
