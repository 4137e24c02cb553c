/*
 * Holds one row of the Observation table, with one field per column under the same name. Boxed
 * types such as Integer and Double let a column hold NULL, while the primitive int locationId, the
 * primary key, always has a value and is 0 when unset.
 */
package com.calnerio.au_weather_pro.data;

public class Observation {
    public int locationId;

    public Integer aId;
    public String code;
    public String stationName;
    public String shortName;
    public String suburb;
    public Double latitude;
    public Double longitude;
    public String state;
    public Double altitude;
    public Double temperature;
    public Double humidity;
    public Double feelsLike;
    public Double dewPoint;
    public Double deltaT;
    public Integer windDir;
    public Double windSpeedKph;
    public Double windSpeedKts;
    public Double gustKph;
    public Double gustKts;
    public Double pressure;
    public Double rain;
    /**
     * Time values such as rainFrom, highTime and sunrise are kept as strings, with no parsing in
     * this class.
     */
    public String rainFrom;
    public Double rainRate;
    public Double high;
    public String highTime;
    public Double low;
    public String lowTime;
    public String bomUpdate;
    public String issueDate;
    public String issueTime;
    public  String sunrise;
    public String sunset;
    public String lastUpdate;
    public Double uv;
    public Double uvMax;
    public String uvMaxDate;
    public String uvMaxAlert;
    public String uvMaxLocation;
    public Double solarRadiation;



}
