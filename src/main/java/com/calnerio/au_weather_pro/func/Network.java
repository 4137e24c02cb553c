/*
 * Keeps process-wide network state in static fields and shared Common fields, and offers the
 * request helpers built on that state. initialiseWwsUpdateSites fills Common.cachedList with
 * update-server base URLs, taken from the remote "failover_updates" setting plus both built-in
 * servers. It resets the stored preferred server at most once a day, then loads the AuPI entries.
 * postWws sends to the preferred server through sendRequest. On a non-200 result it walks the
 * cached list and stores the first server that answers 200 as the new preference. The class also
 * builds OkHttp clients with shared timeouts, and opens URLs in the in-app Browser activity or in
 * an external viewer.
 */
package com.calnerio.au_weather_pro.func;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.okhttp.OkHttpClient;
import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.Browser;
import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.NetworkRequestResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import es.dmoral.toasty.Toasty;
import timber.log.Timber;

/**
 * Provides network-related utilities and access to the update and AuPI servers.
 */
public class Network {

    /**
     * Cached key, shared by all callers in the process. It stays null until getApiKey or setApiKey
     * assigns it.
     */
    private static String apiKey;
    /**
     * Entries parsed from the AppBrain "aupi" setting, in setting order. It stays null until
     * loadAuPISites runs while Common.defaultReady is true, and each load replaces the whole list.
     */
    private static List<String> aupiSites;

    private Network() {
        // no-op
    }

    /**
     * The three values travel as the extras "url", "extra" and "postData" to the Browser activity.
     * With no connection, only a toast is shown and no activity starts.
     */
    public static void openBrowser(String url, String extra, String postData, Context context) {
        if (!Common.isNetworkConnected(context)) {
            Toast.makeText(context, "No data connection", Toast.LENGTH_SHORT).show();
            return;
        }
        Timber.d("Browse URL: %s | POST data: %s", url, postData);
        Intent i = new Intent();
        i.setClass(context, Browser.class);
        i.putExtra("url", url);
        i.putExtra("extra", extra);
        i.putExtra("postData", postData);
        context.startActivity(i);
    }

    /**
     * Starts an ACTION_VIEW intent for whatever app handles the URI. A failure to start it is
     * caught and shown as an error toast instead of propagating.
     */
    public static void openUrl(String url, Context context) {
        if (!Common.isNetworkConnected(context)) {
            Toasty.warning(context, "No data connection", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
        } catch (Exception e) {
            Toasty.error(context, "Could not open browser:\n" + e.getMessage());
        }
    }

    /**
     * Retrieves the current API key, reading it from the preferences on first use.
     */
    public static String getApiKey(Context context) {
        // Preferences are read only while the cache is null. A missing preference caches "", so
        // later calls return "" without reading again until setApiKey replaces it.
        if (apiKey == null) {
            apiKey = Common.getString("key", context, "");
        }
        return apiKey;
    }

    /**
     * Retrieves an AuPI key to use when making requests to the AuPI API.
     */
    public static String getAuPIKey(Context context) {
        String result = null;
        // The list is reloaded whenever it is null or empty, so every call retries while the
        // setting yields nothing. AppBrain is initialised first so its settings can be read.
        if (aupiSites == null || aupiSites.isEmpty()) {
            AppBrain.init(context);
            loadAuPISites();

        }
        // The entry returned is the last one in setting order; for "k1;k2;k3" it is "k3". With no
        // entries the result stays null.
        if (aupiSites != null && !aupiSites.isEmpty()) {
            // use the latest site
            result = aupiSites.get(aupiSites.size() - 1);
        }
        Timber.d("getAuPI using key=%s", result);
        return result;
    }

    /**
     * A null body means sendRequest opens no output stream, so the connection uses
     * HttpURLConnection's default GET.
     */
    public static NetworkRequestResult getRequest(final String requestURL) {
        return sendRequest(requestURL, null);
    }

    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore makes the factory use the platform's default trust
        // store. The method returns the first X509 manager it yields, or throws if none exists.
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    /**
     * Creates a new HTTP client for the current API version.
     */
    public static okhttp3.OkHttpClient createHttpClient() {
        // Below API 21 the client gets an explicitly built SSL context. Any exception during setup
        // is rethrown unchecked, so the caller gets no client at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // use the platform's default certificate checks with an explicit SSL context
            Timber.w("Using legacy OkHttp Client for API=%s", Build.VERSION.SDK_INT);
            try {
                X509TrustManager trustManager = defaultTrustManager();
                TrustManager[] trustManagers = new TrustManager[]{trustManager};

                // Install the default trust manager
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new SecureRandom());
                // Create an ssl socket factory with the default trust manager
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                okhttp3.OkHttpClient.Builder okHttpClientBuilder = new okhttp3.OkHttpClient.Builder();
                okHttpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
                okHttpClientBuilder.writeTimeout(15, TimeUnit.SECONDS);
                okHttpClientBuilder.readTimeout(15, TimeUnit.SECONDS);
                // okhttp3 takes the trust manager together with the socket factory made from it.
                okHttpClientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
                return okHttpClientBuilder.build();

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // On API 21 and above OkHttp's own TLS setup is used, with the same 10 s connect and 15 s
        // read/write timeouts.
        okhttp3.OkHttpClient.Builder okHttpClientBuilder = new okhttp3.OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(15, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(15, TimeUnit.SECONDS);
        return okHttpClientBuilder.build();

    }

    /*
     * Creates a client using the older OkHttp library.
     */
    public static OkHttpClient createOkHttpClient() {
        // Mirrors createHttpClient for the older OkHttp API. Its setSslSocketFactory takes only
        // the factory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // use the platform's default certificate checks with an explicit SSL context
            Timber.w("Using legacy OLD OkHttp Client for API=%s", Build.VERSION.SDK_INT);
            try {
                TrustManager[] trustManagers = new TrustManager[]{
                        defaultTrustManager()
                };

                // Install the default trust manager
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new SecureRandom());
                // Create an ssl socket factory with the default trust manager
                final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                final OkHttpClient newClient = new OkHttpClient();
                newClient.setConnectTimeout(10, TimeUnit.SECONDS);
                newClient.setWriteTimeout(15, TimeUnit.SECONDS);
                newClient.setReadTimeout(15, TimeUnit.SECONDS);

                newClient.setSslSocketFactory(sslSocketFactory);
                return newClient;

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        final OkHttpClient newClient = new OkHttpClient();
        newClient.setConnectTimeout(10, TimeUnit.SECONDS);
        newClient.setWriteTimeout(15, TimeUnit.SECONDS);
        newClient.setReadTimeout(15, TimeUnit.SECONDS);
        return newClient;
    }

    /**
     * When Common.defaultReady is false, aupiSites is left untouched, which may still be null.
     * Otherwise the list is replaced and the setting is split on ';' with empty pieces dropped, so
     * "k1;;k2;" gives [k1, k2]. If the setting is absent, split throws on null. The catch logs the
     * exception and leaves the new list empty.
     */
    private static void loadAuPISites() {
        if (!Common.defaultReady) {
            Timber.i("AuPI not initialised: non-free version");
            return;
        }
        String sites = AppBrain.getSettings().get("aupi");
        aupiSites = new ArrayList<>();
        try {

            String[] sitesList = sites.split(";");
            if (sitesList.length > 0) {
                for (String site : sitesList) {
                    if (site != null) {
                        if (!site.equals("")) {
                            Timber.d("Adding aupi site %s", site);
                            aupiSites.add(site);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Initialise viable wws sites.
     */
    public static void initialiseWwsUpdateSites(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Timber.i("Checking TLS API < 21");
            try {
                // Asks Play services to install an updated security provider asynchronously;
                // TlsProviderInstallListener receives the outcome. An exception here is only
                // logged, and site setup continues.
                ProviderInstaller.installIfNeededAsync(context, new TlsProviderInstallListener());
            } catch (Exception e) {
                Timber.e(e, "Error setting TLS provider");
            }
        } else {
            Timber.d("NOT Checking TLS API >= 21");
        }
        Calendar oneDayAgoCal = Calendar.getInstance();
        int checkInterval = 1;
        Timber.d("checkServerReset: interval (days)=%s", checkInterval);
        // The cutoff is now minus checkInterval days, i.e. 24 hours ago for an interval of 1.
        oneDayAgoCal.add(Calendar.DAY_OF_MONTH, checkInterval * -1);
        // Once a day the stored preferred site is reset to the primary. When no check has been
        // stored yet, the reset runs and stores the first check time.
        long lastUpdated = Common.getLong("last_server_check", context, 0);
        // A check stored 30 hours ago is older than the cutoff, so the preference is reset and the
        // current time stored. A check 5 hours ago leaves both unchanged. The default of 0 always
        // falls before the cutoff.
        if (lastUpdated < oneDayAgoCal.getTimeInMillis()) {
            Common.putString(context.getString(R.string.wws_updates), "https://primary.example/auweather", context);
            Common.putLong("last_server_check", Calendar.getInstance().getTimeInMillis(), context);
        } else {
            Timber.i("checkServerReset: not updating - last update less than " + checkInterval + "  days ago (updated=" + lastUpdated + " > (now-interval)=" + oneDayAgoCal.getTimeInMillis() + ")");
        }
        //get site list
        AppBrain.init(context);
        // When the remote setting is missing, the default lists both built-in servers, primary
        // first.
        String sites = AppBrain.getSettings().get("failover_updates", "https://primary.example/auweather;https://secondary.example/auweather");
        Timber.i("Network.initialiseWwsUpdateSites: retrieved widget_settings:%s", sites);

        // Both built-in servers end up in the list, appended after any remote entries. contains is
        // a substring test, so any entry containing the built-in URL text counts as present. A
        // setting naming one other server gives three entries, that server first.
        if (!sites.contains("https://primary.example/auweather")) {
            sites = sites + ";https://primary.example/auweather";
        }
        if (!sites.contains("https://secondary.example/auweather")) {
            sites = sites + ";https://secondary.example/auweather";
        }
        Timber.i("Network.initialiseWwsUpdateSites: using widget_settings:%s", sites);
        // The list is replaced before parsing, so from here on it is non-null. postWws uses null
        // to mean that initialisation has not happened yet.
        Common.cachedList = new ArrayList<>();
        try {

            String[] sitesList = sites.split(";");
            if (sitesList.length > 0) {
                for (String site : sitesList) {
                    if (site != null) {
                        if (!site.equals("")) {
                            Timber.i("Network.initialiseWwsUpdateSites: adding site %s", site);
                            Common.cachedList.add(site);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Network.initialiseWwsUpdateSites");
        }
        // Catches the case where parsing threw before adding anything, so postWws always has at
        // least the two built-in servers.
        if (Common.cachedList.isEmpty()) {
            Timber.w("Network.initialiseWwsUpdateSites: No sites found! Adding default...");
            Common.cachedList.add("https://primary.example/auweather");
            Common.cachedList.add("https://secondary.example/auweather");
        }

        loadAuPISites();
    }

    /**
     * Never throws: any exception is logged and the method returns what it has. The response stays
     * "" and the code stays -1 if the failure came before getResponseCode. HttpURLConnection's
     * getInputStream throws for error statuses, so non-2xx replies usually come back as -1.
     */
    private static NetworkRequestResult sendRequest(final String requestURL, final String requestBody) {
        String response = "";
        int responseCode = -1;

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(requestURL);
            urlConnection = (HttpURLConnection) url.openConnection();

            // A body is written only when it is non-empty, and enabling output turns the request
            // into a POST. Content-Length counts UTF-8 bytes, not chars: "é" is one char but two
            // bytes.
            if (requestBody != null && !requestBody.isEmpty()) {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", "" + requestBody.getBytes("utf-8").length);
                urlConnection.setUseCaches(false);

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream(), "utf-8");
                wr.write(requestBody);
                wr.flush();
                wr.close();
            }

            // Each line is trimmed and appended with no separator, so line breaks and edge
            // whitespace are lost. For example "{\n  \"a\":1\n}" becomes "{\"a\":1}".
            BufferedReader sr = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
            try {
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = sr.readLine()) != null) {
                    sb.append(line.trim());
                }
                response = sb.toString();
            } catch (Throwable t) {
                try {
                    sr.close();
                } catch (Throwable ignored) {
                    // ignored
                }
                throw t;
            }
            sr.close();

            responseCode = urlConnection.getResponseCode();
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            // Runs on success and failure alike, releasing the connection in both cases.
            if (urlConnection != null) urlConnection.disconnect();
        }

        return new NetworkRequestResult(response, responseCode);
    }

    /**
     * Performs an HTTP POST request.  Attempts to retry if HTTP status code is not 200 and
     * alternative server is available.
     */
    public static NetworkRequestResult postWws(String url, String content, Context context) {
        // Lazily fills the server list on the first post in the process.
        if (Common.cachedList == null) {
            Network.initialiseWwsUpdateSites(context);
        }
        // Starts from the first cached server, or the primary if the list is empty. A preference
        // stored under the wws_updates key then overrides that choice.
        String selectedUrl = "https://primary.example/auweather";
        if (!Common.cachedList.isEmpty()) {
            selectedUrl = Common.cachedList.get(0);
        }
        String urlKey = context.getString(R.string.wws_updates);

        SharedPreferences prefs = context.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE);
        selectedUrl = prefs.getString(urlKey, selectedUrl);

        NetworkRequestResult result = sendRequest(selectedUrl + url, content);
        // Retries follow list order and skip the server just tried. The first 200 is stored as the
        // preference, so the next post starts there. With preference B and list [A, B, C], the
        // order is B, A, C. If all fail, the last failed result is returned.
        if (result.responseCode != HttpURLConnection.HTTP_OK) {
            //retry with all sites
            if (!Common.cachedList.isEmpty()) {
                for (int i = 0; i < Common.cachedList.size(); i++) {
                    String site = Common.cachedList.get(i);
                    if (!site.equals(selectedUrl)) {
                        String newUrl = site + url;
                        Timber.i("postWws: retrieving failed: retry: %s", newUrl);
                        result = sendRequest(newUrl, content);
                        if (result.responseCode == HttpURLConnection.HTTP_OK) {
                            Common.putString(context.getString(R.string.wws_updates), site, context);
                            return result;
                        }
                    }
                }
            } else {
                // as last resort, try the fallback server once
                String newUrl = "https://secondary.example/auweather" + url;
                Timber.w("postWws: primary fail, try alt: %s", newUrl);
                // Reached only when the cached list is empty, so the secondary server is tried
                // once. It becomes the preference only if it answers 200.
                result = sendRequest(newUrl, content);
                if (result.responseCode == HttpURLConnection.HTTP_OK) {
                    Common.putString(context.getString(R.string.wws_updates), "https://secondary.example/auweather", context);
                }
            }
        }
        return result;
    }

    /**
     * Stores the provided API key and sets it in the local cache.
     */
    public static void setApiKey(String apiKey, Context context) {
        Timber.i("Setting API KEY");
        // The key is both persisted and cached, so getApiKey returns the new value without reading
        // preferences.
        Common.putString("key", apiKey, context);

        Network.apiKey = apiKey;
    }
}
