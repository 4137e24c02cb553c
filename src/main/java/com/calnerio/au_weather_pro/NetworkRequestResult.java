/*
 * Immutable holder set once in the constructor; callers read its two public final fields directly.
 */
package com.calnerio.au_weather_pro;

/**
 * Body and HTTP status of one request. An exception or an error status gives "" and -1.
 */
public class NetworkRequestResult {
    public final String response;
    public final int responseCode;

    public NetworkRequestResult(String response, int responseCode) {
        this.response = response;
        this.responseCode = responseCode;
    }
}
