/*
 * Declares an empty public class with no fields or methods.
 */
package com.calnerio.au_weather_pro;

public class Release {
}
