/*
 * A dialog preference that lists the theme names from the Themes array and stores the index of the
 * tapped theme as an int. onCreateDialogView builds one map per theme, hands the maps to
 * ThemeAdapter and records each tap in selectedIndex. onDialogClosed persists that index only when
 * OK is pressed.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnerio.au_weather.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThemeSelect extends DialogPreference {
    ListView listView;
    /**
     * The field starts at 0 and is not loaded from the stored value, so pressing OK without
     * tapping a row stores 0.
     */
    int selectedIndex = 0;
    View dialogView;

    public ThemeSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.theme_select);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    @Override
    protected View onCreateDialogView() {
        View v = super.onCreateDialogView();
        dialogView = v;
        listView = (ListView) v.findViewById(R.id.lvThemeSelect);

        Context context = dialogView.getContext();
        ArrayList<Map<String, String>> list = new ArrayList<>();
        dialogView.getContext();
        String[] themes = dialogView.getResources().getStringArray(R.array.Themes);
        // The maps are built in the same order as the array, so a list position is also the
        // theme's index in Themes.
        for (int k = 0; k < themes.length; k++) {
            Map<String, String> item = new HashMap<>();
            item.put("themeName", themes[k]);
            list.add(item);
        }
        ThemeAdapter adapter = new ThemeAdapter(this, context, list, R.layout.theme_item,
        		new String[] {"theme"},
        				new int[] {R.id.txtThemeName}, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the choice; nothing is saved until the dialog closes.
                selectedIndex = position;
            }
        });
        return v;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancel or dismiss leaves the stored theme index unchanged.
        if (positiveResult) {
            persistInt(selectedIndex);
        }
    }
}
