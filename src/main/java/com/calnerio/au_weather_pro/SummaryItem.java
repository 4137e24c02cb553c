/*
 * Immutable value class: all four fields are public, final and set only by the constructor, so an
 * item never changes once built.
 */
package com.calnerio.au_weather_pro;

/**
 * One cell of the station summary: the value shown, its icon, the station it belongs to and a
 * description of what it is.
 */
public class SummaryItem {
    public final String summary;
    public final int iconId;
    public final int id;
    public final String contentDescription;

    public SummaryItem(String summary, int iconId, int id, String contentDescription) {
        this.summary = summary;
        this.iconId = iconId;
        this.id = id;
        this.contentDescription = contentDescription;
    }
}
