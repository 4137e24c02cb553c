/*
 * Shows a station's summary as a list of icon, value and description rows, with separate map,
 * chart, history, share and radar buttons. Stations come from the activity-scoped
 * StationViewModel, or are loaded from the location id found in onCreateView. displayStation
 * copies the summary items into a list of maps and builds a SimpleAdapter whose getView reads that
 * list. Button clicks go to onClick, which loads a station itself when none is loaded yet.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.func.Radar;
import com.calnerio.au_weather_pro.models.StationViewModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List view of the detailed data for a station
 */

public class fragDetailList extends ListFragment implements View.OnClickListener {

    private Typeface regularFont;
    private Typeface lightFont;
    /**
     * Rows built by displayStation; each successful display replaces this list and the adapter
     * together, so adapter positions index the current list.
     */
    private ArrayList<HashMap<String, Object>> forecastItems;

    // layout items

    private ListView listView;
    private ImageView mapButton;
    private ImageView graphButton;
    private ImageView historyButton;
    private ImageView shareButton;
    private ImageView radarButton;


    // filter
    private int locationId = 0;
    /**
     * Only used when onClick loads a station; displayStation passes true to loadSummary in both of
     * its calls.
     */
    private boolean darkTheme = false;

    private Station station;

    private void displayStation(Station newStation) {

        Common.onStartupNoop();

        FragmentActivity context = getActivity();

        // A non-null station replaces the current one; if none was given or it is not loaded, a
        // fresh Station for locationId is loaded.
        if (newStation != null) {
            station = newStation;
        }

        // if no station data or load fails
        if (newStation == null || !station.loaded) {
            station = new Station(locationId);
            station.loadSummary(Common.appContext, true);
        } else {
            // A loaded station whose colorIcons flag is false gets loadSummary called again on the
            // same object with true.
            if (!station.colorIcons) {
                station.loadSummary(Common.appContext, true);
            }
        }

        // When loading fails, the list keeps whatever adapter it had.
        boolean success = station.loaded;

        if (success) {

            int sz = station.summaryItems.size();

            // convert summary items to array adapter (filtering out the action items)

            forecastItems = new ArrayList<>();
            for (SummaryItem item : station.summaryItems) {

                // skip action items
                String summary = item.summary;
                if (summary == "Graph" || summary == "History" || summary == "Radar" || summary == "Location" || summary == "Share")
                    continue;

                // add items
                HashMap<String, Object> entity = new HashMap<>();
                // These keys must match the adapter's from array and the lookups in getView.
                entity.put("ContentDescription", item.contentDescription);
                entity.put("Summary", item.summary);
                entity.put("IconId", item.iconId);
                forecastItems.add(entity);
            }

            SimpleAdapter adapter = new SimpleAdapter(context, forecastItems, R.layout.detail_item, new String[]{"IconId",
                    "Summary", "ContentDescription"}, new int[]{R.id.imgIcon, R.id.txtValue,
                    R.id.txtDescription}) {

                // the view
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // Recycled rows are reused; new ones are inflated through requireActivity,
                    // which throws if the fragment is not attached.
                    View v = convertView;
                    if (v == null) {
                        LayoutInflater vi;
                        vi = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(R.layout.detail_item, null);
                    }

                    // summary text
                    TextView summary = v.findViewById(R.id.txtValue);
                    HashMap<String, Object> entity = forecastItems.get(position);
                    summary.setText(entity.get("Summary").toString());
                    summary.setTypeface(regularFont);

                    // description
                    TextView description = v.findViewById(R.id.txtDescription);
                    description.setText(entity.get("ContentDescription").toString());
                    description.setTypeface(lightFont);

                    // icon (note that saved icons for white theme will be saved already transparent)
                    ImageView imgIcon = v.findViewById(R.id.imgIcon);
                    // IconId holds the Integer drawable id copied from SummaryItem.iconId.
                    int imgResId = (Integer) entity.get("IconId");

                    Drawable d = requireActivity().getResources().getDrawable(imgResId);
                    imgIcon.setImageDrawable(d);

                    return v;
                }
            };

            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        FragmentActivity context = getActivity();

        // A local copy, so a station loaded here serves only this click and is not kept for later
        // ones.
        Station station = this.station;

        // load station if not passed
        if (station == null || !station.loaded) {
            int loc = locationId;
            // With no id of its own, the nearest forecast location is used, and darkTheme decides
            // how it loads; a false result from loadSummary ends the click with a toast.
            if (locationId <= 0) {
                loc = Common.getNearestForecastLocId(context);
            }
            station = new Station(loc);
            if (!station.loadSummary(Common.appContext, darkTheme)) {
                Toast.makeText(context, "Could not load station data", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // get a custom link
        if (v == radarButton) {
            // Each button is matched by identity in a separate if, so a click runs only the action
            // of the button pressed.
            Radar.requestClosestRadar(station, getActivity());
        }
        if (v == graphButton) {
            // chart
            StationData.openChart(station.locId, "24", context);
        }
        if (v == historyButton) {
            // history
            StationData.openHistory(station.locId, "24", Common.appContext);
        }


        if (v == mapButton) {
            // map item clicked
            // display toast
            try {

                Toast.makeText(Common.appContext, "Opening map...", Toast.LENGTH_LONG).show();

                Intent mapIntent = new Intent(Intent.ACTION_VIEW);

                double[] coords = StationData.getStationLatLon(station.locId, Common.appContext);
                // Same geo URI form as the detail grid at zoom 15; a failed lookup or no map app
                // ends in the catch.
                String mapUri = "geo:" + coords[0] + "," + coords[1] + "?z=15";

                mapIntent.setData(Uri.parse(mapUri));
                startActivity(mapIntent);
            } catch (Exception e) {
                Toast.makeText(Common.appContext, "Could not open map.", Toast.LENGTH_LONG).show();
            }

        }

        if (v == shareButton) {
            // The station's position is wrapped in a Location only to find the nearest forecast
            // location id for the report. The subject joins the first two getStationTemp strings
            // with a space.
            Location stationLoc = new Location("me");
            stationLoc.setLatitude(station.latitude);
            stationLoc.setLongitude(station.longitude);
            int forecastLocId = Common.getClosestForecastLocId(Common.appContext, stationLoc);
            String sharedInfo = StationData.buildWeatherReport(station.locId, forecastLocId, Common.appContext);
            String[] stationTemp = StationData.getStationTemp(station.locId, Common.appContext);
            String mySubject = stationTemp[0] + " " + stationTemp[1];
            Common.shareText(Common.appContext, mySubject, sharedInfo);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StationViewModel model = new ViewModelProvider(requireActivity()).get(StationViewModel.class);

        //main thread
        Observer<Station> loadFragment = station -> displayStation(station);

        // Observation is tied to this fragment's lifecycle, so displayStation runs on the main
        // thread and only once the view exists.
        model.getCurrentStation().observe(this, loadFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // inflate layout
        View v = inflater.inflate(R.layout.frag_detail_list, container, false);

        // custom fonts
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        lightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

        // widgets
        this.listView = v.findViewById(android.R.id.list);

        // get widgets
        this.mapButton = v.findViewById(R.id.ibMap);
        this.graphButton = v.findViewById(R.id.ibGraph);
        this.historyButton = v.findViewById(R.id.ibHistory);
        this.shareButton = v.findViewById(R.id.ibShare);
        this.radarButton = v.findViewById(R.id.ibRadar);

        // All five buttons share onClick, which tells them apart by identity.
        this.mapButton.setOnClickListener(this);
        this.graphButton.setOnClickListener(this);
        this.historyButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.radarButton.setOnClickListener(this);

        if (getArguments() != null) {

            Bundle args = getArguments();
            if (args.containsKey("loc_id")) {
                this.locationId = args.getInt("loc_id");
            }


            // Only the presence of darktheme matters, not its value.
            if (args.containsKey("darktheme")) {
                Common.onStartupNoop();
                darkTheme = true;
            } else {
                Common.onStartupNoop();
            }
        } else {
            // Without arguments, the id comes from Common.getObsLocId and darkTheme stays false.
            locationId = Common.getObsLocId(Common.appContext);
        }

        if (locationId > 0) {
            // Null makes displayStation load a Station from locationId straight away; with no
            // positive id, the list waits for the model.
            displayStation(null);
        } else {
            Common.onStartupNoop();
        }

        return v;

    }

}
