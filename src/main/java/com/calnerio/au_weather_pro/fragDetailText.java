/*
 * Shows one weather station's details as HTML text under a row of image buttons for map, chart,
 * history, share and radar. The station arrives through the activity-scoped StationViewModel, and
 * updateStation renders it, loading it by locationId itself when the supplied one is null or
 * unloaded. onCreateView binds the views and takes locationId from the arguments, or from the
 * observation default when there are none, before the first render. onClick reuses the shown
 * station, or loads one on demand, then acts on whichever button was pressed.
 */
package com.calnerio.au_weather_pro;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.func.Radar;
import com.calnerio.au_weather_pro.models.StationViewModel;

import es.dmoral.toasty.Toasty;

public class fragDetailText extends Fragment implements View.OnClickListener {
    private ImageView mapButton;
    private ImageView graphButton;
    private ImageView historyButton;
    private ImageView shareButton;
    private ImageView radarButton;
    private TextView detailsText;
    private Station station;
    /**
     * Zero or less means no location was chosen; onClick then falls back to the nearest forecast
     * location.
     */
    private int locationId = 0;
    private boolean darkTheme = false;

    /**
     * Called by the view-model observer and once from onCreateView, so detailsText must already be
     * bound.
     */
    private void updateStation(Station st) {
        // Load the station directly when none (or an unloaded one) was supplied
        if (st == null || !st.loaded) {
            st = new Station(locationId);
            st.loadSummary(Common.appContext, darkTheme);
        }
        station = st;
        // The field keeps an unloaded station too, so onClick will try to load it again, while the
        // text keeps its previous content.
        if (!station.loaded)
            return;
        String text = station.buildDetailHtml(Common.appContext);
        detailsText.setText(Html.fromHtml(text));
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = this.getActivity();
        Station st = station;
        // Same lazy load as updateStation, but here a failed load shows a warning and skips every
        // button action.
        if (st == null || !st.loaded) {
            int loc = locationId;
            if (loc <= 0)
                loc = Common.getNearestForecastLocId(activity);
            st = new Station(loc);
            if (!st.loadSummary(Common.appContext, darkTheme)) {
                Toasty.warning(activity, "Could not load station data", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The checks are separate ifs, but each view is a different button, so at most one branch
        // runs per click.
        if (v == radarButton) {
            Radar.requestClosestRadar(st, this.getActivity());
        }

        if (v == graphButton) {
            StationData.openChart(st.locId, "24", activity);
        }

        if (v == historyButton) {
            StationData.openHistory(st.locId, "24", Common.appContext);
        }

        if (v == mapButton) {
            try {
                Toasty.info(this.getActivity(), "Opening map...", Toast.LENGTH_LONG).show();
                Intent geoIntent = new Intent(android.content.Intent.ACTION_VIEW);
                double[] pos = StationData.getStationLatLon(st.locId, Common.appContext);
                // Builds a geo URI such as "geo:-33.86,151.2?z=15", which opens map apps centred
                // on the station at zoom level 15.
                geoIntent.setData(Uri.parse("geo:" + pos[0] + "," + pos[1] + "?z=15"));
                startActivity(geoIntent);
            } catch (Exception e) {
                Toasty.warning(this.getActivity(), "Could not open map.", Toast.LENGTH_LONG).show();
            }
        }

        if (v == shareButton) {
            // The Location only carries the station's coordinates so the closest forecast location
            // can be found for the report.
            Location stationLoc = new Location("me");
            stationLoc.setLatitude(st.latitude);
            stationLoc.setLongitude(st.longitude);
            int forecastLocId = Common.getClosestForecastLocId(Common.appContext, stationLoc);
            String report = StationData.buildWeatherReport(st.locId, forecastLocId, Common.appContext);
            String[] temps = StationData.getStationTemp(st.locId, Common.appContext);
            // The share subject joins the first two temperature strings with a space.
            String subject = temps[0] + " " + temps[1];
            Common.shareText(Common.appContext, subject, report);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = requireActivity();
        StationViewModel vm = new ViewModelProvider(activity).get(StationViewModel.class);
        // With the fragment as lifecycle owner, values arrive only once it is started, which is
        // after onCreateView has bound detailsText.
        Observer<Station> obs = st -> updateStation(st);
        vm.getCurrentStation().observe(this, obs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_detailtext, container, false);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        mapButton = v.findViewById(R.id.ibMap);
        graphButton = v.findViewById(R.id.ibGraph);
        historyButton = v.findViewById(R.id.ibHistory);
        shareButton = v.findViewById(R.id.ibShare);
        radarButton = v.findViewById(R.id.ibRadar);
        detailsText = v.findViewById(R.id.txtDetails);
        detailsText.setTypeface(font);
        mapButton.setOnClickListener(this);
        graphButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        radarButton.setOnClickListener(this);


        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("loc_id"))
                locationId = args.getInt("loc_id");
            // Only the key's presence matters; its value is never read.
            if (args.containsKey("darktheme")) {
                Common.onStartupNoop();
                darkTheme = true;
            } else {
                Common.onStartupNoop();
            }
        } else {
            // Without arguments the fragment shows the observation location chosen by Common.
            locationId = Common.getObsLocId(Common.appContext);
        }

        // Renders immediately instead of waiting for the view model to post a station.
        if (locationId > 0)
            updateStation(null);
        return v;
    }
}
