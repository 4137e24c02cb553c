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

import com.calnerio.au_weather_pro.func.Network;

import es.dmoral.toasty.Toasty;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public final class Browser$getOkHttpWebViewClient$1 extends WebViewClient {

    public void onPageFinished(WebView view, String url) {
        ProgressBar bar = this.browser.getProgressBar();

        bar.setVisibility(View.GONE);
        view.clearCache(true);
        this.browser.setPageFinished(true);
    }

    @TargetApi(21)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response;
        if (this.browser.isPageFinished() && this.browser.isRadar()) {
            response = super.shouldInterceptRequest(view, this.browser.getUrl());
        } else {
            WebResourceRequest webResourceRequest = request;
            Uri uri = webResourceRequest.getUrl();

            String url = uri.toString();
            response = fetchResponse(url);
        }

        return response;
    }

    public WebResourceResponse shouldInterceptRequest( WebView view, String url) {
        return this.browser.isPageFinished() && this.browser.isRadar()?super.shouldInterceptRequest(view, url): fetchResponse(url);
    }

    public boolean shouldOverrideUrlLoading( WebView view,  String url) {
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
        try {
            OkHttpClient okHttpClient = Network.createHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            String trimmedUrl = url;

            trimmedUrl = trimmedUrl.trim();

            requestBuilder.url(trimmedUrl);
            String postData = this.browser.getPostData();
            if (postData.length() != 0) {
                String bodyData = browser.getPostData();

                RequestBody body = RequestBody.create(bodyData, MediaType.get("application/json; charset=utf-8"));
                requestBuilder.addHeader("Content-Type", "application/json");
                requestBuilder.method("POST", body);
                browser.setPostData("");
            }

            Request request = requestBuilder.build();
            Call call = okHttpClient.newCall(request);
            Response response = call.execute();
            String encoding = "utf-8";
            WebResourceResponse webResponse = new WebResourceResponse(null, encoding, response.body()!=null?response.body().byteStream():null);
            return webResponse;
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }

    }

    Browser$getOkHttpWebViewClient$1(Browser browser, Activity activity) {

        this.browser = browser;
        this.activity = activity;
    }

    final Activity activity;
    final Browser browser;
}
