/*
 * Turns an AdvancesFilters object into four id-to-name maps for kitchens, services, types and
 * metro stations, choosing names by language. The constructor walks each filter list in turn,
 * fills the matching map, then points the field at the map that Utility.sortByValues returns. Only
 * "ru" and "en" produce entries; any other lang leaves all four maps empty.
 */
package ua.com.velladex.velladex.filters;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ua.com.velladex.velladex.model.AdvancesFilters;
import ua.com.velladex.velladex.model.Category;
import ua.com.velladex.velladex.model.FilterKitchens;
import ua.com.velladex.velladex.model.FilterServices;
import ua.com.velladex.velladex.model.FilterStations;
import ua.com.velladex.velladex.model.FilterTypes;
import ua.com.velladex.velladex.utils.Utility;

public class GeneralFilters {
    /**
     * These maps are public, so callers read the id-to-name pairs straight from these fields after
     * construction.
     */
    public HashMap<Integer,String> metro;
    public HashMap<Integer,String> kitchen;
    public HashMap<Integer,String> services;
    public HashMap<Integer,String> types;
    ArrayList<Category> categories;
    /**
     * Reused as the loop bound for each list in turn; after construction it holds the station
     * count.
     */
    int size = 0;
    /**
     * Always 0 for every instance, since it is final and set here.
     */
    public final int cityId = 0;

    public GeneralFilters(AdvancesFilters advancesFilters, String lang) {
        super();

        this.metro = new HashMap<Integer, String>();
        this.kitchen = new HashMap<Integer, String>();
        this.services = new HashMap<Integer, String>();
        this.types = new HashMap<Integer, String>();
        this.categories = new ArrayList<Category>();
        // Each getter must return a non-null list, because size() is called on it; an empty list
        // just leaves its map empty.
        List<FilterKitchens> filterKitchens = advancesFilters.getKitchens();
        List<FilterServices> filterServices = advancesFilters.getServices();
        List<FilterTypes> filterTypes = advancesFilters.getTypes();
        List<FilterStations> filterStations = advancesFilters.getStations();
        {
            FilterKitchens kitchen = null;
            this.size = filterKitchens.size();
            for (int y = 0; y < this.size; y++) {

                kitchen = filterKitchens.get(y);
                Log.d("FSearchServiceK", "" + kitchen.getKitchen_id());

                // ru uses the base name getter and en the _en getter. Because put replaces,
                // entries with the same id keep the later name; for example, ids 3, 5, 3 give two
                // keys.
                if (lang.equals("ru"))
                    this.kitchen.put(kitchen.getKitchen_id(), kitchen.getKitchen_name());

                if (lang.equals("en"))
                    this.kitchen.put(kitchen.getKitchen_id(), kitchen.getKitchen_name_en());
            }
            // From here on, the field points to the map that sortByValues returns, not the one
            // filled above.
            this.kitchen = Utility.sortByValues(this.kitchen);
        }

        {
            FilterServices service = null;
            this.size = filterServices.size();
            for (int y = 0; y < this.size; y++) {
                service = filterServices.get(y);
                if (lang.equals("ru"))
                    this.services.put(service.getService_id(), service.getSerivce_name());

                if (lang.equals("en"))
                    this.services.put(service.getService_id(), service.getService_name_en());
            }
            this.services = Utility.sortByValues(this.services);
        }
        {
            FilterTypes type = null;
            this.size = filterTypes.size();
            for (int y = 0; y < this.size; y++) {
                type = filterTypes.get(y);
                if (lang.equals("ru"))
                    this.types.put(type.getType_id(), type.getType_name());

                if (lang.equals("en"))
                    this.types.put(type.getType_id(), type.getType_name_en());
            }
            this.types = Utility.sortByValues(this.types);
        }
        {
            FilterStations station = null;
            this.size = filterStations.size();
            for (int y = 0; y < this.size; y++) {
                station = filterStations.get(y);

                if (lang.equals("ru")) {
                    Log.d("GF",station.getStation_name());
                    this.metro.put(station.getStation_id(), station.getStation_name());
                }

                if (lang.equals("en"))
                    this.metro.put(station.getStation_id(), station.getStation_name_en());
            }
            // Metro is sorted last, after the same fill pattern as the other three maps.
            this.metro = Utility.sortByValues(this.metro);
        }

    }
}
