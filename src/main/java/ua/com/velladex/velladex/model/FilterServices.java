/*
 * One service filter option: an id plus local and English names, read-only. getSerivce_name
 * returns the service_name field.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;

public class FilterServices implements Serializable {
    int service_id;
    String service_name;
    String service_name_en;

    public int getService_id() {
        return service_id;
    }

    public String getSerivce_name() {
        return service_name;
    }

    public String getService_name_en() {
        return service_name_en;
    }
}
