/*
 * An empty class with no fields, methods or state.
 */
package com.calnerio.au_weather_pro.func;

public class TimingUtil
{
}
