/*
 * Plain record with public mutable fields and no behaviour. PwsDao takes and returns whole
 * instances, and the same row can be reached by pwsId or by locationId.
 */
package com.calnerio.au_weather_pro.data;

/**
 * One row of the Pws table: a personal weather station the user added, keyed by pwsId.
 */
public class Pws {
    public String pwsId;
    public String apiKey;
    public String stationName;
    /** The app's location id for the station: 10000 and up. */
    public int locationId;
    public double latitude;
    public double longitude;
    /** Location id of the seed station nearest to it. */
    public int nearestLocId;
    /** When its observations were last downloaded, epoch milliseconds; 0 before the first. */
    public long lastUpdate;
}
