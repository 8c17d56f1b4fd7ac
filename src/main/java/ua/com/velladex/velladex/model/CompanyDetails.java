/*
 * Serializable snapshot of one venue: contact and address text, working-hour strings, price,
 * rating, coordinates, comma-free text lists of services, kitchens, types and stations, and nested
 * lists of comments, promotions, gallery images, schedule entries and posters. There is no
 * constructor or setter, so the values come from same-package code or reflection, and every getter
 * returns the field directly. List getters hand out the stored list itself, so a caller that edits
 * it changes this object.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;
import java.util.List;

public class CompanyDetails implements Serializable {
    int id;
    /**
     * Public, like comments, so other code can overwrite it directly, unlike the other fields.
     */
    public String name;
    String web_site;
    String logo_image;
    int network_id;
    String address;
    String how_to_get;
    String start_work_daily;
    String start_work_weekend;
    String end_work_daily;
    String end_work_weekend;
    int company_id;
    String video_uri;
    String daily_adv_option;
    String weekend_adv_option;
    int card_payment;
    /**
     * Boxed Double, so it is null when absent; unboxing the getter's result into a double then
     * throws NullPointerException.
     */
    Double middle_price;
    String country;
    int city;
    String email;
    String status;
    String signup_date;
    String content;
    String specials;
    int days_mode;
    int discount;
    /**
     * Primitive floats default to 0, so a venue with no coordinates reads as latitude 0 and
     * longitude 0.
     */
    float rating;
    float latitude;
    float longitude;
    int is_online;
    String city_name;
    /**
     * These are single strings here, whereas AdvancesFilters holds the same categories as typed
     * lists.
     */
    String services;
    String kitchens;
    String types;
    String stations;
    String phones;
    String short_description;
    String slug;
    String work_hours;

    public String getSlug() {
        return slug;
    }

    public String getShortDescription() {
        return short_description;
    }

    /**
     * Returns a field declared further down, which Java allows; it is 0 when never set.
     */
    public int getFreePlacePossible() {
        return free_place_possible;
    }

    public int getOrderPossible() {
        return order_possible;
    }

    int free_place_possible;
    int order_possible;

    /**
     * Public, and getComments returns this same reference.
     */
    public List<CommentsDetails> comments;
    List<PromotionDetails> promotions;
    List<GalleryDetails> gallery;
    List<WorkHoursDetails> schedule;
    List<Posters> posters;

    /**
     * Singular name, but it returns the whole posters list.
     */
    public List<Posters> getPoster() {
        return posters;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWeb_site() {
        return web_site;
    }

    public String getLogo_image() {
        return logo_image;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public String getAddress() {
        return address;
    }

    public String getHow_to_get() {
        return how_to_get;
    }

    public String getStart_work_daily() {
        return start_work_daily;
    }

    public String getStart_work_weekend() {
        return start_work_weekend;
    }

    public String getEnd_work_daily() {
        return end_work_daily;
    }

    public String getEnd_work_weekend() {
        return end_work_weekend;
    }

    public int getCompany_id() {
        return company_id;
    }

    public String getVideo_uri() {
        return video_uri;
    }

    public float getLongitude() {
        return longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public String getDaily_adv_option() {
        return daily_adv_option;
    }

    public String getWeekend_adv_option() {
        return weekend_adv_option;
    }

    public int getCard_payment() {
        return card_payment;
    }

    public Double getMiddle_price() {
        return middle_price;
    }

    public String getCountry() {
        return country;
    }

    public int getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getSignup_date() {
        return signup_date;
    }

    public String getContent() {
        return content;
    }

    public String getSpecials() {
        return specials;
    }

    public int getDays_mode() {
        return days_mode;
    }

    public int getDiscount() {
        return discount;
    }

    public float getRating() {
        return rating;
    }



    public String getCity_name() {
        return city_name;
    }

    /**
     * The name differs from the field: it returns is_online.
     */
    public int getIs_works_now() {
        return is_online;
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

    public String getStations() {
        return stations;
    }

    public String getPhones() {
        return phones;
    }

    public List<CommentsDetails> getComments() {
        return comments;
    }

    public List<PromotionDetails> getPromotions() {
        return promotions;
    }

    public List<GalleryDetails> getGallery() {
        return gallery;
    }

    public List<WorkHoursDetails> getSchedule() {
        return schedule;
    }

    /**
     * Returns the single work_hours string, separate from the schedule list and the start and end
     * time fields.
     */
    public String getWorkHours() {
        return work_hours;
    }
}
