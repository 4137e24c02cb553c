/*
 * Holds the four text fields of one feed item, each null until its setter runs. RssAdapter shows
 * the title and description and loads the thumbnail URL, hiding the image when that URL is null or
 * malformed.
 */
package com.calnerio.au_weather_pro;

public class RssPost {
    private String description;
    private String title;
    private String thumbnailUrl;
    private String link;

    public String getDescription() {
        return description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
