/*
 * Shows a web page named by intent extras in a WebView, optionally sending a POST body, with menu
 * items that reopen the page for other time spans. onResume reads the extras "url", "postData" and
 * "extra", sets the station id and radar and chart flags, logs an analytics event and calls
 * setUpWebView, which picks one of two WebViewClient subclasses. Both clients fetch intercepted
 * requests themselves, one through URLConnection and one through OkHttp, sending the shared
 * postData once as a JSON body and then emptying it. The OkHttp client also reads pageFinished,
 * which its onPageFinished sets and refresh clears.
 */
package com.calnerio.au_weather_pro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.func.Network;
import com.calnerio.au_weather_pro.func.Radar;

import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import es.dmoral.toasty.Toasty;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.util.EncodingUtils;

import timber.log.Timber;

public final class Browser extends AppCompatActivity {
    /**
     * Parsed from an "extra" that starts with "station:"; stays 0 when no such extra arrives or
     * the number does not parse.
     */
    private int stationId;
    private ProgressBar progressBar;
    private boolean isChart;
    private boolean isRadar;
    /**
     * Empty until onResume reads the "url" extra; chart detection, the menu items and both loading
     * paths all test this value.
     */
    private String url = "";
    private WebView webView;
    /**
     * Set by the OkHttp client once a page finishes and cleared by refresh; it decides whether
     * that client keeps fetching requests itself.
     */
    private boolean pageFinished;
    /**
     * Body for the next intercepted request; whichever client sends it empties it, so later
     * requests on the page go out without a body.
     */
    private String postData = "";

    public final WebView getWebView() {
        return webView;
    }

    public final ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Read by both clients on each intercepted request; a non-empty value turns that request into
     * a POST.
     */
    public final String getPostData() {
        return postData;
    }

    public final String getUrl() {
        return url;
    }

    public final boolean isRadar() {
        return isRadar;
    }

    public final void setPageFinished(boolean pageFinished) {
        this.pageFinished = pageFinished;
    }

    public final void setPostData(String postData) {
        this.postData = postData;
    }

    public final boolean isPageFinished() {
        return pageFinished;
    }

    /**
     * Called from onResume and from refresh; it shows the progress bar, which the chosen client
     * hides again in onPageFinished or onReceivedError.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private final void setUpWebView() {
        progressBar.setVisibility(View.VISIBLE);
        this.webView.clearCache(true);
        // Radar pages get the URLConnection client and all other pages the OkHttp client.
        if (this.isRadar) {
            Timber.i("Radar: old webview");
            webView.setWebViewClient(new HttpUrlConnectionWebViewClient(this, this));
        } else {
            webView.setWebViewClient(new OkHttpWebViewClient(this, this));
        }
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Timber.d("Setting webview MIXED_CONTENT_ALWAYS_ALLOW");
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        } else {
            Timber.w("NOT Setting webview MIXED_CONTENT_ALWAYS_ALLOW");
        }
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // A null or empty postData gives a plain GET load; otherwise the body goes out through
        // postUrl as UTF-8 bytes.
        if(TextUtils.isEmpty(postData))
        {
            Timber.i("Browser: loading %s", this.url);
            webView.loadUrl(this.url);
        } else {
            Timber.i("loadUrl: with post data...%s: %s", this.url, this.postData);
            webView.postUrl(this.url, EncodingUtils.getBytes(postData, "UTF-8"));
            // Only POST loads start the redraw loop, which reposts itself every second until the
            // activity is finishing.
            webView.post(new WebViewRedraw(this));
        }
    }


    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(Common.getThemeResId(this));
        setContentView(R.layout.browser);

        this.webView = findViewById(R.id.webView);

        // support toolbar
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(AppCompatResources.getDrawable(toolbar.getContext(), R.drawable.ic_action_arrow_back_w));
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);

        // The back arrow closes the activity rather than navigating inside the WebView.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        Timber.i("Browser: set action bar background");
        boolean testMode = Flavour.testMode;

        progressBar = findViewById(R.id.pgBrowser);

        super.onCreate(savedInstanceState);


    }

    /**
     * Item ids here match the cases in onOptionsItemSelected: 5 to 8 reopen the chart for other
     * spans, 10 to 13 reopen the history table, and 1 reloads.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        if (this.url.contains("chart")) {
            menu.add(Menu.NONE, 5, 0, "24 hours");
            menu.add(Menu.NONE, 6, 0, "48 hours");
            menu.add(Menu.NONE, 7, 0, "72 hours");
            menu.add(Menu.NONE, 8, 0, "5 days");
        }

        // History span items appear only when Common.defaultReady is true and the url contains
        // "history/table"; a toast then explains the sorting.
        if (Common.defaultReady) {
            if (this.url.contains("history/table")) {
                Toasty.info(this,"Tap headers to sort").show();
                menu.add(Menu.NONE, 10, 0, "24 hours");
                menu.add(Menu.NONE, 11, 0, "48 hours");
                menu.add(Menu.NONE, 12, 0, "72 hours");
                menu.add(Menu.NONE, 13, 0, "5 days");
            }
        }

        menu.add(Menu.NONE, 1, 0, "Refresh").setIcon(R.drawable.ic_menu_refresh);
        return result;
    }

    /**
     * Span items open a new screen through StationData and then finish this one; every case except
     * refresh then falls through to the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case 1:
                Timber.d("onOptionsItemSelected: refresh");
                // Clearing pageFinished makes the OkHttp client fetch the reloaded requests itself
                // again.
                this.pageFinished = false;
                // the page's post data again, as the first load sent it
                this.postData = getIntent().getExtras().getString("postData");
                setUpWebView();
                return true;
            case 21:
                Radar.fetchRadarImage(this.stationId, "1", Common.appContext);
                finish();
                break;
            case 22:
                Radar.fetchRadarImage(this.stationId, "2", Common.appContext);
                finish();
                break;
            case 23:
                Radar.fetchRadarImage(this.stationId, "3", Common.appContext);
                finish();
                break;
            case 24:
                Radar.fetchRadarImage(this.stationId, "4", Common.appContext);
                finish();
                break;
            case 5:
                StationData.openChart(this.stationId, "24", this);
                finish();
                break;
            case 6:
                StationData.openChart(this.stationId, "48", this);
                finish();
                break;
            case 7:
                StationData.openChart(this.stationId, "72", this);
                finish();
                break;
            case 8:
                // The "5 days" item passes "120" because 5 × 24 = 120 hours; the other items pass
                // their hour count directly.
                StationData.openChart(this.stationId, "120", this);
                finish();
                break;
            case 10:
                StationData.openHistory(this.stationId, "24", this);
                finish();
                break;
            case 11:
                StationData.openHistory(this.stationId, "48", this);
                finish();
                break;
            case 12:
                StationData.openHistory(this.stationId, "72", this);
                finish();
                break;
            case 13:
                StationData.openHistory(this.stationId, "120", this);
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * Pages that are not charts load about:blank and finish on pause, so leaving them closes the
     * screen; chart pages stay open and resume.
     */
    public void onPause() {

        if (!this.isChart) {
            if (this.webView != null) {
                WebView view = this.webView;
                view.loadUrl("about:blank");
            }
            finish();
        }
        super.onPause();
    }

    /**
     * Runs on every resume, so the extras are read again and the page is reloaded each time the
     * activity returns to the front.
     */
    public void onResume() {
        super.onResume();
        Timber.i("Browser: preparing to load url");

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();


        // The "url" extra is expected here; later calls use contains on it.
        this.url = extras.getString("url");
        this.postData = extras.getString("postData");
        String extra = extras.getString("extra");
        Timber.d("Browse: extra=%s", extra);

        if (extra != null) {

            if (extra.startsWith("station:")) {
                // For example "station:1234" leaves "1234", giving stationId 1234; "station:abc"
                // logs an error and keeps the previous id.
                String stationText = extra.replace("station:", "");
                try {
                    stationId=Integer.parseInt(stationText);
                } catch (Exception e) {
                    Timber.e(e, "Browser: could not parse station int");
                }
            }


            // Only ever set to true here, so a radar flag persists for the activity's lifetime.
            if (extra.startsWith("radar:")) {
                this.isRadar = true;
            }
        }

        // The chart flag also decides whether onPause finishes the activity.
        if (this.url.contains("chart")) {
            this.isChart = true;
        }

        // The event name carries the flags, for example "Browse: isRadar=true isChar=false".
        String eventName = String.format("Browse: isRadar=%s isChar=%s", isRadar, isChart);

        // Analytics failures are caught and logged so the page still loads.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id","Browser");
            bundle.putString("item_name", "Create");
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            analytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            Timber.w(e, "Error logging analytics");
        }

        Timber.i("Loading url=%s%nisRadar=%s isChar=%s", this.url, isRadar, isChart);
        this.setUpWebView();
    }

    /**
     * Keeps the WebView repainting after a POST load by invalidating it and scheduling itself
     * again.
     */
    static final class WebViewRedraw implements Runnable {

        WebViewRedraw(Browser browser) {

            this.browser = browser;
        }

        public void run() {
            WebView view = this.browser.getWebView();
            view.invalidate();
            // The loop ends once the activity is finishing; otherwise it reposts itself one second
            // later.
            if (!this.browser.isFinishing()) {
                view = this.browser.getWebView();
                // keep redrawing once a second until the activity finishes
                view.postDelayed(this, 1000L);
            }

        }

        final Browser browser;
    }

    /**
     * Client used for radar pages; it fetches every intercepted request through URLConnection.
     */
    static final class HttpUrlConnectionWebViewClient extends WebViewClient {
        /**
         * Hides the progress bar and clears the cache but, unlike the OkHttp client, never sets
         * pageFinished.
         */
        public void onPageFinished(WebView view, String url) {
            ProgressBar bar = this.browser.getProgressBar();
            bar.setVisibility(View.GONE);
            view.clearCache(true);
        }

        @TargetApi(21)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return fetchResponse(request.getUrl().toString());
        }

        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return fetchResponse(url);
        }

        /**
         * Returning true after loading the link here keeps navigation inside this WebView and
         * shows the progress bar for the new page.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ProgressBar bar = this.browser.getProgressBar();

            bar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        /**
         * Shows the error description in a toast and hides the progress bar so it does not spin
         * after a failed load.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toasty.error(activity,"Error: " + description, Toast.LENGTH_SHORT,true).show();

            ProgressBar bar = this.browser.getProgressBar();

            bar.setVisibility(View.INVISIBLE);
        }

        /**
         * Returns the connection's stream as the page response, or null if any step throws, which
         * leaves the WebView to load the request itself.
         */
        private final WebResourceResponse fetchResponse(String url) {
            WebResourceResponse resp = null;

            try {
                URLConnection urlConnection = (new URL(url)).openConnection();
                Timber.d("getNewResponse");
                String postData = browser.getPostData();
                if (postData.length() > 0) {

                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("charset", "utf-8");
                    // Content-Length counts UTF-8 bytes, not characters, so "é" adds 2 to the
                    // length.
                    urlConnection.setRequestProperty("Content-Length", String.valueOf(postData.getBytes(StandardCharsets.UTF_8).length));
                    urlConnection.setUseCaches(false);
                    try (DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream())) {
                        wr.write(postData.getBytes(StandardCharsets.UTF_8));
                        // The body is emptied after the first write so the page's follow-up
                        // requests go out without one.
                        browser.setPostData("");
                    }


                }
                // The MIME type is left null with a UTF-8 encoding; getInputStream is the call
                // that sends the request and reads the reply.
                resp = new WebResourceResponse(null, "utf-8", urlConnection.getInputStream());
            } catch (Exception e) {
                // on failure return null so the WebView loads the request itself
            }
            return resp;
        }

        HttpUrlConnectionWebViewClient(Browser browser, Activity activity) {
            this.browser = browser;
            this.activity = activity;
        }

        final Activity activity;
        final Browser browser;
    }

    /**
     * Default client for non-radar pages; it fetches requests through OkHttp until a radar page
     * has finished loading.
     */
    static final class OkHttpWebViewClient extends WebViewClient {

        public void onPageFinished(WebView view, String url) {
            ProgressBar bar = this.browser.getProgressBar();

            bar.setVisibility(View.GONE);
            view.clearCache(true);
            // Marks the page done, which changes how this client handles later requests when the
            // page is a radar page.
            this.browser.setPageFinished(true);
        }

        @TargetApi(21)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response;
            // Once a radar page has finished, the base WebViewClient handles the activity's url,
            // whose default is null so the WebView loads it; before that every request goes
            // through fetchResponse.
            if (this.browser.isPageFinished() && this.browser.isRadar()) {
                response = super.shouldInterceptRequest(view, this.browser.getUrl());
            } else {
                response = fetchResponse(request.getUrl().toString());
            }

            return response;
        }

        public WebResourceResponse shouldInterceptRequest( WebView view, String url) {
            return this.browser.isPageFinished() && this.browser.isRadar()?super.shouldInterceptRequest(view, url): fetchResponse(url);
        }

        /**
         * Loads the clicked link in this WebView and shows the progress bar until onPageFinished
         * hides it.
         */
        public boolean shouldOverrideUrlLoading( WebView view,  String url) {
            ProgressBar bar = this.browser.getProgressBar();

            bar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        /**
         * Same handling as the other client: a toast with the description, then the progress bar
         * is hidden.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toasty.error(activity,"Error: " + description, Toast.LENGTH_SHORT,true).show();

            ProgressBar bar = this.browser.getProgressBar();
            bar.setVisibility(View.INVISIBLE);
        }

        /**
         * Builds a client from Network.createHttpClient for each request and trims the URL before
         * use.
         */
        private final WebResourceResponse fetchResponse(String url) {
            try {
                OkHttpClient okHttpClient = Network.createHttpClient();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url.trim());
                String postData = this.browser.getPostData();
                if (postData.length() != 0) {
                    // A non-empty postData turns the request into a JSON POST, and the field is
                    // emptied so only the first request carries it.
                    RequestBody body = RequestBody.create(postData, MediaType.get("application/json; charset=utf-8"));
                    requestBuilder.addHeader("Content-Type", "application/json");
                    requestBuilder.method("POST", body);
                    browser.setPostData("");
                }

                Response response = okHttpClient.newCall(requestBuilder.build()).execute();
                // A missing response body gives a WebResourceResponse with a null stream; any
                // exception is logged and null is returned, letting the WebView fetch the URL
                // itself.
                return new WebResourceResponse(null, "utf-8", response.body()!=null?response.body().byteStream():null);
            } catch (Exception e) {
                Timber.e(e);
                return null;
            }

        }

        OkHttpWebViewClient(Browser browser, Activity activity) {

            this.browser = browser;
            this.activity = activity;
        }

        final Activity activity;
        final Browser browser;
    }
}
