/*
 * Renders each row of the favourites list from the fragFavourites that owns it. getView takes the
 * row's map from favourites.favouriteList by position, not from the data given to the constructor.
 * It fills the name, temperature, min and max text and a forecast icon. Typefaces, context and
 * resources also come from that fragment, so its fields must be set before rows are drawn. The
 * icon's drawable id also decides the background colour behind the icon.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calnerio.au_weather.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

class FavouritesAdapter extends SimpleAdapter {

    final fragFavourites favourites;

    /**
     * Colour values, not resource ids, applied unchanged to the min and max text of every row.
     */
    final int minColor;
    final int maxColor;


    FavouritesAdapter(fragFavourites favourites, Context context, List<? extends Map<String, ?>> data, final int resource, String[] from, int[] to,int minColor,int maxColor) {
        super(context, data, resource, from, to);
        this.favourites=favourites;
        this.minColor=minColor;
        this.maxColor=maxColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // track layout items
        ImageView imgIcon;
        TextView txtName;
        TextView txtTemp;
        TextView txtMin;
        TextView txtMax;

        int imgResId = 0;

        // Reuses the recycled row when the list offers one; only a null convertView inflates a new
        // favorite_item layout.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) favourites.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.favorite_item, null);
        }

        // name
        txtName = (TextView) v.findViewById(R.id.txtFavName);

        // the entity for this row

        HashMap<String, Object> entity;

        // A position beyond favouriteList, or a row that is not a HashMap, lands in the catch, and
        // the view is returned without any field being set.
        try {
            entity = (HashMap<String, Object>) favourites.favouriteList.get(position);
        } catch (Exception e) {
            Timber.e(e, "fragFavourites.loadFavourites: entities hashmap not found for pos=%s", position);
            return v;
        }

        txtName.setText(entity.get("city").toString());
        txtName.setTypeface(favourites.regularTypeface);

        // temp
        txtTemp = (TextView) v.findViewById(R.id.txtFavTemp);
        txtTemp.setText(entity.get("temp").toString());
        txtTemp.setTypeface(favourites.mediumTypeface);

        // min
        txtMin = (TextView) v.findViewById(R.id.txtFavMin);
        txtMin.setText(entity.get("min").toString());
        txtMin.setTypeface(favourites.mediumTypeface);
        txtMin.setTextColor(minColor);

        // max
        txtMax = (TextView) v.findViewById(R.id.txtFavMax);
        txtMax.setText(entity.get("max").toString());
        txtMax.setTypeface(favourites.mediumTypeface);
        txtMax.setTextColor(maxColor);

        // set image id and background color (the entity contains a drawable)

        // image
        imgIcon = (ImageView) v.findViewById(R.id.imgFavIcon);
        // The "icon" entry must hold an Integer drawable id; it sets both the image and the
        // background chosen below.
        imgResId = (Integer) entity.get("icon");
        imgIcon.setImageDrawable(favourites.context.getResources().getDrawable(imgResId));

        RelativeLayout relForecastImage = (RelativeLayout) v.findViewById(R.id.relForecastImage);

        // The blank drawable gets plain white; every other id is mapped to a colour resource by
        // Common.getBackgroundColorForImage.
        if (imgResId == R.drawable.blank) {
            // set background color to white for highlight in night view
            relForecastImage.setBackgroundColor(Color.WHITE);
        } else {

            relForecastImage.setBackgroundColor(favourites.getResources().getColor(Common.getBackgroundColorForImage(imgResId)));
        }

        return v;
    }

}
