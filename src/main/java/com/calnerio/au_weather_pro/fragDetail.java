/*
 * Shows a station's summary items as a clickable grid. A Station arrives from the activity-scoped
 * StationViewModel's LiveData, or is built from the location id that onCreateView finds.
 * displayStation fills the grid from it. Items with a map, chart, radar, history or share icon
 * start that action, and any other item toasts its description. The grid field is set in
 * onCreateView, so displayStation needs that to have run.
 */
package com.calnerio.au_weather_pro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.func.Radar;
import com.calnerio.au_weather_pro.models.StationViewModel;

import timber.log.Timber;

/**
 * Fragment to hold the detailed weather grid data for a particular station
 */

@SuppressLint("RtlHardcoded")
public class fragDetail extends Fragment {

    private GridView grid;

    /**
     * Becomes true only when the arguments contain a darktheme key, whatever its value; passed to
     * loadSummary when a station is built here.
     */
    private boolean darkTheme = false;

    // select single station - set by bundle in constructor
    private int locationId = 0;
    /**
     * The station on screen; the click listener reads this field at click time, so it sees later
     * replacements.
     */
    private Station station;

    private void displayStation(Station newStation) {

        Timber.d("fragDetail: display data");

        Activity context = getActivity();

        // A non-null station replaces the current one. A null or unloaded one leads to a fresh
        // Station for locationId, so a failed station from the model falls back to the fragment's
        // own location.
        if (newStation != null) {
            station = newStation;
        }

        // if no station data or load fails
        if (newStation == null || !station.loaded) {
            station = new Station(locationId);
            station.loadSummary(Common.appContext, darkTheme);
        }

        // If that load fails too, the grid keeps whatever adapter it had.
        if (station.loaded) {

            SummaryGridViewAdapter adapter = new SummaryGridViewAdapter(Common.appContext, R.layout.detail_grid_item, station.summaryItems);

            //display grid
            this.grid.setAdapter(adapter);
            this.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    Timber.d("grid click=" + position);
                    // Position indexes summaryItems directly, which matches because the adapter
                    // was built from that same list.
                    SummaryItem item = station.summaryItems.get(position);
                    switch (item.iconId) {
                        case R.drawable.ic_action_map:
                            // map item clicked

                            // display toast
                            try {

                                Toast.makeText(Common.appContext, "Opening map...", Toast.LENGTH_LONG).show();

                                Intent mapIntent = new Intent(Intent.ACTION_VIEW);

                                double[] coords = StationData.getStationLatLon(station.locId, Common.appContext);
                                // For coordinates -33.86 and 151.21 this gives
                                // geo:-33.86,151.21?z=15, a map view at zoom 15.
                                String mapUri = "geo:" + coords[0] + "," + coords[1] + "?z=15";
                                mapIntent.setData(Uri.parse(mapUri));
                                startActivity(mapIntent);
                            } catch (Exception e) {
                                Toast.makeText(Common.appContext, "Could not open map.", Toast.LENGTH_LONG).show();
                            }

                            break;
                        case R.drawable.ic_action_picture:
                            // chart
                            StationData.openChart(station.locId, "24", context);
                            break;

                        case R.drawable.radarsw:
                            // radar item loc id
                            Radar.requestClosestRadar(station, context);
                            break;

                        case R.drawable.radars:

                            // radar item loc id
                            Radar.requestClosestRadar(station, context);

                            break;
                        case R.drawable.ic_action_view_as_list:
                            // history
                            StationData.openHistory(station.locId, "24", Common.appContext);
                            break;

                        case R.drawable.ic_action_share:
                            // share
                            Location stationLoc = new Location("me");
                            stationLoc.setLatitude(station.latitude);
                            stationLoc.setLongitude(station.longitude);
                            int forecastLocId = Common.getClosestForecastLocId(Common.appContext, stationLoc);
                            String sharedInfo = StationData.buildWeatherReport(station.locId, forecastLocId, Common.appContext);
                            String[] stationTemp = StationData.getStationTemp(station.locId, Common.appContext);
                            String mySubject = stationTemp[0] + " " + stationTemp[1];
                            Common.shareText(Common.appContext, mySubject, sharedInfo);
                            break;

                        default:
                            // no action - just show the description
                            Toast.makeText(Common.appContext, item.contentDescription, Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StationViewModel model = new ViewModelProvider(requireActivity()).get(StationViewModel.class);

        //main thread
        Observer<Station> loadFragment = station -> displayStation(station);

        // The model is scoped to the activity, so every fragment of that activity observing it
        // receives the same station.
        model.getCurrentStation().observe(this, loadFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // inflate layout
        View v = inflater.inflate(R.layout.frag_detailinfo, container, false);

        // get widgets
        grid = v.findViewById(R.id.grdSummary);


        if (getArguments() != null) {

            Bundle args = getArguments();
            if (args.containsKey("loc_id")) {
                locationId = args.getInt("loc_id");
                Timber.d("Location id passed: %s", locationId);
            }

            if (args.containsKey("darktheme")) {
                Timber.d("fragDetail: dark theme");
                darkTheme = true;
            } else {
                Timber.d("fragDetail: light theme");
            }
        } else {
            // Without arguments darkTheme stays false; an id of 0 or less shows nothing until the
            // model supplies a station.
            Timber.d("no bundle passed");
            locationId = Common.getObsLocId(Common.appContext);
        }

        if (locationId > 0) {
            // Passing null makes displayStation build and load a Station from locationId.
            displayStation(null);
        } else {
            Timber.d("fragDetail: No location found!");
        }


        return v;

    }

}
