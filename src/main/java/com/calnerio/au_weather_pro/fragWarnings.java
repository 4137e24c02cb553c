/*
 * Shows, as a list, the weather warnings feed for the state given in the fragment arguments.
 * Whenever the fragment becomes visible with a context, it checks connectivity, picks a feed
 * address from the state's suffix, clears rssPosts and starts a WarningsLoadTask. The task's
 * FeedLoader streams the feed into a SAX FeedHandler. The handler appends one RssPost per item to
 * the shared rssPosts list and inserts the channel's own post at the front. onPostExecute then
 * binds that list to the ListView and reports a failure or an empty feed, and tapping a row opens
 * its link.
 */
package com.calnerio.au_weather_pro;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.func.Network;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import es.dmoral.toasty.Toasty;
import timber.log.Timber;

public class fragWarnings extends Fragment {

    /**
     * Filled by FeedHandler on the background thread and read by the adapter in onPostExecute; it
     * is replaced with a new list before each load.
     */
    public ArrayList<RssPost> rssPosts = new ArrayList<>();
    /**
     * Chosen by the state suffix and not cleared between loads, so a state that matches no suffix
     * reuses an earlier address, or loads nothing if none was chosen yet.
     */
    public String feedUrl = null;
    ListView listView;
    ProgressDialog progressDialog;
    String state;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // inflation
        Common.onStartupNoop();
        View view = inflater.inflate(R.layout.warnings, container, false);
        listView = view.findViewById(R.id.listView1);

        //get arguments from parent activity
        Bundle args = getArguments();
        state = args.getString("state");

        // Without a state, context stays null, and setUserVisibleHint then never loads, since it
        // needs a context.
        if (state==null){
            return view;
        }
        // Setting context is what enables loading in setUserVisibleHint, so a load cannot start
        // before the view has been created.
        context = getActivity();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Common.onStartupNoop();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs on every change to visible, so each time the user returns to this page the feed is
        // fetched again and the list is rebuilt.
        if (isVisibleToUser && context!=null) {

            if (!Common.isNetworkConnected(getActivity())) {
                Toasty.info(context, "no internet connection", Toast.LENGTH_LONG).show();
                return;
            }

            if (state == null) {
                Toasty.warning(context, "unknown state", Toast.LENGTH_SHORT).show();
                return;
            }

            rssPosts = new ArrayList<RssPost>();
            // The match is on suffixes, and no two of these suffixes overlap, so at most one
            // address is chosen per call.
            if(state.endsWith("NT")){
                feedUrl = "http://www.bom.gov.au/fwo/IDZ00055.warnings_nt.xml";
            }
            if(state.endsWith("TAS")){
                feedUrl = "http://www.bom.gov.au/fwo/IDZ00058.warnings_tas.xml";
            }
            if(state.endsWith("SA")){
                feedUrl = "http://www.bom.gov.au/fwo/IDZ00057.warnings_sa.xml";
            }
            if(state.endsWith("QLD")){
                feedUrl = "http://www.bom.gov.au/fwo/IDZ00056.warnings_qld.xml";
            }
            if(state.endsWith("VIC")){
                feedUrl = "http://www.bom.gov.au/fwo/IDZ00059.warnings_vic.xml";
            }
            if(state.endsWith("NSW")){
                feedUrl = "http://www.bom.gov.au/fwo/IDZ00054.warnings_nsw.xml";
            }
            if(state.endsWith("WA")){
                feedUrl = "http://www.bom.gov.au/fwo/IDZ00060.warnings_wa.xml";
            }

            if (feedUrl != null) {
                new WarningsLoadTask(context).execute(new String[]{feedUrl});
                // The listener is set again on every load, replacing the previous one.
                listView.setOnItemClickListener((parent, v, position, id) -> {
                    // The post of the row shown, which may be from the list before this load
                    RssPost post = (RssPost) parent.getItemAtPosition(position);
                    if(!post.getLink().equals(feedUrl)){
                        Network.openUrl(post.getLink(), context);
                    }
                });
            }


        }
    }

    @TargetApi(3)
    class WarningsLoadTask extends AsyncTask {

        /**
         * Held weakly so that the task does not keep the activity alive; if the context has been
         * collected, onPostExecute skips all UI work.
         */
        private WeakReference<Context> contextRef;

        public WarningsLoadTask(Context context){
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            FeedLoader feedLoader = null;
            try {
                feedLoader = new FeedLoader(((String[])params)[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Common.logHandledError("SAXHelper Error: "+e.getMessage(), e);
            }
            // The handler adds posts to rssPosts directly during parsing. A null result means the
            // feed could not be loaded.
            FeedHandler handler = feedLoader.parseFeed();
            return handler != null ? "" : null;
        }

        @Override
        protected void onPostExecute(Object res) {
            String result = (String)res;
            final Context context = contextRef.get();

            if(context != null) {
                // The adapter is set even after a failure, so any posts parsed before the error
                // are still listed.
                listView.setAdapter(new RssAdapter(context, rssPosts));
                try {
                    // carefully dismiss the dialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    Timber.w(e);
                } finally {
                    // nullify dialog
                    progressDialog = null;
                }

                // The channel post is inserted at index 0 when the channel ends, so a feed without
                // items leaves that row alone.
                if (result == null) {
                    Toast.makeText(context, "Could not load warnings", Toast.LENGTH_LONG).show();
                } else if(rssPosts.size() < 2) {
                    Toast.makeText(context, "No warnings found", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Wraps one feed address; the constructor builds the URL and throws MalformedURLException on a
     * bad address.
     */
    class FeedLoader {
        private URL url;

        public FeedLoader(String url) throws MalformedURLException {
            new HashMap<String, String>();
            String.format("SaxHelper: trying URL: '%s'", url);
            Common.onStartupNoop();
            this.url = new URL(url.toString());
        }

        /**
         * Builds a fresh FeedHandler for each call and parses the stream with it synchronously,
         * which is why it runs inside WarningsLoadTask rather than on the main thread.
         */
        public FeedHandler parseFeed(){
            Common.onStartupNoop();
            FeedHandler handler = new FeedHandler();
            try{
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                // never resolve external entities from the feed
                reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                reader.setContentHandler(handler);
                // Any network or parse error is logged and null returned; rssPosts keeps
                // whatever was parsed before the failure.
                try (InputStream in = url.openStream()) {
                    InputSource source = new InputSource(in);
                    reader.parse(source);
                }
            }catch(Exception ex){
                Common.logHandledError("parseContent: "+ex.getMessage(), ex);
                handler = null;
            }
            return handler;
        }
    }


    /**
     * SAX callbacks that turn RSS elements into RssPost objects. The inChannel and inItem flags
     * route each field either to the current item post or to the channel post, and pubDate is
     * stored as the description.
     */
    class FeedHandler extends DefaultHandler{

        private RssPost itemPost = new RssPost();
        private RssPost channelPost = new RssPost();

        private boolean inChannel = false;
        private boolean inItem = false;

        /**
         * Reset at every start tag, so at an end tag it holds the text since the last opening tag,
         * which for a leaf element is its full text.
         */
        StringBuffer textBuffer = new StringBuffer();

        @Override
        public void characters(char ch[], int start, int length) throws SAXException {
            textBuffer.append(new String(ch, start, length));
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            String contents = textBuffer.toString();
            Common.onStartupNoop();

            if(localName.equalsIgnoreCase("title")){
                if(inItem){
                    itemPost.setTitle(textBuffer.toString());
                }
                if(inChannel && !inItem){
                    channelPost.setTitle(textBuffer.toString());
                }
            }

            if(localName.equalsIgnoreCase("pubDate")){
                if(inItem){
                    itemPost.setDescription(textBuffer.toString());
                }
                if(inChannel && !inItem ){
                    channelPost.setDescription(textBuffer.toString());
                }
            }

            if(localName.equalsIgnoreCase("thumbnail")){
                if(inItem){
                    itemPost.setThumbnailUrl(textBuffer.toString());
                }
                if(inChannel && !inItem ){
                    channelPost.setThumbnailUrl(textBuffer.toString());
                }
            }

            if(localName.equalsIgnoreCase("link")){
                if(inItem){
                    itemPost.setLink(textBuffer.toString());
                }
                if(inChannel && !inItem ){
                    textBuffer.toString();
                    channelPost.setLink(textBuffer.toString());
                }
            }

            // An item is saved only while inItem is set, and then a fresh post is started for the
            // next item.
            if(localName.equalsIgnoreCase("item")){
                if(inItem){
                    String p = itemPost.getTitle();
                    rssPosts.add(itemPost);
                    itemPost = new RssPost();
                    inItem = false;
                }
            }

            // Example: for a channel titled "A" with items "B" and "C", B and C are appended as
            // each item closes, and then A is inserted at index 0, giving [A, B, C].
            if(localName.equalsIgnoreCase("channel")){
                rssPosts.add(0, channelPost);
                inChannel = false;
                channelPost = new RssPost();
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            // Clearing here drops any text between elements, such as whitespace, before the new
            // element's content arrives.
            textBuffer = new StringBuffer(); //reset
            if(localName.equalsIgnoreCase("item")){
                inItem = true;
            }

            if(localName.equalsIgnoreCase("channel")){
                inChannel = true;
            }
        }

    }

}
