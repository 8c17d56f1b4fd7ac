/*
 * One metro station filter option: an id, local and English names, and float coordinates,
 * read-only through getters. getLongitute returns the longitute field, and both coordinates
 * default to 0 when never set.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;

public class FilterStations implements Serializable {
    int station_id;
    String station_name;
    String station_name_en;
    float latitude;
    float longitute;

    public int getStation_id() {
        return station_id;
    }

    public String getStation_name() {
        return station_name;
    }

    public String getStation_name_en() {
        return station_name_en;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitute() {
        return longitute;
    }

}
