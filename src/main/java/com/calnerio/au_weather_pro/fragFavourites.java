/*
 * Shows the user's favourite weather stations in a list and lets them add, remove, open and
 * refresh those stations. onCreateView attaches observers to the activity-scoped StationViewModel,
 * and each station change calls StationData.loadStationList. The new list then arrives in
 * onFavouritesChanged, which rebuilds the adapter chain. Context-menu choices and activity results
 * change favourite or "nearest" settings through StationSettings and then reload the list.
 * Follow-me and nearby requests go from a menu flag to checkLocationPermission, then
 * permissionCallback, then requestLocation, and finally onLocationAcquired. The static helpers
 * work on the fragment passed in, reading and writing its dialog and its two flags.
 */
package com.calnerio.au_weather_pro;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.appbrain.AdListAdapter;
import com.appbrain.AppBrain;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.gun0912.tedpermission.TedPermissionBase;
import com.yayandroid.locationmanager.LocationManager;
import com.yayandroid.locationmanager.configuration.Configurations;
import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.func.Network;
import com.calnerio.au_weather_pro.func.Radar;
import com.calnerio.au_weather_pro.iab.PurchaseMain;
import com.calnerio.au_weather_pro.models.StationViewModel;
import com.calnerio.au_weather_pro.widgets.WidgetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import es.dmoral.toasty.Toasty;
import timber.log.Timber;

@SuppressWarnings({"EmptyMethod", "rawtypes"})
public class fragFavourites extends ListFragment implements View.OnClickListener {
    // Rows from the stations LiveData, each a map read here through the keys "cityId" and "city",
    // plus "temp", "min", "max" and "icon" for the row views. The list is replaced whole on each
    // onFavouritesChanged. Context-menu and click handlers index it directly, so it must match the
    // adapter currently set.
    ArrayList<HashMap<String, Object>> favouriteList;
    private ListView listView;
    SimpleAdapter favouritesAdapter;
    // Set in onAttach and used throughout, including by the static helpers. It is null before
    // attach, which is why onListItemClick checks it before showing a toast.
    Context context;
    private ImageView stationButton;
    private ImageView preferencesButton;
    private ImageView refreshButton;
    private ImageView helpButton;
    Typeface regularTypeface;
    Typeface mediumTypeface;
    // Which action a pending location request serves: menu item 6 sets useNearest and item 7 sets
    // openNearbyList. onLocationAcquired reads both, and onResume clears them when no request is
    // in progress.
    private boolean useNearest = false;
    private boolean openNearbyList = false;
    // Created lazily by requestLocation and reused afterwards. onResume treats its showing state
    // as the sign that a location request is still in flight.
    private ProgressDialog locationDialog;
    private StationViewModel stationViewModel;
    // Wraps favouritesAdapter, so list positions can differ from favouriteList indexes.
    // onListItemClick converts them back through getItemPosition.
    private AdListAdapter adListAdapter;
    // TedPermission reports here after check(). A grant starts the location request for this
    // fragment. A denial is only logged, and any flag set by the menu stays set until onResume
    // clears it.
    private PermissionListener permissionCallback = new PermissionListener() {

        @Override
        public void onPermissionGranted() {
            Timber.i("Location permission granted.");
            requestLocation(fragFavourites.this);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            Timber.w("Location permission denied");
        }

    };

    // Does nothing when location permission is missing. Otherwise it shows the progress dialog and
    // builds a LocationManager: application context for the manager, the activity for its prompts,
    // and a default configuration carrying the two rationale texts. A FavouritesLocationListener
    // bound to this fragment receives the outcome, and get() starts the request.
    static void requestLocation(fragFavourites frag) {

        boolean hasPermission = Common.hasLocationPermission(frag.context);
        if (hasPermission) {
            //our activity has permission
            if (frag.locationDialog == null) {
                frag.locationDialog = new ProgressDialog(frag.context);
                frag.locationDialog.setIndeterminate(true);
                frag.locationDialog.setMessage("Checking location...");
            }
            frag.locationDialog.show();

            LocationManager.Builder request = new LocationManager.Builder(frag.context.getApplicationContext());
            request.activity(frag.requireActivity());
            request.configuration(Configurations.defaultConfiguration("Location is required for nearby locations or follow-me updates", "Location is required for nearby locations / follow-me updates"));

            request.notify(new FavouritesLocationListener(frag));
            request.build().get();
        }
    }

    // Does nothing when the dialog was never created or is already hidden, so it can be called on
    // any outcome.
    static void dismissProgress(fragFavourites frag) {
        if (frag.locationDialog != null && frag.locationDialog.isShowing()) {
            frag.locationDialog.dismiss();
        }
    }

    // Dismisses the progress dialog first, which also lets onResume clear the flags later. If both
    // flags are set, both actions run. Follow-me marks location id 0 as a favourite and reloads,
    // so the nearest row appears. Nearby opens locationselect in "nearby" mode with request code
    // 1, and the picked id comes back through onActivityResult.
    static void onLocationAcquired(fragFavourites frag) {

        if (frag.locationDialog != null && frag.locationDialog.isShowing()) {
            frag.locationDialog.dismiss();
        }

        if (frag.useNearest) {
            StationSettings.setLocationSettingDefault(frag.getActivity(), 0, frag.getString(R.string.Favourite), "yes");
            StationData.loadStationList(frag.requireActivity(), frag.stationViewModel);
        }

        if (frag.openNearbyList) {
            Intent intent = new Intent();
            intent.setClass(frag.getActivity(), locationselect.class);
            intent.putExtra(frag.getString(R.string.State), "nearby");
            intent.putExtra("Type", frag.getString(R.string.Favourite));
            frag.startActivityForResult(intent, 1);
        }

    }


    // Builds one of three menus depending on the view. The station button gets ids 6 to 14. List
    // rows get ids 100 to 105, all above 99, so onContextItemSelected reads the row for them. The
    // help button gets ids 24 to 34, plus debug-only extras.
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v == stationButton) {
            menu.add(0, 6, 1, "Use nearest (follow me)");
            menu.add(0, 7, 1, "Nearby locations");
            menu.add(0, 8, 1, "New South Wales & ACT");
            menu.add(0, 9, 1, "Northern Territory");
            menu.add(0, 10, 1, "Queensland");
            menu.add(0, 11, 1, "South Australia");
            menu.add(0, 12, 1, "Tasmania");
            menu.add(0, 13, 1, "Victoria");
            menu.add(0, 14, 1, "Western Australia");
        }

        if (v == listView) {
            menu.add(0, 102, 1, "View radar");
            menu.add(0, 103, 2, "View graph");
            menu.add(0, 100, 3, "Set default");
            // The menu's row id is used directly as the index into favouriteList.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            HashMap<String, Object> row = favouriteList.get((int) info.id);
            Object cityIdObj = row.get("cityId");
            assert cityIdObj != null;
            int clickedLocId = Integer.parseInt(cityIdObj.toString());
            // A cityId of 0 is the follow-me row, so it is resolved to the nearest forecast
            // station before reading its setting. Cases 104 and 105 resolve it the same way, so
            // the menu label and the setting they write refer to the same station.
            if (clickedLocId == 0) {
                clickedLocId = Common.getNearestForecastLocId(getActivity()); // get nearest forecast
            }
            Timber.d("selected locId=%s", clickedLocId);
            // A missing "nearest" setting defaults to "Y", so a station never toggled counts as
            // included and is offered "Exclude as nearest".
            String nearestSetting = StationSettings.getSetting(clickedLocId, "nearest", "Y");
            if (nearestSetting.equals("Y")) {
                menu.add(0, 104, 4, "Exclude as nearest");
            } else {
                menu.add(0, 105, 4, "Include as nearest");
            }
            menu.add(0, 101, 5, "Delete");
        }

        if (v == helpButton) {
            menu.add(0, 24, 10, "Recent Updates");
            menu.add(0, 26, 20, "Online Help");
            menu.add(0, 28, 30, "Online FAQ");
            menu.add(0, 32, 40, "Privacy Policy");
            menu.add(0, 30, 50, "About");
            boolean adsEnabled = Flavour.adsEnabled;
            menu.add(0, 34, 35, "Ad-free subscription");
            if (Common.isDebug) {
                menu.add(0, 31, 100, "Test");
                menu.add(0, 33, 100, "Sofsis");
                menu.add(0, 50, 100, "Crash");
            }
        }
    }

    // Handles all three context menus in one switch. The locationselect intent is built in advance
    // for the state cases 8 to 14. Each state case passes a state code and Type Favourite with
    // request code 1, and the picked location id returns as the resultCode in onActivityResult.
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();

        Intent intent = new Intent();
        intent.setClass(getActivity(), locationselect.class);
        int clickedLocId = 0;
        String cityname = "";
        // ids above 99 belong to the favourites list menu
        if (menuItem.getItemId() > 99) {
            // Only list ids read info, so the button menus never use it.
            HashMap<String, Object> row = favouriteList.get((int) info.id);
            Object value = row.get("cityId");
            assert value != null;
            clickedLocId = Integer.parseInt(value.toString());
            value = row.get("city");
            assert value != null;
            cityname = value.toString();
        }
        switch (menuItem.getItemId()) {


            case 99:
                Timber.d("onContextItemSelected: add new");
                getActivity().openContextMenu(stationButton);
                break;

            // Clears the row's Favourite setting. A city name containing "+" marks the nearest
            // row, so location 0 is cleared as well. On any exception the error is logged and the
            // list is not reloaded.
            case 101:
                Timber.d("onContextItemSelected: remove");

                try {

                    StationSettings.setLocationSettingDefault(getActivity(), clickedLocId, getString(R.string.Favourite), "no");
                    if (cityname.contains("+")) {
                        StationSettings.setLocationSettingDefault(getActivity(), 0, getString(R.string.Favourite), "no");
                    }
                    StationData.loadStationList(requireActivity(), stationViewModel);
                } catch (Exception ex) {
                    Timber.e(ex, "Remove fav");
                }

                break;

            // Makes the row the main station. The "+" row becomes id 0 so the main view follows
            // the nearest station. When the id differs from the current observation id, it stores
            // that id, then the forecast id closest to that station's location, and reloads. When
            // the id is the same, nothing changes.
            case 100:
                int currentLocId = Common.getObsLocId(getActivity());
                try {
                    Timber.i("onListItemClick: retrieving cityId/locId");
                    if (cityname.contains("+")) {
                        clickedLocId = 0;
                    }

                    Timber.d("onListItemClick: found locId=" + clickedLocId + " to open in main");
                    if (clickedLocId != currentLocId) {

                        Common.setObsLocId(clickedLocId, getActivity());
                        Location location = StationData.getStationLocation(clickedLocId, getActivity());
                        int forecastLocId = Common.getClosestForecastLocId(getActivity(), location);
                        Common.setForecastLocId(forecastLocId, getActivity());
                        StationData.loadStationList(requireActivity(), stationViewModel);
                    }
                } catch (Exception ex) {
                    Timber.e(ex, "make default");
                }
                break;

            // Stores the "nearest" setting as Y for the row's station, with 0 resolved as in the
            // menu, then runs a refresh with checkIfStale false.
            case 105:
                clickedLocId = (clickedLocId == 0) ? Common.getNearestForecastLocId(getActivity()) : clickedLocId;
                Timber.d("including locId=" + clickedLocId);
                StationSettings.setLocationSettingDefault(getActivity(), clickedLocId, "nearest", "Y");
                refreshStations(false);
                break;
            // Same as 105 but stores N, removing the station from the nearest candidates.
            case 104:
                clickedLocId = (clickedLocId == 0) ? Common.getNearestForecastLocId(getActivity()) : clickedLocId;
                Timber.d("excluding locId=" + clickedLocId);
                StationSettings.setLocationSettingDefault(getActivity(), clickedLocId, "nearest", "N");
                refreshStations(false);
                break;
            // Only records the intent here. The actual work happens in onLocationAcquired once
            // permission is granted and a location arrives.
            case 6:
                Timber.d("onOptionsItemSelected: use nearest");
                useNearest = true;
                checkLocationPermission();
                break;
            case 7:
                openNearbyList = true;
                checkLocationPermission();
                break;
            // Cases 8 to 14 differ only in the state code passed to locationselect.
            case 8:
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


            case 27:
                Network.openUrl(context.getString(R.string.urlHelpInfo), context);

                break;

            case 29:
                Network.openUrl(context.getString(R.string.urlHelpHistory), context);
                break;
            case 32:
                Network.openUrl(context.getString(R.string.privacy_url), context);
                break;
            // Shows the R.string.updates text in a message dialog instead of opening a page.
            case 24:
                Common.showMessageDialog("Recent Updates", getResources().getString(R.string.updates), context);
                break;
            case 25:
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), Start.class);
                intent2.putExtra("Help", "true");
                startActivity(intent2);
                break;

            case 26:
                Network.openUrl(context.getString(R.string.urlHelpGeneral), context);
                break;
            case 28:
                Network.openUrl(context.getString(R.string.urlHelpFAQ), context);
                break;
            case 30:
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(context, About.class);
                startActivity(aboutIntent);
                break;

            case 31:
                StationData.updateStation(8051, 8315, "94403", "94403", "Geraldton Airport", "Geraldton AP", "UPD", "WA", -28.8047, 114.6989, "Y", context);
                StationData.updateStationId(context, 8315, 8051, "94403", "Geraldton Airport", "Geraldton AP", "UPD", "WA", -28.8047, 114.6989);
                break;

            case 33:
                Common.cachedList = new ArrayList<>();
                Common.cachedList.add("https://sofsis.com/auweather");
                Common.showMessageDialog("Sofsis Set", "Good to go sosfis!", context);
                break;

            // Opens the PurchaseMain activity for the ad-free subscription.
            case 34:
                boolean adsEnabled = Flavour.adsEnabled;
                Intent purchaseIntent = new Intent();
                purchaseIntent.setClass(getActivity(), PurchaseMain.class);
                startActivity(purchaseIntent);
                break;

            // Opens the radar for the row. A "+" row uses the nearest forecast id instead of its
            // cityId. Errors are logged and swallowed.
            case 102:
                try {
                    clickedLocId = (cityname.contains("+")) ? Common.getNearestForecastLocId(getActivity()) : clickedLocId;
                    Timber.d("onListItemClick: found locId=" + clickedLocId + " to open in main");
                    Radar.fetchRadarImage(clickedLocId, "2", getActivity());
                } catch (Exception ex) {
                    Timber.e(ex, "make default");
                }
                break;

            // Opens the chart for the row, with the same "+" substitution as radar, then reloads
            // the favourites list.
            case 103:
                try {
                    Timber.i("onListItemClick: retrieving cityId/locId");
                    clickedLocId = (cityname.contains("+")) ? Common.getNearestForecastLocId(getActivity()) : clickedLocId;
                    Timber.d("onListItemClick: found locId=" + clickedLocId + " to open in main");
                    StationData.openChart(clickedLocId, "24", getActivity());
                    StationData.loadStationList(requireActivity(), stationViewModel);
                } catch (Exception ex) {
                    Timber.e(ex, "make default");
                }
                break;
            case 50:
                // deliberate crash for testing
                if (Common.isDebuggable) {
                    Timber.e("BRACE BRACE BRACE!");
                    throw new RuntimeException("Test Crash");
                }
        }
        // The return value comes from the base class whether or not a case above handled the item.
        return super.onContextItemSelected(menuItem);
    }

    // The clicked position belongs to the wrapping ad adapter, so getItemPosition maps it back to
    // favouritesAdapter. If that throws, the raw position is used. The row's cityId is shown in
    // the content frame and recorded on MainDrawer, and the drawer is closed. Any failure, such as
    // a bad index, a non-numeric id or another host activity, becomes an error toast when
    // attached.
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        boolean adsEnabled = Flavour.adsEnabled;
        try {
            position = adListAdapter.getItemPosition(position);
        } catch (Exception ex) {
            Timber.e(ex, "fragFavourites: ad list adaptor stuff-up");
        }

        try {
            HashMap<String, Object> row = favouriteList.get(position);
            Object cityIdObj = row.get("cityId");
            assert cityIdObj != null;

            int clickedLocId = Integer.parseInt(cityIdObj.toString());

            showStation(clickedLocId);

            ((MainDrawer) getActivity()).selectedLocId = clickedLocId;
            ((MainDrawer) getActivity()).drawerLayout.closeDrawer(Gravity.LEFT);

        } catch (Exception ex) {

            if (context != null) {
                Toasty.error(context, ex.getMessage()).show();
            }
        }
    }

    // Refreshes observations and forecasts for every favourite, then for the current station if it
    // is not among them. Example: favourites are {0, 8051} and the current id is 8051. The id 8051
    // sets found. The id 0 is refreshed as the nearest forecast station. The final block is then
    // skipped. checkIfStale is passed straight to the Station refresh calls: true from the refresh
    // button, false from the nearest toggles.
    private void refreshStations(boolean checkIfStale) {

        Context context = this.context;
        StationViewModel model = stationViewModel;

        boolean found = false;
        boolean updated = false;
        int currentLocId = Common.getObsLocId(context);
        String settingName = context.getString(R.string.Favourite);
        int[] list = StationSettings.queryLocationIds(context, settingName, "yes", true);
        // A favourite id with no Stations record has its Settings rows removed instead of being
        // refreshed. This happens only if the database opens.
        for (int i : list) {
            String clause = "loc_id='" + i + "'";
            if (!Database.recordExists("Stations", clause, context)) {
                if (Database.openStationDatabase(context)) {
                    // remove settings for any deleted stations
                    String sql = "DELETE FROM Settings where loc_id='" + i + "'";
                    Database.database.execSQL(sql);
                    Database.closeStationDatabase();
                }
            } else {
                // station exists so get accurate obs and forecast
                if (currentLocId == i) {
                    // found is tested against the unmapped id, so a current id of 0 matches the
                    // favourite 0 before either is resolved.
                    found = true;
                }

                if (i == 0) {
                    i = Common.getNearestForecastLocId(context);
                }

                // The forecast is refreshed for the forecast station closest to the observation
                // station's location, not for the observation id itself.
                if (Station.refreshObsIfStale(context, i, checkIfStale, model)) {
                    updated = true;
                }
                Location location = StationData.getStationLocation(i, context);
                int forecastLocId = Common.getClosestForecastLocId(context, location);
                if (Station.refreshForecastIfStale(context, forecastLocId, checkIfStale, model)) {
                    updated = true;
                }

            }
        }

        // This runs only when the current station was not refreshed in the loop, and only if the
        // call is forced or the station is stale. An id of 0 is resolved to the nearest forecast
        // station here too.
        if (!found && (checkIfStale || StationData.isStationStale(currentLocId, context))) {
            if (currentLocId == 0) {
                currentLocId = Common.getNearestForecastLocId(context);
            }
            if (Station.refreshObsIfStale(context, currentLocId, checkIfStale, model)) {
                updated = true;
            }
            Location location = StationData.getStationLocation(currentLocId, context);
            int forecastLocId = Common.getClosestForecastLocId(context, location);
            if (Station.refreshForecastIfStale(context, forecastLocId, checkIfStale, model)) {
                updated = true;
            }
        }

        // Widgets are redrawn only when at least one observation or forecast refresh reported an
        // update.
        if (updated) {
            WidgetUtil.refreshWidget(context, null, false);
        }
    }

    // When TedPermission says the permission cannot be requested, the user gets an advice toast
    // and false is returned without any prompt. Otherwise check() shows the rationale and denial
    // texts as needed and reports through permissionCallback later. The value returned is the
    // permission state at the time of the call. Callers here ignore it and rely on the callback.
    private boolean checkLocationPermission() {
        boolean allow = TedPermissionBase.canRequestPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        if (!allow) {
            Toast.makeText(getActivity(), R.string.locationPermissionAdvice, Toast.LENGTH_LONG).show();
            return false;
        }

        TedPermission.Builder tedPermission = TedPermission.with(getActivity());
        tedPermission.setPermissionListener(permissionCallback);
        tedPermission.setRationaleTitle("Location Required");
        tedPermission.setRationaleMessage("Location is required to determine the nearest location (follow me)");
        tedPermission.setRationaleConfirmText("Continue");
        tedPermission.setDeniedTitle("Location Access Denied");
        tedPermission.setDeniedMessage("Nearest location (follow-me) requires Location permission.\n\nTo change, go to the device Settings > Apps > Au Weather (Free)");
        tedPermission.setGotoSettingButtonText("open Settings");
        tedPermission.setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        tedPermission.check();

        return Common.hasLocationPermission(context);
    }

    // Refresh forces a full refresh (checkIfStale true). The station button opens its context menu
    // through the activity, which works because onCreateView registered it. Preferences opens with
    // request code 0, so its result also reaches onActivityResult.
    @Override
    public void onClick(View v) {
        if (v == refreshButton) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_menu_refresh_white);
            Toasty.normal(context, "Refreshing...", Toast.LENGTH_SHORT, icon, true).show();
            refreshStations(true);
        }

        if (v == stationButton) {
            getActivity().openContextMenu(stationButton);
        }
        if (v == preferencesButton) {
            Intent intent = new Intent();
            intent.setClass(context, Preferences.class);
            startActivityForResult(intent, 0);
        }
        if (v == helpButton) {
            getActivity().openContextMenu(helpButton);
        }
    }


    // Inflates the layout, wires the buttons and registers the station button and list for context
    // menus. It then observes three ViewModel LiveData with the view lifecycle owner, so the
    // observers stop with the view. A first list load starts immediately rather than waiting for a
    // station change.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Timber.d("fragFavourites: onCreateView");
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        View view = inflater.inflate(R.layout.frag_favorites, container, false);
        listView = view.findViewById(android.R.id.list);
        stationButton = view.findViewById(R.id.ibStation);
        refreshButton = view.findViewById(R.id.ibRefresh);
        preferencesButton = view.findViewById(R.id.ibPreferences);
        helpButton = view.findViewById(R.id.ibHelp);
        ProgressBar progress = view.findViewById(R.id.pgrFavourites);
        TextView title = view.findViewById(R.id.txtFavouritesTitle);
        title.setTypeface(mediumTypeface);
        progress.setVisibility(View.INVISIBLE);
        stationButton.setOnClickListener(this);
        preferencesButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        registerForContextMenu(stationButton);
        registerForContextMenu(listView);
        boolean adsEnabled = Flavour.adsEnabled;
        helpButton.setVisibility(View.GONE);

        // Scoped to the activity, so this fragment shares station data with the activity's other
        // fragments.
        stationViewModel = new ViewModelProvider(requireActivity()).get(StationViewModel.class);

        Observer favouriteObserver = (Observer<ArrayList>) this::onFavouritesChanged;
        stationViewModel.getStationsData().observe(getViewLifecycleOwner(), favouriteObserver);
        StationData.loadStationList(requireActivity(), stationViewModel);

        // A change of either the current or the selected station reloads the favourites list, so
        // the row temperatures follow the latest data. The reload is delivered back through
        // onFavouritesChanged.
        Observer stationObserver = (Observer<Station>) station -> {
            Timber.d("fragFavourites: stationObserver triggered");
            StationData.loadStationList(requireActivity(), stationViewModel);
        };

        Observer forecastStationObserver = (Observer<Station>) station -> {
            Timber.d("fragFavourites: forecastStationObserver triggered");
            StationData.loadStationList(requireActivity(), stationViewModel);
        };

        stationViewModel.getCurrentStation().observe(getViewLifecycleOwner(), stationObserver);
        stationViewModel.getSelectedStation().observe(getViewLifecycleOwner(), forecastStationObserver);

        StationData.checkStationList(getActivity());

        return view;
    }

    // Replaces favouriteList, then builds a FavouritesAdapter that maps the five row keys to the
    // five row views. Its temperature colours come from stored settings, falling back to the two
    // resource colours. The adapter is wrapped in an AppBrain ad adapter, and the wrapper is saved
    // so clicks are mapped against the adapter actually on screen.
    @SuppressWarnings("unchecked")
    public void onFavouritesChanged(ArrayList newList) {
        Timber.d("fragFavourites: favouriteObserver triggered");
        favouriteList = newList;
        int minTempColour = Common.getInt("minTempColour", context, ContextCompat.getColor(context, R.color.bgDark_Belize));
        int maxTempColour = Common.getInt("maxTempColour", context, ContextCompat.getColor(context, R.color.redtemp));
        favouritesAdapter = new FavouritesAdapter(this, context, favouriteList, R.layout.favorite_item, new String[]{"city", "temp", "min", "max", "icon"},
                new int[]{R.id.txtFavName, R.id.txtFavTemp, R.id.txtFavMin, R.id.txtFavMax, R.id.imgFavIcon}, minTempColour, maxTempColour);
        boolean adsEnabled = Flavour.adsEnabled;
        Timber.i("fragFavourites: setting ad adaptor!");
        AdListAdapter adListAdapter = AppBrain.getAds().wrapListAdapter(context, favouritesAdapter);
        this.adListAdapter = adListAdapter;
        listView.setAdapter(adListAdapter);
    }

    // requestCode is not checked, so results from locationselect and Preferences are handled
    // alike. 9999 closes the activity. A positive code is a picked location id, for example 8051:
    // it becomes a favourite, the list reloads, observations are refreshed with checkIfStale true,
    // and the closest forecast station is refreshed with checkIfStale false. -1 and 0, the
    // standard OK and cancelled codes, change nothing here.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == 9999) {
            getActivity().finish();
            return;
        }

        if (resultCode > 0) { // a location was picked
            StationSettings.setLocationSettingDefault(getActivity(), resultCode, getString(R.string.Favourite), "yes");
            StationData.loadStationList(requireActivity(), stationViewModel);
            Station.refreshObsIfStale(getActivity(), resultCode, true, stationViewModel);
            Location location = StationData.getStationLocation(resultCode, context);
            int forecastLocId = Common.getClosestForecastLocId(context, location);
            Station.refreshForecastIfStale(context, forecastLocId, false, stationViewModel);
        }

        //locationid change code
        if (resultCode == -2) {
            // The content frame is re-shown only when it holds a fragSummary. Any other fragment
            // throws ClassCastException, which is logged.
            try {
                Fragment mFrag = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
                fragSummary summaryFrag = (fragSummary) mFrag;
                if (summaryFrag != null) {
                    showStation(summaryFrag.locationId);
                }

            } catch (Exception ex) {
                Timber.e(ex, "fragFavourites.onActivityResult: error refreshing details.");
            }

        }

    }

    // Replaces the content frame with a new fragSummary for the id, always with darktheme "true",
    // and with showAd only when dark mode is not disabled. commit() runs asynchronously. The id is
    // also written as an extra on the activity's intent.
    private void showStation(int clickedLocId) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new fragSummary();
        Bundle args = new Bundle();
        args.putInt("loc_id", clickedLocId);
        args.putString("darktheme", "true");
        if (!Common.darkModeDisabled) {
            args.putBoolean("showAd", true);
        }
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();
        getActivity().getIntent().putExtra("com.calnerio.au_weather_pro.loc_id", clickedLocId);
    }

    @Override
    public void onPause() {
        Timber.d("fragFavourites: onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Timber.d("fragFavourites: onResume");
        // Clears any pending follow-me or nearby request, unless its location request is still
        // showing progress (e.g. it was granted on the permission prompt that paused this
        // fragment). stationViewModel is otherwise only set in onCreateView, so it is fetched
        // here if missing.
        if (locationDialog == null || !locationDialog.isShowing()) {
            this.useNearest = false;
            this.openNearbyList = false;
        }
        if (stationViewModel == null) {
            stationViewModel = new ViewModelProvider(requireActivity()).get(StationViewModel.class);
        }
        super.onResume();
    }

    // Stores the attaching context for later use. The static helpers and refreshStations rely on
    // it being set.
    @Override
    public void onAttach(Context ctx) {
        Timber.d("fragFavourites: onAttach");
        super.onAttach(ctx);
        this.context = ctx;
    }

}
