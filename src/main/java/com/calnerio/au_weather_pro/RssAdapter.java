/*
 * Feeds a list of RssPost items to a list view as rows of the rssrow layout. Each row view is
 * built once and its child views cached in a ViewHolder kept as the view's tag, so recycled rows
 * skip the lookups. Title and details get fonts loaded from assets once per adapter, the first row
 * keeps the layout's title colour, and later rows use another colour. Thumbnails are fetched by
 * ThumbnailTask off the UI thread; the URL stored as the ImageView's tag ties each download to the
 * row it was started for, so a recycled row ignores a late image.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnerio.au_weather.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import timber.log.Timber;

public class RssAdapter extends BaseAdapter {
	private ArrayList<RssPost> posts;
	/**
	 * Static, so the most recently built adapter's inflater is the one all adapters use.
	 */
	private static LayoutInflater inflater = null;
	private Context context;
    private Typeface regularFont;
    private Typeface mediumFont;

	RssAdapter(Context context, ArrayList<RssPost> posts) {
		// Save context
		this.context = context;
		// Save list of posts (excerpts)
		this.posts = posts;
		// View injector
		RssAdapter.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loaded here once so getView does not reload the asset fonts for every row.
        regularFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Regular.ttf");
        mediumFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Medium.ttf");
	}

	@Override
	public int getCount() {
		return this.posts.toArray().length;
	}

	@Override
	public Object getItem(int position) {
		// The RssPost this adapter shows at that position.
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not follow a post when the list changes.
		return position;
	}

	/**
	 * Reassigned on every getView call, so it holds only the holder of the row currently being
	 * bound.
	 */
	ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		URL url = null;



		if (convertView == null) {
			// Inflated without a parent, so the list sizes the row when it is added.
			view = inflater.inflate(R.layout.rssrow, null);
			
			holder = new ViewHolder();
			
			holder.titleView = view.findViewById(R.id.title);
			// Kept so row 0 can get its original colours back after being recycled from a later
			// row.
			holder.titleColors = holder.titleView.getTextColors();
			holder.detailsView = view.findViewById(R.id.details);
			holder.thumbView = view.findViewById(R.id.thumb);
	    	holder.digitView = view.findViewById(R.id.rlDigit1);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

    	// Hidden for every row, whether new or recycled.
    	holder.digitView.setVisibility(View.GONE);

		holder.titleView.setTypeface(mediumFont);
		holder.detailsView.setTypeface(regularFont);

		// Set listitem title
		if (position > 0) {

			// Only rows after the first get this colour. Row 0 gets the layout's colour back.
			holder.titleView.setTextColor(context.getResources()
					.getColor(R.color.bgDark_Alizarin));
		} else {
			// Restores the colours saved when the row was inflated.
			holder.titleView.setTextColor(holder.titleColors);
		}
		holder.titleView.setText(posts.get(position).getTitle());

		// Set listitem description
		holder.detailsView.setText(posts.get(position).getDescription());

		// Get url to thumbnail image
		try {
			String thumbUrl = posts.get(position).getThumbnailUrl();
			if (thumbUrl != null) {
				url = new URL(thumbUrl);
			} else {
				// A null thumbnail URL leaves url null, so the thumbnail view is hidden below; a
				// malformed one does the same after the catch.
				Timber.d("No thumbnail found for item #%s", position);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// Reset: a recycled row drops the thumbnail of the post it showed before
		holder.thumbView.setImageDrawable(null);
		// Set before the task starts; onPostExecute compares this exact URL object, e.g. a row
		// reused from post 3 for post 9 carries post 9's URL, so post 3's finished download is
		// dropped.
		holder.thumbView.setTag(url);
		if(url != null) {
			holder.thumbView.setVisibility(View.VISIBLE);
			new ThumbnailTask(holder.thumbView).execute(url);
		}
		else {
			holder.thumbView.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Downloads a row's thumbnail off the UI thread, and shows it if the row still shows that post.
	 */
	static class ThumbnailTask extends AsyncTask<URL, Void, Bitmap> {
		/**
		 * The task is static and holds only the ImageView, not the adapter.
		 */
		private final ImageView thumbView;
		private URL url;

		ThumbnailTask(ImageView thumbView) {
			this.thumbView = thumbView;
		}

		@Override
		protected Bitmap doInBackground(URL... urls) {
			url = urls[0];
			Bitmap bitmap = null;
			try (InputStream is = (InputStream) url.getContent()) {
				Drawable.createFromStream(is, "src");
			} catch (IOException e) {
				e.printStackTrace();
			}

			try (InputStream in = url.openConnection().getInputStream()) {
				// decodeStream gives null for data it cannot decode, and an IOException also
				// leaves null, so nothing is shown.
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Compared by reference, matching the URL object getView stored as the tag.
			if (bitmap != null && thumbView.getTag() == url) {
		        // Scale it to 72 x 72
		        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 72, 72, false);

				// The 72 x 72 scale ignores the source's aspect ratio and uses no filtering.
				thumbView.setImageBitmap(scaled);
			}
		}
	}

	public static class ViewHolder {
		public TextView titleView;
		public ColorStateList titleColors;
		public TextView detailsView;
		public ImageView thumbView;
		public ImageView digitView;
	}
}
