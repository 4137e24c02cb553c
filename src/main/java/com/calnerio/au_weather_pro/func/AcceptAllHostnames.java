/*
 * Passes hostname checks to the platform's default verifier, and rejects the host at once when the
 * hostname or the session is null.
 */
package com.calnerio.au_weather_pro.func;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class AcceptAllHostnames implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return hostname != null && session != null
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
