/*
 * Declares Forecast as a class with no fields or methods.
 */
package com.calnerio.au_weather_pro.data;

public class Forecast {
}
