/*
 * Lets the user configure one 2x1 home-screen widget before it is placed. onCreate takes the
 * widget id from the launching intent, marks the result cancelled and builds the form. The
 * location button opens a context menu whose items either choose the nearest location directly or
 * start locationselect, whose chosen station comes back as the result code in onActivityResult.
 * The spinner listeners write textColour and background, and together with the checkbox listener
 * they store preferences as values change. Save reads those fields and selectedStation, stores the
 * widget record, returns RESULT_OK with the widget id and refreshes the widget.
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

public class SetWidget2x1 extends Activity implements View.OnClickListener {
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent has no widget id extra, which makes
	 * onCreate call finish.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	protected Spinner textColourSpinner;
	protected TableRow textColourRow;
	protected TableRow backgroundRow;
	protected ArrayAdapter<CharSequence> textColourAdapter;
	protected Spinner backgroundSpinner;
	protected ArrayAdapter<CharSequence> backgroundAdapter;
	protected Button saveButton;
	protected Button locationButton;
	/**
	 * -1 means nothing chosen and blocks save, 0 means use the nearest location, and a positive
	 * value is a station id from the picker.
	 */
	int selectedStation = -1;
	/**
	 * textColour and background hold spinner positions, not colour values.
	 */
	int textColour = 0;
	int background = 0;
	int statusBarColour = 0;
	protected CheckBox stationNameCheckBox;
	protected CheckBox statusTempCheckBox;

	/**
	 * Shows the nearest-location warning only on Android 10 (API 29) and above; older versions
	 * return without any message.
	 */
	private void showNearestWarning() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return;
		}

		TextView txtNearestWarning = findViewById(R.id.txtNearestWarning);
		if (txtNearestWarning != null) {
			txtNearestWarning.setVisibility(View.VISIBLE);
		} else {
			// Layouts without txtNearestWarning show the same message through Toasty.error(...).
			Toasty.error(this, R.string.warning_nearest_location).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is used directly as the station id, while requestCode and data are ignored. A
		// picker left without a choice ends with RESULT_CANCELED (0) or the RESULT_OK (-1) it starts
		// with; neither is a station, so the earlier choice stays.
		if (resultCode <= 0) {
			return;
		}
		selectedStation = resultCode;
		if (resultCode == 0) {
			locationButton.setText(R.string.use_nearest);
			showNearestWarning();
		} else {
			// The button label is the first element of the array getStationTemp returns for the
			// chosen id.
			locationButton.setText(StationData.getStationTemp(resultCode, this)[0]);
		}
	}

	@Override
	public void onClick(View target) {
		if (target.equals(locationButton)) {
			Common.onStartupNoop();
			// The menu is built by onCreateContextMenu; showContextMenu works because onCreate
			// registered this button.
			target.showContextMenu();
		}
		if (target.equals(saveButton)) {
			if (selectedStation == -1) {
				Toast.makeText(this, "Select a station first.", Toast.LENGTH_LONG).show();
				return;
			}
			// The widget record and favourite flag are written before RESULT_OK is set and the
			// widget refreshed; refreshWidget gets true only for the nearest-location choice 0.
			WidgetManager.addWidgetInfo(this, appWidgetId, selectedStation, "2x1", textColour, background, statusTempCheckBox.isChecked(), statusBarColour, stationNameCheckBox.isChecked());
			StationSettings.setLocationSettingDefault(this, selectedStation, getResources().getString(R.string.Favourite), "yes");

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
			// The widget host keeps the new widget only when the result is RESULT_OK and carries
			// EXTRA_APPWIDGET_ID.
			setResult(Activity.RESULT_OK, resultValue);
			WidgetUtil.refreshWidget(this, appWidgetId, selectedStation == 0);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set first so that backing out, or finishing for an invalid id, cancels placing the
		// widget.
		setResult(RESULT_CANCELED);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			Common.onStartupNoop();
			finish();
		}

		setTheme(Common.getThemeResId(this));

		setContentView(R.layout.widget_settings);

		textColourRow = (TableRow) this.findViewById(R.id.trWidgetTextColour);
		backgroundRow = (TableRow) this.findViewById(R.id.trWidgetBackground);
		textColourRow.setVisibility(View.GONE);

		textColourSpinner = (Spinner) this.findViewById(R.id.spnWidgetTextColour);
		statusTempCheckBox = (CheckBox) this.findViewById(R.id.chkStatusTemp);
		// Where a status-temperature widget already exists the box is unticked and hidden, so save
		// passes false for it.
		if (WidgetManager.hasStatusTempWidget(this)) {
			statusTempCheckBox.setChecked(false);
			statusTempCheckBox.setVisibility(View.GONE);
		}
		stationNameCheckBox = (CheckBox) this.findViewById(R.id.chkStationName);
		backgroundSpinner = (Spinner) this.findViewById(R.id.spnWidgetBackgroundColour);

		textColourAdapter = ArrayAdapter.createFromResource(this, R.array.WidgetTextColour, android.R.layout.simple_spinner_item);
		textColourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		textColourSpinner.setAdapter(textColourAdapter);
		spnTextColour_Listener tcListener = new spnTextColour_Listener(this, textColourAdapter);
		textColourSpinner.setOnItemSelectedListener(tcListener);

		backgroundAdapter = ArrayAdapter.createFromResource(this, R.array.WidgetBackground, android.R.layout.simple_spinner_item);
		backgroundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		backgroundSpinner.setAdapter(backgroundAdapter);
		spnBackground_Listener bListener = new spnBackground_Listener(this, backgroundAdapter);
		backgroundSpinner.setOnItemSelectedListener(bListener);

		saveButton = (Button) this.findViewById(R.id.btnSaveWidget);
		saveButton.setOnClickListener(this);

		locationButton = (Button) this.findViewById(R.id.btnLocation);
		locationButton.setOnClickListener(this);
		// Needed for the showContextMenu call in onClick.
		registerForContextMenu(this.locationButton);

		CheckTempChange checkTempChange = new CheckTempChange();
		statusTempCheckBox.setOnCheckedChangeListener(checkTempChange);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids run 6 to 14; onContextItemSelected uses the same offset, so both must change
		// together.
		int menuIdOffset = 5;

		Common.onStartupNoop();
		// The two location-based items appear only with location permission and an available
		// location; the seven region items always appear.
		if (Common.hasLocationPermission(this) && LocationHelper.isLocationAvailable(this)) {
			menu.add(0, menuIdOffset + 1, 1, "Use nearest");
			menu.add(0, menuIdOffset + 2, 1, "Nearby locations");
		}
		menu.add(0, menuIdOffset + 3, 1, "New South Wales & ACT");
		menu.add(0, menuIdOffset + 4, 1, "Northern Territory");
		menu.add(0, menuIdOffset + 5, 1, "Queensland");
		menu.add(0, menuIdOffset + 6, 1, "South Australia");
		menu.add(0, menuIdOffset + 7, 1, "Tasmania");
		menu.add(0, menuIdOffset + 8, 1, "Victoria");
		menu.add(0, menuIdOffset + 9, 1, "Western Australia");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int menuIdOffset = 5;
		Intent intent = new Intent();
		intent.setClass(this, locationselect.class);
		switch (item.getItemId()) {
			case menuIdOffset + 1:
				Common.onStartupNoop();
				// Use nearest is settled here with station 0; every other item starts
				// locationselect with a region code and Type Favourite, and the chosen station
				// returns as the result code.
				StationSettings.setLocationSettingDefault(this, 0, "favourite", "yes");
				selectedStation = 0;
				locationButton.setText(R.string.use_nearest);
				showNearestWarning();
				break;
			case menuIdOffset + 2:
				intent.putExtra("State", "nearby");
				intent.putExtra("Type", "Favourite");
				startActivityForResult(intent, 1);
				break;
			case menuIdOffset + 3:
				intent.putExtra("State", "NSW");
				intent.putExtra("Type", "Favourite");
				startActivityForResult(intent, 1);
				break;
			case menuIdOffset + 4:
				intent.putExtra("State", "NT");
				intent.putExtra("Type", "Favourite");
				startActivityForResult(intent, 1);
				break;
			case menuIdOffset + 5:
				intent.putExtra("State", "QLD");
				intent.putExtra("Type", "Favourite");
				startActivityForResult(intent, 1);
				break;
			case menuIdOffset + 6:
				intent.putExtra("State", "SA");
				intent.putExtra("Type", "Favourite");
				startActivityForResult(intent, 1);
				break;
			case menuIdOffset + 7:
				intent.putExtra("State", "TAS");
				intent.putExtra("Type", "Favourite");
				startActivityForResult(intent, 1);
				break;
			case menuIdOffset + 8:
				intent.putExtra("State", "VIC");
				intent.putExtra("Type", "Favourite");
				startActivityForResult(intent, 1);
				break;
			case menuIdOffset + 9:
				intent.putExtra("State", "WA");
				intent.putExtra("Type", "Favourite");
				startActivityForResult(intent, 1);
				break;

			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Records the background position in the field read at save and in the widget_back preference.
	 */
	public class spnBackground_Listener implements AdapterView.OnItemSelectedListener {

		Activity activity;

		public spnBackground_Listener(Activity activity, ArrayAdapter<CharSequence> arrayAdapter) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Common.onStartupNoop();
			background = pos;
			Common.putInt("widget_back", pos, parent.getContext());

			// Spinners report their first selection once laid out, so this runs without user input.
			// Only save sets RESULT_OK; backing out still cancels.
			setResult(RESULT_CANCELED, null);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Records the text colour position in the field read at save and under the widget_bg
	 * preference.
	 */
	public class spnTextColour_Listener implements AdapterView.OnItemSelectedListener {

		Activity activity;

		public spnTextColour_Listener(Activity activity, ArrayAdapter<CharSequence> arrayAdapter) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Common.onStartupNoop();
			Common.putInt("widget_bg", pos, parent.getContext());
			textColour = pos;
			setResult(RESULT_CANCELED, null);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	public class spnInterval_Listener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Maps spinner position to minutes: 0 and any position above 6 give 30, while 1 to 6
			// give 60, 120, 240, 360, 480 and 720.
			int val = 30;
			switch (pos) {
				case 1:
					val = 60;
					break;
				case 2:
					val = 120;
					break;
				case 3:
					val = 240;
					break;
				case 4:
					val = 360;
					break;
				case 5:
					val = 480;
					break;
				case 6:
					val = 720;
					break;
				default:
					break;
			}
			Common.onStartupNoop();
			Common.putInt("update_interval", val, parent.getContext());
			throw null;

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	public class spnStatusColour_Listener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Common.onStartupNoop();

			Common.putInt("sb_colour", pos, parent.getContext());
			throw null;

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Mirrors the status-temperature box into the status_temp preference as 1 or 0; the widget
	 * record itself takes isChecked at save.
	 */
	public class CheckTempChange implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (statusTempCheckBox.isChecked())
				Common.putInt("status_temp", 1, buttonView.getContext());
			else
				Common.putInt("status_temp", 0, buttonView.getContext());

			// Resets the result to cancelled as the spinner listeners do, leaving only save to
			// return RESULT_OK.
			setResult(RESULT_CANCELED, null);
		}

	}
}
