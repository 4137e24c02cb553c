/*
 * Draws each entry of the theme picker in ThemeSelect. The row's position picks a name from the
 * Themes string array. That name finds a style and a colour resource, both named bgDark_ plus the
 * theme name, which set the row's text appearance and background.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calnerio.au_weather.R;

import java.util.List;
import java.util.Map;

class ThemeAdapter extends SimpleAdapter {

    final ThemeSelect select;
    final Context context;


    ThemeAdapter(ThemeSelect select, Context context, List<? extends Map<String, ?>> data, final int resource, String[] from, int[] to, Context themeContext) {
        super(context, data, resource, from, to);
        this.select = select;
        // Rows are inflated and resources read through this theme context, not the context given
        // to SimpleAdapter.
        this.context = themeContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.theme_item, null);
        }

        TextView txtThemeItem = (TextView) v.findViewById(R.id.txtThemeName);

        // get line item data by position
        String[] arrThemes = context.getResources().getStringArray(R.array.Themes);

        // Position indexes the Themes array rather than the adapter's data, so the data list must
        // not be longer than that array.
        String strTheme = arrThemes[position];

        // get theme style and color

        int styleId = select.dialogView.getResources().getIdentifier("bgDark_" + strTheme, "style", context.getPackageName());
        // getIdentifier returns 0 when no resource of that name exists, and getColor(0) then
        // throws, so every theme name needs a matching colour resource.
        int colorId = select.dialogView.getResources().getIdentifier("bgDark_" + strTheme, "color", context.getPackageName());

        txtThemeItem.setText(strTheme);
        txtThemeItem.setTextAppearance(context, styleId);
        txtThemeItem.setBackgroundColor(context.getResources().getColor(colorId));

        RelativeLayout lineItem = (RelativeLayout) v.findViewById(R.id.lineItem);

        return v;
    }


    @Override
    public boolean isEnabled(int pos) {
        return true;
    }

}
