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

import n.w;

import okhttp3.internal.connection.Transmitter;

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
            n.x okHttpClient = Network.createHttpClient();
            n.a0.a requestBuilder = new n.a0.a();
            String trimmedUrl = url;

            trimmedUrl = trimmedUrl.trim();

            requestBuilder.g(trimmedUrl);
            String postData = this.browser.getPostData();
            if (postData.length() != 0) {
                n.c0.a bodyFactory = n.c0.a_4;
                String bodyData = browser.getPostData();

                n.c0 body = bodyFactory.a(bodyData, w.d("application/json; charset=utf-8"));
                requestBuilder.a("Content-Type", "application/json");
                requestBuilder.e("POST", body);
                browser.setPostData("");
            }

            n.a0 request = requestBuilder.b();
            n.z call = new n.z(okHttpClient, request, false,null);
            n.z.a(call, new Transmitter(okHttpClient, call));
            n.d0 response = call.b();
            String encoding = "utf-8";
            WebResourceResponse webResponse = new WebResourceResponse((String)null, encoding, response.a()!=null?response.a().b().o0():null);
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
