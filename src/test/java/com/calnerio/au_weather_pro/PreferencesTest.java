/*
 * Robolectric tests for the settings screen and its effect on the main screen, the theme picker,
 * and the About screen. Each value set on a preference is checked through Common.getInt, or
 * through the default shared preferences, to show that it was stored where the app reads it. tap()
 * clicks the list row whose adapter item is the wanted Preference, which is what a user's tap on
 * that row does.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calnerio.au_weather.R;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PreferencesTest extends AppTest {

    private Preferences open() {
        Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
        idle();
        return prefs;
    }

    /** Clicks a preference in the screen's list, as a tap does. */
    private static void tap(Preferences prefs, String key) {
        // Rows are matched by object identity with the Preference found by key. A key missing from
        // the list clicks nothing, and idle() still runs.
        ListView list = prefs.getListView();
        Preference wanted = prefs.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == wanted) shadowOf(list).performItemClick(i);
        }
        idle();
    }

    @Test
    public void preferencesStoreWhatTheAppReadsAndLeavingReloadsTheSummary() {
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class,
                new Intent().putExtra(MainDrawer.LOC_ID_EXTRA, 86338)).setup().get();
        idle();
        Fragment summary = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        drawer.findViewById(R.id.ibPreferences).performClick();
        Intent started = shadowOf(drawer).getNextStartedActivityForResult().intent;
        assertEquals(Preferences.class.getName(), started.getComponent().getClassName());

        Preferences prefs = Robolectric.buildActivity(Preferences.class, started).setup().get();
        ((ListPreference) prefs.findPreference("interval_txt")).setValue("120");
        assertEquals(120, Common.getInt("update_interval", context, 0));
        assertEquals("2 hours", prefs.findPreference("interval_txt").getSummary());
        ((ListPreference) prefs.findPreference("sb_colour_txt")).setValue("Box");
        assertEquals(3, Common.getInt("sb_colour", context, 0));
        ((ListPreference) prefs.findPreference("radarRange")).setValue("3");
        assertEquals("128km", prefs.findPreference("radarRange").getSummary());

        ((ColorPickerPreference) prefs.findPreference("minWidgitColour")).onColorChanged(Color.MAGENTA);
        assertEquals(Color.MAGENTA, Common.getInt("minWidgitColour", context, 0));
        // The reset entry puts widgetbluetemp back, both as read through Common.getInt and as read
        // from the default shared preferences directly.
        tap(prefs, "reset_widget_colours");
        assertEquals(context.getColor(R.color.widgetbluetemp), Common.getInt("minWidgitColour", context, 0));
        assertEquals(context.getColor(R.color.widgetbluetemp),
                PreferenceManager.getDefaultSharedPreferences(context).getInt("minWidgitColour", 0));

        // Going back sets result code -2. Feeding that code to the drawer replaces the summary
        // with a new fragSummary instance.
        prefs.onBackPressed();
        assertEquals(-2, shadowOf(prefs).getResultCode());
        shadowOf(drawer).receiveResult(started, -2, null);
        idle();
        Fragment reloaded = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(reloaded instanceof fragSummary);
        assertNotSame(summary, reloaded);
    }

    @Test
    public void themePickerAndDarkModeRestyleTheScreens() {
        Preferences prefs = open();
        tap(prefs, "themeId");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView themes = dialog.findViewById(R.id.lvThemeSelect);
        String[] names = context.getResources().getStringArray(R.array.Themes);
        assertEquals(names.length, themes.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            TextView row = themes.getAdapter().getView(i, null, themes).findViewById(R.id.txtThemeName);
            assertEquals(names[i], row.getText().toString());
            // Every theme name in the picker is drawn white.
            assertEquals(Color.WHITE, row.getCurrentTextColor());
        }
        shadowOf(themes).performItemClick(2);
        // Confirming theme index 2 stores it as themeId. Preferences and then MainDrawer are
        // started afresh, and that index resolves to R.style.Belize.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("themeId", 0));
        assertEquals(Preferences.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainDrawer.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.style.Belize, Common.getThemeResId(context));

        ((ListPreference) prefs.findPreference("darkMode")).setValue("Dark");
        assertEquals(R.style.BelizeDark, Common.getThemeResId(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("superDark", true).commit();
        assertEquals(R.style.BelizeSuper, Common.getThemeResId(context));
        // Every theme in each of its three forms must resolve to a style, because 0 is never a
        // valid resource id.
        for (int i = 0; i < names.length; i++) {
            for (String form : new String[]{"", "Dark", "Super"}) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("themeId", i)
                        .putString("darkMode", form.isEmpty() ? "Light" : "Dark").putBoolean("superDark", form.equals("Super")).commit();
                assertNotEquals(names[i] + form, 0, Common.getThemeResId(context));
            }
        }
    }

    @Test
    public void aboutShowsTheAppNameVersionAndLinkedText() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("About Au Weather 2.51.20", ((TextView) about.findViewById(R.id.txtAboutTitle)).getText().toString());
        // At least one link span must be found in the body text.
        assertTrue(((TextView) about.findViewById(R.id.txtAboutText)).getUrls().length > 0);
    }
}
