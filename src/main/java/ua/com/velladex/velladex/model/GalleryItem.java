package ua.com.velladex.velladex.model;

import java.io.Serializable;

/**
 * A single gallery image, holding the reference to its thumbnail as well as
 * the reference to its larger counterpart.
 */
public class GalleryItem implements Serializable {

    private String thumbSrc;
    private String bigSrc;

    /**
     * @param thumbSrc
     *            The source of the thumbnail image.
     * @param bigSrc
     *            The source of the large image.
     */
    public GalleryItem(String thumbSrc, String bigSrc) {
        this.thumbSrc = thumbSrc;
        this.bigSrc = bigSrc;
    }

    /**
     * Gets the src of the large image.
     *
     * @return The bigSrc value
     */
    public String getImg() {
        return this.bigSrc;
    }

    /**
     * Gets the src of the thumbnail image.
     *
     * @return The thumbSrc value.
     */
    public String getTumb() {
        return this.thumbSrc;
    }
}
