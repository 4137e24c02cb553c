/*
 * Callback for the Google Play services security provider install. A failure is only logged as a
 * warning. On success, it logs and then builds a TLSv1.2 SSLContext and an engine from it.
 */
package com.calnerio.au_weather_pro.func;

import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import timber.log.Timber;

class TlsProviderInstallListener implements ProviderInstaller.ProviderInstallListener {

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {

        Timber.w("TLS provider install failed");
    }

    @Override
    public void onProviderInstalled() {

        Timber.i("TLS provider installed");

        try {
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            // Null arguments select the default key managers, trust managers and random source;
            // the context and engine are not kept anywhere.
            sc.init(null, null, null);
            sc.createSSLEngine();
        }
        catch (NoSuchAlgorithmException e)
        {
            Timber.e(e);
        }
        catch (KeyManagementException e)
        {
            Timber.e(e);
        }
    }
}
