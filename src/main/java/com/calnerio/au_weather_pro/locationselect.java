/*
 * Lets the user pick a radar or weather station from a list and reports the choice through the
 * activity result. The intent extras "State", "Type" and "Widget" select the mode. Radar mode
 * lists one entry per radar range for a state, read from the "Radar" table. Other modes read the
 * "Stations" table, either the stations nearest the current location or all of a state's stations
 * by name. Each row is a HashMap, and populateStationList shows its "station" text. A click either
 * fetches a radar image, returns the station id as the result code, or stores observation and
 * forecast ids; then the activity finishes.
 */
package com.calnerio.au_weather_pro;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.func.Radar;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class locationselect extends ListActivity {
    /**
     * Set only when the "Widget" extra equals "yes". In that mode a station click returns the
     * station id as the result code instead of saving it.
     */
    boolean widgetMode = false;
    /**
     * Backing list for the adapter, with keys that depend on the mode. Every mode sets "station"
     * and "loc_id"; radar rows add "id", "idr" and "scale", and nearby rows add "distance".
     */
    ArrayList<HashMap<String, Object>> stations;
    String state = "";
    String type = "";
    Typeface typeface;
    Context context = this;

    /**
     * getView reuses the recycled row when one is given and inflates the layout otherwise. It
     * fills the text from "station" and applies the typeface field as read at draw time.
     */
    private void populateStationList() {
        ListAdapter adapter = new SimpleAdapter(
                this,
                stations,
                R.layout.location_item,
                new String[]{"station"},
                new int[]{R.id.txtItem}
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.location_item, null);
                }

                HashMap<String, Object> location = stations.get(position);

                TextView textView = v.findViewById(R.id.txtItem);
                textView.setText(location.get("station").toString());
                textView.setTypeface(typeface);
                return v;
            }
        };

        setListAdapter(adapter);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);

        // May be null. The non-radar path calls equals on it, so callers outside radar mode must
        // supply "State".
        state = getIntent().getStringExtra("State");

        type = getIntent().getStringExtra("Type");
        String widget_mode = getIntent().getStringExtra("Widget");
        if (widget_mode != null) {
            if (widget_mode.equals("yes")) {
                widgetMode = true;
            }
        }
        if (type != null && type.equals("Radar")) {
            String state = this.state;

            ArrayList<HashMap<String, Object>> _stations = new ArrayList<>();
            Common.onStartupNoop();
            if (Database.openStationDatabase(this)) {
                // Lists the state's radars ordered by Name. The cursor's first row is read without
                // checking moveToFirst, so the state is expected to have at least one radar.
                Cursor c = Database.database.query("Radar", new String[]{"_id", "Name", "State", "Count", "IDR", "Lat", "Lon"}, "State=?", new String[]{state}, null, null, "Name");
                int id = 1;
                if (c != null) {
                    c.moveToFirst();
                    do {
                        int count = c.getInt(c.getColumnIndex("Count"));
                        String radar_name = c.getString(c.getColumnIndex("Name"));
                        String idr_code = c.getString(c.getColumnIndex("IDR"));
                        // Pads a one-digit IDR to two digits: "2" becomes "02", then "IDR02". The
                        // range number is appended below, giving "IDR021", "IDR022" and "IDR023".
                        if (idr_code.length() < 2) {
                            idr_code = "0" + idr_code;
                        }
                        idr_code = "IDR" + idr_code;
                        // The radar page is opened for the station nearest the radar.
                        Location radar = new Location("me");
                        radar.setLatitude(c.getDouble(c.getColumnIndex("Lat")));
                        radar.setLongitude(c.getDouble(c.getColumnIndex("Lon")));
                        // Finds the forecast station closest to the radar's coordinates. This id,
                        // not the radar's own, is passed on when the row is clicked.
                        int radar_loc_id = LocationHelper.getClosestId(this, radar, "Forecast<>'X'");
                        // Capping at 3 means only cases 1 to 3 are reached. A radar with Count 5
                        // gives three rows: 512km, 256km and 128km.
                        if (count > 3) count = 3;
                        for (int i = 1; i <= count; i++) {
                            String idr = idr_code + i;

                            String spatial_extent;
                            switch (i) {
                                case 1:
                                    spatial_extent = "512km";
                                    break;
                                case 2:
                                    spatial_extent = "256km";
                                    break;
                                case 3:
                                    spatial_extent = "128km";
                                    break;
                                case 4:
                                    spatial_extent = "64km";
                                    break;
                                default:
                                    spatial_extent = "256km";
                                    break;
                            }
                            // id keeps counting across all radars, so it numbers the rows of the
                            // whole list, not of one radar.
                            HashMap<String, Object> item = new HashMap<>();
                            item.put("id", id);
                            item.put("station", radar_name + " " + spatial_extent);
                            item.put("idr", idr);
                            item.put("loc_id", radar_loc_id);
                            item.put("scale", i);
                            _stations.add(item);
                            id++;
                        }
                    } while (c.moveToNext());
                    c.close();
                }
                Database.closeStationDatabase();
            }
            this.stations = _stations;
            populateStationList();
            // Result code 3 marks radar mode if the user leaves without choosing. Favourite mode
            // uses -1 and the other modes 1.
            setResult(3, null);
        } else {
            if (type != null && type.equals("Favourite")) {
                setResult(-1, null);
            } else {
                setResult(1, null);
            }
            if (this.state.equals("nearby")) {
                // The station list below is sorted by distance from this location.
                Location loc = LocationHelper.getLocation(this);
                double lat = loc.getLatitude();
                double lon = loc.getLongitude();

                ArrayList<HashMap<String, Object>> _stations = new ArrayList<>();
                // Scales the latitude and longitude differences by fixed factors and sums their
                // squares. This gives an ordering key without a square root, used only for ORDER
                // BY. The distance that is kept is computed separately with distanceTo.
                String distanceCalc = "((69.1 * (" + lat + "-Lat))*(69.1 * (" + lat + "-Lat))+ (53.0 * (" + lon + "-Lon))*(53.0 * (" + lon + "-Lon)))";
                if (Database.openStationDatabase(this)) {
                    Cursor c = Database.database.query("Stations", new String[]{"_id", "loc_id", "STATION_NAME", "Lat", "Lon", distanceCalc + " Delta"}, "Forecast<>'X'", null, null, null, "Delta");
                    int id = 1;
                    if (c != null) {
                        c.moveToFirst();
                        do {
                            double dist;
                            double clat = c.getDouble(c.getColumnIndex("Lat"));
                            double clon = c.getDouble(c.getColumnIndex("Lon"));
                            int wmo_id = c.getInt(c.getColumnIndex("loc_id"));
                            String station_name = c.getString(c.getColumnIndex("STATION_NAME"));
                            Location cloc = new Location("me");
                            cloc.setLatitude(clat);
                            cloc.setLongitude(clon);
                            float clocdist = loc.distanceTo(cloc);
                            // distanceTo returns metres, so dividing by 1000 gives kilometres.
                            dist = (clocdist / 1000);
                            // always keep the closest station, others only within 75 km
                            if (id == 1 || dist < 75) {
                                HashMap<String, Object> item = new HashMap<>();
                                item.put("loc_id", wmo_id);
                                item.put("station", Common.toTitleCase(station_name));
                                item.put("distance", dist);
                                _stations.add(item);
                            }

                            id++;
                            // Scanning stops after 10 rows or at the first row beyond 75 km. Rows
                            // at 3, 40 and 80 km keep 3 and 40. If the first row is 120 km away,
                            // it is still kept because id is 1, and then the scan stops.
                            if (id > 10 || dist > 75) {
                                break;
                            }
                        } while (c.moveToNext());
                        c.close();
                    }
                    Database.closeStationDatabase();
                }
                this.stations = _stations;
                populateStationList();
            } else {
                String state = this.state;

                ArrayList<HashMap<String, Object>> _stations = new ArrayList<>();
                if (Database.openStationDatabase(this)) {
                    // Lists the state's forecast-enabled stations in case-insensitive name order.
                    // Because moveToFirst is checked here, a state with no stations gives an empty
                    // list.
                    String query = "SELECT _id, loc_id, STATION_NAME, Lat,Lon, State FROM Stations WHERE State=? AND Forecast<>'X' ORDER BY STATION_NAME  COLLATE NOCASE";
                    Cursor c = Database.database.rawQuery(query, new String[]{state});
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                int wmo_id = c.getInt(c.getColumnIndex("loc_id"));
                                String station = c.getString(c.getColumnIndex("STATION_NAME"));
                                HashMap<String, Object> item = new HashMap<>();
                                item.put("loc_id", wmo_id);
                                item.put("station", Common.toTitleCase(station));
                                _stations.add(item);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                    Database.closeStationDatabase();
                }
                this.stations = _stations;
                populateStationList();
            }
            Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
            // Assigned after the adapter is set, but getView reads the field only when rows are
            // drawn. Radar mode leaves it null.
            typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (type != null && type.equals("Radar")) {
            Timber.w("Open radar changed code - review!!!!");
            try {
                // Passes the row's nearest-forecast-station id and its range number (1 to 3) as
                // text. A parse or fetch exception is logged and the activity stays open.
                Radar.fetchRadarImage(Integer.parseInt((stations.get(position).get("loc_id")).toString()), stations.get(position).get("scale").toString(), this);
                finish();
            } catch (Exception e) {
                Timber.e(e, "Unable to get location id");
            }
        } else if (type != null && type.equals("Favourite")) {
            // Looks up the chosen station by loc_id. Long.parseLong turns the stored value into a
            // number before it is placed in the condition.
            String conditions = "loc_id=\"" + Long.parseLong((stations.get(position).get("loc_id")).toString()) + "\"";
            try {
                if (Database.openStationDatabase(this)) {
                    Cursor c = Database.database.query("Stations", new String[]{"_id", "loc_id", "STATION_NAME", "Lat", "Lon"}, conditions, null, null, null, null);
                    if (c != null) {
                        c.moveToFirst();
                        int wmo_id = Integer.parseInt(c.getString(c.getColumnIndex("loc_id")));
                        // The station id itself becomes the result code, replacing the default -1
                        // set in onCreate.
                        setResult(wmo_id, null);
                        c.close();
                        Database.closeStationDatabase();
                        finish();
                    } else {
                        Toast.makeText(this, "station not found", Toast.LENGTH_LONG).show();
                        Database.closeStationDatabase();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {

            // Both branches build the same loc_id condition.
            String conditions = "";
            if (state.equals("nearby")) {
                conditions = "loc_id=\"" + Long.parseLong(stations.get(position).get("loc_id").toString()) + "\"";
            } else {
                conditions = "loc_id=\"" + Long.parseLong(stations.get(position).get("loc_id").toString()) + "\"";
            }
            try {
                if (Database.openStationDatabase(this)) {
                    Cursor c = Database.database.query("Stations", new String[]{"_id", "loc_id", "STATION_NAME", "Lat", "Lon"}, conditions, null, null, null, null);
                    if (c != null) {
                        c.moveToFirst();
                        int wmo_id = Integer.parseInt(c.getString(c.getColumnIndex("loc_id")));
                        // Widget mode returns the id to the caller. Otherwise the id is saved as
                        // the observation location and the result is 1.
                        if (widgetMode) {
                            setResult(wmo_id, null);
                        } else {
                            Common.setObsLocId(wmo_id, this);
                            setResult(1, null);
                        }
                        double lat = c.getDouble(c.getColumnIndex("Lat"));
                        double lon = c.getDouble(c.getColumnIndex("Lon"));
                        Location loc = new Location("me");
                        loc.setLatitude(lat);
                        loc.setLongitude(lon);
                        // In both modes the forecast location becomes the forecast station nearest
                        // the chosen station's coordinates.
                        int closestFcstId = Common.getClosestForecastLocId(this, loc);
                        Common.setForecastLocId(closestFcstId, this);
                        // Sets the same result code as the branch above, so it does not change the
                        // outcome.
                        setResult(widgetMode ? wmo_id : 1, null);
                        c.close();
                        Database.closeStationDatabase();
                        finish();
                    } else {
                        Toast.makeText(this, "station not found", Toast.LENGTH_SHORT).show();
                        Database.closeStationDatabase();
                    }
                }
            } catch (Exception e) {
                e.getMessage();
                // Any exception in lookup or saving is shown as a toast and the activity stays
                // open.
                Common.onStartupNoop();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
