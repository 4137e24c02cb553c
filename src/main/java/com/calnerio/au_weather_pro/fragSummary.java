/*
 * onCreateView reads loc_id and darktheme, resolves the observation station and the forecast
 * location nearest it, and puts both, with the stored Forecast, into the activity's
 * StationViewModel. Header texts observe that LiveData, so later refreshes update them. It then
 * asks Station and UpdateForecastDetailTask to refresh anything stale, and the pager builds five
 * child pages from stationId. The ad space is filled only when the arguments ask for it, ads are
 * enabled and ad_pro is not 1; the ad and billing listeners are handed this fragment.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.c;
import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.models.StationViewModel;
import com.calnerio.au_weather_pro.threads.UpdateForecastDetailTask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * One station's summary, shown in MainDrawer's content_frame: its detail grid, detail text,
 * detail list, forecast and warnings pages, and the ad space. Location 0 is the station nearest
 * the device.
 */
public class fragSummary extends Fragment {
    static final String SUBSCRIPTION_ID = "ad_free_subscription";
    static final String AD_UNIT_ID = "summary_banner";
    static final String BILLING_KEY = "au_weather_billing";
    private static final String[] PAGE_TITLES = {"Details", "Text", "List", "Forecast", "Warnings"};

    /** The location asked for; 0 follows the device. */
    int locationId = 0;
    /** The observation station shown. */
    int stationId;
    /**
     * Location id of the forecast area nearest the shown station; it is passed to the forecast
     * page.
     */
    int forecastId;
    AdView adView;
    AdView altAdView;
    ViewGroup adLayout;
    c billingProcessor;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_summary, container, false);
        Context context = requireActivity();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        locationId = args.getInt("loc_id", 0);
        boolean darkTheme = "true".equals(args.getString("darktheme"));
        // For 0, the station comes from Common.getNearestForecastLocId; any other id is shown as
        // given.
        stationId = locationId == 0 ? Common.getNearestForecastLocId(context) : locationId;
        // The forecast area is chosen by the shown station's position, not by the device's.
        forecastId = Common.getClosestForecastLocId(context, StationData.getStationLocation(stationId, context));

        StationViewModel viewModel = new ViewModelProvider(requireActivity()).get(StationViewModel.class);
        // The pages load their stations with colour icons under "darktheme", so these are loaded so.
        Station station = new Station(stationId);
        station.loadSummary(context, darkTheme);
        // LiveData.setValue must be called on the main thread, where onCreateView runs.
        viewModel.getCurrentStation().setValue(station);
        Station forecastStation = new Station(forecastId);
        forecastStation.loadSummary(context, darkTheme);
        viewModel.getSelectedStation().setValue(forecastStation);
        Forecast forecast = new Forecast(stationId);
        // The detail text is looked up for the station first, then for the forecast location. That
        // fallback Forecast is never loaded here, so it stays empty with loaded false, and the
        // update task below always runs for it.
        if (!forecast.loadFromDatabase(context)) forecast = new Forecast(forecastId);
        viewModel.getForecast().setValue(forecast);

        ((TextView) view.findViewById(R.id.txtSummaryTitle)).setText(Common.toTitleCase(station.name));
        // Refreshes replace the stations in the view model; the summary shows each one's values.
        TextView temp = view.findViewById(R.id.txtSummaryTemp);
        TextView uv = view.findViewById(R.id.txtSummaryUv);
        // Observing with the view's lifecycle stops updates when the view is destroyed, while the
        // view model, scoped to the activity, outlives it.
        viewModel.getCurrentStation().observe(getViewLifecycleOwner(), shown -> {
            temp.setText(shown.temp + "\u00B0C");
            // An empty uvIndex hides the label; a uvIndex of "7" shows "UV 7".
            uv.setText(shown.uvIndex.equals("") ? "" : "UV " + shown.uvIndex);
        });
        TextView today = view.findViewById(R.id.txtSummaryForecast);
        TextView minMax = view.findViewById(R.id.txtSummaryMinMax);
        viewModel.getSelectedStation().observe(getViewLifecycleOwner(), shown -> {
            today.setText(shown.forecast0);
            // Example: minTemp0 16 and maxTemp0 26 show "Min 16° Max 26°".
            minMax.setText("Min " + shown.minTemp0 + "\u00B0 Max " + shown.maxTemp0 + "\u00B0");
        });
        ViewPager pager = view.findViewById(R.id.summaryPager);
        pager.setAdapter(new SummaryPages(station.state, darkTheme));

        // The view model is passed in so that refreshed stations replace the values observed
        // above.
        Station.refreshObsIfStale(context, stationId, false, viewModel);
        Station.refreshForecastIfStale(context, forecastId, false, viewModel);
        // The detail text is fetched again when nothing was loaded or when it is 8 hours old or
        // older.
        if (!forecast.loaded || !forecast.isUpdatedWithin8Hours()) {
            new UpdateForecastDetailTask(context, stationId, forecastId, viewModel).execute();
        }

        adLayout = view.findViewById(R.id.adLayout);
        // ad_pro 1 marks the day as ad-free; markAdFree sets it.
        if (args.getBoolean("showAd", false) && Flavour.adsEnabled && Common.getInt("ad_pro", context, 0) != 1) {
            adView = createAdMobView();
            adLayout.addView(adView);
            adView.setAdListener(new SummaryAdListener(this));
            loadAdMobAd();
            billingProcessor = new c(context, BILLING_KEY, new SummaryBillingListener(this, context));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the creation in onCreateView; billingProcessor is null when no ad space was
        // set up.
        if (billingProcessor != null) billingProcessor.release();
        super.onDestroy();
    }

    AdView createAdMobView() {
        AdView view = new AdView(requireActivity());
        view.setAdUnitId(AD_UNIT_ID);
        return view;
    }

    /** Loads an ad into the ad view that is showing. */
    void loadAdMobAd() {
        AdView showing = altAdView != null ? altAdView : adView;
        showing.loadAd(new AdRequest.Builder().build());
    }

    /** No other ad network is available: the ad space closes. */
    void showNextAdNetwork() {
        if (adLayout != null) adLayout.setVisibility(View.GONE);
    }

    /** Records the subscription state and drops the ads when it is owned. */
    void checkSubscriptions(Context context) {
        // Without billingProcessor, this records None and leaves the screen unchanged.
        boolean owned = billingProcessor != null && billingProcessor.isSubscribed(SUBSCRIPTION_ID);
        // The stored value is the SubStatus constant's code, not its name.
        Common.putInt("sub_status", (owned ? Common.SubStatus.Owned : Common.SubStatus.None).getCode(), context);
        if (owned) markAdFree(this);
    }

    /** No ads for the rest of the day: ad_pro is cleared again by the daily station check. */
    static void markAdFree(fragSummary summary) {
        Common.putInt("ad_pro", 1, summary.requireActivity());
        // adLayout is null before onCreateView has run.
        if (summary.adLayout != null) summary.adLayout.setVisibility(View.GONE);
    }

    /**
     * Being an inner class, getItem reads the fragment's current stationId and forecastId each
     * time it creates a page.
     */
    private class SummaryPages extends FragmentPagerAdapter {
        private final String state;
        private final boolean darkTheme;

        SummaryPages(String state, boolean darkTheme) {
            // The child fragment manager nests the pages in this fragment, so they go with the
            // summary when it is replaced.
            super(getChildFragmentManager(), BEHAVIOR_SET_USER_VISIBLE_HINT);
            this.state = state;
            this.darkTheme = darkTheme;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Fragment page;
            Bundle args = new Bundle();
            args.putInt("loc_id", stationId);
            if (darkTheme) args.putString("darktheme", "true");
            switch (position) {
                case 0: page = new fragDetail(); break;
                case 1: page = new fragDetailText(); break;
                case 2: page = new fragDetailList(); break;
                case 3:
                    page = new fragForecast();
                    args.putInt("forecastId", forecastId);
                    break;
                // Every position from 4 up builds the warnings page; getCount keeps positions from
                // 0 to 4, one for each PAGE_TITLES entry.
                default:
                    page = new fragWarnings();
                    args.putString("state", state);
                    break;
            }
            page.setArguments(args);
            return page;
        }

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as the cases in getItem.
            return PAGE_TITLES[position];
        }
    }
}
