package ua.com.velladex.velladex.model;

import java.io.Serializable;

/**
 * One company from the "companies" array of the companies, speed_search, closest_companies and
 * company replies. Field names are the JSON keys. Serializable, because lists of companies are
 * put into Intent extras.
 */
public class Companies implements Serializable {

    int id;
    String name;
    String image_src;
    String address;
    String station_name;
    float rating;
    float latitude;
    float longitude;
    String how_to_get;
    String slug;
    String city_name;
    String services;
    String kitchens;
    String types;
    String work_hours;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_src() {
        return image_src;
    }

    public String getAddress() {
        return address;
    }

    public String getStation_name() {
        return station_name;
    }

    public float getRating() {
        return rating;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getHow_to_get() {
        return how_to_get;
    }

    public String getSlug() {
        return slug;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getServices() {
        return services;
    }

    public String getKitchens() {
        return kitchens;
    }

    public String getTypes() {
        return types;
    }

    public String getWork_hours() {
        return work_hours;
    }
}
