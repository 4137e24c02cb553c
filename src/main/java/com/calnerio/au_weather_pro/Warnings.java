/*
 * Shows the weather warnings for one Australian state from a Bureau of Meteorology RSS feed. The
 * state comes from the "state" intent extra, and its suffix selects the feed URL. FeedLoadTask
 * downloads and parses the feed on a background thread through SaxHelper and RssHandler, which
 * append to the shared posts list. onPostExecute then attaches an RssAdapter over that list. The
 * feed's channel becomes the first entry, and tapping a row whose link differs from the feed URL
 * opens that link.
 */
package com.calnerio.au_weather_pro;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.func.Network;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import timber.log.Timber;

public class Warnings extends Activity {
    /**
     * RssHandler fills this list on the background thread, and the adapter reads it afterwards.
     * loadWarnings replaces it with a new list on each load.
     */
    public ArrayList<RssPost> posts = new ArrayList<>();
	Context mContext = this;
    public String feedUrl = null;		// warnings feed of the selected state
    ListView listView;
	private Activity activity = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_DeviceDefault);
		setContentView(R.layout.warnings);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		listView = findViewById(R.id.listView1);
		loadWarnings();
	}

	private void loadWarnings() {
		// Starting a new list keeps a refresh from appending to the old entries. The adapter on
		// screen keeps showing the old list until onPostExecute sets a new adapter.
		posts = new ArrayList<>();
		String state = null;
		try {
			state = this.getIntent().getStringExtra("state");
			if (state != null) {
				Timber.d("main onStart: intent state=%s", state);
			} else {
				Timber.d("Warnings: no state passed");
				return;
			}
		}
		catch (Exception ignored) {
			Timber.d("main onStart: no loc_id passed");
		}
		// Each check is a suffix match, and a later match would overwrite an earlier one. For
		// example "VIC" matches only the VIC check. feedUrl is not reset, so a refresh keeps the
		// URL found before.
		if (state.endsWith("NT")) {this.feedUrl = "http://www.bom.gov.au/fwo/IDZ00055.warnings_nt.xml";}
		if (state.endsWith("TAS")) {this.feedUrl = "http://www.bom.gov.au/fwo/IDZ00058.warnings_tas.xml";}
		if (state.endsWith("SA")) {this.feedUrl = "http://www.bom.gov.au/fwo/IDZ00057.warnings_sa.xml";}
		if (state.endsWith("QLD")) {this.feedUrl = "http://www.bom.gov.au/fwo/IDZ00056.warnings_qld.xml";}
		if (state.endsWith("VIC")) {this.feedUrl = "http://www.bom.gov.au/fwo/IDZ00059.warnings_vic.xml";}
		if (state.endsWith("NSW")) {this.feedUrl = "http://www.bom.gov.au/fwo/IDZ00054.warnings_nsw.xml";}
		if (state.endsWith("WA")) {this.feedUrl = "http://www.bom.gov.au/fwo/IDZ00060.warnings_wa.xml";}
		if (this.feedUrl == null) {
			Timber.d("Warnings: no feed found for state=%s", state);
			return;
		}

		// The load runs asynchronously. The click listener below is attached straight away, before
		// any posts arrive.
		FeedLoadTask loadTask = new FeedLoadTask(mContext);
		loadTask.execute(this.feedUrl);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			// The post of the row shown, which may be from the list before this load
			RssPost post = (RssPost) parent.getItemAtPosition(position);
			// Skips rows whose link is the feed itself, so those rows open nothing.
			if (!post.getLink().equals(feedUrl)) {
				Network.openUrl(post.getLink(), activity);
			}
		});
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		MenuItem item = menu.add(0, 1, 3, "Refresh");
		item.setIcon(R.drawable.ic_menu_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
			case 1:
				Timber.d("onOptionsItemSelected: refresh");
				loadWarnings();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Timber.d("Warnings.onStart");
	}

	@TargetApi(3)
	class FeedLoadTask extends AsyncTask <String, Void, String> {
		// Gets latest warnings on background thread
		private WeakReference<Context> contextRef;

		public FeedLoadTask(Context context) {
			contextRef = new WeakReference<>(context);
		}

		@Override
		protected String doInBackground(String... urls) {

			String result;
			SaxHelper saxHelper = null;
			try {
				saxHelper = new SaxHelper(urls[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Timber.e(e,"SAXHelper Error: %s", e.getMessage());
			}
			// null when the feed could not be loaded
			result = saxHelper.parse() != null ? "" : null;
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// If the weak reference has been cleared, nothing is shown at all.
			Context context = contextRef.get();
			if (context != null) {
				// A new adapter over the filled posts list; a channel row without items also shows a toast.
				listView.setAdapter(new RssAdapter(context, posts));

				// A null result means parse failed. Any posts parsed before the failure are still
				// shown in the list set above.
				if (result == null) {
					Toast.makeText(context, "Could not load warnings", Toast.LENGTH_LONG).show();
				} else if (posts.size() < 2) {
					Toast.makeText(context, "No warnings found", Toast.LENGTH_LONG).show();
				}
			}
		}
	}


	class SaxHelper {
		private URL url;
		HashMap<String, HashMap<String, String>> stuff = new HashMap<>();

		public SaxHelper(String urlString) throws MalformedURLException {
			Timber.d("SaxHelper: trying URL: '%s'",urlString);
			// Only builds the URL; nothing is fetched until parse is called.
			this.url = new URL(urlString.toString());
		}

		/**
		 * Parse or network errors are logged and null returned; posts added before the error remain.
		 */
		public RssHandler parse() {
			Timber.d("SaxHelper: parseContent");
			RssHandler handler = new RssHandler();
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader reader = sp.getXMLReader();
				try {
					// Do not resolve external entities of the downloaded feed
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				reader.setContentHandler(handler);
				// Try-with-resources closes the stream even when parsing throws.
				try (InputStream in = this.url.openStream()) {
					InputSource is = new InputSource(in);
					reader.parse(is);
				}
			} catch (Exception e) {Timber.e(e,"parseContent: %s", e.getMessage()); handler = null;}
			return handler;
		}
	}
	
	/**
	 * Collects channel-level fields into channelPost and item-level fields into currentPost. Each
	 * closing item tag appends the finished item. The closing channel tag inserts the channel post
	 * at index 0, so the list reads channel first, then the items in feed order.
	 */
	class RssHandler extends DefaultHandler {
		private boolean inItem = false;
		private boolean inChannel = false;
        private RssPost currentPost = new RssPost();
		private RssPost channelPost = new RssPost();
		StringBuilder chars = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String name, Attributes atts) {
			// The text buffer is reset at every start tag. An element that has children therefore
			// keeps only the text that follows its last child.
			this.chars = new StringBuilder();
			if (localName.equalsIgnoreCase("item")) {
				this.inItem = true;
			}
			if (localName.equalsIgnoreCase("channel")) {
				this.inChannel = true;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) {
			this.chars.append(new String(ch, start, length));
		}

		@Override
		public void endElement(String uri, String localName, String name) {
			Timber.d("RSSHandler endElement: "+localName+":"+this.chars.toString());
			if (localName.equalsIgnoreCase("title")) {
				if (inItem) currentPost.setTitle(chars.toString());
				if (inChannel && !inItem) channelPost.setTitle(chars.toString());
			}
			if (localName.equalsIgnoreCase("pubDate"))  {
				// pubDate text is stored as the post's description.
				if (inItem) currentPost.setDescription(chars.toString());
		        if (inChannel && !inItem) channelPost.setDescription(chars.toString());
		    }
		    if (localName.equalsIgnoreCase("thumbnail")) {
		    	if (inItem)currentPost.setThumbnailUrl(chars.toString());
		    	if (inChannel && !inItem)channelPost.setThumbnailUrl(chars.toString());
		    }
		    if (localName.equalsIgnoreCase("link")) {
		    	if (inItem)currentPost.setLink(chars.toString());
		        if (inChannel && !inItem) {
					Timber.d("RSSHandler endElement set link: %s", chars.toString());
					channelPost.setLink(chars.toString());
				}
		    }
		    // On a closing item tag the post is added and a fresh one is started, so the next item
		    // does not overwrite it.
		    if (localName.equalsIgnoreCase("item") && inItem) {
				Timber.d("RSSHandler add post: %s", currentPost.getTitle());
		        posts.add(currentPost);
		        currentPost = new RssPost();
		        this.inItem = false;
		    }
		    if (localName.equalsIgnoreCase("channel")) {
		    	posts.add(0,channelPost);
		    	this.inChannel = false;
		    	channelPost = new RssPost();
		    }
		}
	}
}
