/*
 * Implements ForecastDao as an empty final class, since the interface requires no methods.
 */
package com.calnerio.au_weather_pro.data;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ForecastDao_Impl implements ForecastDao {
}
