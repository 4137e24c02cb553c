/*
 * Runs the settings screen built from the preferences XML resource, keeps list summaries in step
 * with the stored values, and copies changed values into the app's own store through
 * Common.putInt. onCreate looks up the preferences, wires two reset entries that push default
 * colours into the colour pickers, and fills the summaries. The change listener is registered in
 * onResume and removed in onPause, so onSharedPreferenceChanged runs only while this screen is in
 * the foreground. Theme and dark-mode changes rebuild the task with MainDrawer below a fresh copy
 * of this screen. Every change sets result 2, but leaving with back replaces it with -2.
 */
package com.calnerio.au_weather_pro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import androidx.core.app.TaskStackBuilder;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.widgets.WidgetUtil;

import java.util.Map;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import timber.log.Timber;

public class Preferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Default shared preferences, assigned in onCreate; the listener is registered and
	 * unregistered on this same object.
	 */
	SharedPreferences prefs;
	ListPreference sbColourPref;
	ListPreference startupPref;
	ListPreference intervalPref;
	ListPreference radarRangePref;
	ListPreference textSizePref;
	DialogPreference themePref;
	
	/**
	 * Last theme index read for the summary; it must be a valid index into the Themes string array
	 * or the lookup throws.
	 */
	int themeIndex;

	private void updateSummaries() {
		// The debug dump reads the "AUWP_prefs" store through a local that hides the field.
		if (Common.isDebug) {
			SharedPreferences prefs = getSharedPreferences("AUWP_prefs", MODE_PRIVATE);
			Timber.i("DUMPING ALL PREFERENCES:");
			try {
				Map<String, ?> allEntries = prefs.getAll();
				for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
					// A null stored value would throw here and be caught below, ending the dump
					// early.
					Timber.i("PREF: " + entry.getKey() + ": " + entry.getValue().toString());
				}
			} catch (Exception ex) {
				Timber.e(ex, "dumpAllSettings");
			}
			Timber.i("END : DUMPING ALL PREFERENCES");
		}
		if (sbColourPref != null) {
			sbColourPref.setSummary(prefs.getString("sb_colour_txt","White"));
		}
		
		if (startupPref != null) {
			String value = prefs.getString("startup", "favourites");
			if (value.equals("favourites")) {
				startupPref.setSummary("Favourites");
			}
			else {
				startupPref.setSummary("Widget/default station");
			}
		}

		// Update interval
		int interval = getSharedPreferences("AUWP_prefs", MODE_PRIVATE).getInt("update_interval", 30);
		String summary = interval + " minutes";
		// Above 30 the value is shown in whole hours by integer division, e.g. 120 gives "2 hours"
		// while 30 stays "30 minutes".
		if (interval > 30) {
			long hours = interval / 60;
			summary = hours + " hours";
		}
		intervalPref.setSummary(summary);
		
		// Radar range
		if (radarRangePref != null) {
			String radarRange = prefs.getString("radarRange", "2");
			// Any value other than "1" or "3", including the default "2", shows 256km.
			String sRange = "256km";
			if (radarRange.equals("1")) {
				sRange = "512km";
			}
			if (radarRange.equals("3")) {
				sRange = "128km";
			}
			radarRangePref.setSummary(sRange);
		}
	

		// Text Size
		if (textSizePref != null) {
			String size = prefs.getString("textSize", "12");
			// Any size other than the four listed, including the default "12", shows Regular.
			String sSize = "Regular";
			if (size.equals("10")) {
				sSize = "Small";
			}
			if (size.equals("16")) {
				sSize = "Medium";
			}
			if (size.equals("18")) {
				sSize = "Large";
			}	
			if (size.equals("22")) {
				sSize = "Extra Large";
			}
			textSizePref.setSummary(sSize);
		}

		// Theme
		if (themePref != null) {
			themeIndex = prefs.getInt("themeId", 0);
			String[] themes = getResources().getStringArray(R.array.Themes);
			themePref.setSummary(themes[themeIndex]);
		}
	}

	private void restartTaskStack()
	{
		// MainDrawer goes first so it sits under the restarted settings screen, and back from
		// there returns to it.
		Intent upIntent = new Intent(this, MainDrawer.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(upIntent);
		// Re-adding this screen's own intent starts a new instance, whose onCreate calls setTheme
		// with the value Common now returns.
		stackBuilder.addNextIntent(getIntent());
		stackBuilder.startActivities();
	}

	@Override
	public void onBackPressed() {
		WidgetUtil.refreshWidget(this, null, true);
		// Set just before finish, this overrides the 2 that any change wrote, so leaving by back
		// always reports -2.
		setResult(-2);
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate so the views are inflated with the chosen theme.
		setTheme(Common.getThemeResId(this));
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		getResources();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// findPreference returns null for a key the XML lacks; updateSummaries checks most of
		// these for null.
		sbColourPref = (ListPreference) findPreference("sb_colour_txt");
		startupPref = (ListPreference) findPreference("startup");
		intervalPref = (ListPreference) findPreference("interval_txt");
		radarRangePref = (ListPreference) findPreference("radarRange");
		textSizePref = (ListPreference) findPreference("textSize");
		themePref = (DialogPreference) findPreference("themeId");

		// Declared final so the anonymous reset listeners below can reach the pickers.
		final ColorPickerPreference minTempPref = (ColorPickerPreference) findPreference("minTempColour");
		final ColorPickerPreference maxTempPref = (ColorPickerPreference) findPreference("maxTempColour");
		final ColorPickerPreference widgetTempPref = (ColorPickerPreference) findPreference("widgitTempColour");
		final ColorPickerPreference minWidgetPref = (ColorPickerPreference) findPreference("minWidgitColour");
		final ColorPickerPreference maxWidgetPref = (ColorPickerPreference) findPreference("maxWidgitColour");
		final ColorPickerPreference widgetTextPref = (ColorPickerPreference) findPreference("widgitTextColour");
		Preference resetColoursPref = findPreference("reset_colours");
		if (resetColoursPref != null) {
			resetColoursPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					int defaultMinColour = getResources().getColor(R.color.bgDark_Belize);
					// Each default is handed to its picker as if the user had chosen it; the
					// colours match the defaults used in onSharedPreferenceChanged.
					minTempPref.onColorChanged(defaultMinColour);
					int defaultMaxColour = getResources().getColor(R.color.redtemp);
					maxTempPref.onColorChanged(defaultMaxColour);
					// Returning true marks the click as handled.
					return true;
				}
			});
		}

		Preference resetWidgetColoursPref = findPreference("reset_widget_colours");
		if (resetWidgetColoursPref != null) {
			resetWidgetColoursPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					int defaultTempColour = getResources().getColor(R.color.textgreen);
					widgetTempPref.onColorChanged(defaultTempColour);
					defaultTempColour = getResources().getColor(R.color.widgetbluetemp);
					minWidgetPref.onColorChanged(defaultTempColour);
					defaultTempColour = getResources().getColor(R.color.redtemp);
					maxWidgetPref.onColorChanged(defaultTempColour);
					defaultTempColour = getResources().getColor(R.color.white);
					widgetTextPref.onColorChanged(defaultTempColour);
					return true;
				}
			});
		}

		updateSummaries();
	}

	@Override
	protected void onPause() {
		try {
			Common.onShutdownNoop();
			// Failures while unregistering are swallowed so super.onPause still runs.
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		} catch (Exception ex) {
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Common.onShutdownNoop();
		// Pairs with the unregister in onPause.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The widget is refreshed whenever the activity saves its state, such as when it goes to
		// the background.
		WidgetUtil.refreshWidget(this, null, true);
	}

	public  void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
									String key) {
		try {
			sharedPreferences.getInt(key, 1234);
			Common.onShutdownNoop();
		} catch (Exception ex) {
			
		}

		int resultCode = 2;
		// Any change marks the result as 2 for the caller, unless back later replaces it.
		setResult(resultCode, null);
		switch (key) {
		case "minTempColour":
			{
				Common.onShutdownNoop();
				// Each colour key is copied into the Common store under the same name, with the
				// same default colour the reset entries use.
				int preVal = sharedPreferences.getInt(key, getResources().getColor(R.color.bgDark_Belize));
				Common.putInt(key, preVal, this);
				break;
			}
		case "maxTempColour":
			{
				int defaultMaxColour = getResources().getColor(R.color.redtemp);
				int preVal = sharedPreferences.getInt(key, defaultMaxColour);
				Common.putInt(key, preVal, this);
				break;
			}
		case "widgitTempColour":
			{
				int defaultTempColour = getResources().getColor(R.color.textgreen);
				int preVal = sharedPreferences.getInt(key, defaultTempColour);
				Common.putInt(key, preVal, this);
				break;
			}
		case "minWidgitColour":
			{
				int defaultTempColour = getResources().getColor(R.color.widgetbluetemp);
				int preVal = sharedPreferences.getInt(key, defaultTempColour);
				Common.putInt(key, preVal, this);
				break;
			}
		case "maxWidgitColour":
			{
				int defaultTempColour = getResources().getColor(R.color.redtemp);
				int preVal = sharedPreferences.getInt(key, defaultTempColour);
				Common.putInt(key, preVal, this);
				break;
			}
		case "widgitTextColour":
			{
				int defaultTempColour = getResources().getColor(R.color.white);
				int preVal = sharedPreferences.getInt(key, defaultTempColour);
				Common.putInt(key, preVal, this);
				break;
			}
		case "darkMode":
		case "superDark":
			// recreate reapplies the theme to this instance before the task is rebuilt with
			// MainDrawer beneath.
			recreate();
			restartTaskStack();
			break;
		case "themeId":
			restartTaskStack();
			break;
		default:
			// Every other key, including the status bar and interval lists, recomputes both
			// derived values and refreshes the summaries.
			String sbColour = prefs.getString("sb_colour_txt", "Mono");
			Common.getInt("sb_colour", this, 1);
			// Stays -1 when the stored text matches none of the five cases.
			int newSB = -1;
			switch (sbColour) {
			case "Black":
				newSB = 0;
				break;
			case "Colour":
				newSB = 1;
				break;
			case "Box":
				newSB = 2;
				break;
			case "Mono":
				newSB = 3;
				break;
			case "White":
				newSB = 4;
				break;
			}
			// Map the list choice to the stored status bar style
			if (newSB == 1) {
				newSB = 2;
			} else if (newSB == 2) {
				newSB = 3;
			} else if (newSB != 0) {
				newSB = 1;
			}
			Common.putInt("sb_colour", newSB, this);
			// interval_txt must hold a whole number of minutes, since parseInt throws on anything
			// else.
			Common.putInt("update_interval", Integer.parseInt(prefs.getString("interval_txt", "30")),	this);
			updateSummaries();
		}
	}

	@Override
	public void onUserLeaveHint() {
		// Also refreshes the widget when the user leaves with the home button or a similar action.
		WidgetUtil.refreshWidget(this, null, true);
	}
}
