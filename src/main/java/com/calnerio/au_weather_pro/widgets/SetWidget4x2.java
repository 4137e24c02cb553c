/*
 * Runs the setup screen for a newly placed 4x2 home-screen widget. It takes the widget id from the
 * launching intent, lets the user choose a station and display options, and answers the widget
 * host. The result is RESULT_CANCELED from the start, and only a successful save in onClick sets
 * RESULT_OK with the widget id. The location button's context menu either selects the nearest
 * location at once (station 0) or opens locationselect, whose result code onActivityResult uses as
 * the station id. Spinner and checkbox listeners write straight into preferences through
 * Common.putInt, while selectedStation carries the choice from the menu or picker through to save.
 */
package com.calnerio.au_weather_pro.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.LocationHelper;
import com.calnerio.au_weather_pro.StationData;
import com.calnerio.au_weather_pro.StationSettings;
import com.calnerio.au_weather_pro.locationselect;

import es.dmoral.toasty.Toasty;

public class SetWidget4x2 extends Activity implements View.OnClickListener {
    /**
     * Holds INVALID_APPWIDGET_ID until the launching intent supplies EXTRA_APPWIDGET_ID, and
     * onCreate finishes when it is still invalid.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * -1 marks "no station yet" and stops save, 0 stands for the nearest location, and a positive
     * value is a station id from the picker.
     */
    int selectedStation = -1;
    int textColour = 0;
    int backgroundColour = 0;
    int statusBarColour = 0;

    protected Spinner textColourSpinner;
    protected Spinner backgroundSpinner;
    protected CheckBox statusTempCheckBox;
    protected CheckBox stationNameCheckBox;
    protected Button saveButton;
    protected Button locationButton;
    protected ArrayAdapter<CharSequence> textColourAdapter;
    protected ArrayAdapter<CharSequence> backgroundAdapter;
    protected TableRow textColourRow;
    protected TableRow backgroundRow;

    /**
     * Acts only on Android 10 (API 29) or newer. It reveals the inline warning view if the layout
     * contains it, and otherwise shows R.string.warning_nearest_location in a Toasty error toast.
     */
    private void showNearestWarning(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            TextView txtNearestWarning = (TextView)findViewById(R.id.txtNearestWarning);
            if (txtNearestWarning != null)
                txtNearestWarning.setVisibility(View.VISIBLE);
            else
                Toasty.error(this, R.string.warning_nearest_location).show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        // The result code itself is the station id, and requestCode is not checked. A picker left
        // without a choice returns RESULT_CANCELED (0) or the RESULT_OK (-1) it starts with;
        // neither is a station, so the earlier choice stays.
        if (resultCode <= 0)
            return;
        // The positive code is taken directly as the station id, so a result code of 57 makes
        // selectedStation 57.
        selectedStation = resultCode;
        if (resultCode == 0)
        {
            locationButton.setText(R.string.use_nearest);
            this.showNearestWarning();
        }
        else
        {
            // The label shows element 0 of the array StationData.getStationTemp returns for the
            // chosen id.
            locationButton.setText(StationData.getStationTemp(resultCode,this)[0]);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set first so that backing out or any exit other than save reports a cancel, and the
        // widget host then does not keep the widget.
        setResult(RESULT_CANCELED);
        Bundle extras = getIntent().getExtras();
        // With the extra missing, getInt returns INVALID_APPWIDGET_ID, so an absent extra is
        // handled like an absent bundle.
        if (extras != null)
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
            Common.onStartupNoop();
            // finish only requests the close, so the rest of onCreate still runs in this call.
            finish();
        }

        // Applied before setContentView, because the theme must be in place when the layout is
        // inflated.
        setTheme(Common.getThemeResId(this));
        setContentView(R.layout.widget_settings);

        textColourRow = (TableRow)findViewById(R.id.trWidgetTextColour);
        backgroundRow = (TableRow) findViewById(R.id.trWidgetBackground);
        // The background and text colour rows are hidden, yet their spinners are still populated
        // and wired below.
        backgroundRow.setVisibility(View.GONE);
        textColourRow.setVisibility(View.GONE);
        textColourSpinner = (Spinner) findViewById(R.id.spnWidgetTextColour);
        statusTempCheckBox = (CheckBox) findViewById(R.id.chkStatusTemp);

        // If WidgetManager already reports a status-temperature widget, the box is unchecked and
        // hidden, so this widget saves with the option off. The listener is not attached yet, so
        // this does not write status_temp.
        if (WidgetManager.hasStatusTempWidget(this)) {
            statusTempCheckBox.setChecked(false);
            statusTempCheckBox.setVisibility(View.GONE);
        }

        stationNameCheckBox = (CheckBox) findViewById(R.id.chkStationName);
        backgroundSpinner = (Spinner) findViewById(R.id.spnWidgetBackgroundColour);

        // Filled from the WidgetTextColour array resource, and the listener keeps only the
        // selected index.
        textColourAdapter = ArrayAdapter.createFromResource(this, R.array.WidgetTextColour,
                android.R.layout.simple_spinner_item);
        textColourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        textColourSpinner.setAdapter(textColourAdapter);
        final spnTextColour_Listener spntextColour_Listener = new spnTextColour_Listener(
                this, textColourAdapter);
        textColourSpinner.setOnItemSelectedListener(spntextColour_Listener);

        backgroundAdapter = ArrayAdapter.createFromResource(this,
                R.array.WidgetBackground, android.R.layout.simple_spinner_item);
        backgroundAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        backgroundSpinner.setAdapter(backgroundAdapter);

        final spnBackground_Listener spnBackground_Listener = new spnBackground_Listener(
                this, backgroundAdapter);
        backgroundSpinner.setOnItemSelectedListener(spnBackground_Listener);
        saveButton = (Button) findViewById(R.id.btnSaveWidget);
        saveButton.setOnClickListener(this);
        locationButton = (Button) findViewById(R.id.btnLocation);
        locationButton.setOnClickListener(this);
        // Needed so that onClick can pop up the station menu defined in onCreateContextMenu.
        registerForContextMenu(locationButton);

        final CheckTempChange checkTempChange = new CheckTempChange();

        // Attached only after the checkbox state has been set above, so that setup does not
        // trigger it.
        statusTempCheckBox.setOnCheckedChangeListener(checkTempChange);
    }

    /**
     * Background spinner selection handler
     *
     */
    public class spnBackground_Listener implements AdapterView.OnItemSelectedListener {
        Activity activity;

        public spnBackground_Listener(final Activity activity,
                                      final ArrayAdapter<CharSequence> adapter) {
            this.activity = activity;
        }

        public void onItemSelected(final AdapterView<?> parent, final View view,
                                   final int position, final long id) {
            Common.onStartupNoop();
            // The chosen index is written under widget_back immediately and does not wait for
            // save. The backgroundColour field stays 0.
            Common.putInt("widget_back",position,parent.getContext());
            // Keeps the RESULT_CANCELED from onCreate, so backing out cancels. Only save sets
            // RESULT_OK.
            setResult(RESULT_CANCELED, null);
        }

        public void onNothingSelected(final AdapterView<?> parent) {
            // Do nothing
        }
    }

    /**
     * Text colour spinner selection handler
     *
     */
    public class spnTextColour_Listener implements AdapterView.OnItemSelectedListener {
        Activity activity;

        public spnTextColour_Listener(final Activity activity,
                                      final ArrayAdapter<CharSequence> adapter) {
            this.activity = activity;
        }

        public void onItemSelected(final AdapterView<?> parent, final View view,
                                   final int position, final long id) {
            Common.onStartupNoop();
            // Stored under widget_bg rather than in textColour, which save still passes as 0.
            Common.putInt("widget_bg",position,parent.getContext());
            setResult(RESULT_CANCELED, null);
        }

        public void onNothingSelected(final AdapterView<?> parent) {
            // Do nothing
        }
    }

    /**
     * CheckBox change event handler
     *
     */
    public class CheckTempChange implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checks the box directly, which already holds the new state. It writes 1 or 0 under
            // status_temp on every change, even if the screen is later cancelled.
            if (statusTempCheckBox.isChecked())
                Common.putInt("status_temp",1,buttonView.getContext());
            else
                Common.putInt("status_temp",0,buttonView.getContext());
            setResult(RESULT_CANCELED, null);
        }
    }

    public class spnInterval_Listener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(final AdapterView<?> parent, View view,
                                   final int position, final long id) {
            int actualInterval;
            // Positions 1 to 6 give 60, 120, 240, 360, 480 and 720, and position 0 or anything
            // else gives 30. For example, position 5 stores 480 under update_interval.
            switch (position) {
                case 1:
                    actualInterval = 60;
                    break;
                case 2:
                    actualInterval = 120;
                    break;
                case 3:
                    actualInterval = 240;
                    break;
                case 4:
                    actualInterval = 360;
                    break;
                case 5:
                    actualInterval = 480;
                    break;
                case 6:
                    actualInterval = 720;
                    break;
                default:
                    actualInterval = 30;
            }
            Common.onStartupNoop();
            Common.putInt("update_interval",actualInterval,parent.getContext());
            throw null;
        }

        public void onNothingSelected(AdapterView<?> arg0) {
            // do nothing
        }
    }
    public class spnStatusColour_Listener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(final AdapterView<?> parent, View view,
                                   final int position, final long id) {
            Common.onStartupNoop();
            // Saves the raw position under sb_colour.
            Common.putInt("sb_colour",position,parent.getContext());
            throw null;
        }

        public void onNothingSelected(AdapterView<?> arg0) {
            // do nothing
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        Common.onStartupNoop();
        // Ids 6 and 7, the two location-based entries, are added only when location permission is
        // granted and LocationHelper says location is available.
        if (Common.hasLocationPermission( this) && LocationHelper.isLocationAvailable(this)) {
            menu.add(0, 6, 1, "Use nearest");
            menu.add(0, 7, 1, "Nearby locations");
        }
        // Ids 8 to 14 are always present and must stay in step with the switch in
        // onContextItemSelected, which maps each one to a state code.
        menu.add(0, 8, 1, "New South Wales & ACT");
        menu.add(0, 9, 1, "Northern Territory");
        menu.add(0, 10, 1, "Queensland");
        menu.add(0, 11, 1, "South Australia");
        menu.add(0, 12, 1, "Tasmania");
        menu.add(0, 13, 1, "Victoria");
        menu.add(0, 14, 1, "Western Australia");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent i = new Intent();
        i.setClass(this, locationselect.class);
        // For ids 7 to 14, locationselect is started with State and a Type of Favourite under
        // request code 1, and the answer arrives in onActivityResult. Id 6 sets the nearest
        // location in place.
        switch (item.getItemId()) {

            case 7:
                i.putExtra("State","nearby");
                i.putExtra("Type","Favourite");
                startActivityForResult(i, 1);
                break;
            case 8:
                i.putExtra("State","NSW");
                i.putExtra("Type","Favourite");
                startActivityForResult(i, 1);
                break;
            case 9:
                i.putExtra("State","NT");
                i.putExtra("Type","Favourite");
                startActivityForResult(i, 1);
                break;
            case 10:
                i.putExtra("State","QLD");
                i.putExtra("Type","Favourite");
                startActivityForResult(i, 1);
                break;
            case 11:
                i.putExtra("State","SA");
                i.putExtra("Type","Favourite");
                startActivityForResult(i, 1);
                break;
            case 12:
                i.putExtra("State","TAS");
                i.putExtra("Type","Favourite");
                startActivityForResult(i, 1);
                break;
            case 13:
                i.putExtra("State","VIC");
                i.putExtra("Type","Favourite");
                startActivityForResult(i, 1);
                break;
            case 14:
                i.putExtra("State","WA");
                i.putExtra("Type","Favourite");
                startActivityForResult(i, 1);
                break;
            case 6:
            Common.onStartupNoop();
            // Nearest is recorded as station 0 and made a favourite default at once, and the label
            // and warning switch to the nearest form. Save later passes true to refreshWidget for
            // this 0.
            StationSettings.setLocationSettingDefault(this, 0, "favourite", "yes");
            selectedStation = 0;
            locationButton.setText(R.string.use_nearest);
            this.showNearestWarning();
            break;
        }
        // Each id still reaches the superclass handler, and its boolean is returned.
        return super.onContextItemSelected(item);

    }

    @Override
    public void onClick(View v) {
        // A tap on the location button only opens its context menu.
        if (v.equals(locationButton))
        {
            Common.onStartupNoop();
            v.showContextMenu();
        }
        if (v.equals(saveButton)) {
            // -1 means no station has been set by the menu or the picker. The nearest choice, 0,
            // is allowed through.
            if (selectedStation==-1) {
                Toast toast = Toast
                        .makeText(this, "Select a station first.", Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            Common.onStartupNoop();
            // The record is written before the result is set and the widget refreshed. Both
            // colours and statusBarColour are passed as their field defaults of 0.
            WidgetManager.addWidgetInfo(this, widgetId,selectedStation,"4x2",textColour,backgroundColour,statusTempCheckBox.isChecked(),statusBarColour,stationNameCheckBox.isChecked());
            // Also marks the chosen station as a favourite, with the Favourite string resource as
            // the setting name.
            StationSettings.setLocationSettingDefault(this,selectedStation,getResources().getString(R.string.Favourite),"yes");
            Intent resultIntent = new Intent();
            resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(Activity.RESULT_OK, resultIntent);
            // Passes true only for the nearest choice (station 0). finish then hands RESULT_OK and
            // the widget id back to the host.
            com.calnerio.au_weather_pro.widgets.WidgetUtil.refreshWidget(this, widgetId, selectedStation == 0);
            finish();

        }
    }

}
