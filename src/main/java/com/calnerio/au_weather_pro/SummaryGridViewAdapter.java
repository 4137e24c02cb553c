/*
 * Binds a list of SummaryItem entries to grid cells. The constructor resolves a condensed Roboto
 * typeface and the current theme's dark background colour once. getView then reuses or inflates a
 * cell, paints its image container with that colour, and fills in the item's summary text and icon
 * bitmap. The theme is the "themeId" shared preference, used as an index into the Themes string
 * array.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnerio.au_weather.R;

import java.util.ArrayList;

public class SummaryGridViewAdapter extends ArrayAdapter<SummaryItem> {
	Context context;
	int layoutResId;
	/**
	 * The constructor replaces this with the caller's list, so the adapter and its ArrayAdapter
	 * base read the same list object that the caller holds.
	 */
	ArrayList<SummaryItem> items = new ArrayList<>();
	/**
	 * These view fields are overwritten on every getView call, so they only ever point at the cell
	 * that was bound last.
	 */
	TextView summaryView;
	ImageView iconView;
	ImageView badgeView;
	RelativeLayout imageContainer;
	private Typeface typeface;
	private int themeId;
	private int backgroundColorId;
	private int backgroundColor;

	public SummaryGridViewAdapter(Context context, int layoutResourceId,
								  ArrayList<SummaryItem> data) {
		super(context, layoutResourceId, data);
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.items = data;
		Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
		Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		themeId = prefs.getInt("themeId", 0);
		// themeId must be a valid index into Themes. Index 0 picks the first theme name, and the
		// colour resource looked up is "bgDark_" followed by that name.
		String themeName = Common.appContext.getResources().getStringArray(R.array.Themes)[themeId];
		// getIdentifier returns 0 when no colour of that name exists, and getColor(0) then throws
		// Resources.NotFoundException.
		backgroundColorId = Common.appContext.getResources()
				.getIdentifier("bgDark_" + themeName, "color", Common.appContext.getPackageName());
		this.backgroundColor = Common.appContext.getResources().getColor(backgroundColorId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled convertView is reused as is. Only a new cell is inflated, and it is inflated
		// without a parent.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResId, null);
		}
		summaryView = row.findViewById(R.id.txtSummary);
		iconView = row.findViewById(R.id.imgSummaryIcon);
		badgeView = row.findViewById(R.id.imgSummaryBadge);
		imageContainer = row.findViewById(R.id.relSummaryImage);

		imageContainer.setBackgroundColor(backgroundColor);

		summaryView.setTypeface(typeface);

		SummaryItem item = items.get(position);

		summaryView.setText(item.summary);
		// A new bitmap is decoded on every bind. item.iconId must be a drawable resource id.
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), item.iconId);
		iconView.setImageBitmap(image);
		// The icon carries item.id as its tag, so code that gets hold of the icon view can tell
		// which item it shows.
		iconView.setTag(item.id);
		// The cell itself takes neither clicks nor focus.
		row.setClickable(false);
		row.setFocusable(false);

		return row;
	}
}
