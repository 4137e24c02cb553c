/*
 * Shows a day-by-day forecast list for one forecast location, driven by a StationViewModel shared
 * with the host activity. The selected-station observer replaces the station and resets forecastId
 * to its locId. Each forecast update then goes to displayForecasts. It loads missing station and
 * forecast data from storage, swaps an unloaded or stale forecast for the one of forecastId, and
 * binds the rows built by the station to a SimpleAdapter with a custom getView. Nothing new is
 * shown when the station cannot be loaded.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.models.StationViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class fragForecast extends ListFragment {


    /**
     * Location whose forecast is shown; it stays 0 until it is set by the forecastId argument or
     * by the selected station.
     */
    private int forecastId = 0;
    /**
     * Becomes true when the arguments merely contain a darktheme key, whatever its value; it is
     * only passed on to loadSummary.
     */
    private boolean darkTheme = false;
    /**
     * Null until the station observer delivers one or displayForecasts builds one from forecastId.
     */
    private Station station = null;
    private Typeface regularTypeface;
    private Typeface mediumTypeface;
    private StationViewModel viewModel;


    /**
     * Called by the forecast observer, possibly with null. Each input is created or loaded from
     * the database on demand, so the list can be drawn without any prior loading. The list adapter
     * is replaced on each call.
     */
    private void displayForecasts(Forecast forecast){

        if(station==null){
            station = new Station(forecastId);
        }
        // Loads only once, so a station that is already loaded, such as one from the view model,
        // is reused as it is.
        if(!station.loaded){
            station.loadSummary(requireActivity(), darkTheme);
        }

        if(forecast==null){
            forecast= new Forecast(forecastId);
            Common.onShutdownNoop();
        }

        // loadFromDatabase runs only when the forecast is not yet loaded; a failure is logged and
        // the fallback below then gets its chance.
        if(!forecast.loaded && !forecast.loadFromDatabase(requireActivity())){
            Common.logInfo("fragForecast.displayForecasts: Could not load forecast details for locationId="+forecast.locationId);
        }

        // fall back to the selected forecast location when the loaded detail is missing or stale
        if ((!forecast.loaded || !forecast.isUpdatedWithin8Hours()) && forecast.locationId!=forecastId){
             // Example: with forecastId 7, a stale forecast for location 12 is replaced by the
             // database forecast of 7, which is used whatever its freshness. A stale forecast that
             // is already for 7 is kept.
             int origFclId = forecast.locationId;
             forecast = new Forecast(forecastId);
             forecast.loadFromDatabase(requireActivity());
             Common.logInfo("fragForecast.displayForecasts: loaded alternate detail (form locId="+origFclId+" to forecastId="+forecastId+" due to freshness, resulting isFresh="+
                                    forecast.isUpdatedWithin8Hours()+
                            " | nearest forecastId="+(station.loaded?Common.getClosestForecastLocId(requireActivity(), station.getLocation()):"forecast station ot loaded???")
             );
        }
        else {
            String detailMessage = "fragForecast.displayForecasts: detail Id="+forecast.locationId+" isFresh="+forecast.isUpdatedWithin8Hours()+
                                    " | nearest forecastId="+(station.loaded?Common.getClosestForecastLocId(requireActivity(), station.getLocation()):"forecast station ot loaded???");
            Common.onStartupNoop();
        }

        // Without a loaded station no adapter is set, so the list keeps whatever it showed before.
        if(station.loaded){
            // Colours come from stored preferences, with theme colours as defaults, and are read
            // once per call rather than once per row.
            final int minColour = Common.getInt("minTempColour", requireActivity(), getResources().getColor(R.color.bgDark_Belize));
            final int maxColour = Common.getInt("maxTempColour", requireActivity(), getResources().getColor(R.color.redtemp));

            // Each row maps the keys day, min, max, forecast, detail and icon. getView reads all
            // of them, and icon must hold a drawable resource id as text.
            final ArrayList<HashMap<String, Object>> rows = station.buildForecastRows(requireActivity(), forecastId, forecast);

            setListAdapter(new SimpleAdapter(
                    requireActivity(),
                    rows,
                    R.layout.forecast_item_flat_white,
                    new String[] { "day", "min", "max", "forecast", "icon" },
                    new int[] { R.id.txtFIday, R.id.txtFImin, R.id.txtFImax, R.id.txtFIforecast, R.id.imgFIicon, R.id.txtFIforecastDetail } )
            {

                // Rows are bound by hand instead of by SimpleAdapter's own binding. A recycled
                // convertView is reused; otherwise the row layout is inflated without a parent.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = convertView;

                    if (v == null) {
                        LayoutInflater inflater = (LayoutInflater)  requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = inflater.inflate(R.layout.forecast_item_flat_white, null);
                    }
                    TextView foreText = v.findViewById(R.id.txtFIforecast);
                    HashMap<String, Object> row = rows.get(position);
                    String forecast = row.get("forecast").toString();
                    foreText.setText(forecast);
                    foreText.setTypeface(mediumTypeface);

                    TextView dayTxt = v.findViewById(R.id.txtFIday);
                    dayTxt.setTypeface(mediumTypeface);
                    String day = row.get("day").toString();
                    // Day names are cut to three characters, so "Monday" becomes "Mon", while
                    // shorter values stay as they are.
                    dayTxt.setText(day.length()>3 ? day.substring(0,3) : day);


                    TextView tMin = v.findViewById(R.id.txtFImin);
                    tMin.setTypeface(mediumTypeface);
                    tMin.setTextColor(minColour);
                    tMin.setText(row.get("min").toString());

                    TextView tMax = v.findViewById(R.id.txtFImax);
                    tMax.setTypeface(mediumTypeface);
                    tMax.setTextColor(maxColour);
                    tMax.setText(row.get("max").toString());

                    String detail = row.get("detail").toString();
                    TextView foreDetail  = v.findViewById(R.id.txtFIforecastDetail);
                    foreDetail.setText(detail);
                    foreDetail.setTypeface(regularTypeface);

                    // A row with empty forecast text takes its background colour from the detail
                    // text instead; the text shown above is unchanged.
                    if (forecast.equals("")){
                        forecast = detail;
                    }

                    ImageView foreImg  = v.findViewById(R.id.imgFIicon);
                    int resId = Integer.parseInt(row.get("icon").toString());
                    foreImg.setImageDrawable(getResources().getDrawable(resId));

                    boolean lightColour = false;
                    // The helper returns a colour resource id, which getColor then turns into the
                    // colour value.
                    int defaultColour = Common.getForecastBackgroundColor(forecast, requireActivity(), lightColour);
                    RelativeLayout rel  = v.findViewById(R.id.relForecastImage);
                    rel.setBackgroundColor(getResources().getColor(defaultColour));

                    return v;
                }

            });

        }
        else{
            Common.logInfo("fragForecast: Could not load station forecast flocid="+forecastId);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_forecast, container, false);
        regularTypeface = Typeface.createFromAsset(requireActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(requireActivity().getAssets(),
                "fonts/Roboto-Medium.ttf");

        // Without arguments, forecastId stays 0 until the station observer sets it.
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey("forecastId"))
                forecastId = args.getInt("forecastId");
            if (args.containsKey("darktheme")){
                Common.onStartupNoop();
                darkTheme = true;
            }
            else{
                Common.onStartupNoop();
            }
        }

        // get the View Model from the Activity
        viewModel = new ViewModelProvider(requireActivity()).get(StationViewModel.class);
        // INSTRUCT viewModel TO Observe the selected summary and attach an Observer: do something on changes
        viewModel.getSelectedStation().observe(getViewLifecycleOwner(),
                // Observer as lambda
                (Observer<Station>) newStation -> {
                    // The display is not refreshed here; the new station and id are used on the
                    // next forecast update.
                    station = newStation;
                    forecastId = station.locId; // reset the forecast id
                }
        );

        viewModel.getForecast().observe(getViewLifecycleOwner(),
                // Observer as lambda
                (Observer<Forecast>) newForecast -> {
                    displayForecasts(newForecast);
                }
        );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewModel is normally set in onCreateView, so it is fetched again here only if it is
        // still null.
        Common.onStartupNoop();
        if (viewModel == null) {
            viewModel = new ViewModelProvider(requireActivity()).get(StationViewModel.class);
        }
    }


}
