package ua.com.velladex.velladex.model;

import java.io.Serializable;

/**
 * One item of the "promotions" array of the promotions reply. Field names are the JSON keys; the
 * dates come as "start_date" / "end_date" and are read through getStartDate() / getEndDate().
 */
public class Promotions implements Serializable {

    int id;
    String promo_mob_thumb;
    String title;
    String name;
    String stations;
    String start_date;
    String end_date;

    public int getId() {
        return id;
    }

    public String getPromo_mob_thumb() {
        return promo_mob_thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getStations() {
        return stations;
    }

    public String getStartDate() {
        return start_date;
    }

    public String getEndDate() {
        return end_date;
    }
}
