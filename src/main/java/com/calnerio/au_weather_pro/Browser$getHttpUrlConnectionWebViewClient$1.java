package com.calnerio.au_weather_pro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import es.dmoral.toasty.Toasty;
import timber.log.Timber;

public final class Browser$getHttpUrlConnectionWebViewClient$1 extends WebViewClient {
    public void onPageFinished(WebView view, String url) {
        ProgressBar bar = this.browser.getProgressBar();
        bar.setVisibility(8);
        view.clearCache(true);
    }

    @TargetApi(21)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceRequest webResourceRequest = request;
        Uri uri = webResourceRequest.getUrl();

        String url = uri.toString();
        return fetchResponse(url);
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return fetchResponse(url);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ProgressBar bar = this.browser.getProgressBar();

        bar.setVisibility(View.VISIBLE);
        view.loadUrl(url);
        return true;
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Toasty.error(activity,"Error: " + description, Toast.LENGTH_SHORT,true).show();

        ProgressBar bar = this.browser.getProgressBar();

        bar.setVisibility(View.INVISIBLE);
    }

    private final WebResourceResponse fetchResponse(String url) {
        WebResourceResponse resp = null;

        try {
            URLConnection urlConnection = (new URL(url)).openConnection();
            Timber.d("getNewResponse");
            String postData = browser.getPostData();
            boolean hasPostData = false;
            if (postData.length() > 0) {
                hasPostData = true;
            }
            if (hasPostData) {

                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("charset", "utf-8");
                String lengthData = browser.getPostData();

                urlConnection.setRequestProperty("Content-Length", String.valueOf(lengthData.getBytes(StandardCharsets.UTF_8).length));
                urlConnection.setUseCaches(false);
                try (DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream())) {

                    String bodyData = browser.getPostData();
                    byte[] bytes = bodyData.getBytes(StandardCharsets.UTF_8);
                    wr.write(bytes);
                    browser.setPostData("");
                }


            }
            resp = new WebResourceResponse((String) null, "utf-8", urlConnection.getInputStream());
        } catch (Exception e) {
            // on failure return null so the WebView loads the request itself
        }
        return resp;
    }

    Browser$getHttpUrlConnectionWebViewClient$1(Browser browser, Activity activity) {
        this.browser = browser;
        this.activity = activity;
    }

    final Activity activity;
    final Browser browser;
}
