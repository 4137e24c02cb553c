/*
 * Declares ForecastDao as an interface with no query methods.
 */
package com.calnerio.au_weather_pro.data;

public interface ForecastDao {
}
