/*
 * Serializable promotion record: ids, image source and mobile thumbnail, title, description, start
 * and end dates kept as strings, and priority and on_main integers. It is read-only through
 * getters, and the fields are set by same-package code or reflection.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;

public class PromotionDetails implements Serializable {
    /**
     * Declared ahead of the field it returns, which Java permits.
     */
    public String getPromo_mob_thumb() {
        return promo_mob_thumb;
    }

    int id;
    int company_id;
    int promo_id;
    String promo_src;
    String title;
    int image_id;
    String description;
    String start_date;
    String end_date;
    int priority;
    int on_main;
    String promo_mob_thumb;

    public int getCompany_id() {
        return company_id;
    }

    public int getPromo_id() {
        return promo_id;
    }

    public String getPromo_src() {
        return promo_src;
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

    public String getDescription() {
        return description;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public int getPriority() {
        return priority;
    }

    public int getOn_main() {
        return on_main;
    }
}
