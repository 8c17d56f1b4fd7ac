/*
 * One kitchen filter option: a numeric id plus local and English names, exposed read-only through
 * getters, with the fields set by same-package code or reflection.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;

public class FilterKitchens implements Serializable {
    int kitchen_id;
    String kitchen_name;
    String kitchen_name_en;

    public int getKitchen_id() {
        return kitchen_id;
    }

    public String getKitchen_name() {
        return kitchen_name;
    }

    public String getKitchen_name_en() {
        return kitchen_name_en;
    }
}
