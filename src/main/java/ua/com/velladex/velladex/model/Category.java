/*
 * Builds a fixed two-level tree of filter categories. The top level always has four named nodes,
 * and each node's children are named from the values of one map in a shared GeneralFilters
 * instance. getCategories refreshes that shared reference from AppController and then fills each
 * node, and get finds a node by name in a freshly built tree. Each call returns new Category
 * objects, so selections stored on one tree are not seen in another.
 */
package ua.com.velladex.velladex.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import ua.com.velladex.velladex.app.AppController;
import ua.com.velladex.velladex.filters.GeneralFilters;

public class Category implements Serializable {

    public ArrayList<Category> children = new ArrayList<Category>();
    public String name;
    /**
     * Static and shared by every Category; it is read once when the class loads and reassigned on
     * each getCategories call, and if it is null then generateChildren throws
     * NullPointerException.
     */
    static GeneralFilters kf = AppController.generalFilters;
    public ArrayList<String> selection = new ArrayList<String>();
    public ArrayList<Integer> selectionId = new ArrayList<Integer>();

    public Category() {

    }

    public Category(String name) {
        this();
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Maps an index to a map in kf (0 kitchen, 1 services, 2 metro, 3 types) and adds one child
     * per entry. Each child is named by the entry value's toString and the key is discarded. Any
     * other index adds nothing, and a second call with the same index appends duplicates.
     */
    private void generateChildren(int i) {

        switch (i) {
            case 0:
                Iterator it = kf.kitchen.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry)it.next();
                    Category cat = new Category(pair.getValue().toString());
                    this.children.add(cat);

                }
                break;
            case 1:  Iterator services = kf.services.entrySet().iterator();
                while (services.hasNext()) {
                    Map.Entry pair = (Map.Entry)services.next();
                    Category cat = new Category(pair.getValue().toString());
                    this.children.add(cat);

                }
                break;
            case 2:  Iterator metro = kf.metro.entrySet().iterator();
                while(metro.hasNext()){
                    Map.Entry pair = (Map.Entry)metro.next();
                    // Logs each metro key and value under the tag "FSF".
                    Log.d("FSF","KEY->"+pair.getKey()+" "+pair.getValue());
                    Category cat = new Category(pair.getValue().toString());
                    this.children.add(cat);

                }
                break;
            case 3: Iterator types = kf.types.entrySet().iterator();
                while (types.hasNext()) {
                    Map.Entry pair = (Map.Entry)types.next();
                    Category cat = new Category(pair.getValue().toString());
                    this.children.add(cat);

                }
                break;
        }
    }

    /**
     * Rebuilds the whole tree on every call: Kitchen, Services, Metro, Type, in that order. The
     * list position differs from the generateChildren index for none of them, because the variable
     * names cat1 to cat4 do not follow the order in the list.
     */
    public static ArrayList<Category> getCategories() {
        kf = AppController.generalFilters;
        ArrayList<Category> categories = new ArrayList<Category>();


        // Top-level names are fixed Russian labels, and get must be passed exactly these strings.
        Category cat2 = new Category("Кухня");
        cat2.generateChildren(0);
        categories.add(cat2);

        Category cat3 = new Category("Сервисы");
        cat3.generateChildren(1);
        categories.add(cat3);

        Category cat1 = new Category("Метро");
        cat1.generateChildren(2);
        categories.add(cat1);

        Category cat4 = new Category("Тип");
        cat4.generateChildren(3);
        categories.add(cat4);

        return categories;
    }

    /**
     * Rebuilds the full tree on each lookup and matches names exactly, so get("Метро") returns a
     * new metro node with fresh children, and an unknown or differently cased name returns null.
     */
    public static Category get(String name) {
        ArrayList<Category> c = getCategories();
        for (Category d : c) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        return null;
    }

}
