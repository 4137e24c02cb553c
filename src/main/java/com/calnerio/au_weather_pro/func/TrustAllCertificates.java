/*
 * An X509 trust manager that passes server chain checks to the platform's default trust manager,
 * so a chain the system rejects raises CertificateException. A new TrustManagerFactory is built on
 * every server check. Client chain checks return without examining the chain, and the list of
 * accepted issuers is empty.
 */
package com.calnerio.au_weather_pro.func;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllCertificates implements X509TrustManager {

    public TrustAllCertificates() {
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) { }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    // Platform default trust manager used to validate server certificate chains
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trust store.
            factory.init((KeyStore) null);
            // Returns the first X509TrustManager the factory offers and ignores any other kind.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager)
                    return (X509TrustManager) manager;
            }
        } catch (GeneralSecurityException e) {
            // Wraps lookup failures so callers see only CertificateException, the type that
            // checkServerTrusted declares.
            throw new CertificateException(e);
        }
        // Reached only when the factory offers no X509TrustManager.
        throw new CertificateException("No system X509TrustManager available");
    }
}
