/*
 * Validates server certificate chains by looking up the system's default X509 trust manager on
 * every call and passing the chain to it. Any rejection or lookup failure surfaces as
 * CertificateException. Client chains are not examined, and no accepted issuers are reported.
 */
package com.calnerio.au_weather_pro.func;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllX509Manager implements X509TrustManager
{
    @Override
    public void checkClientTrusted(X509Certificate[] argChain, String authType) { }

    @Override
    public void checkServerTrusted(X509Certificate[] argChain, String authType) throws CertificateException {
        systemTrustManager().checkServerTrusted(argChain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    // Platform default trust manager used to validate server certificate chains
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore initialises the factory from the platform's default trust
            // store.
            factory.init((KeyStore) null);
            // Picks the first manager of X509 type; managers of any other type are skipped.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager)
                    return (X509TrustManager) manager;
            }
        } catch (GeneralSecurityException e) {
            // Converts algorithm and key store errors into CertificateException to fit the
            // checkServerTrusted signature.
            throw new CertificateException(e);
        }
        throw new CertificateException("No system X509TrustManager available");
    }
}
