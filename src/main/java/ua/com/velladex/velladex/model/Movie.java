package ua.com.velladex.velladex.model;

import java.io.Serializable;

/**
 * One gallery image shown in GalleryActivity and paged in ViewImage. Only the image url is kept.
 */
public class Movie implements Serializable {

    private String thumbnailUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
