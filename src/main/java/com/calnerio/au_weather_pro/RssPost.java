package com.calnerio.au_weather_pro;

/**
 * Plain holder for one feed item. Every field is null until set. A null thumbnail URL makes
 * RssAdapter hide the thumbnail.
 */
public class RssPost {
    private String title;
    private String description;
    private String thumbnailUrl;
    private String link;

    public String getDescription() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public void setDescription(String description) {
        this.title = description;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.description = title;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
