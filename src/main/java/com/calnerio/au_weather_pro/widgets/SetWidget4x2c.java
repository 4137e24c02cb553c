/*
 * Configuration screen for a newly placed 4x2c clock widget. It reads the widget id from the
 * launching intent and lets the user pick a station from a context menu on the location button. On
 * save it records the widget with WidgetManager, marks the station as a favourite, returns
 * RESULT_OK with the widget id and refreshes the widget. The choice reaches the shared stationId
 * field either straight from the "Use nearest" item (station 0) or from the locationselect picker
 * through onActivityResult, and the save path checks that field against -1. When another widget
 * already shows the status-bar temperature, the save button becomes Cancel and only closes the
 * screen.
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

public class SetWidget4x2c extends Activity implements View.OnClickListener {
	
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent carries no id, and onCreate then calls
	 * finish().
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * A stationId of -1 means no station is chosen yet and blocks saving, 0 means the nearest
	 * location, and positive values are station ids returned by the picker. The three colour
	 * values are stored with the widget on save.
	 */
	int stationId = -1, textColour = 0, background = 0, statusBarColour = 0;

	protected ArrayAdapter<CharSequence> textColourAdapter, backgroundAdapter;
	protected Button saveButton, locationButton;
	protected Spinner textColourSpinner, backgroundSpinner;
	protected CheckBox statusTempCheck, stationNameCheck;
	protected TableRow textColourRow, backgroundRow;
	
	
	/**
	 * Handles the text colour spinner by storing the selected position under the "widget_bg" key.
	 */
	public class spnTextColour_Listener implements AdapterView.OnItemSelectedListener {
		Activity activity;

		public spnTextColour_Listener(Activity act, ArrayAdapter<CharSequence> adapter) {
			this.activity = act;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Common.onStartupNoop();
			// The position itself is stored, so the order of R.array.WidgetTextColour decides what
			// each saved number means.
			Common.putInt("widget_bg", pos, parent.getContext());
			// Replaces the RESULT_CANCELED set in onCreate with result code 2 and no data.
			setResult(2, null);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	} // End: 'spnTextColour_Listener'
	
	
	/**
	 * Handles the background spinner by storing the selected position under "widget_back", in the
	 * same way as the text colour listener.
	 */
	public class spnBackground_Listener implements AdapterView.OnItemSelectedListener {
		Activity activity;
		
		public spnBackground_Listener(Activity act, ArrayAdapter<CharSequence> adapter) {
			this.activity = act;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Common.onStartupNoop();
			Common.putInt("widget_back", pos, parent.getContext());
			setResult(2, null);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	} // End: 'spnBackground_Listener'
	
	
	/**
	 * Stores the selected status-bar colour position under "sb_colour".
	 */
	public class spnStatusColour_Listener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Common.onStartupNoop();
			Common.putInt("sb_colour", pos, parent.getContext());
			throw null;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	} // End: 'spnStatusColour_Listener'
	
	
	public class spnInterval_Listener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			int value;
			// Maps the spinner position to the stored interval value. Positions 1 to 6 give 60,
			// 120, 240, 360, 480 and 720, and position 0 or any other position falls back to 30.
			// For example, position 3 stores 240.
			switch (pos) {
				case 6: value = 720; break;
				case 5: value = 480; break;
				case 4: value = 360; break;
				case 3: value = 240; break;
				case 2: value = 120; break;
				case 1: value = 60; break;
				default: value = 30;
			}
			Common.onStartupNoop();
			Common.putInt("update_interval", value, parent.getContext());
			throw null;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	} // End: 'spnInterval_Listener'

	
	
	/**
	 * Writes 1 or 0 under "status_temp". It reads the checkbox field rather than the isChecked
	 * argument, and both give the same state here.
	 */
	public class CheckTempChange implements android.widget.CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (statusTempCheck.isChecked())
				Common.putInt("status_temp", 1, buttonView.getContext());
			else
				Common.putInt("status_temp", 0, buttonView.getContext());
			setResult(2, null);
		}
	} // End: 'CheckTempChange'
	

	// Called when a context menu item is clicked.
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each id added in onCreateContextMenu is handled here. Ids 8 to 14 open locationselect
		// with a state code, and 7 opens it for nearby locations, all under request code 1 so that
		// the answer comes back through onActivityResult. Id 6 picks the nearest location directly
		// without leaving this screen.
		Intent i = new Intent();
		i.setClass(SetWidget4x2c.this, locationselect.class);
		
		switch (item.getItemId()) {
			case 14:
				i.putExtra("State", "WA");
				i.putExtra("Type", "Favourite");
				startActivityForResult(i, 1);
				break;
			case 13:
				i.putExtra("State", "VIC");
				i.putExtra("Type", "Favourite");
				startActivityForResult(i, 1);
				break;
			case 12:
				i.putExtra("State", "TAS");
				i.putExtra("Type", "Favourite");
				startActivityForResult(i, 1);
				break;
			case 11:
				i.putExtra("State", "SA");
				i.putExtra("Type", "Favourite");
				startActivityForResult(i, 1);
				break;
			case 10:
				i.putExtra("State", "QLD");
				i.putExtra("Type", "Favourite");
				startActivityForResult(i, 1);
				break;
			case 9:
				i.putExtra("State", "NT");
				i.putExtra("Type", "Favourite");
				startActivityForResult(i, 1);
				break;
			case 8: 
				i.putExtra("State", "NSW");
				i.putExtra("Type", "Favourite");
				startActivityForResult(i, 1);
				break;
			case 7:
				i.putExtra("State", "nearby");
				i.putExtra("Type", "Favourite");
				startActivityForResult(i, 1);
				break;
			case 6:
				Common.onStartupNoop();
				// Station 0 stands for the nearest location
				StationSettings.setLocationSettingDefault(SetWidget4x2c.this, 0, "favourite", "yes");
				stationId = 0;
				locationButton.setText(R.string.use_nearest);
				// On Android 10 and above the nearest-location warning is shown inline, or as an
				// error toast when the layout has no txtNearestWarning view.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					TextView txtWarning = (TextView) findViewById(R.id.txtNearestWarning);
					if (txtWarning != null) {
						txtWarning.setVisibility(View.VISIBLE);
					} else {
						Toasty.error(SetWidget4x2c.this, R.string.warning_nearest_location).show();
					}
				}
				break;
			default:
				break;
		}
		
		// The super result is returned for every item, including the ones handled above.
		return super.onContextItemSelected(item);
	}
	
	
	// Called when a context menu is about to be shown.
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Common.onStartupNoop();

		// "Use nearest" and "Nearby locations" appear only with location permission and available
		// location, while the seven state entries are added every time.
		if (Common.hasLocationPermission(this) && LocationHelper.isLocationAvailable(this)) {
			// These item ids must match the cases in onContextItemSelected.
			menu.add(0, 6, 1, "Use nearest");
			menu.add(0, 7, 1, "Nearby locations");
		}

		menu.add(0, 8, 1, "New South Wales & ACT");
		menu.add(0, 9, 1, "Northern Territory");
		menu.add(0, 10, 1, "Queensland");
		menu.add(0, 11, 1, "South Australia");
		menu.add(0, 12, 1, "Tasmania");
		menu.add(0, 13, 1, "Victoria");
		menu.add(0, 14, 1, "Western Australia");
	}
	
	
	@Override
	public void onClick(View view) {
		// A normal tap opens the same context menu that registerForContextMenu attaches in
		// onCreate.
		if (view.equals(locationButton)) {
			Common.onStartupNoop();
			view.showContextMenu();
		}

		if (view.equals(saveButton))
		{
			// Compares against the localised Cancel string, which onCreate puts on the button when
			// another status temperature widget exists.
			if (saveButton.getText().equals(getString(R.string.Cancel))) {
				finish();
			} else {
				// Station 0 (nearest) is accepted, and only the unset value -1 is refused.
				if (stationId != -1) {
					Common.onStartupNoop();

					WidgetManager.addWidgetInfo(this, widgetId, stationId, "4x2c", textColour, background, statusTempCheck.isChecked(), statusBarColour, stationNameCheck.isChecked());
					
					StationSettings.setLocationSettingDefault(SetWidget4x2c.this, stationId, getResources().getString(R.string.Favourite), "yes");
					
					Intent resultIntent = new Intent();
					resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
					// A RESULT_OK carrying the widget id is what makes the host keep the widget
					// instead of discarding it.
					setResult(RESULT_OK, resultIntent);

					// Passes true when the nearest location was chosen, that is when stationId is
					// 0.
					WidgetUtil.refreshWidget(SetWidget4x2c.this, widgetId, stationId == 0);

					finish();
				} else {
					Toast.makeText(this, "Select a station first.", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	

	// The location picker returns the chosen station id as its result code. Left without a choice
	// it returns RESULT_CANCELED (0) or the RESULT_OK (-1) it starts with, and the earlier choice
	// stays.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode <= 0) {
			return;
		}
		stationId = resultCode;
		
		if (resultCode == 0) {
			locationButton.setText(R.string.use_nearest);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				TextView txtWarning = (TextView) findViewById(R.id.txtNearestWarning);
				if (txtWarning != null) {
					txtWarning.setVisibility(View.VISIBLE);
				} else {
					Toasty.error(this, R.string.warning_nearest_location).show();
				}
			}
		} else {
			// Uses the first element of the array StationData.getStationTemp returns for the
			// chosen station as the button label.
			locationButton.setText(StationData.getStationTemp(resultCode, this)[0]);
		}
	}

	protected TextView clockWarning;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Set first so that backing out at any point leaves the host with a cancelled result and
		// the widget is not added.
		setResult(RESULT_CANCELED);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}


		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			Common.onStartupNoop();
			
			// finish() only schedules closing, so the rest of onCreate still runs.
			finish();
		}
		
		// The theme must be applied before setContentView so that the layout inflates with it.
		setTheme(Common.getThemeResId(this));
		setContentView(R.layout.widget_settings);
		
		
		textColourRow = (TableRow) findViewById(R.id.trWidgetTextColour);
		backgroundRow = (TableRow) findViewById(R.id.trWidgetBackground);
		
		// Hide the text colour and background rows
		backgroundRow.setVisibility(View.GONE);
		textColourRow.setVisibility(View.GONE);

		textColourSpinner = (Spinner) findViewById(R.id.spnWidgetTextColour);
		statusTempCheck = (CheckBox) findViewById(R.id.chkStatusTemp);
		stationNameCheck = (CheckBox) findViewById(R.id.chkStationName);
		backgroundSpinner = (Spinner) findViewById(R.id.spnWidgetBackgroundColour);
		
		textColourAdapter = ArrayAdapter.createFromResource(this,
				R.array.WidgetTextColour, android.R.layout.simple_spinner_item);
		textColourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		textColourSpinner.setAdapter(textColourAdapter);
		final spnTextColour_Listener spnTextColour_Listener =
            new spnTextColour_Listener(this, textColourAdapter);
		textColourSpinner.setOnItemSelectedListener(spnTextColour_Listener);
		
		backgroundAdapter = ArrayAdapter.createFromResource(this,
				R.array.WidgetBackground, android.R.layout.simple_spinner_item);
		backgroundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		backgroundSpinner.setAdapter(backgroundAdapter);
		final spnBackground_Listener spnBackground_Listener =
            new spnBackground_Listener(this, backgroundAdapter);
		backgroundSpinner.setOnItemSelectedListener(spnBackground_Listener);
		
		saveButton = (Button) findViewById(R.id.btnSaveWidget);
		saveButton.setOnClickListener(this);
		
		locationButton = (Button) findViewById(R.id.btnLocation);
		locationButton.setOnClickListener(this);
		// A long press also opens the menu, in addition to the tap handled in onClick.
		registerForContextMenu(locationButton);
		
		clockWarning = (TextView) findViewById(R.id.txtClockWarning);
		// Only one widget may carry the status temperature. If one already exists, the checkbox is
		// hidden and unchecked, the clock warning is shown, and saving is replaced by Cancel.
		if (WidgetManager.hasStatusTempWidget(this)) {
			statusTempCheck.setChecked(false);
			statusTempCheck.setVisibility(View.GONE);
			
			clockWarning.setVisibility(View.VISIBLE);
			saveButton.setText(R.string.Cancel);
		} else {
			clockWarning.setVisibility(View.GONE);
			
			// In the other case the status temperature is forced on and locked, so every widget
			// saved from here passes true for it.
			statusTempCheck.setChecked(true);
			statusTempCheck.setEnabled(false);
			statusTempCheck.setText(statusTempCheck.getText() + " (required for clock widget)");

			// The listener is attached after setChecked(true) so that the initial check does not
			// fire it.
			CheckTempChange checkTempChange = new CheckTempChange();
			statusTempCheck.setOnCheckedChangeListener(checkTempChange);
		}
	} // End: 'onCreate'
	
} // End: 'SetWidget4x2c'
