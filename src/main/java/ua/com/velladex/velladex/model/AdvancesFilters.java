/*
 * Serializable holder for four lists of filter options: services, types, kitchens and stations.
 * There are no setters or initialisers, so each list stays null unless same-package code or
 * reflection fills it, and callers of the getters must allow for null.
 */
package ua.com.velladex.velladex.model;

import java.io.Serializable;
import java.util.List;

public class AdvancesFilters implements Serializable {

    List<FilterServices> services;
    List<FilterTypes> types;
    List<FilterKitchens> kitchens;
    List<FilterStations> stations;

    public List<FilterServices> getServices() {
        return services;
    }
    public List<FilterTypes> getTypes() {
        return types;
    }

    public List<FilterKitchens> getKitchens() {
        return kitchens;
    }

    public List<FilterStations> getStations() {
        return stations;
    }

}
