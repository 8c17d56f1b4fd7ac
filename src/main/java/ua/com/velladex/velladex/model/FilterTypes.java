/*
 * One venue-type filter option: an id plus local and English names, exposed read-only through
 * getters.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;

public class FilterTypes implements Serializable {
    int type_id;
    String type_name;
    String type_name_en;

    public int getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getType_name_en() {
        return type_name_en;
    }
}
