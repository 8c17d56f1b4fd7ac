/*
 * Converts org.json arrays into app data: jsonGallery fills a Gallery with one GalleryItem per
 * element, and jsonToRow and arrayToString join string elements into one comma-separated line.
 * Elements that raise a JSONException are printed and skipped, so processing always continues to
 * the end of the array.
 */
package ua.com.velladex.velladex.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.com.velladex.velladex.model.Gallery;
import ua.com.velladex.velladex.model.GalleryItem;

public class Parser {
    public static void jsonGallery(JSONArray services, Gallery items) {

        for (int i = 0; i < services.length(); i++) {

            try {
                // Each element must be an object with a "src" string; the same value is passed as
                // both GalleryItem arguments.
                JSONObject desk = services.getJSONObject(i);

                items.put(new GalleryItem(desk.getString("src").toString(),
                            desk.getString("src").toString()));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    public static String jsonToRow(JSONArray services) {
        StringBuilder stringBuilder = new StringBuilder();
        // The separator starts empty and becomes ", " after the first append, so ["a","b"] yields
        // "a, b" and an empty array yields "".
        String ks="";
        for(int i = 0; i < services.length(); i++)
        {
            try {
                stringBuilder.append(ks);
                stringBuilder.append((String) services.get(i));
                ks = ", ";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }
    public void writeJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", "Jack Hack");
            obj.put("score", new Integer(200));
            obj.put("current", new Double(152.32));
            obj.put("nickname", "Hacker");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Joins the same way as jsonToRow, giving identical output for the same input.
     */
    public static String arrayToString(JSONArray services) {
        StringBuilder stringBuilder = new StringBuilder();
        String ks="";
        for(int i = 0; i < services.length(); i++)
        {
            try {
                stringBuilder.append(ks);
                stringBuilder.append((String) services.get(i));
                ks = ", ";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }
}
