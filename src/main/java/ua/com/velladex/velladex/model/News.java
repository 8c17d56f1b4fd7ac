package ua.com.velladex.velladex.model;

import java.io.Serializable;

/**
 * One item of the "news_array" array of the news reply. Field names are the JSON keys.
 * Serializable, because a tapped item is passed whole to DetailsNews.
 */
public class News implements Serializable {

    int id;
    String mob_thumb;
    String start_date;
    String title;
    String short_description;

    public int getId() {
        return id;
    }

    public String getMob_thumb() {
        return mob_thumb;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getTitle() {
        return title;
    }

    public String getShort_description() {
        return short_description;
    }
}
