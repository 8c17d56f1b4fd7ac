/*
 * Serializable poster record: ids, image sources with mobile and plain thumbnails, title, short
 * and full descriptions, a start and end date and a day, plus priority and on_main integers. Every
 * field is exposed only through a getter and is set by same-package code or reflection. Dates stay
 * raw strings with no parsing, and unset integers read as 0.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;

public class Posters implements Serializable {

    int id;
    int company_id;
    int poster_id;
    String poster_src;
    String poster_mob_thumb;
    String title;
    int image_id;
    String short_description;
    String description;
    String start_date;
    String end_date;
    String day;
    int priority;
    /**
     * Integer flag rather than boolean; it reads 0 when never set.
     */
    int on_main;
    String poster_thumb;

    public int getCompany_id() {
        return company_id;
    }

    public int getPoster_id() {
        return poster_id;
    }

    public String getPoster_src() {
        return poster_src;
    }

    public String getPoster_mob_thumb() {
        return poster_mob_thumb;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getImage_id() {
        return image_id;
    }

    public String getShort_description() {
        return short_description;
    }

    public String getDescription() {
        return description;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getDay() {
        return day;
    }

    public int getPriority() {
        return priority;
    }

    public int getOn_main() {
        return on_main;
    }

    public String getPoster_thumb() {
        return poster_thumb;
    }
}
